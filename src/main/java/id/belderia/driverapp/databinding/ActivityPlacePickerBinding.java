/*
 * Binds R.layout.activity_place_picker, whose root is a FrameLayout, to eight final view fields.
 * inflate builds the hierarchy and passes its root to bind. bind resolves each child by ID in
 * declaration order, then either constructs the binding or throws for the first missing view. The
 * map field is the FragmentContainerView itself, so the binding gives no direct reference to any
 * fragment hosted inside it.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

/**
 * Never changes after its private constructor runs, and instances come only from inflate or bind.
 */
public final class ActivityPlacePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView bottomCard;

  @NonNull
  public final MaterialButton btnMyLocation;

  @NonNull
  public final MaterialButton btnUse;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivPin;

  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final TextView tvAddress;

  private ActivityPlacePickerBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView bottomCard, @NonNull MaterialButton btnMyLocation,
      @NonNull MaterialButton btnUse, @NonNull EditText etSearch, @NonNull ImageView ivClear,
      @NonNull ImageView ivPin, @NonNull FragmentContainerView map, @NonNull TextView tvAddress) {
    this.rootView = rootView;
    this.bottomCard = bottomCard;
    this.btnMyLocation = btnMyLocation;
    this.btnUse = btnUse;
    this.etSearch = etSearch;
    this.ivClear = ivClear;
    this.ivPin = ivPin;
    this.map = map;
    this.tvAddress = tvAddress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes are not turned into LayoutParams during
   * inflation.
   */
  @NonNull
  public static ActivityPlacePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityPlacePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, which is the view bind expects
    // and casts to FrameLayout.
    View root = inflater.inflate(R.layout.activity_place_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first lookup that returns null. A root that is not a FrameLayout makes the cast
   * in the constructor call throw ClassCastException.
   */
  @NonNull
  public static ActivityPlacePickerBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the error path after the block can name it.
    int id;
    missingId: {
      id = R.id.bottom_card;
      MaterialCardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }

      id = R.id.btn_my_location;
      MaterialButton btnMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLocation == null) {
        break missingId;
      }

      id = R.id.btn_use;
      MaterialButton btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_pin;
      ImageView ivPin = ViewBindings.findChildViewById(rootView, id);
      if (ivPin == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view.
      return new ActivityPlacePickerBinding((FrameLayout) rootView, bottomCard, btnMyLocation,
          btnUse, etSearch, ivClear, ivPin, map, tvAddress);
    }
    // Example: if et_search is absent, the lookups for bottom_card, btn_my_location and btn_use
    // succeed first. id is then R.id.et_search, and the message ends with its resource name,
    // id/et_search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
