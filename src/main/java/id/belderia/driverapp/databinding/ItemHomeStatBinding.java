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

/**
 * Holds the label and value of one item_home_stat under its LinearLayout root. fragment_home
 * includes the layout five times and binds each copy through bind.
 */
public final class ItemHomeStatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvStatLabel;

  @NonNull
  public final TextView tvStatValue;

  private ItemHomeStatBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStatLabel,
      @NonNull TextView tvStatValue) {
    this.rootView = rootView;
    this.tvStatLabel = tvStatLabel;
    this.tvStatValue = tvStatValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeStatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_stat_label;
      TextView tvStatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStatLabel == null) {
        break missingId;
      }

      id = R.id.tv_stat_value;
      TextView tvStatValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStatValue == null) {
        break missingId;
      }

      return new ItemHomeStatBinding((LinearLayout) rootView, tvStatLabel, tvStatValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
