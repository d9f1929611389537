/*
 * Wraps the inflated R.layout.activity_order_payment and exposes its required child views as final
 * fields, so callers reach them without repeated ID lookups. Both inflate paths first inflate the
 * layout and then hand its root to bind. bind resolves every view in a fixed order and builds the
 * object only when all of them are found. After construction the instance never changes and only
 * refers to views inside the inflated hierarchy. A missing view makes bind throw and name the
 * first absent ID, so it never returns a partly filled binding.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import id.belderia.driverapp.R;

/**
 * Holds the root plus 30 child views, each set once in the private constructor. The static inflate
 * and bind methods are the only ways to get an instance.
 */
public final class ActivityOrderPaymentBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout. It stays private and is exposed through
   * getRoot to meet the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below refers to the view found under the matching R.id entry, and its name
   * follows that ID; for example, address_card becomes addressCard.
   */
  @NonNull
  public final MaterialCardView addressCard;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialButton btnCopyQris;

  @NonNull
  public final MaterialButton btnRegenerate;

  @NonNull
  public final MaterialButton btnStart;

  /**
   * Typed as plain View, so a caller that needs a specific subclass must cast it.
   */
  @NonNull
  public final View connector;

  @NonNull
  public final LinearLayout dropBox;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final LinearLayout llLines;

  @NonNull
  public final MaterialCardView paymentPanel;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ProgressBar progressShare;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView tvBadgeA;

  @NonNull
  public final TextView tvBadgeB;

  @NonNull
  public final TextView tvBottomTotal;

  @NonNull
  public final TextView tvDropoff;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvOpenPage;

  @NonNull
  public final TextView tvOrderDate;

  @NonNull
  public final TextView tvOrderTitle;

  @NonNull
  public final TextView tvPassenger;

  @NonNull
  public final TextView tvPickup;

  @NonNull
  public final TextView tvShareUrl;

  @NonNull
  public final TextView tvStatusChip;

  @NonNull
  public final TextView tvTotalLabel;

  @NonNull
  public final TextView tvTotalValue;

  private ActivityOrderPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView addressCard, @NonNull AppBarLayout appBar,
      @NonNull LinearLayout bottomBar, @NonNull MaterialButton btnCopyQris,
      @NonNull MaterialButton btnRegenerate, @NonNull MaterialButton btnStart,
      @NonNull View connector, @NonNull LinearLayout dropBox, @NonNull ImageView ivBack,
      @NonNull ImageView ivQr, @NonNull LinearLayout llLines,
      @NonNull MaterialCardView paymentPanel, @NonNull ProgressBar progress,
      @NonNull ProgressBar progressShare, @NonNull ScrollView scroll, @NonNull TextView tvBadgeA,
      @NonNull TextView tvBadgeB, @NonNull TextView tvBottomTotal, @NonNull TextView tvDropoff,
      @NonNull TextView tvExpire, @NonNull TextView tvHeaderTitle, @NonNull TextView tvOpenPage,
      @NonNull TextView tvOrderDate, @NonNull TextView tvOrderTitle, @NonNull TextView tvPassenger,
      @NonNull TextView tvPickup, @NonNull TextView tvShareUrl, @NonNull TextView tvStatusChip,
      @NonNull TextView tvTotalLabel, @NonNull TextView tvTotalValue) {
    this.rootView = rootView;
    this.addressCard = addressCard;
    this.appBar = appBar;
    this.bottomBar = bottomBar;
    this.btnCopyQris = btnCopyQris;
    this.btnRegenerate = btnRegenerate;
    this.btnStart = btnStart;
    this.connector = connector;
    this.dropBox = dropBox;
    this.ivBack = ivBack;
    this.ivQr = ivQr;
    this.llLines = llLines;
    this.paymentPanel = paymentPanel;
    this.progress = progress;
    this.progressShare = progressShare;
    this.scroll = scroll;
    this.tvBadgeA = tvBadgeA;
    this.tvBadgeB = tvBadgeB;
    this.tvBottomTotal = tvBottomTotal;
    this.tvDropoff = tvDropoff;
    this.tvExpire = tvExpire;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvOpenPage = tvOpenPage;
    this.tvOrderDate = tvOrderDate;
    this.tvOrderTitle = tvOrderTitle;
    this.tvPassenger = tvPassenger;
    this.tvPickup = tvPickup;
    this.tvShareUrl = tvShareUrl;
    this.tvStatusChip = tvStatusChip;
    this.tvTotalLabel = tvTotalLabel;
    this.tvTotalValue = tvTotalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. The root's layout_ attributes then have nothing to generate
   * LayoutParams from and are ignored until the view is placed in a container.
   */
  @NonNull
  public static ActivityOrderPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false means the null parent is never dereferenced on this path.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call throws a
   * NullPointerException.
   */
  @NonNull
  public static ActivityOrderPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent is used only to build LayoutParams. The call returns the
    // layout's own root rather than parent, and bind needs that root because it casts it to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_order_payment, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps the value handed to bind the inflated root in both cases.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view beneath rootView with ViewBindings.findChildViewById, in the same
   * order the fields are declared. The first lookup that returns null breaks out of the labelled
   * block, and no later IDs are checked. The root itself must be a ConstraintLayout, or the cast
   * in the constructor call throws ClassCastException.
   */
  @NonNull
  public static ActivityOrderPaymentBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it still holds the ID of the view that was
    // not found.
    int id;
    // A labelled block used as a forward jump: break missingId skips the constructor call and
    // lands on the error path after the block.
    missingId: {
      id = R.id.address_card;
      // The null checks rely on findChildViewById returning null, not throwing, when nothing under
      // rootView carries the ID.
      MaterialCardView addressCard = ViewBindings.findChildViewById(rootView, id);
      if (addressCard == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_copy_qris;
      MaterialButton btnCopyQris = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyQris == null) {
        break missingId;
      }

      id = R.id.btn_regenerate;
      MaterialButton btnRegenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnRegenerate == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.connector;
      // Any view type under this ID passes, since the target type is plain View.
      View connector = ViewBindings.findChildViewById(rootView, id);
      if (connector == null) {
        break missingId;
      }

      id = R.id.drop_box;
      LinearLayout dropBox = ViewBindings.findChildViewById(rootView, id);
      if (dropBox == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_qr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.ll_lines;
      LinearLayout llLines = ViewBindings.findChildViewById(rootView, id);
      if (llLines == null) {
        break missingId;
      }

      id = R.id.payment_panel;
      MaterialCardView paymentPanel = ViewBindings.findChildViewById(rootView, id);
      if (paymentPanel == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_share;
      ProgressBar progressShare = ViewBindings.findChildViewById(rootView, id);
      if (progressShare == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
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

      id = R.id.tv_bottom_total;
      TextView tvBottomTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTotal == null) {
        break missingId;
      }

      id = R.id.tv_dropoff;
      TextView tvDropoff = ViewBindings.findChildViewById(rootView, id);
      if (tvDropoff == null) {
        break missingId;
      }

      id = R.id.tv_expire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tv_header_title;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_open_page;
      TextView tvOpenPage = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenPage == null) {
        break missingId;
      }

      id = R.id.tv_order_date;
      TextView tvOrderDate = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderDate == null) {
        break missingId;
      }

      id = R.id.tv_order_title;
      TextView tvOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTitle == null) {
        break missingId;
      }

      id = R.id.tv_passenger;
      TextView tvPassenger = ViewBindings.findChildViewById(rootView, id);
      if (tvPassenger == null) {
        break missingId;
      }

      id = R.id.tv_pickup;
      TextView tvPickup = ViewBindings.findChildViewById(rootView, id);
      if (tvPickup == null) {
        break missingId;
      }

      id = R.id.tv_share_url;
      TextView tvShareUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvShareUrl == null) {
        break missingId;
      }

      id = R.id.tv_status_chip;
      TextView tvStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusChip == null) {
        break missingId;
      }

      id = R.id.tv_total_label;
      TextView tvTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalLabel == null) {
        break missingId;
      }

      id = R.id.tv_total_value;
      TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalValue == null) {
        break missingId;
      }

      // Reached only when all 30 lookups returned a view.
      return new ActivityOrderPaymentBinding((ConstraintLayout) rootView, addressCard, appBar,
          bottomBar, btnCopyQris, btnRegenerate, btnStart, connector, dropBox, ivBack, ivQr,
          llLines, paymentPanel, progress, progressShare, scroll, tvBadgeA, tvBadgeB,
          tvBottomTotal, tvDropoff, tvExpire, tvHeaderTitle, tvOpenPage, tvOrderDate, tvOrderTitle,
          tvPassenger, tvPickup, tvShareUrl, tvStatusChip, tvTotalLabel, tvTotalValue);
    }
    // Example: if every lookup up to btn_regenerate succeeds but btn_start is absent, id still
    // equals R.id.btn_start here. The message then reads "Missing required view with ID: "
    // followed by the full resource name ending in id/btn_start.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so bind either yields a fully populated binding or none at
    // all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
