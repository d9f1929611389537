/*
 * Wraps item_history_loading, a layout whose root is a FrameLayout and which exposes no child
 * fields. Binding therefore needs no id lookups and cannot fail for a missing view.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import id.belderia.driverapp.R;

public final class ItemHistoryLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemHistoryLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the FrameLayout itself as the result; a true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.item_history_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryLoadingBinding bind(@NonNull View rootView) {
    // An explicit runtime check, because @NonNull is not enforced; a root of another type fails at
    // the FrameLayout cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemHistoryLoadingBinding((FrameLayout) rootView);
  }
}
