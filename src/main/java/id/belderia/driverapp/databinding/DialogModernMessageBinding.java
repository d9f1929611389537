/*
 * Holds the message dialog's views: a MaterialCardView root with an icon, title, message text, a
 * FrameLayout slot for extra content, and a button row where a Space separates the negative and
 * positive buttons. Callers get an instance from inflate, which inflates
 * R.layout.dialog_modern_message and hands the root to bind, or from bind directly. bind checks
 * eight child ids one after another and constructs the binding only when all are present; the
 * resulting fields are final and never reassigned.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

public final class DialogModernMessageBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as MaterialCardView because bind casts the root to
   * that type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDialogNegative;

  @NonNull
  public final MaterialButton btnDialogPositive;

  @NonNull
  public final Space dialogButtonSpacer;

  @NonNull
  public final ImageView ivDialogIcon;

  @NonNull
  public final LinearLayout layoutDialogButtons;

  /**
   * Only the container is held; anything added to it later is not tracked by this binding.
   */
  @NonNull
  public final FrameLayout layoutDialogExtra;

  @NonNull
  public final TextView tvDialogMessage;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogModernMessageBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnDialogNegative, @NonNull MaterialButton btnDialogPositive,
      @NonNull Space dialogButtonSpacer, @NonNull ImageView ivDialogIcon,
      @NonNull LinearLayout layoutDialogButtons, @NonNull FrameLayout layoutDialogExtra,
      @NonNull TextView tvDialogMessage, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnDialogNegative = btnDialogNegative;
    this.btnDialogPositive = btnDialogPositive;
    this.dialogButtonSpacer = dialogButtonSpacer;
    this.ivDialogIcon = ivDialogIcon;
    this.layoutDialogButtons = layoutDialogButtons;
    this.layoutDialogExtra = layoutDialogExtra;
    this.tvDialogMessage = tvDialogMessage;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate with no parent and no attaching, so the card is returned detached.
   */
  @NonNull
  public static DialogModernMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModernMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation rather than inside the inflater, so root is the card
    // itself and not the parent; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_modern_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModernMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these checks decides which id is reported: if both buttons were absent, bind
      // stops at btn_dialog_negative and never reaches btn_dialog_positive.
      id = R.id.btn_dialog_negative;
      MaterialButton btnDialogNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogNegative == null) {
        break missingId;
      }

      id = R.id.btn_dialog_positive;
      MaterialButton btnDialogPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogPositive == null) {
        break missingId;
      }

      id = R.id.dialog_button_spacer;
      Space dialogButtonSpacer = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonSpacer == null) {
        break missingId;
      }

      id = R.id.iv_dialog_icon;
      ImageView ivDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogIcon == null) {
        break missingId;
      }

      id = R.id.layout_dialog_buttons;
      LinearLayout layoutDialogButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogButtons == null) {
        break missingId;
      }

      id = R.id.layout_dialog_extra;
      FrameLayout layoutDialogExtra = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogExtra == null) {
        break missingId;
      }

      id = R.id.tv_dialog_message;
      TextView tvDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // All eight lookups have succeeded at this point; the cast fails with ClassCastException if
      // rootView is not a MaterialCardView.
      return new DialogModernMessageBinding((MaterialCardView) rootView, btnDialogNegative,
          btnDialogPositive, dialogButtonSpacer, ivDialogIcon, layoutDialogButtons,
          layoutDialogExtra, tvDialogMessage, tvDialogTitle);
    }
    // Reached only through a break, with id still holding the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
