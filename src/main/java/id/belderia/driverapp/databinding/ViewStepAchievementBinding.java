/*
 * Binds a step layout that has a title, a section heading, two sub texts and four numbered item
 * rows, each row with an ImageView of the same number. inflate builds the layout and passes its
 * root to bind, which looks up all twelve children by id. An instance is built only when every
 * lookup succeeds, otherwise bind throws, naming the first missing id. All fields are final, so
 * the references never move to another tree after binding.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.belderia.driverapp.R;

public final class ViewStepAchievementBinding implements ViewBinding {
  /**
   * Root LinearLayout, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * itemAchieve1 to itemAchieve4 are separate fields rather than an array, so code that treats
   * them as a set must name each of the four.
   */
  @NonNull
  public final LinearLayout itemAchieve1;

  @NonNull
  public final LinearLayout itemAchieve2;

  @NonNull
  public final LinearLayout itemAchieve3;

  @NonNull
  public final LinearLayout itemAchieve4;

  /**
   * ivRadioAchieve1 to ivRadioAchieve4 pair by number with itemAchieve1 to itemAchieve4; keep the
   * numbers aligned when changing either group.
   */
  @NonNull
  public final ImageView ivRadioAchieve1;

  @NonNull
  public final ImageView ivRadioAchieve2;

  @NonNull
  public final ImageView ivRadioAchieve3;

  @NonNull
  public final ImageView ivRadioAchieve4;

  /**
   * The four TextViews are bound directly, so their text can be set without going through the item
   * layouts.
   */
  @NonNull
  public final TextView tvSectionAchievement;

  @NonNull
  public final TextView tvSubAchievementWelcome;

  @NonNull
  public final TextView tvSubDriverType;

  @NonNull
  public final TextView tvTitleAchievement;

  /**
   * Private, so only bind creates instances, and only after all twelve views are found.
   */
  private ViewStepAchievementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemAchieve1, @NonNull LinearLayout itemAchieve2,
      @NonNull LinearLayout itemAchieve3, @NonNull LinearLayout itemAchieve4,
      @NonNull ImageView ivRadioAchieve1, @NonNull ImageView ivRadioAchieve2,
      @NonNull ImageView ivRadioAchieve3, @NonNull ImageView ivRadioAchieve4,
      @NonNull TextView tvSectionAchievement, @NonNull TextView tvSubAchievementWelcome,
      @NonNull TextView tvSubDriverType, @NonNull TextView tvTitleAchievement) {
    this.rootView = rootView;
    this.itemAchieve1 = itemAchieve1;
    this.itemAchieve2 = itemAchieve2;
    this.itemAchieve3 = itemAchieve3;
    this.itemAchieve4 = itemAchieve4;
    this.ivRadioAchieve1 = ivRadioAchieve1;
    this.ivRadioAchieve2 = ivRadioAchieve2;
    this.ivRadioAchieve3 = ivRadioAchieve3;
    this.ivRadioAchieve4 = ivRadioAchieve4;
    this.tvSectionAchievement = tvSectionAchievement;
    this.tvSubAchievementWelcome = tvSubAchievementWelcome;
    this.tvSubDriverType = tvSubDriverType;
    this.tvTitleAchievement = tvTitleAchievement;
  }

  /**
   * Returns the root typed as LinearLayout, which bind has already cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepAchievementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepAchievementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's root rather than parent; parent is still used for
    // layout params.
    View root = inflater.inflate(R.layout.view_step_achievement, parent, false);
    // A true attachToParent with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child causes bind to throw, so inflate never hands back a partial binding.
    return bind(root);
  }

  @NonNull
  public static ViewStepAchievementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Writing id before each lookup means a break always leaves the id of the view just sought.
    missingId: {
      id = R.id.item_achieve_1;
      LinearLayout itemAchieve1 = ViewBindings.findChildViewById(rootView, id);
      if (itemAchieve1 == null) {
        break missingId;
      }

      id = R.id.item_achieve_2;
      LinearLayout itemAchieve2 = ViewBindings.findChildViewById(rootView, id);
      if (itemAchieve2 == null) {
        break missingId;
      }

      id = R.id.item_achieve_3;
      LinearLayout itemAchieve3 = ViewBindings.findChildViewById(rootView, id);
      if (itemAchieve3 == null) {
        break missingId;
      }

      id = R.id.item_achieve_4;
      LinearLayout itemAchieve4 = ViewBindings.findChildViewById(rootView, id);
      if (itemAchieve4 == null) {
        break missingId;
      }

      // The four ImageViews are checked after all four item layouts, so if item_achieve_4 and
      // iv_radio_achieve_1 are both missing, only item_achieve_4 is reported.
      id = R.id.iv_radio_achieve_1;
      ImageView ivRadioAchieve1 = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioAchieve1 == null) {
        break missingId;
      }

      id = R.id.iv_radio_achieve_2;
      ImageView ivRadioAchieve2 = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioAchieve2 == null) {
        break missingId;
      }

      id = R.id.iv_radio_achieve_3;
      ImageView ivRadioAchieve3 = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioAchieve3 == null) {
        break missingId;
      }

      id = R.id.iv_radio_achieve_4;
      ImageView ivRadioAchieve4 = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioAchieve4 == null) {
        break missingId;
      }

      // The text views are checked last; a missing tv_title_achievement is reported only when all
      // eleven earlier lookups succeed.
      id = R.id.tv_section_achievement;
      TextView tvSectionAchievement = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionAchievement == null) {
        break missingId;
      }

      id = R.id.tv_sub_achievement_welcome;
      TextView tvSubAchievementWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvSubAchievementWelcome == null) {
        break missingId;
      }

      id = R.id.tv_sub_driver_type;
      TextView tvSubDriverType = ViewBindings.findChildViewById(rootView, id);
      if (tvSubDriverType == null) {
        break missingId;
      }

      id = R.id.tv_title_achievement;
      TextView tvTitleAchievement = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAchievement == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root is another type, even when
      // every child was found.
      return new ViewStepAchievementBinding((LinearLayout) rootView, itemAchieve1, itemAchieve2,
          itemAchieve3, itemAchieve4, ivRadioAchieve1, ivRadioAchieve2, ivRadioAchieve3,
          ivRadioAchieve4, tvSectionAchievement, tvSubAchievementWelcome, tvSubDriverType,
          tvTitleAchievement);
    }
    // Turns the stored id into its full resource name, so the message names the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull contract on bind and on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
