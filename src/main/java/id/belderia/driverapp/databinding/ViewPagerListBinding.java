/*
 * Binds a list layout under a FrameLayout: a swipe-refresh container, a RecyclerView, a progress
 * bar and an empty-state view with its text. inflate builds the layout and passes its root to
 * bind, which looks up all five children in a fixed order. bind returns an instance only when all
 * five exist, otherwise it throws, naming the first id it could not find. References are final, so
 * one instance always points at one tree.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.belderia.driverapp.R;

public final class ViewPagerListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Container for the empty state; tvEmpty is bound on its own as well, so the text can be set
   * without searching this container.
   */
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rv;

  /**
   * Bound separately from rv, so refresh state can be handled apart from the list.
   */
  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView tvEmpty;

  private ViewPagerListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout emptyView,
      @NonNull ProgressBar progress, @NonNull RecyclerView rv, @NonNull SwipeRefreshLayout swipe,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.progress = progress;
    this.rv = rv;
    this.swipe = swipe;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the FrameLayout itself for bind; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.view_pager_list, parent, false);
    // Needs a non-null parent when true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks run empty_view, progress, rv, swipe, tv_empty; if only rv and tv_empty are missing,
    // id holds R.id.rv at the break.
    missingId: {
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // A root other than a FrameLayout throws ClassCastException here, after all five lookups
      // succeed.
      return new ViewPagerListBinding((FrameLayout) rootView, emptyView, progress, rv, swipe,
          tvEmpty);
    }
    // Only reached through a break, when id still holds the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
