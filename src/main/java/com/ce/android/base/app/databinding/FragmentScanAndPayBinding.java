/*
 * Looks up every view of the scan-and-pay layout by id once and holds them in public final fields,
 * so callers use typed references instead of repeated findViewById calls. inflate creates the
 * layout and passes it to bind. bind searches for each id in turn and either builds the holder
 * with every view present or throws, naming the first id it could not find. The root is a
 * FrameLayout, which getRoot returns for the caller to attach or to use as a fragment's view.
 * Every field is filled before the holder exists, so none is null once construction succeeds.
 */
package com.ce.android.base.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.R;

/**
 * Holds the views of fragment_scan_and_pay: the offers banner, the card pager with its dots, the
 * empty message, the tip options and the scroll indicator. Built only by bind, which checks every view
 * first.
 */
public final class FragmentScanAndPayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public field below, set once in the constructor from the view found under the
   * matching snake-case id, here applied_offer_icon.
   */
  @NonNull
  public final ImageView appliedOfferIcon;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final ImageView availableOfferIcon;

  @NonNull
  public final LinearLayout customTipInsertSection;

  @NonNull
  public final LinearLayout dotIndicatorView;

  @NonNull
  public final TextView emptyCardsErrorMessages;

  @NonNull
  public final LinearLayout offerLayout;

  @NonNull
  public final TextView offerTextView;

  /**
   * A ProgressBar under pb_get_offers_count; bind demands it exactly like the plain views, so a
   * layout without it can't be bound.
   */
  @NonNull
  public final ProgressBar pbGetOffersCount;

  @NonNull
  public final LinearLayout scanToPayContentLayout;

  @NonNull
  public final ImageView scrollIndicator;

  /**
   * Found under scroll_view; it is a descendant of the root like the other views, so the lookup
   * searches through the whole tree and not only the root's direct children.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText tipEditText;

  /**
   * tipOption1 to tipOption5 are FrameLayouts under tip_option1 to tip_option5; each has a
   * tipPercentageOptionN text and a tipPercentageOptionNCheckedIcon image with the same number in
   * their ids.
   */
  @NonNull
  public final FrameLayout tipOption1;

  @NonNull
  public final FrameLayout tipOption2;

  @NonNull
  public final FrameLayout tipOption3;

  @NonNull
  public final FrameLayout tipOption4;

  @NonNull
  public final FrameLayout tipOption5;

  /**
   * A LinearLayout under tip_percentage, separate from the numbered tip option views.
   */
  @NonNull
  public final LinearLayout tipPercentage;

  @NonNull
  public final TextView tipPercentageOption1;

  @NonNull
  public final ImageView tipPercentageOption1CheckedIcon;

  @NonNull
  public final TextView tipPercentageOption2;

  @NonNull
  public final ImageView tipPercentageOption2CheckedIcon;

  @NonNull
  public final TextView tipPercentageOption3;

  @NonNull
  public final ImageView tipPercentageOption3CheckedIcon;

  @NonNull
  public final TextView tipPercentageOption4;

  @NonNull
  public final ImageView tipPercentageOption4CheckedIcon;

  @NonNull
  public final TextView tipPercentageOption5;

  @NonNull
  public final ImageView tipPercentageOption5CheckedIcon;

  @NonNull
  public final TextView tipTitleTextView;

  /**
   * A ViewPager under viewpager_qr_cards, the last view bind looks up.
   */
  @NonNull
  public final ViewPager viewpagerQrCards;

  /**
   * Private, so the only way to get a holder is through bind or inflate, which have already found
   * every view; the parameters follow the field order one for one.
   */
  private FragmentScanAndPayBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView appliedOfferIcon, @NonNull ImageView arrowImageView,
      @NonNull ImageView availableOfferIcon, @NonNull LinearLayout customTipInsertSection,
      @NonNull LinearLayout dotIndicatorView, @NonNull TextView emptyCardsErrorMessages,
      @NonNull LinearLayout offerLayout, @NonNull TextView offerTextView,
      @NonNull ProgressBar pbGetOffersCount, @NonNull LinearLayout scanToPayContentLayout,
      @NonNull ImageView scrollIndicator, @NonNull NestedScrollView scrollView,
      @NonNull EditText tipEditText, @NonNull FrameLayout tipOption1,
      @NonNull FrameLayout tipOption2, @NonNull FrameLayout tipOption3,
      @NonNull FrameLayout tipOption4, @NonNull FrameLayout tipOption5,
      @NonNull LinearLayout tipPercentage, @NonNull TextView tipPercentageOption1,
      @NonNull ImageView tipPercentageOption1CheckedIcon, @NonNull TextView tipPercentageOption2,
      @NonNull ImageView tipPercentageOption2CheckedIcon, @NonNull TextView tipPercentageOption3,
      @NonNull ImageView tipPercentageOption3CheckedIcon, @NonNull TextView tipPercentageOption4,
      @NonNull ImageView tipPercentageOption4CheckedIcon, @NonNull TextView tipPercentageOption5,
      @NonNull ImageView tipPercentageOption5CheckedIcon, @NonNull TextView tipTitleTextView,
      @NonNull ViewPager viewpagerQrCards) {
    this.rootView = rootView;
    this.appliedOfferIcon = appliedOfferIcon;
    this.arrowImageView = arrowImageView;
    this.availableOfferIcon = availableOfferIcon;
    this.customTipInsertSection = customTipInsertSection;
    this.dotIndicatorView = dotIndicatorView;
    this.emptyCardsErrorMessages = emptyCardsErrorMessages;
    this.offerLayout = offerLayout;
    this.offerTextView = offerTextView;
    this.pbGetOffersCount = pbGetOffersCount;
    this.scanToPayContentLayout = scanToPayContentLayout;
    this.scrollIndicator = scrollIndicator;
    this.scrollView = scrollView;
    this.tipEditText = tipEditText;
    this.tipOption1 = tipOption1;
    this.tipOption2 = tipOption2;
    this.tipOption3 = tipOption3;
    this.tipOption4 = tipOption4;
    this.tipOption5 = tipOption5;
    this.tipPercentage = tipPercentage;
    this.tipPercentageOption1 = tipPercentageOption1;
    this.tipPercentageOption1CheckedIcon = tipPercentageOption1CheckedIcon;
    this.tipPercentageOption2 = tipPercentageOption2;
    this.tipPercentageOption2CheckedIcon = tipPercentageOption2CheckedIcon;
    this.tipPercentageOption3 = tipPercentageOption3;
    this.tipPercentageOption3CheckedIcon = tipPercentageOption3CheckedIcon;
    this.tipPercentageOption4 = tipPercentageOption4;
    this.tipPercentageOption4CheckedIcon = tipPercentageOption4CheckedIcon;
    this.tipPercentageOption5 = tipPercentageOption5;
    this.tipPercentageOption5CheckedIcon = tipPercentageOption5CheckedIcon;
    this.tipTitleTextView = tipTitleTextView;
    this.viewpagerQrCards = viewpagerQrCards;
  }

  /**
   * Returns the FrameLayout type rather than plain View, so callers get the narrower type without
   * a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanAndPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the root element are not turned into
    // layout params here; the caller attaches the root to a container itself.
    return bind(inflater.inflate(R.layout.fragment_scan_and_pay, null, false));
  }

  @NonNull
  public static FragmentScanAndPayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break missingId jumps past the return to the throw below, giving all thirty-one lookups
    // one shared error path.
    missingId: {
      id = R.id.applied_offer_icon;
      // The found view is cast to the variable's type on assignment, so a view of another class
      // under this id throws ClassCastException instead of reaching the null check.
      ImageView appliedOfferIcon = ViewBindings.findChildViewById(rootView, id);
      // Null means no view with this id exists under rootView; the break skips every later lookup.
      if (appliedOfferIcon == null) {
        break missingId;
      }

      id = R.id.arrow_image_view;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.available_offer_icon;
      ImageView availableOfferIcon = ViewBindings.findChildViewById(rootView, id);
      if (availableOfferIcon == null) {
        break missingId;
      }

      id = R.id.custom_tip_insert_section;
      LinearLayout customTipInsertSection = ViewBindings.findChildViewById(rootView, id);
      if (customTipInsertSection == null) {
        break missingId;
      }

      id = R.id.dot_indicator_view;
      LinearLayout dotIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (dotIndicatorView == null) {
        break missingId;
      }

      id = R.id.empty_cards_error_messages;
      TextView emptyCardsErrorMessages = ViewBindings.findChildViewById(rootView, id);
      if (emptyCardsErrorMessages == null) {
        break missingId;
      }

      id = R.id.offer_layout;
      LinearLayout offerLayout = ViewBindings.findChildViewById(rootView, id);
      if (offerLayout == null) {
        break missingId;
      }

      id = R.id.offer_text_view;
      TextView offerTextView = ViewBindings.findChildViewById(rootView, id);
      if (offerTextView == null) {
        break missingId;
      }

      id = R.id.pb_get_offers_count;
      ProgressBar pbGetOffersCount = ViewBindings.findChildViewById(rootView, id);
      if (pbGetOffersCount == null) {
        break missingId;
      }

      id = R.id.scan_to_pay_content_layout;
      LinearLayout scanToPayContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanToPayContentLayout == null) {
        break missingId;
      }

      id = R.id.scroll_indicator;
      ImageView scrollIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scrollIndicator == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // No lookup depends on an earlier one, so the order only decides which missing id is
      // reported first.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tip_edit_text;
      EditText tipEditText = ViewBindings.findChildViewById(rootView, id);
      if (tipEditText == null) {
        break missingId;
      }

      id = R.id.tip_option1;
      FrameLayout tipOption1 = ViewBindings.findChildViewById(rootView, id);
      if (tipOption1 == null) {
        break missingId;
      }

      id = R.id.tip_option2;
      FrameLayout tipOption2 = ViewBindings.findChildViewById(rootView, id);
      if (tipOption2 == null) {
        break missingId;
      }

      id = R.id.tip_option3;
      FrameLayout tipOption3 = ViewBindings.findChildViewById(rootView, id);
      if (tipOption3 == null) {
        break missingId;
      }

      id = R.id.tip_option4;
      FrameLayout tipOption4 = ViewBindings.findChildViewById(rootView, id);
      if (tipOption4 == null) {
        break missingId;
      }

      id = R.id.tip_option5;
      FrameLayout tipOption5 = ViewBindings.findChildViewById(rootView, id);
      if (tipOption5 == null) {
        break missingId;
      }

      id = R.id.tip_percentage;
      LinearLayout tipPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentage == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option1;
      TextView tipPercentageOption1 = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption1 == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option1_checked_icon;
      ImageView tipPercentageOption1CheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption1CheckedIcon == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option2;
      TextView tipPercentageOption2 = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption2 == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option2_checked_icon;
      ImageView tipPercentageOption2CheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption2CheckedIcon == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option3;
      TextView tipPercentageOption3 = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption3 == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option3_checked_icon;
      ImageView tipPercentageOption3CheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption3CheckedIcon == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option4;
      TextView tipPercentageOption4 = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption4 == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option4_checked_icon;
      ImageView tipPercentageOption4CheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption4CheckedIcon == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option5;
      TextView tipPercentageOption5 = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption5 == null) {
        break missingId;
      }

      id = R.id.tip_percentage_option5_checked_icon;
      ImageView tipPercentageOption5CheckedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipPercentageOption5CheckedIcon == null) {
        break missingId;
      }

      id = R.id.tip_title_text_view;
      TextView tipTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTitleTextView == null) {
        break missingId;
      }

      id = R.id.viewpager_qr_cards;
      // The last lookup; getting past its check means all thirty-one views exist.
      ViewPager viewpagerQrCards = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerQrCards == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast to FrameLayout here, the one
      // type no lookup checks, so a root of another class throws ClassCastException at this point.
      return new FragmentScanAndPayBinding((FrameLayout) rootView, appliedOfferIcon, arrowImageView,
          availableOfferIcon, customTipInsertSection, dotIndicatorView, emptyCardsErrorMessages,
          offerLayout, offerTextView, pbGetOffersCount, scanToPayContentLayout, scrollIndicator,
          scrollView, tipEditText, tipOption1, tipOption2, tipOption3, tipOption4, tipOption5,
          tipPercentage, tipPercentageOption1, tipPercentageOption1CheckedIcon,
          tipPercentageOption2, tipPercentageOption2CheckedIcon, tipPercentageOption3,
          tipPercentageOption3CheckedIcon, tipPercentageOption4, tipPercentageOption4CheckedIcon,
          tipPercentageOption5, tipPercentageOption5CheckedIcon, tipTitleTextView,
          viewpagerQrCards);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing a view fails here, at binding time, with that view's name, rather than
    // later at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
