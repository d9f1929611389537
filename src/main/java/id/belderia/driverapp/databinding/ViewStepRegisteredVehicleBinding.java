/*
 * Binds the view_step_registered_vehicle layout: a MaterialButton, a LinearLayout container, a
 * ProgressBar and three TextViews under a LinearLayout root. inflate builds the tree and forwards
 * its root to bind, which checks the six ids in field order and throws on the first absent one.
 * The same ids, apart from the title, are also looked up by ViewStepRentalListBinding. Each
 * binding searches only below its own root, so both can exist at once without resolving each
 * other's views.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import id.belderia.driverapp.R;

public final class ViewStepRegisteredVehicleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnVehicleRetry;

  /**
   * Only the container itself is referenced; any children added to it at runtime are not tracked
   * by this binding.
   */
  @NonNull
  public final LinearLayout containerVehicleItems;

  @NonNull
  public final ProgressBar progressVehicles;

  @NonNull
  public final TextView tvTitleRegistered;

  @NonNull
  public final TextView tvVehicleError;

  @NonNull
  public final TextView tvVehicleNote;

  /**
   * Called solely by bind, so every argument has already been checked against null.
   */
  private ViewStepRegisteredVehicleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnVehicleRetry, @NonNull LinearLayout containerVehicleItems,
      @NonNull ProgressBar progressVehicles, @NonNull TextView tvTitleRegistered,
      @NonNull TextView tvVehicleError, @NonNull TextView tvVehicleNote) {
    this.rootView = rootView;
    this.btnVehicleRetry = btnVehicleRetry;
    this.containerVehicleItems = containerVehicleItems;
    this.progressVehicles = progressVehicles;
    this.tvTitleRegistered = tvTitleRegistered;
    this.tvVehicleError = tvVehicleError;
    this.tvVehicleNote = tvVehicleNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepRegisteredVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepRegisteredVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout params, while false keeps it from
    // attaching so the flag below decides.
    View root = inflater.inflate(R.layout.view_step_registered_vehicle, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStepRegisteredVehicleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error can name the missing view.
    int id;
    // Lookups run in a fixed order and the first null breaks out of this block with id naming that
    // view, so later ids are never looked up.
    missingId: {
      id = R.id.btn_vehicle_retry;
      MaterialButton btnVehicleRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnVehicleRetry == null) {
        break missingId;
      }

      id = R.id.container_vehicle_items;
      LinearLayout containerVehicleItems = ViewBindings.findChildViewById(rootView, id);
      if (containerVehicleItems == null) {
        break missingId;
      }

      id = R.id.progress_vehicles;
      ProgressBar progressVehicles = ViewBindings.findChildViewById(rootView, id);
      if (progressVehicles == null) {
        break missingId;
      }

      id = R.id.tv_title_registered;
      TextView tvTitleRegistered = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRegistered == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_error;
      TextView tvVehicleError = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleError == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_note;
      TextView tvVehicleNote = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleNote == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; passing any other kind of view throws a
      // ClassCastException.
      return new ViewStepRegisteredVehicleBinding((LinearLayout) rootView, btnVehicleRetry,
          containerVehicleItems, progressVehicles, tvTitleRegistered, tvVehicleError, tvVehicleNote);
    }
    // For a missing progress_vehicles, id was last set to R.id.progress_vehicles and the message
    // ends with that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
