/*
 * Binds the location-field layout, a text input plus a clear icon inside a FrameLayout, to typed
 * fields. inflate builds the layout and passes its root to bind, which looks up both children and
 * either returns an instance or throws, naming the first missing id.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.belderia.driverapp.R;

public final class ViewLocationFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText etLocationField;

  @NonNull
  public final ImageView ivLocationClear;

  private ViewLocationFieldBinding(@NonNull FrameLayout rootView,
      @NonNull EditText etLocationField, @NonNull ImageView ivLocationClear) {
    this.rootView = rootView;
    this.etLocationField = etLocationField;
    this.ivLocationClear = ivLocationClear;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLocationFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLocationFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the FrameLayout itself for bind, and parent only provides layout
    // params; attaching, if asked, happens just after.
    View root = inflater.inflate(R.layout.view_location_field, parent, false);
    // A true attachToParent with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLocationFieldBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because id is written before each lookup, a missing et_location_field stops the checks at
    // once, and the clear icon is never looked up.
    missingId: {
      id = R.id.et_location_field;
      EditText etLocationField = ViewBindings.findChildViewById(rootView, id);
      if (etLocationField == null) {
        break missingId;
      }

      id = R.id.iv_location_clear;
      ImageView ivLocationClear = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationClear == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a FrameLayout, even when both
      // children were found.
      return new ViewLocationFieldBinding((FrameLayout) rootView, etLocationField,
          ivLocationClear);
    }
    // The raw id is turned into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
