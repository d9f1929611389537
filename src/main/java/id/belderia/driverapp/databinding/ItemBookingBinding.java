/*
 * Binds the item_booking layout, a MaterialCardView root holding nine required descendants: an
 * action row, two buttons and six text views. inflate builds the layout and forwards its root to
 * bind. bind resolves every id in turn and only then calls the private constructor, so a returned
 * binding never carries a null field. A missing id ends binding with a NullPointerException that
 * names it, and the root is cast to MaterialCardView only after all lookups succeed.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

public final class ItemBookingBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final MaterialButton btnCancelBooking;

  @NonNull
  public final MaterialButton btnServeBooking;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvPassenger;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvRoute;

  @NonNull
  public final TextView tvSchedule;

  @NonNull
  public final TextView tvStatus;

  /**
   * Only stores references; bind has already shown that each one is non-null.
   */
  private ItemBookingBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout actionRow,
      @NonNull MaterialButton btnCancelBooking, @NonNull MaterialButton btnServeBooking,
      @NonNull TextView tvNotes, @NonNull TextView tvPassenger, @NonNull TextView tvPhone,
      @NonNull TextView tvRoute, @NonNull TextView tvSchedule, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.btnCancelBooking = btnCancelBooking;
    this.btnServeBooking = btnServeBooking;
    this.tvNotes = tvNotes;
    this.tvPassenger = tvPassenger;
    this.tvPhone = tvPhone;
    this.tvRoute = tvRoute;
    this.tvSchedule = tvSchedule;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is forced so that inflate returns the card itself rather than parent, while parent
    // still shapes its layout params.
    View root = inflater.inflate(R.layout.item_booking, parent, false);
    // A true attachToParent requires a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Breaking out of this block skips the return and lands on the error path below; completing
    // all nine lookups returns instead.
    missingId: {
      // The order matters only for the report: if action_row and tv_status are both absent, the
      // message names action_row.
      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.btn_cancel_booking;
      MaterialButton btnCancelBooking = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelBooking == null) {
        break missingId;
      }

      id = R.id.btn_serve_booking;
      MaterialButton btnServeBooking = ViewBindings.findChildViewById(rootView, id);
      if (btnServeBooking == null) {
        break missingId;
      }

      id = R.id.tv_notes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tv_passenger;
      TextView tvPassenger = ViewBindings.findChildViewById(rootView, id);
      if (tvPassenger == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_route;
      TextView tvRoute = ViewBindings.findChildViewById(rootView, id);
      if (tvRoute == null) {
        break missingId;
      }

      id = R.id.tv_schedule;
      TextView tvSchedule = ViewBindings.findChildViewById(rootView, id);
      if (tvSchedule == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, so a tree whose root is not a
      // MaterialCardView passes every id check and then fails with ClassCastException.
      return new ItemBookingBinding((MaterialCardView) rootView, actionRow, btnCancelBooking,
          btnServeBooking, tvNotes, tvPassenger, tvPhone, tvRoute, tvSchedule, tvStatus);
    }
    // id holds the id of the failing lookup, since each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
