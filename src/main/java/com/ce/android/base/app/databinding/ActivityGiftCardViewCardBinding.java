/*
 * Binds the views of the activity_gift_card_view_card layout into one object whose fields are
 * typed and non-null. Callers either inflate the layout through one of the inflate overloads or
 * pass an already inflated root to bind. Both paths end in bind, which looks up every child id in
 * a fixed order and builds the object through the private constructor only when every id is found.
 * The root must be a LinearLayout, and it is stored twice, as rootView and as
 * activityAddPaymentMethod. The object holds nothing beyond these references, which are set once
 * and never reassigned.
 */
package com.ce.android.base.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.android.base.app.R;

/**
 * Holds one final reference for each view of the layout. Instances come only from bind, so every
 * field is non-null once an instance exists.
 */
public final class ActivityGiftCardViewCardBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as activityAddPaymentMethod, because bind uses the
   * root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind fills it from the root itself, so any change made through this field
   * also shows through getRoot.
   */
  @NonNull
  public final LinearLayout activityAddPaymentMethod;

  /**
   * balanceView and balanceViewNoQr are bound to separate ids, as is each plain field and its NoQr
   * partner below. The two are distinct views, so changing one leaves the other as it was.
   */
  @NonNull
  public final RelativeLayout balanceView;

  @NonNull
  public final RelativeLayout balanceViewNoQr;

  @NonNull
  public final Button btnAddValue;

  @NonNull
  public final RelativeLayout btnAddValueLayout;

  @NonNull
  public final Button btnAddValueWithGiftCard;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final Button btnSendGiftCard;

  @NonNull
  public final LinearLayout buttonView;

  @NonNull
  public final Button giftCardBtnAddCard;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout sendGiftCardLayout;

  @NonNull
  public final TextView tvBalanceText;

  @NonNull
  public final TextView tvBalanceTextNoQr;

  @NonNull
  public final TextView tvBalanceValue;

  @NonNull
  public final TextView tvBalanceValueNoQr;

  @NonNull
  public final TextView tvCardNo;

  @NonNull
  public final TextView tvCardNoQr;

  @NonNull
  public final TextView tvCardNoQrSecurityCode;

  @NonNull
  public final TextView tvCardSecurityCode;

  @NonNull
  public final TextView tvChangeText;

  @NonNull
  public final TextView tvChangeTextNoQr;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvMessageNoQr;

  @NonNull
  public final RelativeLayout vwMain;

  @NonNull
  public final RelativeLayout vwNoQr;

  /**
   * Private, so bind is the only way to build an instance; it only stores each argument. The
   * argument order must match bind's call exactly, because many parameters share a type, and a
   * swap would compile but wire the wrong view to a field.
   */
  private ActivityGiftCardViewCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityAddPaymentMethod, @NonNull RelativeLayout balanceView,
      @NonNull RelativeLayout balanceViewNoQr, @NonNull Button btnAddValue,
      @NonNull RelativeLayout btnAddValueLayout, @NonNull Button btnAddValueWithGiftCard,
      @NonNull Button btnPurchase, @NonNull Button btnSendGiftCard, @NonNull LinearLayout buttonView,
      @NonNull Button giftCardBtnAddCard, @NonNull ImageView ivQr,
      @NonNull RelativeLayout mainLayout, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView, @NonNull LinearLayout sendGiftCardLayout,
      @NonNull TextView tvBalanceText, @NonNull TextView tvBalanceTextNoQr,
      @NonNull TextView tvBalanceValue, @NonNull TextView tvBalanceValueNoQr,
      @NonNull TextView tvCardNo, @NonNull TextView tvCardNoQr,
      @NonNull TextView tvCardNoQrSecurityCode, @NonNull TextView tvCardSecurityCode,
      @NonNull TextView tvChangeText, @NonNull TextView tvChangeTextNoQr,
      @NonNull TextView tvMessage, @NonNull TextView tvMessageNoQr,
      @NonNull RelativeLayout vwMain, @NonNull RelativeLayout vwNoQr) {
    this.rootView = rootView;
    this.activityAddPaymentMethod = activityAddPaymentMethod;
    this.balanceView = balanceView;
    this.balanceViewNoQr = balanceViewNoQr;
    this.btnAddValue = btnAddValue;
    this.btnAddValueLayout = btnAddValueLayout;
    this.btnAddValueWithGiftCard = btnAddValueWithGiftCard;
    this.btnPurchase = btnPurchase;
    this.btnSendGiftCard = btnSendGiftCard;
    this.buttonView = buttonView;
    this.giftCardBtnAddCard = giftCardBtnAddCard;
    this.ivQr = ivQr;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.sendGiftCardLayout = sendGiftCardLayout;
    this.tvBalanceText = tvBalanceText;
    this.tvBalanceTextNoQr = tvBalanceTextNoQr;
    this.tvBalanceValue = tvBalanceValue;
    this.tvBalanceValueNoQr = tvBalanceValueNoQr;
    this.tvCardNo = tvCardNo;
    this.tvCardNoQr = tvCardNoQr;
    this.tvCardNoQrSecurityCode = tvCardNoQrSecurityCode;
    this.tvCardSecurityCode = tvCardSecurityCode;
    this.tvChangeText = tvChangeText;
    this.tvChangeTextNoQr = tvChangeTextNoQr;
    this.tvMessage = tvMessage;
    this.tvMessageNoQr = tvMessageNoQr;
    this.vwMain = vwMain;
    this.vwNoQr = vwNoQr;
  }

  /**
   * Returns the outer LinearLayout in which bind looked up every other view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with no parent, so its root gets no layout params from a container; the
   * call is the same as inflate(inflater, null, false).
   */
  @NonNull
  public static ActivityGiftCardViewCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiftCardViewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflater returns the layout's own root rather
    // than the parent. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_gift_card_view_card, parent, false);
    // Attaching by hand afterwards keeps root pointing at the layout's root. Passing true with a
    // null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids one at a time in a fixed order. The first id not found stops the search, so the
   * error names only that id even when several are missing.
   */
  @NonNull
  public static ActivityGiftCardViewCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path while id still
    // holds the id that failed. Reaching the return inside the block means all 28 lookups
    // succeeded.
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than with the missing-id error.
      LinearLayout activityAddPaymentMethod = (LinearLayout) rootView;
      id = R.id.balance_view;
      // The result type is inferred from the variable. A view with this id but of another class
      // therefore fails with ClassCastException on this line instead of returning null.
      RelativeLayout balanceView = ViewBindings.findChildViewById(rootView, id);
      if (balanceView == null) {
        break missingId;
      }

      id = R.id.balance_view_no_qr;
      RelativeLayout balanceViewNoQr = ViewBindings.findChildViewById(rootView, id);
      if (balanceViewNoQr == null) {
        break missingId;
      }

      id = R.id.btn_add_value;
      Button btnAddValue = ViewBindings.findChildViewById(rootView, id);
      if (btnAddValue == null) {
        break missingId;
      }

      id = R.id.btn_add_value_layout;
      RelativeLayout btnAddValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnAddValueLayout == null) {
        break missingId;
      }

      id = R.id.btn_add_value_with_gift_card;
      Button btnAddValueWithGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddValueWithGiftCard == null) {
        break missingId;
      }

      id = R.id.btn_purchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btn_send_gift_card;
      Button btnSendGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (btnSendGiftCard == null) {
        break missingId;
      }

      id = R.id.button_view;
      LinearLayout buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.gift_card_btn_add_card;
      Button giftCardBtnAddCard = ViewBindings.findChildViewById(rootView, id);
      if (giftCardBtnAddCard == null) {
        break missingId;
      }

      id = R.id.iv_qr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.send_gift_card_layout;
      LinearLayout sendGiftCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendGiftCardLayout == null) {
        break missingId;
      }

      id = R.id.tv_balance_text;
      TextView tvBalanceText = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceText == null) {
        break missingId;
      }

      id = R.id.tv_balance_text_no_qr;
      TextView tvBalanceTextNoQr = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceTextNoQr == null) {
        break missingId;
      }

      id = R.id.tv_balance_value;
      TextView tvBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceValue == null) {
        break missingId;
      }

      id = R.id.tv_balance_value_no_qr;
      TextView tvBalanceValueNoQr = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceValueNoQr == null) {
        break missingId;
      }

      id = R.id.tv_card_no;
      TextView tvCardNo = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNo == null) {
        break missingId;
      }

      id = R.id.tv_card_no_qr;
      TextView tvCardNoQr = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNoQr == null) {
        break missingId;
      }

      id = R.id.tv_card_no_qr_security_code;
      TextView tvCardNoQrSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNoQrSecurityCode == null) {
        break missingId;
      }

      id = R.id.tv_card_security_code;
      TextView tvCardSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCardSecurityCode == null) {
        break missingId;
      }

      id = R.id.tv_change_text;
      TextView tvChangeText = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeText == null) {
        break missingId;
      }

      id = R.id.tv_change_text_no_qr;
      TextView tvChangeTextNoQr = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeTextNoQr == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_message_no_qr;
      TextView tvMessageNoQr = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageNoQr == null) {
        break missingId;
      }

      id = R.id.vw_main;
      RelativeLayout vwMain = ViewBindings.findChildViewById(rootView, id);
      if (vwMain == null) {
        break missingId;
      }

      id = R.id.vw_no_qr;
      RelativeLayout vwNoQr = ViewBindings.findChildViewById(rootView, id);
      if (vwNoQr == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it is the same object already held in
      // activityAddPaymentMethod.
      return new ActivityGiftCardViewCardBinding((LinearLayout) rootView, activityAddPaymentMethod,
          balanceView, balanceViewNoQr, btnAddValue, btnAddValueLayout, btnAddValueWithGiftCard,
          btnPurchase, btnSendGiftCard, buttonView, giftCardBtnAddCard, ivQr, mainLayout,
          progressBar, scrollView, sendGiftCardLayout, tvBalanceText, tvBalanceTextNoQr,
          tvBalanceValue, tvBalanceValueNoQr, tvCardNo, tvCardNoQr, tvCardNoQrSecurityCode,
          tvCardSecurityCode, tvChangeText, tvChangeTextNoQr, tvMessage, tvMessageNoQr, vwMain,
          vwNoQr);
    }
    // Example: if btn_purchase is absent, the five lookups before it succeed and id is left at
    // R.id.btn_purchase. The message then ends in that id's resource name, in the form
    // <package>:id/btn_purchase.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked NullPointerException does not force callers to catch anything, but a layout
    // lacking any of the listed ids cannot be bound at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
