/*
 * Holds typed references to the views of the fragment_profile_content layout, whose root is a
 * SwipeRefreshLayout. Callers either inflate the layout, which passes the new root on to bind, or
 * call bind on a view tree they already have. bind looks up 25 descendant views by id and hands
 * them to the private constructor, so every public field is set once and never changes. If any of
 * those ids is absent, the whole bind fails with a NullPointerException naming the first missing
 * id, so a half-filled binding is never returned.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import id.belderia.driverapp.R;

public final class FragmentProfileContentBinding implements ViewBinding {
  /**
   * The root that bind received; the same object is also exposed as swipeRefresh, because bind
   * casts the root for both.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final FrameLayout flEditPhoto;

  @NonNull
  public final ImageView ivEditPhoto;

  @NonNull
  public final ImageView ivProfilePhoto;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final LinearLayout rowHistory;

  @NonNull
  public final LinearLayout rowLeaderboard;

  @NonNull
  public final LinearLayout rowRating;

  @NonNull
  public final LinearLayout rowTheme;

  @NonNull
  public final NestedScrollView scrollContent;

  /**
   * Not looked up by id: bind assigns the root view itself here, so swipeRefresh and getRoot() are
   * always the same object.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvMemberSince;

  @NonNull
  public final TextView tvProfileEmail;

  @NonNull
  public final TextView tvProfileName;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvStatDistance;

  @NonNull
  public final TextView tvStatEarnings;

  @NonNull
  public final TextView tvStatTrips;

  @NonNull
  public final TextView tvStatusPill;

  @NonNull
  public final TextView tvThemeValue;

  @NonNull
  public final TextView tvVehicle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before this runs; it stores references and does no lookup of its own.
   */
  private FragmentProfileContentBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnEditProfile, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnRetry, @NonNull LinearLayout errorView,
      @NonNull FrameLayout flEditPhoto, @NonNull ImageView ivEditPhoto,
      @NonNull ImageView ivProfilePhoto, @NonNull LinearLayout llContent,
      @NonNull LinearLayout loadingView, @NonNull LinearLayout rowHistory,
      @NonNull LinearLayout rowLeaderboard, @NonNull LinearLayout rowRating,
      @NonNull LinearLayout rowTheme, @NonNull NestedScrollView scrollContent,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvError,
      @NonNull TextView tvMemberSince, @NonNull TextView tvProfileEmail,
      @NonNull TextView tvProfileName, @NonNull TextView tvRating,
      @NonNull TextView tvStatDistance, @NonNull TextView tvStatEarnings,
      @NonNull TextView tvStatTrips, @NonNull TextView tvStatusPill, @NonNull TextView tvThemeValue,
      @NonNull TextView tvVehicle) {
    this.rootView = rootView;
    this.btnEditProfile = btnEditProfile;
    this.btnLogout = btnLogout;
    this.btnRetry = btnRetry;
    this.errorView = errorView;
    this.flEditPhoto = flEditPhoto;
    this.ivEditPhoto = ivEditPhoto;
    this.ivProfilePhoto = ivProfilePhoto;
    this.llContent = llContent;
    this.loadingView = loadingView;
    this.rowHistory = rowHistory;
    this.rowLeaderboard = rowLeaderboard;
    this.rowRating = rowRating;
    this.rowTheme = rowTheme;
    this.scrollContent = scrollContent;
    this.swipeRefresh = swipeRefresh;
    this.tvError = tvError;
    this.tvMemberSince = tvMemberSince;
    this.tvProfileEmail = tvProfileEmail;
    this.tvProfileName = tvProfileName;
    this.tvRating = tvRating;
    this.tvStatDistance = tvStatDistance;
    this.tvStatEarnings = tvStatEarnings;
    this.tvStatTrips = tvStatTrips;
    this.tvStatusPill = tvStatusPill;
    this.tvThemeValue = tvThemeValue;
    this.tvVehicle = tvVehicle;
  }

  /**
   * Narrows the ViewBinding return type to SwipeRefreshLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentProfileContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so that LayoutInflater returns the layout's own root rather
    // than parent, while a non-null parent still supplies suitable layout params; attaching is
    // then done explicitly below.
    View root = inflater.inflate(R.layout.fragment_profile_content, parent, false);
    // A true attachToParent needs a non-null parent: with null, addView is called on null and
    // throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileContentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Labelled block: each failed lookup breaks out of it, skipping the return and falling through
    // to the error path; reaching the end of the block means all views were found.
    missingId: {
      // Lookups run in field-name order, and that order decides which id is reported: if both
      // btn_logout and tv_vehicle are absent, only btn_logout appears in the message.
      id = R.id.btn_edit_profile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.error_view;
      LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.fl_edit_photo;
      FrameLayout flEditPhoto = ViewBindings.findChildViewById(rootView, id);
      if (flEditPhoto == null) {
        break missingId;
      }

      id = R.id.iv_edit_photo;
      ImageView ivEditPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEditPhoto == null) {
        break missingId;
      }

      id = R.id.iv_profile_photo;
      ImageView ivProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePhoto == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.row_history;
      LinearLayout rowHistory = ViewBindings.findChildViewById(rootView, id);
      if (rowHistory == null) {
        break missingId;
      }

      id = R.id.row_leaderboard;
      LinearLayout rowLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (rowLeaderboard == null) {
        break missingId;
      }

      id = R.id.row_rating;
      LinearLayout rowRating = ViewBindings.findChildViewById(rootView, id);
      if (rowRating == null) {
        break missingId;
      }

      id = R.id.row_theme;
      LinearLayout rowTheme = ViewBindings.findChildViewById(rootView, id);
      if (rowTheme == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      // This cast runs once scroll_content is found, so a root that is not a SwipeRefreshLayout
      // fails here with ClassCastException, unless an earlier id was already missing.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_member_since;
      TextView tvMemberSince = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberSince == null) {
        break missingId;
      }

      id = R.id.tv_profile_email;
      TextView tvProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileEmail == null) {
        break missingId;
      }

      id = R.id.tv_profile_name;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_stat_distance;
      TextView tvStatDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvStatDistance == null) {
        break missingId;
      }

      id = R.id.tv_stat_earnings;
      TextView tvStatEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvStatEarnings == null) {
        break missingId;
      }

      id = R.id.tv_stat_trips;
      TextView tvStatTrips = ViewBindings.findChildViewById(rootView, id);
      if (tvStatTrips == null) {
        break missingId;
      }

      id = R.id.tv_status_pill;
      TextView tvStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusPill == null) {
        break missingId;
      }

      id = R.id.tv_theme_value;
      TextView tvThemeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeValue == null) {
        break missingId;
      }

      id = R.id.tv_vehicle;
      TextView tvVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicle == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter; both casts see the same object, so
      // rootView and swipeRefresh end up identical.
      return new FragmentProfileContentBinding((SwipeRefreshLayout) rootView, btnEditProfile,
          btnLogout, btnRetry, errorView, flEditPhoto, ivEditPhoto, ivProfilePhoto, llContent,
          loadingView, rowHistory, rowLeaderboard, rowRating, rowTheme, scrollContent, swipeRefresh,
          tvError, tvMemberSince, tvProfileEmail, tvProfileName, tvRating, tvStatDistance,
          tvStatEarnings, tvStatTrips, tvStatusPill, tvThemeValue, tvVehicle);
    }
    // id still holds the id whose lookup returned null, because each step assigns it before
    // searching; getResourceName turns it into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers catching that type also see a missing view;
    // nothing is kept from the failed attempt, and a later bind on a corrected tree starts over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
