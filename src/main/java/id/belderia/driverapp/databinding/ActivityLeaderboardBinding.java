/*
 * Inflates or wraps the leaderboard screen's layout and holds direct references to eleven of its
 * views, so callers need no repeated findViewById calls. Both inflate overloads end in bind, which
 * looks up every required view by id under the root and either builds the holder through the
 * private constructor or throws. All fields are final and set once, so they point at the views
 * found when bind ran. getRoot returns the top view, typed as ConstraintLayout, for the caller to
 * place on screen.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import id.belderia.driverapp.R;

public final class ActivityLeaderboardBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type narrows the ViewBinding
   * contract from plain View to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialCardView cardMe;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TextView periodMonth;

  @NonNull
  public final LinearLayout periodRow;

  @NonNull
  public final TextView periodToday;

  @NonNull
  public final TextView periodWeek;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView tvMeRank;

  @NonNull
  public final TextView tvMeValue;

  private ActivityLeaderboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull MaterialCardView cardMe, @NonNull ImageView ivBack,
      @NonNull ViewPager2 pager, @NonNull TextView periodMonth, @NonNull LinearLayout periodRow,
      @NonNull TextView periodToday, @NonNull TextView periodWeek, @NonNull TabLayout tabs,
      @NonNull TextView tvMeRank, @NonNull TextView tvMeValue) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.cardMe = cardMe;
    this.ivBack = ivBack;
    this.pager = pager;
    this.periodMonth = periodMonth;
    this.periodRow = periodRow;
    this.periodToday = periodToday;
    this.periodWeek = periodWeek;
    this.tabs = tabs;
    this.tvMeRank = tvMeRank;
    this.tvMeValue = tvMeValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root gets no layout params from a container; the
    // caller must add getRoot() wherever it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attach forced to false, so it can still supply layout
    // params for the root while the add below stays in this method's hands; when attachToParent is
    // true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_leaderboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeaderboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each step writes id before searching, so on a break id names exactly the view that was
    // absent; the checks run in this fixed order and only the first missing view is reported, even
    // if several are gone.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.card_me;
      MaterialCardView cardMe = ViewBindings.findChildViewById(rootView, id);
      if (cardMe == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.period_month;
      TextView periodMonth = ViewBindings.findChildViewById(rootView, id);
      if (periodMonth == null) {
        break missingId;
      }

      id = R.id.period_row;
      LinearLayout periodRow = ViewBindings.findChildViewById(rootView, id);
      if (periodRow == null) {
        break missingId;
      }

      id = R.id.period_today;
      TextView periodToday = ViewBindings.findChildViewById(rootView, id);
      if (periodToday == null) {
        break missingId;
      }

      id = R.id.period_week;
      TextView periodWeek = ViewBindings.findChildViewById(rootView, id);
      if (periodWeek == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tv_me_rank;
      TextView tvMeRank = ViewBindings.findChildViewById(rootView, id);
      if (tvMeRank == null) {
        break missingId;
      }

      id = R.id.tv_me_value;
      TextView tvMeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMeValue == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout, for example when bind is handed the root of a
      // different layout.
      return new ActivityLeaderboardBinding((ConstraintLayout) rootView, appBar, cardMe, ivBack,
          pager, periodMonth, periodRow, periodToday, periodWeek, tabs, tvMeRank, tvMeValue);
    }
    // Example: in a layout that has app_bar but lacks card_me, the second check breaks, id holds
    // the card_me id, and the message ends with that resource's full name in package:id/card_me
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
