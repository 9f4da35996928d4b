/*
 * Runs the gift card screen: it picks which buttons to show from the app config and brand flags,
 * then drives two flows into the same purchase service. Buying a new card goes from the amount
 * dialog to OrderPaymentActivity, and the payment result comes back through onActivityResult.
 * Adding an existing card builds the request straight from the bottom sheet. Both flows end in
 * purchaseGiftCard, which binds the service on its first call and is called again from
 * onServiceConnected to actually submit. The shared purchaseRequest, the isExistingCardAdded flag
 * and an asynchronously created reCAPTCHA handle decide how the request is sent and how the
 * listener callbacks end the screen.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddGiftCardFragmentBottomSheet;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.util.List;
import java.util.Objects;

/**
 * Activity class to display the gift cards options.
 *
 */

public class GiftCardPurchaseActivity extends AppCompatActivity implements View.OnClickListener, GiftCardPurchaseListener {

    /**
     * Request code for OrderPaymentActivity; onActivityResult matches it to read back either a
     * request to submit or an already completed response.
     */
    public static final int PAYMENT_REQ_CODE = 2900;
    /**
     * Request code for the confirmation screen, used only when opened from the wallet; any result
     * under this code finishes this activity.
     */
    public static final int CONFORMATION_REQ_CODE = 2901;
    /**
     * When true, finish always reports RESULT_OK, the header uses the fixed string resource, and
     * the flag is forwarded to the confirmation screen.
     */
    public static final String EXTRA_KEY_IS_FROM_WALLET = "is_from_wallet";
    /**
     * Passed unchanged to the add-card bottom sheet.
     */
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
    /**
     * Set either from the payment result or from the add-card sheet; it must be assigned before
     * purchaseGiftCard, because callPurchaseGiftCardService sends whatever it holds.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    /**
     * Chosen amount with dollar signs stripped, parsed later by getDoubleAmount.
     */
    private String amountString;
    private boolean isFromWallet = false;
    private boolean isDefaultGiftCard = false;
    private final IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    /**
     * Null until the binding connects and again after a disconnect; a non-null value makes
     * purchaseGiftCard submit instead of bind, and makes onDestroy unbind.
     */
    private GiftCardPurchaseService purchaseService;
    /**
     * True from add-card submission until either listener callback resets it; it selects the
     * add-card reCAPTCHA flag over the payment flag and turns a success without a card identifier
     * into a plain finish.
     */
    private boolean isExistingCardAdded;
    private AppConfigResponse appConfig;
    private ProgressDialog progressDialog;
    /**
     * Assigned later by the initRecaptcha callback; while null, purchases are sent without a
     * token.
     */
    private RecaptchaHandle recaptchaHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_card);
        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        isFromWallet = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_WALLET, false);
        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
        // initActionBar reads isFromWallet, so the extras must be read before this call.
        initActionBar();
        final TextView lblConfig = findViewById(R.id.tv_label_config);
        CommonUtils.setTextViewStyle(getApplicationContext(), lblConfig, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        if (appConfig != null && appConfig.getGiftCard().getCardDetails() != null && appConfig.getGiftCard().getGiftCardTitle() != null) {
            // The label text is picked from the localized list at an index computed from the
            // supported languages and the list size.
            lblConfig.setText(CommonUtils.getFormattedText(appConfig.getGiftCard().getCardDetails().get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getCardDetails().size()))));
        }
        final Button btnPurchaseCard = findViewById(R.id.btn_purchase);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnPurchaseCard, TextViewUtils.TextViewTypes.BUTTON);
        btnPurchaseCard.setOnClickListener(this);
        final Button btnAddCard = findViewById(R.id.btn_add_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnAddCard, TextViewUtils.TextViewTypes.BUTTON);
        btnAddCard.setOnClickListener(this);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideGiftCardCloseButton()) {
            findViewById(R.id.btn_close).setVisibility(View.GONE);
        }
        CommonUtils.setTextViewStyle(getApplicationContext(), findViewById(R.id.btn_close), TextViewUtils.TextViewTypes.BUTTON);
        findViewById(R.id.btn_close).setOnClickListener(this);
        RelativeLayout btnPurchaseCardLayout = findViewById(R.id.btn_purchase_layout);
        Button btnSendAGiftCard = findViewById(R.id.btn_send_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnSendAGiftCard, TextViewUtils.TextViewTypes.BUTTON);
        btnSendAGiftCard.setOnClickListener(this);
        LinearLayout btnSendAGiftCardLayout = findViewById(R.id.send_gift_card_layout);
        Button btnPurchaseAGiftCard = findViewById(R.id.btn_purchase_horizontal_view);
        // Horizontal brand layout with email sending active: the send layout shows, the horizontal
        // purchase button replaces the regular one, and the add button inside the send layout
        // replaces btnAddCard. Every other combination uses the regular purchase and add buttons,
        // each shown by its own config flag.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSendAGiftCardHorizontalViewEnabled()) {
            if (appConfig != null && appConfig.getGiftCard().isSendByEmailIsActive()) {
                btnSendAGiftCardLayout.setVisibility(View.VISIBLE);
                btnSendAGiftCard.setText(R.string.btn_horizontal_send_a_gift_card);
                if (appConfig.getGiftCard().isPurchaseNewGiftCard()) {
                    btnPurchaseCardLayout.setVisibility(View.VISIBLE);
                    btnPurchaseAGiftCard.setVisibility(View.VISIBLE);
                    btnPurchaseCard.setVisibility(View.GONE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), btnPurchaseAGiftCard, TextViewUtils.TextViewTypes.BUTTON);
                    btnPurchaseAGiftCard.setOnClickListener(this);
                }
                Button giftCardBtnAddCard = findViewById(R.id.gift_card_btn_add_card);
                if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
                    giftCardBtnAddCard.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), giftCardBtnAddCard, TextViewUtils.TextViewTypes.BUTTON);
                    giftCardBtnAddCard.setOnClickListener(this);
                } else {
                    giftCardBtnAddCard.setVisibility(View.GONE);
                    // With no add button beside it, the send button falls back to the regular
                    // label.
                    btnSendAGiftCard.setText(R.string.btn_send_a_gift_card);
                }
                btnAddCard.setVisibility(View.GONE);
            } else {
                btnSendAGiftCardLayout.setVisibility(View.GONE);
                if (appConfig != null && appConfig.getGiftCard().isPurchaseNewGiftCard()) {
                    btnPurchaseCardLayout.setVisibility(View.VISIBLE);
                    btnPurchaseAGiftCard.setVisibility(View.GONE);
                    btnPurchaseCard.setVisibility(View.VISIBLE);
                }
                if (appConfig != null && appConfig.getGiftCard().isAddGiftCardToWallet()) {
                    btnAddCard.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Non-horizontal layout: the send layout shows, but its inner add button is hidden, so
            // adding uses the regular btnAddCard.
            if (appConfig != null && appConfig.getGiftCard().isSendByEmailIsActive()) {
                btnSendAGiftCardLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.gift_card_btn_add_card).setVisibility(View.GONE);
                if (appConfig.getGiftCard().isPurchaseNewGiftCard()) {
                    btnPurchaseCardLayout.setVisibility(View.VISIBLE);
                    btnPurchaseAGiftCard.setVisibility(View.GONE);
                    btnPurchaseCard.setVisibility(View.VISIBLE);
                }
                if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
                    btnAddCard.setVisibility(View.VISIBLE);
                }
            } else {
                btnSendAGiftCardLayout.setVisibility(View.GONE);
                if (appConfig != null && appConfig.getGiftCard().isPurchaseNewGiftCard()) {
                    btnPurchaseCardLayout.setVisibility(View.VISIBLE);
                    btnPurchaseAGiftCard.setVisibility(View.GONE);
                    btnPurchaseCard.setVisibility(View.VISIBLE);
                }
                if (appConfig != null && appConfig.getGiftCard().isAddGiftCardToWallet()) {
                    btnAddCard.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs last; the handle arrives through a callback, so it may still be null when the first
        // purchase starts.
        initRecaptcha();
    }

    @Override
    protected void onDestroy() {
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(GiftCardPurchaseActivity.this, recaptchaHandle);
        }
        // Unbinds the purchase service if a purchase or an added card bound it.
        if (purchaseService != null) {
            // Only a bound service is non-null here, so unbinding never runs without a prior bind.
            unbindService(purchaseGiftCardConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Every exit path, whether back, close or a flow completing, goes through finish, so a
        // wallet caller always receives RESULT_OK.
        if (isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        // Played after super.finish so the back animation replaces the default exit transition.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Method to initialize action bar.
     */
    private void initActionBar() {
        // Hide the actual Action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Set and custom font for the action title
        final TextView topBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), topBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        // Wallet entry uses the fixed header string; otherwise the localized config title is used.
        if (isFromWallet) {
            topBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.gift_card_header)));
            setTitle(R.string.gift_card_header);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                topBarTitle.setText(topBarTitle.getText().toString().toLowerCase());
            }
        } else {
            String title = getScreenTitle();
            topBarTitle.setText(CommonUtils.getFormattedText(title));
            setTitle(title);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                topBarTitle.setText(topBarTitle.getText().toString().toLowerCase());
            }
        }
        // The case rules run in order: lowercase, then all caps, then camel case, which switches
        // all caps off, so camel case wins when several brand flags are on.
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled())
            topBarTitle.setAllCaps(true);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            topBarTitle.setAllCaps(false);
            topBarTitle.setText(CommonUtils.convertToCamelCase(topBarTitle.getText().toString()));
        }

        // The back button shares onClick with close, and both end in finish.
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(this);
    }

    /**
     * Returns the localized config title, or the header string resource when the config, its gift
     * card section or the title list is missing or empty.
     */
    private String getScreenTitle() {
        String title;
        if (appConfig != null &&
                appConfig.getGiftCard() != null &&
                appConfig.getGiftCard().getGiftCardTitle() != null && appConfig.getGiftCard().getGiftCardTitle().size() > 0) {
            title = appConfig.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getGiftCardTitle().size()));
        } else {
            title = getString(R.string.gift_card_header);
        }
        return title;
    }

    /**
     * Show dialog to purchase amount of gift card.
     */
    private void showPurchaseAmountDialog() {
        GiftCardPurchaseFragment fragment = new GiftCardPurchaseFragment();
        List<Double> giftCardValues = AppConfigs.getGiftCardValues();
        // Min and max come from the gift card config, along with the preset amounts; the callback
        // runs once the user confirms an amount string.
        fragment.setData(Objects.requireNonNull(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs()).getGiftCard().getMinAmount(), IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(R.string.gift_card_dialog_message), giftCardValues, amount -> {
            // The dollar sign is escaped because the pattern is a regular expression, where a bare
            // one matches the end of input; for example, "$25.00" becomes "25.00".
            amountString = amount.replaceAll("\\$", "");
            Intent intent = new Intent(GiftCardPurchaseActivity.this, OrderPaymentActivity.class);
            intent.putExtra("extra_order_authentication_status", true);
            intent.putExtra("is_from_gift_card", true);
            Store store;
            if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
                store = OrderManager.getOrderManagerInstance().getSelectedStore();
            } else {
                store = new Store();
            }
            // The store ID is written onto the shared selected store, or onto a new one, so the
            // payment screen works against the gift card default location.
            store.setStoreId(appConfig.getGiftCard().getDefaultLocation());
            OrderManager.getOrderManagerInstance().setSelectedStore(store);
            OrderTotal orderTotal = new OrderTotal();
            // The payment screen reads the total, store and merchant from the OrderManager
            // singleton, so all three are set before it starts.
            orderTotal.setDisplayTotal(getDoubleAmount());
            OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
            OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
            startActivityForResult(intent, PAYMENT_REQ_CODE);
        });
        fragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Returns 0.0 when the amount can't be parsed; a null or non-numeric string throws inside the
     * try, and the catch leaves the default.
     */
    private double getDoubleAmount() {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQ_CODE) {
            // The payment screen returns either a request for this activity to submit or a
            // response for a purchase it already completed; any other result, or missing extras,
            // shows the cancellation toast.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                Object obj = data.getExtras().get("purchase_card_req_obj");
                if (obj instanceof GiftCardPurchaseRequest) {
                    purchaseRequest = (GiftCardPurchaseRequest) obj;
                    purchaseGiftCard();
                } else if (obj instanceof GiftCardResponse) {
                    onGiftCardPurchaseSuccess((GiftCardResponse) obj);
                }
            } else {
                Toast.makeText(this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CONFORMATION_REQ_CODE) {
            // Any result from the wallet confirmation screen closes this screen as well.
            finish();
        }
    }

    /**
     * Purchases the gift card through the service, binding to it first if needed.
     */
    private void purchaseGiftCard() {
        // When offline, a no-internet alert is shown and nothing is sent or bound.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (purchaseService == null) {
                // This pass only binds; onServiceConnected calls this method again, and that
                // second pass submits the request.
                bindService(new Intent(this, GiftCardPurchaseService.class), purchaseGiftCardConnection, BIND_AUTO_CREATE);
            } else {
                // The dialog is shown before any token fetch, so it covers the reCAPTCHA wait as
                // well as the request.
                showProgressDialog();
                if (recaptchaHandle != null) {
                    Recaptcha recaptcha = AppConfigs.getRecaptcha();
                    // The reCAPTCHA flag is chosen by flow: adding an existing card checks
                    // isAddGiftCard, buying checks isPayment; when the chosen flag is off, the
                    // request goes out without a token.
                    if (isExistingCardAdded) {
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isAddGiftCard()) {
                            CaptchaManager.getCaptchaToken(GiftCardPurchaseActivity.this, recaptchaHandle, captchaToken -> {
                                callPurchaseGiftCardService(captchaToken);
                            });
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    } else {
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
                            CaptchaManager.getCaptchaToken(GiftCardPurchaseActivity.this, recaptchaHandle, captchaToken -> {
                                callPurchaseGiftCardService(captchaToken);
                            });
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    }
                } else {
                    callPurchaseGiftCardService(null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    /**
     * captchaToken is null whenever reCAPTCHA is off or not ready; a successful submit reports
     * back through the listener registered in onServiceConnected.
     */
    private void callPurchaseGiftCardService(String captchaToken) {
        try {
            purchaseService.purchaseGiftCard(purchaseRequest, captchaToken);
        } catch (IncentivioException ie) {
            // A synchronous failure fires no listener callback, so the dialog must be hidden here
            // or it would stay up, and the error is shown as the error callback shows it.
            hideProgressDialog();
            Log.e(GiftCardPurchaseActivity.class.getName(), String.valueOf(ie.getErrorMessage()));
            onGiftCardPurchaseError(ie);
        }
    }

    @Override
    public void onGiftCardPurchaseSuccess(GiftCardResponse response) {
        // Hidden first so no branch below leaves the dialog showing.
        hideProgressDialog();
        if (response != null) {
            // Both flows end here when the response has a card identifier: a wallet caller gets
            // the confirmation screen for a result and finishes through CONFORMATION_REQ_CODE; any
            // other caller gets the confirmation screen and this one finishes at once.
            if (response.getCardIdentifier() != null) {
                Intent intent = new Intent(GiftCardPurchaseActivity.this, GiftCardConfirmationActivity.class);
                if (isFromWallet) {
                    intent.putExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_FROM_WALLET, true);
                    startActivityForResult(intent, CONFORMATION_REQ_CODE);
                } else {
                    startActivity(intent);
                    finish();
                }
            } else {
                // Without a card identifier, adding an existing card counts as done and the screen
                // closes, while a new purchase shows a generic error.
                if (!isExistingCardAdded) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
                } else {
                    finish();
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
        }
        // Reset on every success so a later purchase isn't treated as an added card.
        isExistingCardAdded = false;
    }

    @Override
    public void onGiftCardPurchaseError(IncentivioException exception) {
        isExistingCardAdded = false;
        hideProgressDialog();
        // The exception's localized description is shown in a custom error alert.
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getApplicationContext()), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back_image_button || id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_purchase_horizontal_view || id == R.id.btn_purchase) {
            showPurchaseAmountDialog();
        } else if (id == R.id.btn_send_gift_card) {
            // Opens the brand's send-gift-card URL in the shared web view screen.
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("common_web_view_action_bar_title", getString(R.string.btn_send_a_gift_card));
            intent.putExtra("common_web_view_url", incentivioAplication.getBrand().getSendGiftCardUrl());
            startActivity(intent);
        } else if (id == R.id.btn_add_card || id == R.id.gift_card_btn_add_card) {
            AddGiftCardFragmentBottomSheet fragment = new AddGiftCardFragmentBottomSheet();
            // The sheet's callback builds a fresh request and replaces any earlier one. It takes
            // the user ID from the cached user details, uses the card number as the payment token,
            // adds the security code only when one was entered, and uses fixed payment and source
            // types.
            fragment.setData(isDefaultGiftCard, (cardNumber, securityCode, isDefault) -> {
                isExistingCardAdded = true;
                purchaseRequest = new GiftCardPurchaseRequest();
                purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                final UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                purchaseRequest.setUserId(userDetailsResponse.getUserId());
                purchaseRequest.setLocationId(appConfig.getGiftCard().getDefaultLocation());
                purchaseRequest.setPaymentToken(cardNumber);
                if (securityCode != null) {
                    purchaseRequest.setCardSecurityCode(securityCode);
                }
                purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
                purchaseRequest.setSourceType("MOBILE");
                purchaseRequest.setDefault(isDefault);
                purchaseRequest.setLastFour(getLastFour(cardNumber));
                purchaseGiftCard();
            });
            // The bottom sheet is shown under the purchase fragment's tag.
            fragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
        }
    }

    private String getLastFour(String paymentToken) {
        // Takes the last four characters, so "1234567890123456" gives "3456"; a string shorter
        // than four characters makes substring throw.
        return paymentToken.substring(paymentToken.length() - 4);
    }

    private void showProgressDialog() {
        // Created once and kept non-cancelable so the user can't dismiss it while a request is
        // running; the isShowing check avoids showing it twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Skipped while finishing; after a dismiss the reference is cleared, so the next show
        // builds a new dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity, including the ones inside callbacks, gets the upward
        // transition.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            // The binder is cast to LocalBinder, so the service runs in this process and is used
            // directly.
            purchaseService = ((LocalBinder<GiftCardPurchaseService>) localBinder).getService();
            if (purchaseService != null) {
                // The listener is registered before the retry so the purchase result reaches this
                // activity.
                purchaseService.setGiftCardPurchaseListener(GiftCardPurchaseActivity.this);
                purchaseGiftCard();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes the next purchaseGiftCard bind again.
            purchaseService = null;
        }
    };

    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();

        // A handle is requested only when reCAPTCHA is active, has a non-empty key ID, and is
        // enabled for adding cards or for payment, the two cases purchaseGiftCard checks.
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && (recaptcha.getEnableFor().isAddGiftCard() || recaptcha.getEnableFor().isPayment())) {
            CaptchaManager.initCaptcha(GiftCardPurchaseActivity.this, recaptcha.getKeyId(), rHandle -> {
                recaptchaHandle = rHandle;
            });
        }
    }
}
