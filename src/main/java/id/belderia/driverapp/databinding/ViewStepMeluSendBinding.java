/*
 * Binds the view_step_melu_send layout: a LinearLayout root with two LinearLayout rows, two
 * ImageViews and two TextViews, each kept in a final field. inflate builds the tree and passes its
 * root to bind. bind looks up the six children by id in field order and stops at the first absent
 * one, throwing rather than returning a partial binding. A returned instance therefore has every
 * field set and only carries these references.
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

public final class ViewStepMeluSendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemSendBelum;

  @NonNull
  public final LinearLayout itemSendPunya;

  @NonNull
  public final ImageView ivRadioSendBelum;

  @NonNull
  public final ImageView ivRadioSendPunya;

  @NonNull
  public final TextView tvDescMeluSend;

  @NonNull
  public final TextView tvTitleMeluSend;

  /**
   * Reached only from bind once all six lookups have succeeded.
   */
  private ViewStepMeluSendBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemSendBelum, @NonNull LinearLayout itemSendPunya,
      @NonNull ImageView ivRadioSendBelum, @NonNull ImageView ivRadioSendPunya,
      @NonNull TextView tvDescMeluSend, @NonNull TextView tvTitleMeluSend) {
    this.rootView = rootView;
    this.itemSendBelum = itemSendBelum;
    this.itemSendPunya = itemSendPunya;
    this.ivRadioSendBelum = ivRadioSendBelum;
    this.ivRadioSendPunya = ivRadioSendPunya;
    this.tvDescMeluSend = tvDescMeluSend;
    this.tvTitleMeluSend = tvTitleMeluSend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepMeluSendBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent; the caller is responsible for placing getRoot() in the
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepMeluSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets its layout params apply, while the
    // attach decision stays with the caller's flag.
    View root = inflater.inflate(R.layout.view_step_melu_send, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStepMeluSendBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error can name the missing view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // naming that view; the return inside the block is the only exit on success.
    missingId: {
      id = R.id.item_send_belum;
      LinearLayout itemSendBelum = ViewBindings.findChildViewById(rootView, id);
      if (itemSendBelum == null) {
        break missingId;
      }

      id = R.id.item_send_punya;
      LinearLayout itemSendPunya = ViewBindings.findChildViewById(rootView, id);
      if (itemSendPunya == null) {
        break missingId;
      }

      id = R.id.iv_radio_send_belum;
      ImageView ivRadioSendBelum = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioSendBelum == null) {
        break missingId;
      }

      id = R.id.iv_radio_send_punya;
      ImageView ivRadioSendPunya = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioSendPunya == null) {
        break missingId;
      }

      id = R.id.tv_desc_melu_send;
      TextView tvDescMeluSend = ViewBindings.findChildViewById(rootView, id);
      if (tvDescMeluSend == null) {
        break missingId;
      }

      id = R.id.tv_title_melu_send;
      TextView tvTitleMeluSend = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleMeluSend == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws a ClassCastException.
      return new ViewStepMeluSendBinding((LinearLayout) rootView, itemSendBelum, itemSendPunya,
          ivRadioSendBelum, ivRadioSendPunya, tvDescMeluSend, tvTitleMeluSend);
    }
    // If iv_radio_send_belum is absent, the two rows before it were found, id was last set to
    // R.id.iv_radio_send_belum, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
