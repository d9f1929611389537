/*
 * Binds the item_vehicle_option layout, whose root is a LinearLayout holding three required
 * children: one image view and two text views. inflate creates the views and delegates to bind.
 * bind finds each child by id in the order radio image, detail text, name text, then returns a
 * holder exposing them as final fields. getRoot returns the same layout on every call.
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

public final class ItemVehicleOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivVehicleRadio;

  @NonNull
  public final TextView tvVehicleDetail;

  @NonNull
  public final TextView tvVehicleName;

  private ItemVehicleOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivVehicleRadio, @NonNull TextView tvVehicleDetail,
      @NonNull TextView tvVehicleName) {
    this.rootView = rootView;
    this.ivVehicleRadio = ivVehicleRadio;
    this.tvVehicleDetail = tvVehicleDetail;
    this.tvVehicleName = tvVehicleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVehicleOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVehicleOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater size the root with the parent's
    // layout params; attaching is left to the addView call, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_vehicle_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVehicleOptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, so the exception can name it.
    int id;
    missingId: {
      id = R.id.iv_vehicle_radio;
      ImageView ivVehicleRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivVehicleRadio == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_detail;
      TextView tvVehicleDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleDetail == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_name;
      TextView tvVehicleName = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleName == null) {
        break missingId;
      }

      return new ItemVehicleOptionBinding((LinearLayout) rootView, ivVehicleRadio, tvVehicleDetail,
          tvVehicleName);
    }
    // Reached only through a break, since the block ends in a return; id then holds the first
    // absent id, e.g. tv_vehicle_detail when both the detail and name texts are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
