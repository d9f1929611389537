/*
 * Binds the activity_driver_live layout: thirty required views under a ConstraintLayout root, each
 * kept in a typed, final field for callers to read and change. Inflation goes through either
 * inflate overload, both of which end in bind; bind also accepts a root inflated elsewhere. bind
 * looks up every view by ID in a fixed order, jumps to a shared error path at the first one not
 * found, and reports that view's resource name. Only a complete set reaches the private
 * constructor. The binding attaches no listeners and sets no text, visibility or checked state;
 * all of that is left to the code holding the instance.
 */
package id.belderia.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.materialswitch.MaterialSwitch;

import id.belderia.driverapp.R;

public final class ActivityDriverLiveBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which keeps the ConstraintLayout type so callers
   * need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final MaterialButton btnCancelTrip;

  @NonNull
  public final MaterialButton btnNextOrder;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChat;

  /**
   * Declared as TextView even though its ID starts with iv_, so callers use TextView methods such
   * as setText on it.
   */
  @NonNull
  public final TextView ivChatBadge;

  @NonNull
  public final ShapeableImageView ivPassenger;

  /**
   * Holds only the container view; the binding keeps no reference to any fragment placed inside
   * it.
   */
  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final MaterialCardView panel;

  @NonNull
  public final ProgressBar progress;

  /**
   * The binding registers no change listener on this seek bar; any reaction to its progress has to
   * be attached by the caller.
   */
  @NonNull
  public final SeekBar sbConfirm;

  @NonNull
  public final FrameLayout sliderArea;

  /**
   * stateStandby and stateTrip are both required and both bound on every call, whichever one is
   * shown. A view marked gone in the layout is still found, because lookups go by ID and not by
   * visibility.
   */
  @NonNull
  public final LinearLayout stateStandby;

  @NonNull
  public final LinearLayout stateTrip;

  /**
   * The switch's checked state lives only in the view; the binding stores no copy, so reading it
   * always reflects the current widget.
   */
  @NonNull
  public final MaterialSwitch switchOnline;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvDropAddr;

  @NonNull
  public final TextView tvDropDist;

  @NonNull
  public final TextView tvOnlineTitle;

  @NonNull
  public final TextView tvPassengerName;

  @NonNull
  public final TextView tvPassengerRating;

  @NonNull
  public final TextView tvPickupAddr;

  @NonNull
  public final TextView tvPickupDist;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSliderLabel;

  @NonNull
  public final TextView tvStandbyStatus;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTripInfo;

  @NonNull
  public final TextView tvTripTitle;

  /**
   * Thirty-one parameters, seventeen of them TextView, so a swapped argument would compile
   * unnoticed. The order must match the one bind uses when it calls this constructor.
   */
  private ActivityDriverLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull MaterialButton btnAction,
      @NonNull MaterialButton btnCancelTrip, @NonNull MaterialButton btnNextOrder,
      @NonNull ImageView ivBack, @NonNull ImageView ivChat, @NonNull TextView ivChatBadge,
      @NonNull ShapeableImageView ivPassenger, @NonNull FragmentContainerView map,
      @NonNull MaterialCardView panel, @NonNull ProgressBar progress, @NonNull SeekBar sbConfirm,
      @NonNull FrameLayout sliderArea, @NonNull LinearLayout stateStandby,
      @NonNull LinearLayout stateTrip, @NonNull MaterialSwitch switchOnline,
      @NonNull TextView tvDriverName, @NonNull TextView tvDropAddr, @NonNull TextView tvDropDist,
      @NonNull TextView tvOnlineTitle, @NonNull TextView tvPassengerName,
      @NonNull TextView tvPassengerRating, @NonNull TextView tvPickupAddr,
      @NonNull TextView tvPickupDist, @NonNull TextView tvPrice, @NonNull TextView tvSliderLabel,
      @NonNull TextView tvStandbyStatus, @NonNull TextView tvStatus, @NonNull TextView tvTripInfo,
      @NonNull TextView tvTripTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnAction = btnAction;
    this.btnCancelTrip = btnCancelTrip;
    this.btnNextOrder = btnNextOrder;
    this.ivBack = ivBack;
    this.ivChat = ivChat;
    this.ivChatBadge = ivChatBadge;
    this.ivPassenger = ivPassenger;
    this.map = map;
    this.panel = panel;
    this.progress = progress;
    this.sbConfirm = sbConfirm;
    this.sliderArea = sliderArea;
    this.stateStandby = stateStandby;
    this.stateTrip = stateTrip;
    this.switchOnline = switchOnline;
    this.tvDriverName = tvDriverName;
    this.tvDropAddr = tvDropAddr;
    this.tvDropDist = tvDropDist;
    this.tvOnlineTitle = tvOnlineTitle;
    this.tvPassengerName = tvPassengerName;
    this.tvPassengerRating = tvPassengerRating;
    this.tvPickupAddr = tvPickupAddr;
    this.tvPickupDist = tvPickupDist;
    this.tvPrice = tvPrice;
    this.tvSliderLabel = tvSliderLabel;
    this.tvStandbyStatus = tvStandbyStatus;
    this.tvStatus = tvStatus;
    this.tvTripInfo = tvTripInfo;
    this.tvTripTitle = tvTripTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the object bind received; the ConstraintLayout return type lets callers use its
    // methods directly.
    return rootView;
  }

  @NonNull
  public static ActivityDriverLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root, which bind must search; with
    // true it would return the parent instead.
    View root = inflater.inflate(R.layout.activity_driver_live, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true. This runs before bind, so a later
      // missing-view exception leaves the root already added to the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverLiveBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so that a missing view can be reported by name.
    int id;
    // Setting id before each search is what lets the error path name the view. A break leaves this
    // labeled block with id set to the first ID not found.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_action;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_cancel_trip;
      MaterialButton btnCancelTrip = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelTrip == null) {
        break missingId;
      }

      id = R.id.btn_next_order;
      MaterialButton btnNextOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnNextOrder == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_chat;
      ImageView ivChat = ViewBindings.findChildViewById(rootView, id);
      if (ivChat == null) {
        break missingId;
      }

      id = R.id.iv_chat_badge;
      // findChildViewById is generic, and the cast to the declared type happens at this
      // assignment. A view of another class under this ID fails with ClassCastException here, not
      // with the missing-view message.
      TextView ivChatBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivChatBadge == null) {
        break missingId;
      }

      id = R.id.iv_passenger;
      ShapeableImageView ivPassenger = ViewBindings.findChildViewById(rootView, id);
      if (ivPassenger == null) {
        break missingId;
      }

      id = R.id.map;
      // Found by ID like the others, so a missing map container is reported as a missing view
      // before any fragment code could run.
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.panel;
      MaterialCardView panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.sb_confirm;
      SeekBar sbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (sbConfirm == null) {
        break missingId;
      }

      id = R.id.slider_area;
      FrameLayout sliderArea = ViewBindings.findChildViewById(rootView, id);
      if (sliderArea == null) {
        break missingId;
      }

      id = R.id.state_standby;
      LinearLayout stateStandby = ViewBindings.findChildViewById(rootView, id);
      if (stateStandby == null) {
        break missingId;
      }

      id = R.id.state_trip;
      LinearLayout stateTrip = ViewBindings.findChildViewById(rootView, id);
      if (stateTrip == null) {
        break missingId;
      }

      id = R.id.switch_online;
      MaterialSwitch switchOnline = ViewBindings.findChildViewById(rootView, id);
      if (switchOnline == null) {
        break missingId;
      }

      id = R.id.tv_driver_name;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tv_drop_addr;
      TextView tvDropAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvDropAddr == null) {
        break missingId;
      }

      id = R.id.tv_drop_dist;
      TextView tvDropDist = ViewBindings.findChildViewById(rootView, id);
      if (tvDropDist == null) {
        break missingId;
      }

      id = R.id.tv_online_title;
      TextView tvOnlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineTitle == null) {
        break missingId;
      }

      id = R.id.tv_passenger_name;
      TextView tvPassengerName = ViewBindings.findChildViewById(rootView, id);
      if (tvPassengerName == null) {
        break missingId;
      }

      id = R.id.tv_passenger_rating;
      TextView tvPassengerRating = ViewBindings.findChildViewById(rootView, id);
      if (tvPassengerRating == null) {
        break missingId;
      }

      id = R.id.tv_pickup_addr;
      TextView tvPickupAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupAddr == null) {
        break missingId;
      }

      id = R.id.tv_pickup_dist;
      TextView tvPickupDist = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupDist == null) {
        break missingId;
      }

      // The search order decides which ID is reported when several are missing. For example, with
      // tv_price and tv_trip_title both absent, the message names tv_price, because it is searched
      // first.
      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_slider_label;
      TextView tvSliderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSliderLabel == null) {
        break missingId;
      }

      id = R.id.tv_standby_status;
      TextView tvStandbyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStandbyStatus == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_trip_info;
      TextView tvTripInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTripInfo == null) {
        break missingId;
      }

      id = R.id.tv_trip_title;
      TextView tvTripTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTripTitle == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; another root type throws
      // ClassCastException only after all thirty lookups have succeeded.
      return new ActivityDriverLiveBinding((ConstraintLayout) rootView, appBar, btnAction,
          btnCancelTrip, btnNextOrder, ivBack, ivChat, ivChatBadge, ivPassenger, map, panel,
          progress, sbConfirm, sliderArea, stateStandby, stateTrip, switchOnline, tvDriverName,
          tvDropAddr, tvDropDist, tvOnlineTitle, tvPassengerName, tvPassengerRating, tvPickupAddr,
          tvPickupDist, tvPrice, tvSliderLabel, tvStandbyStatus, tvStatus, tvTripInfo, tvTripTitle);
    }
    // getResourceName turns the stored integer into a readable name such as package:id/sb_confirm
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one view is ever named, because the block exits at the first failed lookup and the
    // remaining IDs are never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
