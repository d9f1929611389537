/*
 * Binds R.layout.activity_splash, rooted at a ConstraintLayout, to five final view fields. inflate
 * builds the hierarchy and passes its root to bind. bind resolves the five IDs in a fixed order
 * and throws for the first one it cannot find, so a returned binding always has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import id.belderia.driverapp.R;

/**
 * Reachable only through inflate or bind, because the private constructor assumes all views were
 * already found.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appVersions;

  @NonNull
  public final ImageView ivSplashLogo;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutBrand;

  @NonNull
  public final ProgressBar progressSplash;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appVersions,
      @NonNull ImageView ivSplashLogo, @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout layoutBrand, @NonNull ProgressBar progressSplash) {
    this.rootView = rootView;
    this.appVersions = appVersions;
    this.ivSplashLogo = ivSplashLogo;
    this.layoutBottom = layoutBottom;
    this.layoutBrand = layoutBrand;
    this.progressSplash = progressSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes are not applied at inflation.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; the addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the ID being resolved, so the error message can name the view that is missing.
    int id;
    missingId: {
      id = R.id.appVersions;
      TextView appVersions = ViewBindings.findChildViewById(rootView, id);
      if (appVersions == null) {
        break missingId;
      }

      id = R.id.iv_splash_logo;
      ImageView ivSplashLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogo == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_brand;
      LinearLayout layoutBrand = ViewBindings.findChildViewById(rootView, id);
      if (layoutBrand == null) {
        break missingId;
      }

      id = R.id.progress_splash;
      ProgressBar progressSplash = ViewBindings.findChildViewById(rootView, id);
      if (progressSplash == null) {
        break missingId;
      }

      // All five lookups succeeded at this point, and the cast requires the root to be a
      // ConstraintLayout.
      return new ActivitySplashBinding((ConstraintLayout) rootView, appVersions, ivSplashLogo,
          layoutBottom, layoutBrand, progressSplash);
    }
    // Example: if layout_brand is missing, appVersions, iv_splash_logo and layout_bottom resolve
    // first, and the message then ends with id/layout_brand.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
