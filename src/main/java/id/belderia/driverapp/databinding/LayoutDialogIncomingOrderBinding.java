/*
 * Binds the layout_dialog_incoming_order layout, a MaterialCardView root with seventeen required
 * descendants: two FrameLayouts, five ImageViews (one of them shapeable), a ProgressBar and nine
 * TextViews. inflate produces the view tree and hands its root to bind. bind resolves the
 * descendants one by one in a fixed order and builds the holder only when all are present. getRoot
 * returns the card, and the public final fields let callers fill and wire each view without
 * repeated lookups. If any descendant is missing, binding ends with an exception naming the first
 * absent id.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import id.belderia.driverapp.R;

public final class LayoutDialogIncomingOrderBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView because bind casts the received root to it; exposed only through
   * getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as FrameLayout to match the layout element under this id, so callers get View and
   * ViewGroup methods on it rather than those of a button class.
   */
  @NonNull
  public final FrameLayout btnAccept;

  @NonNull
  public final FrameLayout btnReject;

  @NonNull
  public final ImageView ic1;

  @NonNull
  public final ImageView ic2;

  @NonNull
  public final ImageView ic3;

  /**
   * Shapeable, unlike the other image fields; changing its type here without changing the layout,
   * or the reverse, makes the typed lookup in bind fail.
   */
  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final ImageView ivVehicleIcon;

  @NonNull
  public final ProgressBar pbTimer;

  @NonNull
  public final TextView tvDestVal;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPickupVal;

  @NonNull
  public final TextView tvPriceVal;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvServiceLabel;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvVehicleLabel;

  private LayoutDialogIncomingOrderBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout btnAccept, @NonNull FrameLayout btnReject, @NonNull ImageView ic1,
      @NonNull ImageView ic2, @NonNull ImageView ic3, @NonNull ShapeableImageView ivAvatar,
      @NonNull ImageView ivVehicleIcon, @NonNull ProgressBar pbTimer, @NonNull TextView tvDestVal,
      @NonNull TextView tvDetail, @NonNull TextView tvName, @NonNull TextView tvPickupVal,
      @NonNull TextView tvPriceVal, @NonNull TextView tvRating, @NonNull TextView tvServiceLabel,
      @NonNull TextView tvTimer, @NonNull TextView tvVehicleLabel) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.ic1 = ic1;
    this.ic2 = ic2;
    this.ic3 = ic3;
    this.ivAvatar = ivAvatar;
    this.ivVehicleIcon = ivVehicleIcon;
    this.pbTimer = pbTimer;
    this.tvDestVal = tvDestVal;
    this.tvDetail = tvDetail;
    this.tvName = tvName;
    this.tvPickupVal = tvPickupVal;
    this.tvPriceVal = tvPriceVal;
    this.tvRating = tvRating;
    this.tvServiceLabel = tvServiceLabel;
    this.tvTimer = tvTimer;
    this.tvVehicleLabel = tvVehicleLabel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogIncomingOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the card comes back unattached, and without a parent
    // its own layout_* attributes have no container to produce layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogIncomingOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the card itself; with true it would return
    // the parent, which bind could not treat as the card.
    View root = inflater.inflate(R.layout.layout_dialog_incoming_order, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogIncomingOrderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, so the exception can name it.
    int id;
    missingId: {
      id = R.id.btn_accept;
      // The typed lookup casts the found view to the local's type, so a layout element of another
      // class at this id throws ClassCastException instead of breaking out to the missing-view
      // message.
      FrameLayout btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_reject;
      FrameLayout btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.ic1;
      ImageView ic1 = ViewBindings.findChildViewById(rootView, id);
      if (ic1 == null) {
        break missingId;
      }

      id = R.id.ic2;
      ImageView ic2 = ViewBindings.findChildViewById(rootView, id);
      if (ic2 == null) {
        break missingId;
      }

      id = R.id.ic3;
      ImageView ic3 = ViewBindings.findChildViewById(rootView, id);
      if (ic3 == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_vehicle_icon;
      ImageView ivVehicleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVehicleIcon == null) {
        break missingId;
      }

      id = R.id.pb_timer;
      ProgressBar pbTimer = ViewBindings.findChildViewById(rootView, id);
      if (pbTimer == null) {
        break missingId;
      }

      id = R.id.tv_dest_val;
      TextView tvDestVal = ViewBindings.findChildViewById(rootView, id);
      if (tvDestVal == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_pickup_val;
      TextView tvPickupVal = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupVal == null) {
        break missingId;
      }

      id = R.id.tv_price_val;
      TextView tvPriceVal = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceVal == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_service_label;
      TextView tvServiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceLabel == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_label;
      TextView tvVehicleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleLabel == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The argument order must match the
      // constructor's parameter order, since several neighbours share the TextView or ImageView
      // type and a swap would still compile.
      return new LayoutDialogIncomingOrderBinding((MaterialCardView) rootView, btnAccept, btnReject,
          ic1, ic2, ic3, ivAvatar, ivVehicleIcon, pbTimer, tvDestVal, tvDetail, tvName,
          tvPickupVal, tvPriceVal, tvRating, tvServiceLabel, tvTimer, tvVehicleLabel);
    }
    // Only reachable via break. For example, if both tv_name and tv_rating are absent, id holds
    // tv_name because it is checked earlier, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
