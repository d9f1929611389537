/*
 * Binds the item_chat_message_out layout, a LinearLayout root with three required TextViews:
 * tv_bubble, tv_status and tv_time. It follows the same path as ItemChatMessageInBinding, with the
 * extra tv_status lookup. inflate creates the layout and hands the root to bind. bind checks the
 * three ids in that order before building, and on the first missing one throws a
 * NullPointerException carrying its resource name.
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

import id.belderia.driverapp.R;

public final class ItemChatMessageOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBubble;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  private ItemChatMessageOutBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBubble,
      @NonNull TextView tvStatus, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvBubble = tvBubble;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row; parent, when given, only supplies
    // layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.item_chat_message_out, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageOutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this block, skipping the return and reaching the error path.
    missingId: {
      id = R.id.tv_bubble;
      TextView tvBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvBubble == null) {
        break missingId;
      }

      // tv_status sits between the other two lookups, so with tv_status and tv_time both absent,
      // the message names tv_status.
      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once all three views are found; any other root type
      // throws ClassCastException here.
      return new ItemChatMessageOutBinding((LinearLayout) rootView, tvBubble, tvStatus, tvTime);
    }
    // Each step assigns id before searching, so this resolves the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
