/*
 * Holds the home fragment's views: a map container, a my-location button, an earnings card with
 * its text, a live panel with title, subtitle, primary and cancel buttons, and five stat tiles.
 * Each tile is a nested ItemHomeStatBinding, built by that class's bind on the view found at the
 * tile's id, so the tiles' inner views are reached through those fields. inflate inflates
 * R.layout.fragment_home and passes the root to bind, which checks fourteen ids in a fixed order
 * and throws on the first one missing; a returned binding has every field set.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.belderia.driverapp.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Exposed through getRoot; the root must be a ConstraintLayout because bind casts it to that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnLiveCancel;

  @NonNull
  public final MaterialButton btnLivePrimary;

  @NonNull
  public final MaterialCardView cardEarnings;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final MaterialCardView livePanel;

  /**
   * Only the container view is held; no fragment hosted in it is referenced by this binding.
   */
  @NonNull
  public final FragmentContainerView map;

  /**
   * A nested binding rather than a view, so the tile's inner views are reached through it; the
   * other four stat fields work the same way.
   */
  @NonNull
  public final ItemHomeStatBinding statBooking;

  @NonNull
  public final ItemHomeStatBinding statLeaderboard;

  @NonNull
  public final ItemHomeStatBinding statMyTrip;

  @NonNull
  public final ItemHomeStatBinding statNextOrder;

  @NonNull
  public final ItemHomeStatBinding statRating;

  @NonNull
  public final TextView tvEarnings;

  @NonNull
  public final TextView tvLiveSub;

  @NonNull
  public final TextView tvLiveTitle;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnLiveCancel, @NonNull MaterialButton btnLivePrimary,
      @NonNull MaterialCardView cardEarnings, @NonNull FloatingActionButton fabMyLocation,
      @NonNull MaterialCardView livePanel, @NonNull FragmentContainerView map,
      @NonNull ItemHomeStatBinding statBooking, @NonNull ItemHomeStatBinding statLeaderboard,
      @NonNull ItemHomeStatBinding statMyTrip, @NonNull ItemHomeStatBinding statNextOrder,
      @NonNull ItemHomeStatBinding statRating, @NonNull TextView tvEarnings,
      @NonNull TextView tvLiveSub, @NonNull TextView tvLiveTitle) {
    this.rootView = rootView;
    this.btnLiveCancel = btnLiveCancel;
    this.btnLivePrimary = btnLivePrimary;
    this.cardEarnings = cardEarnings;
    this.fabMyLocation = fabMyLocation;
    this.livePanel = livePanel;
    this.map = map;
    this.statBooking = statBooking;
    this.statLeaderboard = statLeaderboard;
    this.statMyTrip = statMyTrip;
    this.statNextOrder = statNextOrder;
    this.statRating = statRating;
    this.tvEarnings = tvEarnings;
    this.tvLiveSub = tvLiveSub;
    this.tvLiveTitle = tvLiveTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false the root comes back detached, but with layout params built for
   * parent when one is given; with true, parent must be non-null since addView is called on it.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that, after a break out of the labeled block, the error
    // below can name the view that was not found.
    int id;
    missingId: {
      id = R.id.btn_live_cancel;
      MaterialButton btnLiveCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveCancel == null) {
        break missingId;
      }

      id = R.id.btn_live_primary;
      MaterialButton btnLivePrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnLivePrimary == null) {
        break missingId;
      }

      id = R.id.card_earnings;
      MaterialCardView cardEarnings = ViewBindings.findChildViewById(rootView, id);
      if (cardEarnings == null) {
        break missingId;
      }

      id = R.id.fab_my_location;
      FloatingActionButton fabMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabMyLocation == null) {
        break missingId;
      }

      id = R.id.live_panel;
      MaterialCardView livePanel = ViewBindings.findChildViewById(rootView, id);
      if (livePanel == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.stat_booking;
      // Looked up as a plain View; the tile's own structure is left to ItemHomeStatBinding.bind.
      View statBooking = ViewBindings.findChildViewById(rootView, id);
      if (statBooking == null) {
        break missingId;
      }
      // The nested bind runs as soon as this tile is found, so whatever it does with an incomplete
      // tile happens before the remaining ids, such as stat_leaderboard or tv_earnings, are
      // checked here.
      ItemHomeStatBinding binding_statBooking = ItemHomeStatBinding.bind(statBooking);

      id = R.id.stat_leaderboard;
      View statLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (statLeaderboard == null) {
        break missingId;
      }
      ItemHomeStatBinding binding_statLeaderboard = ItemHomeStatBinding.bind(statLeaderboard);

      id = R.id.stat_my_trip;
      View statMyTrip = ViewBindings.findChildViewById(rootView, id);
      if (statMyTrip == null) {
        break missingId;
      }
      ItemHomeStatBinding binding_statMyTrip = ItemHomeStatBinding.bind(statMyTrip);

      id = R.id.stat_next_order;
      View statNextOrder = ViewBindings.findChildViewById(rootView, id);
      if (statNextOrder == null) {
        break missingId;
      }
      ItemHomeStatBinding binding_statNextOrder = ItemHomeStatBinding.bind(statNextOrder);

      id = R.id.stat_rating;
      View statRating = ViewBindings.findChildViewById(rootView, id);
      if (statRating == null) {
        break missingId;
      }
      ItemHomeStatBinding binding_statRating = ItemHomeStatBinding.bind(statRating);

      // Checked after all five tiles, so a layout missing both stat_rating and tv_earnings is
      // reported as missing stat_rating.
      id = R.id.tv_earnings;
      TextView tvEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnings == null) {
        break missingId;
      }

      id = R.id.tv_live_sub;
      TextView tvLiveSub = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveSub == null) {
        break missingId;
      }

      id = R.id.tv_live_title;
      TextView tvLiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveTitle == null) {
        break missingId;
      }

      // The nested bindings, not the tile views, go into the constructor; the cast throws
      // ClassCastException for a root that is not a ConstraintLayout.
      return new FragmentHomeBinding((ConstraintLayout) rootView, btnLiveCancel, btnLivePrimary,
          cardEarnings, fabMyLocation, livePanel, map, binding_statBooking, binding_statLeaderboard,
          binding_statMyTrip, binding_statNextOrder, binding_statRating, tvEarnings, tvLiveSub,
          tvLiveTitle);
    }
    // For example, a layout lacking the map container produces a message ending in id/map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
