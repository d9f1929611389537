/*
 * Binds the layout_bottom_sheet_active_trip layout, a LinearLayout root with eleven required
 * descendants: three shapeable image views, a nested LinearLayout, a SeekBar and six text views.
 * The inflate overloads create the view tree and pass its root to bind. bind resolves every
 * descendant by id and only then constructs the holder, so a returned binding has all eleven
 * references set. getRoot returns the root for placing in a container, and the public final fields
 * let callers fill texts, read the seek bar and wire the image views without further lookups.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import id.belderia.driverapp.R;

public final class LayoutBottomSheetActiveTripBinding implements ViewBinding {
  /**
   * Set once in the constructor; getRoot returns this same instance on every call, typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView btnCall;

  @NonNull
  public final ShapeableImageView btnChat;

  @NonNull
  public final ShapeableImageView ivAvatarBs;

  @NonNull
  public final LinearLayout layoutContactActions;

  @NonNull
  public final SeekBar sbConfirm;

  @NonNull
  public final TextView tvDistanceBs;

  @NonNull
  public final TextView tvNameBs;

  @NonNull
  public final TextView tvRatingBs;

  @NonNull
  public final TextView tvServiceDetail;

  @NonNull
  public final TextView tvServiceLabel;

  @NonNull
  public final TextView tvTimeBs;

  private LayoutBottomSheetActiveTripBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView btnCall, @NonNull ShapeableImageView btnChat,
      @NonNull ShapeableImageView ivAvatarBs, @NonNull LinearLayout layoutContactActions,
      @NonNull SeekBar sbConfirm, @NonNull TextView tvDistanceBs, @NonNull TextView tvNameBs,
      @NonNull TextView tvRatingBs, @NonNull TextView tvServiceDetail,
      @NonNull TextView tvServiceLabel, @NonNull TextView tvTimeBs) {
    this.rootView = rootView;
    this.btnCall = btnCall;
    this.btnChat = btnChat;
    this.ivAvatarBs = ivAvatarBs;
    this.layoutContactActions = layoutContactActions;
    this.sbConfirm = sbConfirm;
    this.tvDistanceBs = tvDistanceBs;
    this.tvNameBs = tvNameBs;
    this.tvRatingBs = tvRatingBs;
    this.tvServiceDetail = tvServiceDetail;
    this.tvServiceLabel = tvServiceLabel;
    this.tvTimeBs = tvTimeBs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomSheetActiveTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers with no container yet; it equals inflate(inflater, null,
    // false), so the returned root is unattached and carries no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomSheetActiveTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false whatever attachToParent says, so the inflater returns the layout
    // root itself rather than the parent, which is what bind needs; attaching is left to addView
    // below.
    View root = inflater.inflate(R.layout.layout_bottom_sheet_active_trip, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true but parent is null, so callers that attach must pass a
      // container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomSheetActiveTripBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, so the exception can name it.
    int id;
    // findChildViewById searches below rootView, so the root's own id never satisfies a lookup.
    // Only the first absent id in this order is named, e.g. "id.belderia.driverapp:id/btn_call" if the
    // call button is missing even when others are too.
    missingId: {
      id = R.id.btn_call;
      ShapeableImageView btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.btn_chat;
      ShapeableImageView btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.iv_avatar_bs;
      ShapeableImageView ivAvatarBs = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarBs == null) {
        break missingId;
      }

      // This container is itself a required entry. Lookups also reach views nested inside other
      // children, because each child's whole subtree is searched.
      id = R.id.layout_contact_actions;
      LinearLayout layoutContactActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactActions == null) {
        break missingId;
      }

      id = R.id.sb_confirm;
      SeekBar sbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (sbConfirm == null) {
        break missingId;
      }

      id = R.id.tv_distance_bs;
      TextView tvDistanceBs = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceBs == null) {
        break missingId;
      }

      id = R.id.tv_name_bs;
      TextView tvNameBs = ViewBindings.findChildViewById(rootView, id);
      if (tvNameBs == null) {
        break missingId;
      }

      id = R.id.tv_rating_bs;
      TextView tvRatingBs = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingBs == null) {
        break missingId;
      }

      id = R.id.tv_service_detail;
      TextView tvServiceDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceDetail == null) {
        break missingId;
      }

      id = R.id.tv_service_label;
      TextView tvServiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceLabel == null) {
        break missingId;
      }

      id = R.id.tv_time_bs;
      TextView tvTimeBs = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeBs == null) {
        break missingId;
      }

      // Reached only once all eleven lookups returned non-null, so the constructor receives no
      // nulls; the cast requires the layout root to be a LinearLayout.
      return new LayoutBottomSheetActiveTripBinding((LinearLayout) rootView, btnCall, btnChat,
          ivAvatarBs, layoutContactActions, sbConfirm, tvDistanceBs, tvNameBs, tvRatingBs,
          tvServiceDetail, tvServiceLabel, tvTimeBs);
    }
    // Runs only after a break, because the labeled block ends with a return; id is definitely
    // assigned at every break, so Java accepts its use here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
