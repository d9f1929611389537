/*
 * Wraps the activity_drive_mode layout in an object with one typed, final field for each of
 * eighteen required views under a ConstraintLayout root. Either inflate overload creates the view
 * tree and hands it to bind, and bind can also take a root inflated elsewhere. bind resolves the
 * views by ID in a fixed order and stops at the first missing one, reporting it by resource name.
 * Otherwise it passes all of them to the private constructor, so a built instance never holds a
 * null view. The binding only stores references; it sets no listeners or view state.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

public final class ActivityDriveModeBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialCardView bottomCard;

  /**
   * Declared as TextView, so through this field only TextView and View methods are available
   * without a cast.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final LinearLayout destRow;

  @NonNull
  public final ImageView ivBack;

  /**
   * Only the container view is bound; the binding holds no reference to any fragment placed inside
   * it.
   */
  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvBadgeA;

  @NonNull
  public final TextView tvBadgeB;

  @NonNull
  public final TextView tvDestination;

  @NonNull
  public final TextView tvFare;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvKind;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvOrigin;

  @NonNull
  public final TextView tvTitle;

  /**
   * Many parameters share the TextView type, so a swapped argument would still compile. The order
   * here must match the order in which bind passes the views.
   */
  private ActivityDriveModeBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialCardView bottomCard, @NonNull TextView btnCancel,
      @NonNull MaterialButton btnStart, @NonNull LinearLayout destRow, @NonNull ImageView ivBack,
      @NonNull FragmentContainerView map, @NonNull ProgressBar progress,
      @NonNull TextView tvBadgeA, @NonNull TextView tvBadgeB, @NonNull TextView tvDestination,
      @NonNull TextView tvFare, @NonNull TextView tvHeaderTitle, @NonNull TextView tvHint,
      @NonNull TextView tvKind, @NonNull TextView tvMeta, @NonNull TextView tvOrigin,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomCard = bottomCard;
    this.btnCancel = btnCancel;
    this.btnStart = btnStart;
    this.destRow = destRow;
    this.ivBack = ivBack;
    this.map = map;
    this.progress = progress;
    this.tvBadgeA = tvBadgeA;
    this.tvBadgeB = tvBadgeB;
    this.tvDestination = tvDestination;
    this.tvFare = tvFare;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvHint = tvHint;
    this.tvKind = tvKind;
    this.tvMeta = tvMeta;
    this.tvOrigin = tvOrigin;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind received; the narrowed return type lets callers use
    // ConstraintLayout methods directly.
    return rootView;
  }

  @NonNull
  public static ActivityDriveModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout_ attributes are not
    // turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriveModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the call returns the layout root rather than the parent;
    // bind needs that root, because it searches beneath the view it is given.
    View root = inflater.inflate(R.layout.activity_drive_mode, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, because addView is called on it without
      // a check.
      parent.addView(root);
    }
    // The root is already added to the parent before bind runs, so if bind throws, the half-used
    // root stays attached.
    return bind(root);
  }

  @NonNull
  public static ActivityDriveModeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be reported by name.
    int id;
    // id is assigned before each search, so when a lookup breaks out of this labeled block, id
    // names the view that was not found.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_card;
      MaterialCardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.dest_row;
      LinearLayout destRow = ViewBindings.findChildViewById(rootView, id);
      if (destRow == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // A view that is gone or invisible is still found, because the lookup goes by ID and not by
      // visibility.
      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // The lookup order decides which ID is reported when several are missing. For example, with
      // both progress and tv_title absent, the message names progress, because it is searched
      // first.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_badge_a;
      TextView tvBadgeA = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeA == null) {
        break missingId;
      }

      id = R.id.tv_badge_b;
      TextView tvBadgeB = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeB == null) {
        break missingId;
      }

      id = R.id.tv_destination;
      TextView tvDestination = ViewBindings.findChildViewById(rootView, id);
      if (tvDestination == null) {
        break missingId;
      }

      id = R.id.tv_fare;
      TextView tvFare = ViewBindings.findChildViewById(rootView, id);
      if (tvFare == null) {
        break missingId;
      }

      id = R.id.tv_header_title;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_kind;
      TextView tvKind = ViewBindings.findChildViewById(rootView, id);
      if (tvKind == null) {
        break missingId;
      }

      id = R.id.tv_meta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tv_origin;
      TextView tvOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tvOrigin == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a ConstraintLayout; a different root type
      // throws ClassCastException here after all eighteen lookups have succeeded.
      return new ActivityDriveModeBinding((ConstraintLayout) rootView, appBar, bottomCard,
          btnCancel, btnStart, destRow, ivBack, map, progress, tvBadgeA, tvBadgeB, tvDestination,
          tvFare, tvHeaderTitle, tvHint, tvKind, tvMeta, tvOrigin, tvTitle);
    }
    // Converts the stored integer into a readable resource name such as package:id/tv_fare for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind and so also from both inflate overloads; the exception type is
    // NullPointerException even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
