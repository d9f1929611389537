/*
 * Inflates or wraps the next-order screen's layout and holds nine of its views: an app bar with a
 * back icon, a view pager, a card of three tab labels and a bottom action row with a primary
 * button. Callers use either inflate overload, which inflates the layout and passes it to bind, or
 * call bind directly on an existing view. bind confirms each required id exists under the root,
 * then builds the instance through the private constructor, so the public fields are always
 * filled.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

public final class ActivityNextOrderBinding implements ViewBinding {
  /**
   * Private root exposed through getRoot, typed as ConstraintLayout so the caller can treat it as
   * one without casting.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout bottomAction;

  @NonNull
  public final MaterialButton btnPrimary;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ViewPager2 pager;

  /**
   * The tabs here are three plain TextViews in a card, not a TabLayout, so this holder does not
   * link tab selection to the pager; any such link has to be wired by the code that uses it.
   */
  @NonNull
  public final MaterialCardView tabContainer;

  @NonNull
  public final TextView tvTabRental;

  @NonNull
  public final TextView tvTabRoute;

  @NonNull
  public final TextView tvTabStatus;

  private ActivityNextOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull LinearLayout bottomAction,
      @NonNull MaterialButton btnPrimary, @NonNull ImageView ivBack, @NonNull ViewPager2 pager,
      @NonNull MaterialCardView tabContainer, @NonNull TextView tvTabRental,
      @NonNull TextView tvTabRoute, @NonNull TextView tvTabStatus) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomAction = bottomAction;
    this.btnPrimary = btnPrimary;
    this.ivBack = ivBack;
    this.pager = pager;
    this.tabContainer = tabContainer;
    this.tvTabRental = tvTabRental;
    this.tvTabRoute = tvTabRoute;
    this.tvTabStatus = tvTabStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNextOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no container, so the root receives no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNextOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation; attaching is done below by hand, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_next_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNextOrderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each step stores the id before searching, so a break leaves the first absent view's id for
    // the error message.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_action;
      LinearLayout bottomAction = ViewBindings.findChildViewById(rootView, id);
      if (bottomAction == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      MaterialButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_container;
      MaterialCardView tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_rental;
      TextView tvTabRental = ViewBindings.findChildViewById(rootView, id);
      if (tvTabRental == null) {
        break missingId;
      }

      id = R.id.tv_tab_route;
      TextView tvTabRoute = ViewBindings.findChildViewById(rootView, id);
      if (tvTabRoute == null) {
        break missingId;
      }

      id = R.id.tv_tab_status;
      TextView tvTabStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTabStatus == null) {
        break missingId;
      }

      // Reached only if all nine views exist; the cast throws ClassCastException when rootView is
      // not a ConstraintLayout.
      return new ActivityNextOrderBinding((ConstraintLayout) rootView, appBar, bottomAction,
          btnPrimary, ivBack, pager, tabContainer, tvTabRental, tvTabRoute, tvTabStatus);
    }
    // Example: a root lacking btn_primary but holding app_bar and bottom_action fails on the third
    // check, and the message ends with package:id/btn_primary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
