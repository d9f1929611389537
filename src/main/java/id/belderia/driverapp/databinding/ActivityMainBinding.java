/*
 * Inflates or wraps the main screen's layout and holds twenty-two of its views, including the app
 * bar, a top bar with back, logo, menu and title, an online switch with its status text, a
 * fragment container and three bottom navigation entries each made of a container, an icon and a
 * label. Both inflate overloads funnel into bind, which resolves each id under the root in a fixed
 * order and throws on the first one that is missing. Only bind calls the private constructor, so
 * every instance carries all twenty-two views. getRoot hands the CoordinatorLayout root to the
 * caller for display.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import id.belderia.driverapp.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is a CoordinatorLayout here, unlike a plain View in the ViewBinding interface, so
   * getRoot can return it with that narrower type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialCardView bottomNavigationCard;

  @NonNull
  public final LinearLayout bottomNavigationContainer;

  @NonNull
  public final FrameLayout flSpacer;

  /**
   * A FragmentContainerView, so fragments placed in it are managed through a fragment manager
   * rather than added as ordinary child views.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivNavAccount;

  @NonNull
  public final ImageView ivNavHome;

  @NonNull
  public final ImageView ivNavTransaction;

  @NonNull
  public final LinearLayout layoutOnlineToggle;

  /**
   * navAccountCustom, navHomeCustom and navTransactionCustom are the clickable containers of the
   * bottom navigation; each has a matching ivNav and tvNav field pointing at its icon and label.
   */
  @NonNull
  public final LinearLayout navAccountCustom;

  @NonNull
  public final LinearLayout navHomeCustom;

  @NonNull
  public final LinearLayout navTransactionCustom;

  /**
   * The online toggle, grouped with tvOnlineStatus inside layoutOnlineToggle; this holder only
   * stores the references and sets no listener or state on them.
   */
  @NonNull
  public final SwitchMaterial switchOnline;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvNavAccount;

  @NonNull
  public final TextView tvNavHome;

  @NonNull
  public final TextView tvNavTransaction;

  @NonNull
  public final TextView tvOnlineStatus;

  @NonNull
  public final TextView tvTitle;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialCardView bottomNavigationCard,
      @NonNull LinearLayout bottomNavigationContainer, @NonNull FrameLayout flSpacer,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ImageView ivBack,
      @NonNull ImageView ivLogo, @NonNull ImageView ivMenu, @NonNull ImageView ivNavAccount,
      @NonNull ImageView ivNavHome, @NonNull ImageView ivNavTransaction,
      @NonNull LinearLayout layoutOnlineToggle, @NonNull LinearLayout navAccountCustom,
      @NonNull LinearLayout navHomeCustom, @NonNull LinearLayout navTransactionCustom,
      @NonNull SwitchMaterial switchOnline, @NonNull ConstraintLayout topBar,
      @NonNull TextView tvNavAccount, @NonNull TextView tvNavHome,
      @NonNull TextView tvNavTransaction, @NonNull TextView tvOnlineStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomNavigationCard = bottomNavigationCard;
    this.bottomNavigationContainer = bottomNavigationContainer;
    this.flSpacer = flSpacer;
    this.fragmentContainer = fragmentContainer;
    this.ivBack = ivBack;
    this.ivLogo = ivLogo;
    this.ivMenu = ivMenu;
    this.ivNavAccount = ivNavAccount;
    this.ivNavHome = ivNavHome;
    this.ivNavTransaction = ivNavTransaction;
    this.layoutOnlineToggle = layoutOnlineToggle;
    this.navAccountCustom = navAccountCustom;
    this.navHomeCustom = navHomeCustom;
    this.navTransactionCustom = navTransactionCustom;
    this.switchOnline = switchOnline;
    this.topBar = topBar;
    this.tvNavAccount = tvNavAccount;
    this.tvNavHome = tvNavHome;
    this.tvNavTransaction = tvNavTransaction;
    this.tvOnlineStatus = tvOnlineStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no container layout params, and the caller must
    // place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent still reaches the inflater so the root's layout params match the container type,
    // but the add is done here only when asked; a null parent with attachToParent true cannot
    // work.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is set before every lookup so that a break leaves it on the view that was absent; with
    // twenty-two checks in this order, only the first missing one shows in the error, even if more
    // are missing.
    missingId: {
      // This lookup uses R.id.appBar in camel case, while the other bindings use R.id.app_bar; a
      // layout must declare this exact id or bind stops here.
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_card;
      MaterialCardView bottomNavigationCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationCard == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_container;
      LinearLayout bottomNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationContainer == null) {
        break missingId;
      }

      id = R.id.fl_spacer;
      FrameLayout flSpacer = ViewBindings.findChildViewById(rootView, id);
      if (flSpacer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // R.id.iv_back is a single project-wide id, shared with the other bindings, and each binding
      // finds it only under its own root.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_nav_account;
      ImageView ivNavAccount = ViewBindings.findChildViewById(rootView, id);
      if (ivNavAccount == null) {
        break missingId;
      }

      id = R.id.iv_nav_home;
      ImageView ivNavHome = ViewBindings.findChildViewById(rootView, id);
      if (ivNavHome == null) {
        break missingId;
      }

      id = R.id.iv_nav_transaction;
      ImageView ivNavTransaction = ViewBindings.findChildViewById(rootView, id);
      if (ivNavTransaction == null) {
        break missingId;
      }

      id = R.id.layout_online_toggle;
      LinearLayout layoutOnlineToggle = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnlineToggle == null) {
        break missingId;
      }

      id = R.id.nav_account_custom;
      LinearLayout navAccountCustom = ViewBindings.findChildViewById(rootView, id);
      if (navAccountCustom == null) {
        break missingId;
      }

      id = R.id.nav_home_custom;
      LinearLayout navHomeCustom = ViewBindings.findChildViewById(rootView, id);
      if (navHomeCustom == null) {
        break missingId;
      }

      id = R.id.nav_transaction_custom;
      LinearLayout navTransactionCustom = ViewBindings.findChildViewById(rootView, id);
      if (navTransactionCustom == null) {
        break missingId;
      }

      id = R.id.switch_online;
      SwitchMaterial switchOnline = ViewBindings.findChildViewById(rootView, id);
      if (switchOnline == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_nav_account;
      TextView tvNavAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvNavAccount == null) {
        break missingId;
      }

      id = R.id.tv_nav_home;
      TextView tvNavHome = ViewBindings.findChildViewById(rootView, id);
      if (tvNavHome == null) {
        break missingId;
      }

      id = R.id.tv_nav_transaction;
      TextView tvNavTransaction = ViewBindings.findChildViewById(rootView, id);
      if (tvNavTransaction == null) {
        break missingId;
      }

      id = R.id.tv_online_status;
      TextView tvOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view; the cast throws ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, appBar, bottomNavigationCard,
          bottomNavigationContainer, flSpacer, fragmentContainer, ivBack, ivLogo, ivMenu,
          ivNavAccount, ivNavHome, ivNavTransaction, layoutOnlineToggle, navAccountCustom,
          navHomeCustom, navTransactionCustom, switchOnline, topBar, tvNavAccount, tvNavHome,
          tvNavTransaction, tvOnlineStatus, tvTitle);
    }
    // Example: if the layout lacks tv_title but has all earlier views, every check passes until
    // the last one, id holds the tv_title id, and the message ends with package:id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
