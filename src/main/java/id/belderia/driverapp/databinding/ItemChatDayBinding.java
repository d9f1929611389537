/*
 * Binds the item_chat_day layout: a LinearLayout root with one required TextView, tv_day. inflate
 * creates the layout, adds it to a parent when asked, and delegates to bind. bind looks up tv_day
 * and either builds the binding or throws a NullPointerException naming the id.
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

public final class ItemChatDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDay;

  private ItemChatDayBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDay) {
    this.rootView = rootView;
    this.tvDay = tvDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the row's own root as the return value; the row is added to parent
    // afterwards only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatDayBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // With a single lookup, the label has one exit to the error path, so id can only be tv_day
    // there.
    missingId: {
      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout root is not a LinearLayout,
      // even when tv_day was found.
      return new ItemChatDayBinding((LinearLayout) rootView, tvDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
