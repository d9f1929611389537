/*
 * Binds the item_chat_message_in layout, a LinearLayout root with two required TextViews,
 * tv_bubble and tv_time. inflate creates the layout, optionally adds it to a parent and then calls
 * bind. bind resolves both ids before building, so neither field is null on any binding it
 * returns, and a missing id becomes a NullPointerException that names it.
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

public final class ItemChatMessageInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBubble;

  @NonNull
  public final TextView tvTime;

  private ItemChatMessageInBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBubble,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvBubble = tvBubble;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the row parent-appropriate layout params while
    // still returning the row itself for bind.
    View root = inflater.inflate(R.layout.item_chat_message_in, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageInBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // tv_bubble is checked first, so if both ids are absent the error names tv_bubble.
    missingId: {
      id = R.id.tv_bubble;
      TextView tvBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvBubble == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed; a root that is not a LinearLayout then
      // fails with ClassCastException.
      return new ItemChatMessageInBinding((LinearLayout) rootView, tvBubble, tvTime);
    }
    // id is the last id tried, which is the one that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
