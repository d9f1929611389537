/*
 * Binds the view_step_vehicle_type layout: a LinearLayout root with three LinearLayout option
 * rows, three ImageViews and four TextViews, each in a final field. inflate builds the tree and
 * passes its root to bind. bind resolves the ten children by id, rows first, then the images, then
 * the texts, and throws on the first absent one. Only a tree containing all ten views yields an
 * instance, which then just holds the references and returns the root from getRoot.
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

public final class ViewStepVehicleTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three option rows are matched one-to-one by the three ivRadio ImageViews declared below.
   */
  @NonNull
  public final LinearLayout itemOptCargo;

  @NonNull
  public final LinearLayout itemOptPribadi;

  @NonNull
  public final LinearLayout itemOptSewa;

  @NonNull
  public final ImageView ivRadioCargo;

  @NonNull
  public final ImageView ivRadioPribadi;

  @NonNull
  public final ImageView ivRadioSewa;

  @NonNull
  public final TextView tvSectionVehicle;

  @NonNull
  public final TextView tvSubVehicle;

  @NonNull
  public final TextView tvSubtitleWelcome;

  @NonNull
  public final TextView tvTitleWelcome;

  /**
   * Only bind constructs instances, once all ten lookups have returned non-null views.
   */
  private ViewStepVehicleTypeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemOptCargo, @NonNull LinearLayout itemOptPribadi,
      @NonNull LinearLayout itemOptSewa, @NonNull ImageView ivRadioCargo,
      @NonNull ImageView ivRadioPribadi, @NonNull ImageView ivRadioSewa,
      @NonNull TextView tvSectionVehicle, @NonNull TextView tvSubVehicle,
      @NonNull TextView tvSubtitleWelcome, @NonNull TextView tvTitleWelcome) {
    this.rootView = rootView;
    this.itemOptCargo = itemOptCargo;
    this.itemOptPribadi = itemOptPribadi;
    this.itemOptSewa = itemOptSewa;
    this.ivRadioCargo = ivRadioCargo;
    this.ivRadioPribadi = ivRadioPribadi;
    this.ivRadioSewa = ivRadioSewa;
    this.tvSectionVehicle = tvSectionVehicle;
    this.tvSubVehicle = tvSubVehicle;
    this.tvSubtitleWelcome = tvSubtitleWelcome;
    this.tvTitleWelcome = tvTitleWelcome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepVehicleTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller must add getRoot() to a container afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepVehicleTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attachToParent is passed as false so that
    // attaching happens solely through the check below.
    View root = inflater.inflate(R.layout.view_step_vehicle_type, parent, false);
    if (attachToParent) {
      // A true flag requires a non-null parent; with null, addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStepVehicleTypeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error can name the missing view.
    int id;
    // Each lookup sets id before searching, so a break leaves id pointing at the view that failed,
    // and the remaining lookups are skipped.
    missingId: {
      id = R.id.item_opt_cargo;
      LinearLayout itemOptCargo = ViewBindings.findChildViewById(rootView, id);
      if (itemOptCargo == null) {
        break missingId;
      }

      id = R.id.item_opt_pribadi;
      LinearLayout itemOptPribadi = ViewBindings.findChildViewById(rootView, id);
      if (itemOptPribadi == null) {
        break missingId;
      }

      id = R.id.item_opt_sewa;
      LinearLayout itemOptSewa = ViewBindings.findChildViewById(rootView, id);
      if (itemOptSewa == null) {
        break missingId;
      }

      // After the three rows are found, the radio images are resolved in the same cargo, pribadi,
      // sewa order.
      id = R.id.iv_radio_cargo;
      ImageView ivRadioCargo = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioCargo == null) {
        break missingId;
      }

      id = R.id.iv_radio_pribadi;
      ImageView ivRadioPribadi = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioPribadi == null) {
        break missingId;
      }

      id = R.id.iv_radio_sewa;
      ImageView ivRadioSewa = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioSewa == null) {
        break missingId;
      }

      id = R.id.tv_section_vehicle;
      TextView tvSectionVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionVehicle == null) {
        break missingId;
      }

      id = R.id.tv_sub_vehicle;
      TextView tvSubVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubVehicle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_welcome;
      TextView tvSubtitleWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleWelcome == null) {
        break missingId;
      }

      id = R.id.tv_title_welcome;
      TextView tvTitleWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWelcome == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding any other view type throws a
      // ClassCastException.
      return new ViewStepVehicleTypeBinding((LinearLayout) rootView, itemOptCargo, itemOptPribadi,
          itemOptSewa, ivRadioCargo, ivRadioPribadi, ivRadioSewa, tvSectionVehicle, tvSubVehicle,
          tvSubtitleWelcome, tvTitleWelcome);
    }
    // If item_opt_sewa is missing, itemOptCargo and itemOptPribadi were found, the seven later
    // lookups never run, and the message ends with the full name of item_opt_sewa.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
