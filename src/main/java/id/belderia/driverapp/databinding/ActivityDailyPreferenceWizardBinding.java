/*
 * Holds typed references to the views of the activity_daily_preference_wizard layout so callers do
 * not repeat ID lookups. Both inflate overloads build the view tree and end in bind, and bind can
 * also be called directly on a root inflated elsewhere. bind finds nine required views by ID and
 * throws as soon as one is absent. Only after all nine are found does it call the private
 * constructor, so each public field of a built instance is final and non-null.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import id.belderia.driverapp.R;

public final class ActivityDailyPreferenceWizardBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, whose return type is the concrete RelativeLayout, so
   * callers get layout methods without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnWizardNext;

  @NonNull
  public final FrameLayout containerStepContent;

  @NonNull
  public final LinearLayout layoutProgressBar;

  @NonNull
  public final LinearLayout layoutStickyFooter;

  @NonNull
  public final TextView tvFooterDisclaimer;

  /**
   * The four step views are plain View fields, so only View methods are available through them
   * without a cast.
   */
  @NonNull
  public final View vStep1;

  @NonNull
  public final View vStep2;

  @NonNull
  public final View vStep3;

  @NonNull
  public final View vStep4;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityDailyPreferenceWizardBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnWizardNext, @NonNull FrameLayout containerStepContent,
      @NonNull LinearLayout layoutProgressBar, @NonNull LinearLayout layoutStickyFooter,
      @NonNull TextView tvFooterDisclaimer, @NonNull View vStep1, @NonNull View vStep2,
      @NonNull View vStep3, @NonNull View vStep4) {
    this.rootView = rootView;
    this.btnWizardNext = btnWizardNext;
    this.containerStepContent = containerStepContent;
    this.layoutProgressBar = layoutProgressBar;
    this.layoutStickyFooter = layoutStickyFooter;
    this.tvFooterDisclaimer = tvFooterDisclaimer;
    this.vStep1 = vStep1;
    this.vStep2 = vStep2;
    this.vStep3 = vStep3;
    this.vStep4 = vStep4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyPreferenceWizardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent is available to turn the root's layout_ attributes into layout
    // parameters, so those attributes are not applied to the root here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyPreferenceWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout parameters and
    // the call returns the layout root itself; with true it would return the parent, and bind
    // would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_daily_preference_wizard, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it directly; a
      // null parent here ends in NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyPreferenceWizardBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the ID just
    // searched. Only a pass where all nine views are found reaches the return inside it.
    missingId: {
      id = R.id.btn_wizard_next;
      MaterialButton btnWizardNext = ViewBindings.findChildViewById(rootView, id);
      if (btnWizardNext == null) {
        break missingId;
      }

      id = R.id.container_step_content;
      FrameLayout containerStepContent = ViewBindings.findChildViewById(rootView, id);
      if (containerStepContent == null) {
        break missingId;
      }

      id = R.id.layout_progress_bar;
      LinearLayout layoutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgressBar == null) {
        break missingId;
      }

      id = R.id.layout_sticky_footer;
      LinearLayout layoutStickyFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutStickyFooter == null) {
        break missingId;
      }

      id = R.id.tv_footer_disclaimer;
      TextView tvFooterDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterDisclaimer == null) {
        break missingId;
      }

      id = R.id.v_step_1;
      View vStep1 = ViewBindings.findChildViewById(rootView, id);
      if (vStep1 == null) {
        break missingId;
      }

      id = R.id.v_step_2;
      View vStep2 = ViewBindings.findChildViewById(rootView, id);
      if (vStep2 == null) {
        break missingId;
      }

      id = R.id.v_step_3;
      View vStep3 = ViewBindings.findChildViewById(rootView, id);
      if (vStep3 == null) {
        break missingId;
      }

      id = R.id.v_step_4;
      View vStep4 = ViewBindings.findChildViewById(rootView, id);
      if (vStep4 == null) {
        break missingId;
      }

      // The cast requires the root itself to be a RelativeLayout; any other root type throws
      // ClassCastException even when all nine children exist.
      return new ActivityDailyPreferenceWizardBinding((RelativeLayout) rootView, btnWizardNext,
          containerStepContent, layoutProgressBar, layoutStickyFooter, tvFooterDisclaimer, vStep1,
          vStep2, vStep3, vStep4);
    }
    // getResourceName turns the integer ID into its full resource name, of the form
    // package:id/btn_wizard_next, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first missing view, so when both btn_wizard_next and v_step_4 are
    // absent, only btn_wizard_next is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
