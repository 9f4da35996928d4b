/*
 * Binds one inflated page layout to typed fields so callers can read its views. bind looks up each
 * required child id in a fixed order and stops at the first one that is absent. When all eighteen
 * children are found, bind hands them to the private constructor, so a binding object exists only
 * with every field filled. inflate is a shortcut that inflates the layout with no parent and then
 * goes through the same bind path. Callers reach the views through the public final fields and
 * attach the card returned by getRoot to their own container.
 */
package com.ce.android.base.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.android.base.app.R;

/**
 * Holds the views of qr_code_item_viewpager_layout, one page of the scan-to-pay card pager. Built
 * only by bind, which checks every view first.
 */
public final class QrCodeItemViewpagerLayoutBinding implements ViewBinding {
  /**
   * Typed CardView because bind casts the passed root to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView addFundsTextView;

  @NonNull
  public final ImageView addGiftCardImageView;

  @NonNull
  public final TextView cardBalanceLabelTextView;

  @NonNull
  public final TextView cardBalanceTextView;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final ImageView cardTypeImageView;

  @NonNull
  public final TextView creditCardDetailTextView;

  @NonNull
  public final TextView creditCardHolderNameTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView giftCardAddFundTextView;

  @NonNull
  public final LinearLayout giftCardDetailLayout;

  @NonNull
  public final TextView giftCardNumberTextView;

  @NonNull
  public final TextView manageCardTextView;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final ImageView qrImageView;

  @NonNull
  public final TextView realPreOrderCardTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so only bind can create a binding, after its null checks; the constructor stores each
   * view as given and checks nothing itself.
   */
  private QrCodeItemViewpagerLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView addFundsTextView, @NonNull ImageView addGiftCardImageView,
      @NonNull TextView cardBalanceLabelTextView, @NonNull TextView cardBalanceTextView,
      @NonNull LinearLayout cardLayout, @NonNull ImageView cardTypeImageView,
      @NonNull TextView creditCardDetailTextView, @NonNull TextView creditCardHolderNameTextView,
      @NonNull TextView descriptionTextView, @NonNull TextView giftCardAddFundTextView,
      @NonNull LinearLayout giftCardDetailLayout, @NonNull TextView giftCardNumberTextView,
      @NonNull TextView manageCardTextView, @NonNull LinearLayout optionLayout,
      @NonNull LinearLayout parentLayout, @NonNull ImageView qrImageView,
      @NonNull TextView realPreOrderCardTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.addFundsTextView = addFundsTextView;
    this.addGiftCardImageView = addGiftCardImageView;
    this.cardBalanceLabelTextView = cardBalanceLabelTextView;
    this.cardBalanceTextView = cardBalanceTextView;
    this.cardLayout = cardLayout;
    this.cardTypeImageView = cardTypeImageView;
    this.creditCardDetailTextView = creditCardDetailTextView;
    this.creditCardHolderNameTextView = creditCardHolderNameTextView;
    this.descriptionTextView = descriptionTextView;
    this.giftCardAddFundTextView = giftCardAddFundTextView;
    this.giftCardDetailLayout = giftCardDetailLayout;
    this.giftCardNumberTextView = giftCardNumberTextView;
    this.manageCardTextView = manageCardTextView;
    this.optionLayout = optionLayout;
    this.parentLayout = parentLayout;
    this.qrImageView = qrImageView;
    this.realPreOrderCardTextView = realPreOrderCardTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the root gets no layout params from a
   * container. A caller that needs its parent's params must inflate with that parent and call bind
   * itself.
   */
  @NonNull
  public static QrCodeItemViewpagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.qr_code_item_viewpager_layout, null, false));
  }

  /**
   * rootView must be the inflated root of this layout, because every lookup searches the views
   * under it and the root is later cast to CardView.
   */
  @NonNull
  public static QrCodeItemViewpagerLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup that returns null breaks out of this labeled block. The only way to succeed is
    // the return at its end, so falling out of the block always means a required view was absent.
    missingId: {
      // Lookups run in the order of the constructor's parameters and the first miss wins. With
      // both add_funds_text_view and title_text_view absent, only add_funds_text_view is reported.
      id = R.id.add_funds_text_view;
      TextView addFundsTextView = ViewBindings.findChildViewById(rootView, id);
      if (addFundsTextView == null) {
        break missingId;
      }

      id = R.id.add_gift_card_image_view;
      ImageView addGiftCardImageView = ViewBindings.findChildViewById(rootView, id);
      if (addGiftCardImageView == null) {
        break missingId;
      }

      id = R.id.card_balance_label_text_view;
      TextView cardBalanceLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardBalanceLabelTextView == null) {
        break missingId;
      }

      id = R.id.card_balance_text_view;
      TextView cardBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardBalanceTextView == null) {
        break missingId;
      }

      id = R.id.card_layout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.card_type_image_view;
      ImageView cardTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeImageView == null) {
        break missingId;
      }

      id = R.id.credit_card_detail_text_view;
      TextView creditCardDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditCardDetailTextView == null) {
        break missingId;
      }

      id = R.id.credit_card_holder_name_text_view;
      TextView creditCardHolderNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditCardHolderNameTextView == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.gift_card_add_fund_text_view;
      TextView giftCardAddFundTextView = ViewBindings.findChildViewById(rootView, id);
      if (giftCardAddFundTextView == null) {
        break missingId;
      }

      id = R.id.gift_card_detail_layout;
      LinearLayout giftCardDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (giftCardDetailLayout == null) {
        break missingId;
      }

      id = R.id.gift_card_number_text_view;
      TextView giftCardNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (giftCardNumberTextView == null) {
        break missingId;
      }

      id = R.id.manage_card_text_view;
      TextView manageCardTextView = ViewBindings.findChildViewById(rootView, id);
      if (manageCardTextView == null) {
        break missingId;
      }

      id = R.id.option_layout;
      LinearLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.qr_image_view;
      ImageView qrImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrImageView == null) {
        break missingId;
      }

      id = R.id.real_pre_order_card_text_view;
      TextView realPreOrderCardTextView = ViewBindings.findChildViewById(rootView, id);
      if (realPreOrderCardTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast runs only after every child was found, so a root of the wrong type throws
      // ClassCastException rather than the missing-view error.
      return new QrCodeItemViewpagerLayoutBinding((CardView) rootView, addFundsTextView,
          addGiftCardImageView, cardBalanceLabelTextView, cardBalanceTextView, cardLayout,
          cardTypeImageView, creditCardDetailTextView, creditCardHolderNameTextView,
          descriptionTextView, giftCardAddFundTextView, giftCardDetailLayout,
          giftCardNumberTextView, manageCardTextView, optionLayout, parentLayout, qrImageView,
          realPreOrderCardTextView, titleTextView);
    }
    // Turns the failing numeric id into its full resource name, in the form package:id/name, so
    // the message names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // If qr_image_view is absent, for example, the message ends in ":id/qr_image_view".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
