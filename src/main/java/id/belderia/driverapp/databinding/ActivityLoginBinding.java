/*
 * Inflates or wraps the login screen's layout and holds twelve of its views: three buttons, two
 * text inputs, two LinearLayout sections and five text labels. The inflate overloads create the
 * view tree and pass it to bind, which checks that every required id exists under the root before
 * calling the private constructor. Because bind throws instead of returning a partly filled
 * holder, every public field is non-null once an instance exists. Fields are final and fixed at
 * bind time, so replacing one of these views in the tree later is not reflected here.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import id.belderia.driverapp.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root is a LinearLayout, and getRoot returns it with that type so callers can use it
   * without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCheckStatus;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnOpenWa;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final LinearLayout layoutChallenge;

  @NonNull
  public final LinearLayout layoutLoginForm;

  @NonNull
  public final TextView tvChallengeCode;

  @NonNull
  public final TextView tvChallengeStatus;

  @NonNull
  public final TextView tvIdentifierLabel;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvSessionExpired;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCheckStatus, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnOpenWa, @NonNull EditText etEmail, @NonNull EditText etPassword,
      @NonNull LinearLayout layoutChallenge, @NonNull LinearLayout layoutLoginForm,
      @NonNull TextView tvChallengeCode, @NonNull TextView tvChallengeStatus,
      @NonNull TextView tvIdentifierLabel, @NonNull TextView tvPasswordLabel,
      @NonNull TextView tvSessionExpired) {
    this.rootView = rootView;
    this.btnCheckStatus = btnCheckStatus;
    this.btnLogin = btnLogin;
    this.btnOpenWa = btnOpenWa;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.layoutChallenge = layoutChallenge;
    this.layoutLoginForm = layoutLoginForm;
    this.tvChallengeCode = tvChallengeCode;
    this.tvChallengeStatus = tvChallengeStatus;
    this.tvIdentifierLabel = tvIdentifierLabel;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvSessionExpired = tvSessionExpired;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers with no container: no layout params come from a parent and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps the parent's layout params on the
    // root while still returning this holder rather than the parent; attachToParent true with a
    // null parent is not allowed.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The labelled block acts as a single exit path: any failed lookup jumps past the return to
    // the error code, carrying the id of the view that could not be found.
    missingId: {
      id = R.id.btn_check_status;
      MaterialButton btnCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckStatus == null) {
        break missingId;
      }

      id = R.id.btn_login;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_open_wa;
      MaterialButton btnOpenWa = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWa == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.layout_challenge;
      LinearLayout layoutChallenge = ViewBindings.findChildViewById(rootView, id);
      if (layoutChallenge == null) {
        break missingId;
      }

      id = R.id.layout_login_form;
      LinearLayout layoutLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginForm == null) {
        break missingId;
      }

      id = R.id.tv_challenge_code;
      TextView tvChallengeCode = ViewBindings.findChildViewById(rootView, id);
      if (tvChallengeCode == null) {
        break missingId;
      }

      id = R.id.tv_challenge_status;
      TextView tvChallengeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvChallengeStatus == null) {
        break missingId;
      }

      id = R.id.tv_identifier_label;
      TextView tvIdentifierLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentifierLabel == null) {
        break missingId;
      }

      id = R.id.tv_password_label;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tv_session_expired;
      TextView tvSessionExpired = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionExpired == null) {
        break missingId;
      }

      // Only reached after all twelve views were found; the cast to LinearLayout throws
      // ClassCastException if bind was given a root of another type, so this holder is only meant
      // for roots built from the activity_login layout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnCheckStatus, btnLogin, btnOpenWa,
          etEmail, etPassword, layoutChallenge, layoutLoginForm, tvChallengeCode, tvChallengeStatus,
          tvIdentifierLabel, tvPasswordLabel, tvSessionExpired);
    }
    // getResourceName turns the numeric id into a readable name, e.g. a missing et_password gives
    // a message ending in package:id/et_password, which makes the missing view clear without
    // looking up numbers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
