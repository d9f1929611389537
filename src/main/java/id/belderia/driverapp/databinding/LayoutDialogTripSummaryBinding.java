/*
 * Gives callers typed references to the 22 required child views of the trip-summary dialog layout,
 * so they need no lookups of their own. Either inflate overload builds the layout and passes its
 * root to bind, or a caller hands an already-inflated root straight to bind. bind finds each child
 * by id and builds an instance only when every one is present, otherwise it throws. All references
 * are final and set once in the constructor, so an instance stays tied to the one view tree it was
 * bound from.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import id.belderia.driverapp.R;

public final class LayoutDialogTripSummaryBinding implements ViewBinding {
  /**
   * Top-level card of the layout, kept private and exposed only through getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnConfirmSummary;

  @NonNull
  public final ShapeableImageView ivCustomerRating;

  @NonNull
  public final RatingBar rbCustomer;

  /**
   * The three fee rows are held as whole rows, next to their label and value text views, so code
   * can act on an entire row and not only its text.
   */
  @NonNull
  public final TableRow rowAppFee;

  @NonNull
  public final TableRow rowCoachingFee;

  @NonNull
  public final TableRow rowOtherFee;

  /**
   * The table itself is bound separately from the rows it contains, so the whole breakdown can be
   * reached through one reference.
   */
  @NonNull
  public final TableLayout tableBreakdown;

  @NonNull
  public final TextView tvAppFeeLabel;

  @NonNull
  public final TextView tvAppFeeValue;

  @NonNull
  public final TextView tvCoachingFeeLabel;

  @NonNull
  public final TextView tvCoachingFeeValue;

  @NonNull
  public final TextView tvCustomerNameRating;

  @NonNull
  public final TextView tvDistanceLabel;

  @NonNull
  public final TextView tvDistanceValue;

  @NonNull
  public final TextView tvFareLabel;

  @NonNull
  public final TextView tvFareValue;

  @NonNull
  public final TextView tvOtherFeeLabel;

  @NonNull
  public final TextView tvOtherFeeValue;

  @NonNull
  public final TextView tvPaymentStatus;

  @NonNull
  public final TextView tvPaymentTitle;

  @NonNull
  public final TextView tvRatingHint;

  @NonNull
  public final TextView tvTotalIncome;

  /**
   * Private, so bind is the only way to get an instance, and every instance holds views that
   * passed bind's null checks.
   */
  private LayoutDialogTripSummaryBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnConfirmSummary, @NonNull ShapeableImageView ivCustomerRating,
      @NonNull RatingBar rbCustomer, @NonNull TableRow rowAppFee, @NonNull TableRow rowCoachingFee,
      @NonNull TableRow rowOtherFee, @NonNull TableLayout tableBreakdown,
      @NonNull TextView tvAppFeeLabel, @NonNull TextView tvAppFeeValue,
      @NonNull TextView tvCoachingFeeLabel, @NonNull TextView tvCoachingFeeValue,
      @NonNull TextView tvCustomerNameRating, @NonNull TextView tvDistanceLabel,
      @NonNull TextView tvDistanceValue, @NonNull TextView tvFareLabel,
      @NonNull TextView tvFareValue, @NonNull TextView tvOtherFeeLabel,
      @NonNull TextView tvOtherFeeValue, @NonNull TextView tvPaymentStatus,
      @NonNull TextView tvPaymentTitle, @NonNull TextView tvRatingHint,
      @NonNull TextView tvTotalIncome) {
    this.rootView = rootView;
    this.btnConfirmSummary = btnConfirmSummary;
    this.ivCustomerRating = ivCustomerRating;
    this.rbCustomer = rbCustomer;
    this.rowAppFee = rowAppFee;
    this.rowCoachingFee = rowCoachingFee;
    this.rowOtherFee = rowOtherFee;
    this.tableBreakdown = tableBreakdown;
    this.tvAppFeeLabel = tvAppFeeLabel;
    this.tvAppFeeValue = tvAppFeeValue;
    this.tvCoachingFeeLabel = tvCoachingFeeLabel;
    this.tvCoachingFeeValue = tvCoachingFeeValue;
    this.tvCustomerNameRating = tvCustomerNameRating;
    this.tvDistanceLabel = tvDistanceLabel;
    this.tvDistanceValue = tvDistanceValue;
    this.tvFareLabel = tvFareLabel;
    this.tvFareValue = tvFareValue;
    this.tvOtherFeeLabel = tvOtherFeeLabel;
    this.tvOtherFeeValue = tvOtherFeeValue;
    this.tvPaymentStatus = tvPaymentStatus;
    this.tvPaymentTitle = tvPaymentTitle;
    this.tvRatingHint = tvRatingHint;
    this.tvTotalIncome = tvTotalIncome;
  }

  /**
   * Returns the root typed as MaterialCardView, so callers get card methods without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is left unattached.
   */
  @NonNull
  public static LayoutDialogTripSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call below throws a
   * NullPointerException.
   */
  @NonNull
  public static LayoutDialogTripSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own card rather than parent, which is the view bind
    // must receive, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.layout_dialog_trip_summary, parent, false);
    if (attachToParent) {
      // Attaching here, after inflating, keeps root pointing at the card even when the caller
      // asked for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that has these ids, whether it came from inflate or from elsewhere, and
   * never returns null.
   */
  @NonNull
  public static LayoutDialogTripSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming exactly the view that
    // was not found.
    missingId: {
      id = R.id.btn_confirm_summary;
      MaterialButton btnConfirmSummary = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmSummary == null) {
        break missingId;
      }

      id = R.id.iv_customer_rating;
      ShapeableImageView ivCustomerRating = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomerRating == null) {
        break missingId;
      }

      id = R.id.rb_customer;
      RatingBar rbCustomer = ViewBindings.findChildViewById(rootView, id);
      if (rbCustomer == null) {
        break missingId;
      }

      id = R.id.row_app_fee;
      TableRow rowAppFee = ViewBindings.findChildViewById(rootView, id);
      if (rowAppFee == null) {
        break missingId;
      }

      id = R.id.row_coaching_fee;
      TableRow rowCoachingFee = ViewBindings.findChildViewById(rootView, id);
      if (rowCoachingFee == null) {
        break missingId;
      }

      id = R.id.row_other_fee;
      TableRow rowOtherFee = ViewBindings.findChildViewById(rootView, id);
      if (rowOtherFee == null) {
        break missingId;
      }

      id = R.id.table_breakdown;
      TableLayout tableBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (tableBreakdown == null) {
        break missingId;
      }

      id = R.id.tv_app_fee_label;
      TextView tvAppFeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAppFeeLabel == null) {
        break missingId;
      }

      id = R.id.tv_app_fee_value;
      TextView tvAppFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAppFeeValue == null) {
        break missingId;
      }

      id = R.id.tv_coaching_fee_label;
      TextView tvCoachingFeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCoachingFeeLabel == null) {
        break missingId;
      }

      id = R.id.tv_coaching_fee_value;
      TextView tvCoachingFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCoachingFeeValue == null) {
        break missingId;
      }

      id = R.id.tv_customer_name_rating;
      TextView tvCustomerNameRating = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerNameRating == null) {
        break missingId;
      }

      id = R.id.tv_distance_label;
      TextView tvDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceLabel == null) {
        break missingId;
      }

      id = R.id.tv_distance_value;
      TextView tvDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceValue == null) {
        break missingId;
      }

      id = R.id.tv_fare_label;
      TextView tvFareLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFareLabel == null) {
        break missingId;
      }

      id = R.id.tv_fare_value;
      TextView tvFareValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFareValue == null) {
        break missingId;
      }

      id = R.id.tv_other_fee_label;
      TextView tvOtherFeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherFeeLabel == null) {
        break missingId;
      }

      id = R.id.tv_other_fee_value;
      TextView tvOtherFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherFeeValue == null) {
        break missingId;
      }

      id = R.id.tv_payment_status;
      TextView tvPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentStatus == null) {
        break missingId;
      }

      id = R.id.tv_payment_title;
      TextView tvPaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTitle == null) {
        break missingId;
      }

      id = R.id.tv_rating_hint;
      TextView tvRatingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingHint == null) {
        break missingId;
      }

      id = R.id.tv_total_income;
      TextView tvTotalIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalIncome == null) {
        break missingId;
      }

      // The cast runs only after all 22 lookups succeed, and a root that is not a MaterialCardView
      // throws ClassCastException here.
      return new LayoutDialogTripSummaryBinding((MaterialCardView) rootView, btnConfirmSummary,
          ivCustomerRating, rbCustomer, rowAppFee, rowCoachingFee, rowOtherFee, tableBreakdown,
          tvAppFeeLabel, tvAppFeeValue, tvCoachingFeeLabel, tvCoachingFeeValue, tvCustomerNameRating,
          tvDistanceLabel, tvDistanceValue, tvFareLabel, tvFareValue, tvOtherFeeLabel,
          tvOtherFeeValue, tvPaymentStatus, tvPaymentTitle, tvRatingHint, tvTotalIncome);
    }
    // Reached only by a break. The checks run top to bottom, so if both rb_customer and
    // tv_total_income are absent, id still holds R.id.rb_customer and only that view is named, as
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing loudly here is what lets the return type and every field stay non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
