/*
 * Binds the layout_dialog_passenger_pin layout, a MaterialCardView root with eight required
 * descendants: two MaterialButtons, two EditTexts, a ProgressBar and three TextViews. Both inflate
 * overloads end in bind. bind resolves those descendants by id in declaration order and builds the
 * holder only when every one is found. getRoot returns the card, and the public final fields give
 * callers direct references to the buttons, edit texts, progress bar and texts.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

public final class LayoutDialogPassengerPinBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnPinCancel;

  @NonNull
  public final MaterialButton btnPinSubmit;

  /**
   * etPin1 and etPin2 share the EditText type, so swapping them in the constructor call inside
   * bind would compile yet bind each field to the other's view.
   */
  @NonNull
  public final EditText etPin1;

  @NonNull
  public final EditText etPin2;

  @NonNull
  public final ProgressBar pbPin;

  @NonNull
  public final TextView tvPinError;

  @NonNull
  public final TextView tvPinSubtitle;

  @NonNull
  public final TextView tvPinTitle;

  private LayoutDialogPassengerPinBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnPinCancel, @NonNull MaterialButton btnPinSubmit,
      @NonNull EditText etPin1, @NonNull EditText etPin2, @NonNull ProgressBar pbPin,
      @NonNull TextView tvPinError, @NonNull TextView tvPinSubtitle, @NonNull TextView tvPinTitle) {
    this.rootView = rootView;
    this.btnPinCancel = btnPinCancel;
    this.btnPinSubmit = btnPinSubmit;
    this.etPin1 = etPin1;
    this.etPin2 = etPin2;
    this.pbPin = pbPin;
    this.tvPinError = tvPinError;
    this.tvPinSubtitle = tvPinSubtitle;
    this.tvPinTitle = tvPinTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogPassengerPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the card comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogPassengerPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the inflater return the card, which bind casts; attaching
    // happens separately below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_dialog_passenger_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogPassengerPinBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, so the exception can name it.
    int id;
    missingId: {
      // Lookup order decides which id is reported: btn_pin_cancel is checked first, so its absence
      // is reported even if later views are also missing.
      id = R.id.btn_pin_cancel;
      MaterialButton btnPinCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPinCancel == null) {
        break missingId;
      }

      id = R.id.btn_pin_submit;
      MaterialButton btnPinSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnPinSubmit == null) {
        break missingId;
      }

      id = R.id.et_pin_1;
      EditText etPin1 = ViewBindings.findChildViewById(rootView, id);
      if (etPin1 == null) {
        break missingId;
      }

      id = R.id.et_pin_2;
      EditText etPin2 = ViewBindings.findChildViewById(rootView, id);
      if (etPin2 == null) {
        break missingId;
      }

      id = R.id.pb_pin;
      ProgressBar pbPin = ViewBindings.findChildViewById(rootView, id);
      if (pbPin == null) {
        break missingId;
      }

      id = R.id.tv_pin_error;
      TextView tvPinError = ViewBindings.findChildViewById(rootView, id);
      if (tvPinError == null) {
        break missingId;
      }

      id = R.id.tv_pin_subtitle;
      TextView tvPinSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_pin_title;
      TextView tvPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinTitle == null) {
        break missingId;
      }

      // Every local here is non-null by this point; the cast throws ClassCastException if the
      // layout root is not a MaterialCardView.
      return new LayoutDialogPassengerPinBinding((MaterialCardView) rootView, btnPinCancel,
          btnPinSubmit, etPin1, etPin2, pbPin, tvPinError, tvPinSubtitle, tvPinTitle);
    }
    // e.g. "id.belderia.driverapp:id/tv_pin_error" when the error text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name, and this method does not catch
    // the NullPointerException, so it reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
