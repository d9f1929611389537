/*
 * Binds R.layout.activity_rating, rooted at a ConstraintLayout, to nine final view fields, among
 * them a RecyclerView and a SwipeRefreshLayout. Callers either inflate the layout or bind an
 * existing root; inflate always ends in bind. bind checks each ID in turn and builds the object
 * only when none is missing. The binding only stores references: it sets no adapter, listener or
 * state on the views it exposes.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

/**
 * The fields are final and assigned once, so a binding always refers to the hierarchy it was
 * created from.
 */
public final class ActivityRatingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialCardView cardSummary;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressBottom;

  @NonNull
  public final RecyclerView rvRatings;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView tvSummaryAvg;

  @NonNull
  public final TextView tvSummaryCount;

  /**
   * Called only from bind, after all nine lookups have succeeded.
   */
  private ActivityRatingBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialCardView cardSummary, @NonNull LinearLayout emptyView,
      @NonNull ImageView ivBack, @NonNull ProgressBar progressBottom,
      @NonNull RecyclerView rvRatings, @NonNull SwipeRefreshLayout swipe,
      @NonNull TextView tvSummaryAvg, @NonNull TextView tvSummaryCount) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.cardSummary = cardSummary;
    this.emptyView = emptyView;
    this.ivBack = ivBack;
    this.progressBottom = progressBottom;
    this.rvRatings = rvRatings;
    this.swipe = swipe;
    this.tvSummaryAvg = tvSummaryAvg;
    this.tvSummaryCount = tvSummaryCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so any attachment, and the LayoutParams that come with it, is left
   * to whoever adds the root to a container.
   */
  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Throws a NullPointerException from addView if attachToParent is true and parent is null.
   */
  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than parent, and attaching
    // happens in the next step instead.
    View root = inflater.inflate(R.layout.activity_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from app_bar first to tv_summary_count last. The first null result
   * ends the search, and the remaining IDs are never checked.
   */
  @NonNull
  public static ActivityRatingBinding bind(@NonNull View rootView) {
    // Holds the last ID attempted, so after a break it identifies the missing view.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.card_summary;
      MaterialCardView cardSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardSummary == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.progress_bottom;
      ProgressBar progressBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressBottom == null) {
        break missingId;
      }

      id = R.id.rv_ratings;
      RecyclerView rvRatings = ViewBindings.findChildViewById(rootView, id);
      if (rvRatings == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tv_summary_avg;
      TextView tvSummaryAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryAvg == null) {
        break missingId;
      }

      id = R.id.tv_summary_count;
      TextView tvSummaryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryCount == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ActivityRatingBinding((ConstraintLayout) rootView, appBar, cardSummary, emptyView,
          ivBack, progressBottom, rvRatings, swipe, tvSummaryAvg, tvSummaryCount);
    }
    // Example: a layout without rv_ratings fails after five successful lookups (app_bar through
    // progress_bottom), and the message ends with id/rv_ratings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
