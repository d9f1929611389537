/*
 * Wraps the item_address_chip layout, whose root is itself a TextView with no looked-up children,
 * so the binding holds only that root.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import id.belderia.driverapp.R;

public final class ItemAddressChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemAddressChipBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddressChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddressChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by hand so that bind receives the
    // chip itself, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_address_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddressChipBinding bind(@NonNull View rootView) {
    // This explicit check is needed because @NonNull is not enforced at run time; a root that is
    // not a TextView fails at the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemAddressChipBinding((TextView) rootView);
  }
}
