/*
 * Binds the views of the view_step_distance layout, a LinearLayout root holding two RangeSliders
 * and three TextViews, to final fields. Callers either use inflate, which builds the view tree and
 * passes its root to bind, or call bind on a tree they already have. bind resolves each child by
 * id and returns an instance only when all five are found. After that the instance just holds the
 * references and exposes the root through getRoot.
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

import com.google.android.material.slider.RangeSlider;

import id.belderia.driverapp.R;

public final class ViewStepDistanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RangeSlider sliderDelivery;

  @NonNull
  public final RangeSlider sliderPickup;

  @NonNull
  public final TextView tvTitleDistance;

  @NonNull
  public final TextView tvValueDelivery;

  @NonNull
  public final TextView tvValuePickup;

  private ViewStepDistanceBinding(@NonNull LinearLayout rootView,
      @NonNull RangeSlider sliderDelivery, @NonNull RangeSlider sliderPickup,
      @NonNull TextView tvTitleDistance, @NonNull TextView tvValueDelivery,
      @NonNull TextView tvValuePickup) {
    // Only bind calls this, after every lookup has returned a non-null view, so each field keeps
    // its @NonNull promise.
    this.rootView = rootView;
    this.sliderDelivery = sliderDelivery;
    this.sliderPickup = sliderPickup;
    this.tvTitleDistance = tvTitleDistance;
    this.tvValueDelivery = tvValueDelivery;
    this.tvValuePickup = tvValuePickup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStepDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root is detached and the caller must add
    // getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStepDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attachToParent false, so layout params can be built
    // from it without adding the view; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.view_step_distance, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since a null one throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStepDistanceBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.slider_delivery;
      RangeSlider sliderDelivery = ViewBindings.findChildViewById(rootView, id);
      if (sliderDelivery == null) {
        break missingId;
      }

      id = R.id.slider_pickup;
      RangeSlider sliderPickup = ViewBindings.findChildViewById(rootView, id);
      if (sliderPickup == null) {
        break missingId;
      }

      id = R.id.tv_title_distance;
      TextView tvTitleDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDistance == null) {
        break missingId;
      }

      id = R.id.tv_value_delivery;
      TextView tvValueDelivery = ViewBindings.findChildViewById(rootView, id);
      if (tvValueDelivery == null) {
        break missingId;
      }

      id = R.id.tv_value_pickup;
      TextView tvValuePickup = ViewBindings.findChildViewById(rootView, id);
      if (tvValuePickup == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other view type throws a
      // ClassCastException.
      return new ViewStepDistanceBinding((LinearLayout) rootView, sliderDelivery, sliderPickup,
          tvTitleDistance, tvValueDelivery, tvValuePickup);
    }
    // getResourceName returns the full package:type/entry name, so a missing slider_pickup yields
    // a message ending in ":id/slider_pickup".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
