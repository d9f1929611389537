/*
 * Binds the view_step_rental_list layout: a LinearLayout root holding a MaterialButton, a
 * LinearLayout container, a ProgressBar and three TextViews. inflate creates the tree and hands
 * its root to bind. bind finds the six children by id in field order and throws on the first
 * absent one instead of returning a partial binding. Apart from the title, the ids match those of
 * ViewStepRegisteredVehicleBinding, but lookups stay below this root, so the two layouts do not
 * clash.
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

public final class ViewStepRentalListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnVehicleRetry;

  /**
   * Holds only the reference to the container; rows added to it later are managed by the caller,
   * not by this binding.
   */
  @NonNull
  public final LinearLayout containerVehicleItems;

  @NonNull
  public final ProgressBar progressVehicles;

  @NonNull
  public final TextView tvTitleRental;

  @NonNull
  public final TextView tvVehicleError;

  @NonNull
  public final TextView tvVehicleNote;

  /**
   * bind is the sole caller and invokes it only after all six views were found.
   */
  private ViewStepRentalListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnVehicleRetry, @NonNull LinearLayout containerVehicleItems,
      @NonNull ProgressBar progressVehicles, @NonNull TextView tvTitleRental,
      @NonNull TextView tvVehicleError, @NonNull TextView tvVehicleNote) {
    this.rootView = rootView;
    this.btnVehicleRetry = btnVehicleRetry;
    this.containerVehicleItems = containerVehicleItems;
    this.progressVehicles = progressVehicles;
    this.tvTitleRental = tvTitleRental;
    this.tvVehicleError = tvVehicleError;
    this.tvVehicleNote = tvVehicleNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepRentalListBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root without a parent, which the caller must attach on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepRentalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false gives correct layout params and leaves
    // attaching to the flag check below.
    View root = inflater.inflate(R.layout.view_step_rental_list, parent, false);
    if (attachToParent) {
      // The caller must supply a non-null parent whenever attachToParent is true, or this line
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStepRentalListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error can name the missing view.
    int id;
    // A failed lookup breaks out with id still holding its resource id; only a full set of six
    // views reaches the return inside.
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

      id = R.id.tv_title_rental;
      TextView tvTitleRental = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRental == null) {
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

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ViewStepRentalListBinding((LinearLayout) rootView, btnVehicleRetry,
          containerVehicleItems, progressVehicles, tvTitleRental, tvVehicleError, tvVehicleNote);
    }
    // If tv_title_rental is missing, the three views before it were found, id equals
    // R.id.tv_title_rental, and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
