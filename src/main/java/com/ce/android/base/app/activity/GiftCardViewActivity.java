/*
 * Shows one stored-value card's number, optional PIN and two-decimal balance, with a QR code or
 * barcode drawn from the card identifier unless the config hides it, and offers reload, new
 * purchase, adding an existing card, switching cards and a send-a-card web page. Loading is
 * two-phase: getGiftCard and purchaseGiftCard only bind their service the first time, and the
 * matching ServiceConnection calls the same method again once the service is set, so results
 * arrive in the listener callbacks. Reloads and new purchases go through the amount dialog, the
 * payment screen and onActivityResult before reaching purchaseGiftCard or
 * onGiftCardPurchaseSuccess, while an added existing card goes straight to purchaseGiftCard.
 * giftCardResponse, purchaseRequest and the two purchase-mode flags are shared across these steps,
 * so the flags must be set before the dialog or request that reads them.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Implements the click, card-fetch and purchase listener interfaces itself, so the same activity
 * instance is registered on both services and on every clickable view it wires.
 */
public class GiftCardViewActivity extends RootActivity implements View.OnClickListener, GiftCardListener, GiftCardPurchaseListener {

    /**
     * Intent extra read in onCreate; when true the action bar uses the configured card title
     * instead of the generic header, and the value is passed on to the add-card sheet.
     */
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
    /**
     * Intent extra carrying an already loaded card; when present onCreate renders it directly and
     * no service fetch is made.
     */
    public static final String EXTRA_KEY_GIFT_CARD_RESPONSE = "gift_card_response";

    /**
     * Request code for the card picker opened from the change links; any result with this code
     * triggers a refetch, whatever the result code.
     */
    public static final int CHANGE_REQ_CODE = 2902;
    /**
     * Request code used both for the payment screen and for the confirmation screen opened after a
     * new purchase, so results from either land in the same branch of onActivityResult.
     */
    public static final int PAYMENT_REQ_CODE = 2901;
    /**
     * Null until the bound service connects or after it disconnects; getGiftCard treats null as
     * the signal to bind rather than fetch.
     */
    private GiftCardService giftCardService;
    /**
     * Same null rule as giftCardService, checked by purchaseGiftCard to decide between binding and
     * sending.
     */
    private GiftCardPurchaseService purchaseService;
    /**
     * Card views come in pairs, one for the layout with the code image and one suffixed NoQr for
     * the layout used when the config hides the code; setUpUI and onGiftCardPurchaseSuccess fill
     * both members of each pair so whichever layout is visible is current.
     */
    private TextView balanceValueTextViewNoQr;
    private TextView balanceValueTextView;
    private TextView cardNoTextViewNoQr;
    private TextView cardNoTextView;
    private TextView cardSecurityCodeNoQrTextView;
    private TextView cardSecurityCodeTextView;
    private ProgressBar progressBar;
    private ImageView qrCodeImageView;
    private TextView changeTextViewNoQr;
    private TextView balanceTextViewNoQr;
    private TextView titleTextView;
    private RelativeLayout mainLayout;
    private boolean isDefaultGiftCard;
    /**
     * Card currently on screen; replaced by fetch and purchase results, its payment instrument id
     * identifies the card for reloads, and finish checks its identifier to choose the exit
     * animation.
     */
    private GiftCardResponse giftCardResponse;
    private AppConfigResponse appConfig;
    /**
     * Request sent by purchaseGiftCard; set either by the add-card sheet callback or from the
     * payment screen's result, and it must be non-null before purchaseGiftCard runs.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    /**
     * Amount picked in the dialog with every dollar sign stripped, so "$25.00" is stored as
     * "25.00" and later parsed by getDoubleAmount.
     */
    private String amountString;
    private final IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    /**
     * True only after the purchase button, false after either add-value button; it decides whether
     * the shown card's id goes into the request and whether success opens the confirmation screen
     * or shows an alert.
     */
    private boolean isNewGiftCardPurchase;
    /**
     * Set by the add-card sheet callback and cleared after each purchase success or error, so it
     * applies to just the single request that follows; while set, purchaseGiftCard keeps the card
     * identifier the sheet supplied.
     */
    private boolean isExistingCardAdded;
    /**
     * Optional id from the intent, passed as-is to getMyGiftCard; when it is present the change
     * links are not wired in onCreate.
     */
    private String cardIdToView;
    /**
     * Filled asynchronously by initRecaptcha only when reCAPTCHA is enabled for payments; while
     * null, purchases are sent with a null token.
     */
    private RecaptchaHandle recaptchaHandle;
    /**
     * Shared by the no-internet and fetch-error dialogs: OK replaces this screen with the card
     * picker in other-card mode, so a failed load sends the user to choose a card instead of
     * leaving an empty view.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonEvent, params) -> {
        if(buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
            Intent intent = new Intent(GiftCardViewActivity.this, CreditCardPaymentActivity.class);
            intent.putExtra("extra_other_gift_card", true);
            startActivity(intent);
            GiftCardViewActivity.this.finish();
        }
    };

    /**
     * Sets the theme before super.onCreate so the inflated layout picks it up, reads the intent
     * extras, styles labels and buttons, wires click handlers and applies config-driven
     * visibility, then either renders the passed card or starts a fetch, and finally starts
     * reCAPTCHA setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_view_card);

        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
        giftCardResponse = getIntent().getParcelableExtra(EXTRA_KEY_GIFT_CARD_RESPONSE);
        cardIdToView = getIntent().getStringExtra("extra_card_to_view");

        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // Must run after isDefaultGiftCard is read, because the title branch inside depends on it.
        initActionBar();

        mainLayout = findViewById(R.id.main_layout);
        TextView tvMessage = findViewById(R.id.tv_message);
        titleTextView = findViewById(R.id.tv_message_no_qr);
        
        // Brand flag picks between the title style in all caps and the plain label style for the
        // header message.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardScreenHeaderInTitleFont()) {
            CommonUtils.setTextViewStyle(getApplicationContext(), tvMessage, TextViewUtils.TextViewTypes.TITLE);
            tvMessage.setAllCaps(true);
        } else {
            CommonUtils.setTextViewStyle(getApplicationContext(), tvMessage, TextViewUtils.TextViewTypes.LABELS);
        }

        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.LABELS);

        progressBar = findViewById(R.id.progress_bar);

        qrCodeImageView = findViewById(R.id.iv_qr);

        TextView tvBalanceText = findViewById(R.id.tv_balance_text);
        balanceTextViewNoQr = findViewById(R.id.tv_balance_text_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvBalanceText, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceTextViewNoQr, TextViewUtils.TextViewTypes.LABELS);

        // Change links are wired and shown only when no specific card id was requested; otherwise
        // changeTextViewNoQr stays unassigned here, and setUpUI looks it up itself before styling
        // it in the hidden-code layout.
        if (cardIdToView == null) {
            TextView tvChangeText = findViewById(R.id.tv_change_text);
            tvChangeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            changeTextViewNoQr = findViewById(R.id.tv_change_text_no_qr);
            CommonUtils.setTextViewStyle(getApplicationContext(), tvChangeText, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getApplicationContext(), changeTextViewNoQr, TextViewUtils.TextViewTypes.LABELS);

            tvChangeText.setOnClickListener(this);
            changeTextViewNoQr.setOnClickListener(this);
            tvChangeText.setVisibility(View.VISIBLE);
            changeTextViewNoQr.setVisibility(View.VISIBLE);
        }
        balanceValueTextView = findViewById(R.id.tv_balance_value);
        balanceValueTextViewNoQr = findViewById(R.id.tv_balance_value_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceValueTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceValueTextViewNoQr, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

        cardNoTextView = findViewById(R.id.tv_card_no);
        cardNoTextViewNoQr = findViewById(R.id.tv_card_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardNoTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardNoTextView.setTypeface(null, Typeface.BOLD);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardNoTextViewNoQr, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

        cardSecurityCodeTextView = findViewById(R.id.tv_card_security_code);
        cardSecurityCodeNoQrTextView = findViewById(R.id.tv_card_no_qr_security_code);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardSecurityCodeTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardSecurityCodeTextView.setTypeface(null, Typeface.BOLD);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardSecurityCodeNoQrTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

        Button btnAddValue = findViewById(R.id.btn_add_value);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnAddValue, TextViewUtils.TextViewTypes.BUTTON);

        Button btnAddValueWithGiftCard = findViewById(R.id.btn_add_value_with_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnAddValueWithGiftCard, TextViewUtils.TextViewTypes.BUTTON);

        Button btnAddCard = findViewById(R.id.gift_card_btn_add_card);
        // The add-existing-card button appears and gets a click handler only when the config
        // allows adding a card to the wallet.
        if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
            btnAddCard.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), btnAddCard, TextViewUtils.TextViewTypes.BUTTON);
            btnAddCard.setOnClickListener(this);
        } else {
            btnAddCard.setVisibility(View.GONE);
        }

        Button btnSendGiftCard = findViewById(R.id.btn_send_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnSendGiftCard, TextViewUtils.TextViewTypes.BUTTON);
        btnSendGiftCard.setOnClickListener(this);

        Button btnPurchase = findViewById(R.id.btn_purchase);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnPurchase, TextViewUtils.TextViewTypes.BUTTON);
        btnPurchase.setOnClickListener(this);

        // New-card purchase button visibility follows the config switch, but its click handler is
        // attached either way.
        if (appConfig.getGiftCard().isPurchaseNewGiftCard()) {
            btnPurchase.setVisibility(View.VISIBLE);
        } else {
            btnPurchase.setVisibility(View.GONE);
        }

        btnAddValueWithGiftCard.setOnClickListener(this);
        btnAddValue.setOnClickListener(this);
        // A card passed in the intent is shown at once; otherwise getGiftCard binds the service
        // and the fetch result arrives later through onGiftCardSuccess.
        if (giftCardResponse != null) {
            setUpUI(giftCardResponse);
        } else {
            getGiftCard(getString(R.string.prog_title_get_gift_card));
        }
        RelativeLayout addValueLayout = findViewById(R.id.btn_add_value_layout);
        // Shown here when reloads are allowed; the brand and email branches below may hide it
        // again, so this is only the starting state.
        if (appConfig.getGiftCard().isReloadGiftCard()) {
            addValueLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout sendGiftCardLayout = findViewById(R.id.send_gift_card_layout);

        // Final button layout depends on the brand's horizontal send-card flag, the email-send
        // switch and the reload and wallet switches. Example: horizontal on, email on, reload on,
        // wallet on gives a visible send row, the combined add-value button with two-line text,
        // and the standalone add-value layout hidden.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSendAGiftCardHorizontalViewEnabled()) {
            if (appConfig != null && appConfig.getGiftCard().isSendByEmailIsActive()) {
                sendGiftCardLayout.setVisibility(View.VISIBLE);
                btnSendGiftCard.setText(R.string.btn_send_a_gift_card);
                if (appConfig != null && appConfig.getGiftCard() != null && appConfig.getGiftCard().isReloadGiftCard()) {
                    if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
                        btnAddValueWithGiftCard.setText(getString(R.string.btn_text_add_value_multiple_lines));
                    } else {
                        btnAddValueWithGiftCard.setText(getString(R.string.btn_text_add_value));
                    }
                } else {
                    btnAddValueWithGiftCard.setVisibility(View.GONE);
                }
                addValueLayout.setVisibility(View.GONE);
            } else {
                btnSendGiftCard.setVisibility(View.GONE);
                addValueLayout.setVisibility(View.GONE);
                if (appConfig != null && appConfig.getGiftCard() != null && appConfig.getGiftCard().isReloadGiftCard()) {
                    btnAddValueWithGiftCard.setVisibility(View.VISIBLE);
                    if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
                        btnAddValueWithGiftCard.setText(getString(R.string.btn_text_add_value_multiple_lines));
                    } else {
                        btnAddValueWithGiftCard.setText(getString(R.string.btn_text_add_value));
                    }
                } else {
                    btnAddValueWithGiftCard.setVisibility(View.GONE);
                }
            }
        } else {
            // Without the horizontal view and with email on, the combined add-value button is
            // hidden and the standalone add-value layout follows the reload switch; the add-card
            // button gets its existing-card wording.
            if (appConfig != null && appConfig.getGiftCard().isSendByEmailIsActive()) {
                sendGiftCardLayout.setVisibility(View.VISIBLE);
                btnAddValueWithGiftCard.setVisibility(View.GONE);
                if (appConfig != null && appConfig.getGiftCard() != null && appConfig.getGiftCard().isReloadGiftCard()) {
                    addValueLayout.setVisibility(View.VISIBLE);
                } else {
                    addValueLayout.setVisibility(View.GONE);
                }
                btnAddCard.setText(getString(R.string.btn_text_add_existing_card));
            } else {
                btnSendGiftCard.setVisibility(View.GONE);
                addValueLayout.setVisibility(View.GONE);
                if (appConfig != null && appConfig.getGiftCard() != null && appConfig.getGiftCard().isReloadGiftCard()) {
                    btnAddValueWithGiftCard.setText(getString(R.string.btn_text_add_value_multiple_lines));
                } else {
                    btnAddValueWithGiftCard.setVisibility(View.GONE);
                }
            }
        }


        // The handle arrives through a callback, so recaptchaHandle stays null until
        // initialization reports back.
        initRecaptcha();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just creation, so full brightness (1.0) is reapplied after
        // returning from the payment, picker or web screens.
        com.ce.sdk.util.CommonUtils.setScreenBrightness(this, 1.0f);
    }

    /**
     * First call only binds GiftCardService; giftCardConnection then calls back in with the
     * service set, which shows the progress dialog and requests the card for cardIdToView. After a
     * fresh bind the connection supplies the get-card message, so a caller's message is used only
     * when the service is already bound. Results come through onGiftCardSuccess or
     * onGiftCardError; a thrown IncentivioException closes the dialog and is routed to
     * onGiftCardError. With no connection, the no-internet dialog's OK leads to the card picker.
     */
    private void getGiftCard(String message) {
        if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {

            if (giftCardService == null) {
                Intent i = new Intent(GiftCardViewActivity.this, GiftCardService.class);
                bindService(i, giftCardConnection, BIND_AUTO_CREATE);
            } else {
                try {
                    showProgressDialog(message);
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(cardIdToView);
                } catch (IncentivioException e) {
                    hideProgressDialog();
                    Log.e(GiftCardViewActivity.class.getName(), String.valueOf(e.getErrorMessage()));
                    onGiftCardError(e);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null, false);
        }
    }

    /**
     * Stores the result before checking it, so a null card or one without an identifier makes
     * finish skip the back animation; either case opens the purchase screen as non-default and
     * closes this one. Only a card with an identifier reaches setUpUI.
     */
    @Override
    public void onGiftCardSuccess(GiftCardResponse giftCard) {
        hideProgressDialog();
        this.giftCardResponse = giftCard;
        if (giftCard == null) {
            Intent intent = new Intent(this, GiftCardPurchaseActivity.class);
            intent.putExtra("is_default_gift_card", false);
            startActivity(intent);
            finish();
            return;
        } else if (giftCard.getCardIdentifier() == null) {
            Intent intent = new Intent(this, GiftCardPurchaseActivity.class);
            intent.putExtra("is_default_gift_card", false);
            startActivity(intent);
            finish();
            return;
        }
        setUpUI(giftCard);
    }

    /**
     * An inactive-card error code shows the service's description; any other error shows its
     * description when non-empty and a generic error otherwise. All three dialogs use the shared
     * listener, so OK moves to the card picker.
     */
    @Override
    public void onGiftCardError(IncentivioException exception) {
        hideProgressDialog();
        if (exception.getErrorMessage().equalsIgnoreCase("ERROR_DUE_TO_INACTIVE_CARD")) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(getApplicationContext()));
        } else {
            String errorDescription = exception.getErrorDescription(getApplicationContext());
            if(errorDescription != null && !errorDescription.isEmpty()) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorDescription);
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null, false);
            }
        }
    }

    /**
     * Fills both layouts' card number, optional PIN and balance, then either switches to the
     * hidden-code layout with its localized header and text styles or starts GenerateCode. Balance
     * uses two decimals, so "12.5" becomes "$12.50"; a balance that is not a number ends the try
     * block with both balance fields left unchanged, but the layout step still runs.
     */
    private void setUpUI(GiftCardResponse giftCard) {
        mainLayout.setVisibility(View.VISIBLE);
        NumberFormat formatter = new DecimalFormat("#0.00");
        try {
            String formattedCardNumber = CommonUtils.getFormattedCardNo(giftCard.getCardIdentifier(), " ");

            cardNoTextView.setText(formattedCardNumber);

            // PIN views change only when a code is present; with an empty code they keep their
            // layout visibility.
            if (!CommonUtils.isStringEmpty(giftCard.getSecurityCode())) {
                cardSecurityCodeTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCard.getSecurityCode());
                cardSecurityCodeTextView.setVisibility(View.VISIBLE);
                cardSecurityCodeNoQrTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCard.getSecurityCode());
                cardSecurityCodeNoQrTextView.setVisibility(View.VISIBLE);
            }

            cardNoTextViewNoQr.setText(formattedCardNumber);
            balanceValueTextView.setText("$" + formatter.format(Double.parseDouble(giftCard.getCardAccountBalance())));
            balanceValueTextViewNoQr.setText("$" + formatter.format(Double.parseDouble(giftCard.getCardAccountBalance())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Hidden-code mode swaps the main content for the alternate view and draws no image, so
        // the progress bar is not hidden by GenerateCode here.
        if (appConfig != null && appConfig.getGiftCard().isHideQrCode()) {
            RelativeLayout mainContentView = findViewById(R.id.vw_main);
            RelativeLayout noQrContentView = findViewById(R.id.vw_no_qr);
            changeTextViewNoQr = findViewById(R.id.tv_change_text_no_qr);
            mainContentView.setVisibility(View.GONE);
            noQrContentView.setVisibility(View.VISIBLE);

            // Header text is the entry at the localization index computed from the supported
            // languages and the list size; with no header list the title keeps its space but is
            // invisible.
            if (appConfig.getGiftCard().getGiftCardHeader() != null && !appConfig.getGiftCard().getGiftCardHeader().isEmpty()) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(appConfig.getGiftCard().getGiftCardHeader()
                        .get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(),
                                appConfig.getGiftCard().getGiftCardHeader().size())));

            } else {
                titleTextView.setVisibility(View.INVISIBLE);
            }

            // Before API 23 only the overload that takes a Context exists; the single-argument
            // setTextAppearance was added in API 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(this, R.style.giftCardMainTitle);
                cardNoTextViewNoQr.setTextAppearance(this, R.style.giftCardTitle);
                cardSecurityCodeNoQrTextView.setTextAppearance(this, R.style.giftCardTitle);
                balanceValueTextViewNoQr.setTextAppearance(this, R.style.giftCardTitle);
                balanceTextViewNoQr.setTextAppearance(this, R.style.giftCardContent);
                changeTextViewNoQr.setTextAppearance(this, R.style.giftCardContent);
            } else {
                titleTextView.setTextAppearance(R.style.giftCardMainTitle);
                cardNoTextViewNoQr.setTextAppearance(R.style.giftCardTitle);
                cardSecurityCodeNoQrTextView.setTextAppearance(R.style.giftCardTitle);
                balanceValueTextViewNoQr.setTextAppearance(R.style.giftCardTitle);
                balanceTextViewNoQr.setTextAppearance(R.style.giftCardContent);
                changeTextViewNoQr.setTextAppearance(R.style.giftCardContent);
            }
        } else {
            // Encoding runs off the main thread; progressBar is hidden when it finishes whether or
            // not an image was produced.
            GenerateCode generateCode = new GenerateCode(giftCard.getCardIdentifier(), qrCodeImageView, progressBar);
            generateCode.execute();
        }
    }

    /**
     * Same two-phase binding as getGiftCard: the first call binds, and purchaseGiftCardConnection
     * calls back into this method with the service set, sending whatever purchaseRequest holds at
     * that moment. Results come through onGiftCardPurchaseSuccess or onGiftCardPurchaseError. The
     * no-internet dialog has no listener, so dismissing it ends the attempt.
     */
    private void purchaseGiftCard() {
        if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {

            if (purchaseService == null) {
                Intent i = new Intent(GiftCardViewActivity.this, GiftCardPurchaseService.class);
                bindService(i, purchaseGiftCardConnection, BIND_AUTO_CREATE);
            } else {
                showProgressDialog(getString(R.string.prog_title_purchases_gift_card));
                // For a reload, the target card becomes the shown card's payment instrument id; a
                // new purchase and an added existing card keep the identifier already in the
                // request.
                if (!isNewGiftCardPurchase && !isExistingCardAdded) {
                    purchaseRequest.setCardIdentifier(giftCardResponse.getPaymentInstrumentId());
                }
                purchaseService.setGiftCardPurchaseListener(this);
                if (recaptchaHandle != null) {
                    // With a handle, the request waits for a token from CaptchaManager and is sent
                    // from its callback; a synchronous failure there is routed to the error
                    // callback after closing the dialog.
                    CaptchaManager.getCaptchaToken(this, recaptchaHandle, captchaToken -> {
                        try {
                            purchaseService.purchaseGiftCard(purchaseRequest, captchaToken);
                        } catch (IncentivioException e) {
                            hideProgressDialog();
                            Log.e(GiftCardViewActivity.class.getName(), String.valueOf(e.getErrorMessage()));
                            onGiftCardPurchaseError(e);
                        }
                    });
                } else {
                    try {
                        purchaseService.purchaseGiftCard(purchaseRequest, null);
                    } catch (IncentivioException e) {
                        hideProgressDialog();
                        Log.e(GiftCardViewActivity.class.getName(), String.valueOf(e.getErrorMessage()));
                        onGiftCardPurchaseError(e);
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null, false);
        }
    }

    /**
     * Reached from the purchase service and directly from onActivityResult when the payment screen
     * already returns a card. A card with an identifier replaces the shown one: reloads and added
     * cards get a confirmation alert, new purchases open the confirmation screen with
     * PAYMENT_REQ_CODE, and the code image is redrawn from the new identifier.
     */
    @Override
    public void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse) {
        hideProgressDialog();
        if (giftCardResponse != null && giftCardResponse.getCardIdentifier() != null) {
            this.giftCardResponse = giftCardResponse;
            if (!isNewGiftCardPurchase) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.gift_card_pay_confirmation_text));
            }
            mainLayout.setVisibility(View.VISIBLE);
            NumberFormat formatter = new DecimalFormat("#0.00");
            try {
                String formattedCardNumber = CommonUtils.getFormattedCardNo(giftCardResponse.getCardIdentifier(), " ");
                cardNoTextView.setText(formattedCardNumber);
                if (!CommonUtils.isStringEmpty(giftCardResponse.getSecurityCode())) {
                    cardSecurityCodeTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardResponse.getSecurityCode());
                    cardSecurityCodeTextView.setVisibility(View.VISIBLE);
                    cardSecurityCodeNoQrTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardResponse.getSecurityCode());
                    cardSecurityCodeNoQrTextView.setVisibility(View.VISIBLE);
                }
                cardNoTextViewNoQr.setText(formattedCardNumber);
                balanceValueTextView.setText("$" + formatter.format(Double.parseDouble(giftCardResponse.getCardAccountBalance())));
                balanceValueTextViewNoQr.setText("$" + formatter.format(Double.parseDouble(giftCardResponse.getCardAccountBalance())));
                // Inside the try block, so a balance that fails to parse also skips opening the
                // confirmation screen.
                if (isNewGiftCardPurchase) {
                    Intent intent = new Intent(GiftCardViewActivity.this, GiftCardConfirmationActivity.class);
                    intent.putExtra("is_from_wallet", false);
                    startActivityForResult(intent, PAYMENT_REQ_CODE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            GenerateCode generateCode = new GenerateCode(giftCardResponse.getCardIdentifier(), qrCodeImageView, progressBar);
            generateCode.execute();
        } else {
            // A response without an identifier shows a generic error, except after adding an
            // existing card, where nothing is shown.
            if (!isExistingCardAdded) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
            }
        }
        // Cleared on every outcome so the next add-value purchase is again treated as a reload in
        // purchaseGiftCard.
        isExistingCardAdded = false;
    }

    /**
     * Shows the service's error description and clears the added-card flag so the next request is
     * not treated as an added card.
     */
    @Override
    public void onGiftCardPurchaseError(IncentivioException exception) {
        hideProgressDialog();
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getApplicationContext()), false);
        isExistingCardAdded = false;
    }

    /**
     * Hides the platform bar and styles the custom title view. Default cards use getScreenTitle
     * and others the fixed header; either text passes through getFormattedText and optional
     * lowercasing. Camel case runs last when the brand enables it and also turns off all caps,
     * overriding the earlier all-caps and lowercase settings.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView tvActionBarTitle = findViewById(R.id.action_bar_title);

        CommonUtils.setTextViewStyle(getApplicationContext(), tvActionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        tvActionBarTitle.setText(getString(R.string.accessibility_confirmation));

        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            tvActionBarTitle.setAllCaps(true);
        }

        if (isDefaultGiftCard) {
            String title = getScreenTitle();
            String formattedGiftCardTitle = CommonUtils.getFormattedText(title);
            tvActionBarTitle.setText(formattedGiftCardTitle);
            // The activity title gets the unformatted text while the visible view shows the
            // formatted one.
            setTitle(title);
            
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()){
                tvActionBarTitle.setText(tvActionBarTitle.getText().toString().toLowerCase());
            }
        } else {
            String formattedGiftCardHeader = CommonUtils.getFormattedText(getString(R.string.gift_card_header));
            tvActionBarTitle.setText(formattedGiftCardHeader);
            setTitle(R.string.gift_card_header);
            
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()){
                tvActionBarTitle.setText(tvActionBarTitle.getText().toString().toLowerCase());
            }
        }

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            tvActionBarTitle.setAllCaps(false);
            tvActionBarTitle.setText(CommonUtils.convertToCamelCase(tvActionBarTitle.getText().toString()));
        }

        View backBtn = findViewById(R.id.action_bar_back_image_button);
        backBtn.setOnClickListener(this);

    }

    /**
     * Falls back to the header string when the config, its gift card section or the title list is
     * missing or empty; otherwise returns the entry at the localization index computed from the
     * supported languages and the list size.
     */
    private String getScreenTitle() {
        String title;

        if(appConfig == null || appConfig.getGiftCard() == null || appConfig.getGiftCard().getGiftCardTitle() == null || appConfig.getGiftCard().getGiftCardTitle().size() <= 0) {
            title = getString(R.string.gift_card_header);
        } else {
            title = appConfig.getGiftCard().getGiftCardTitle()
                    .get(CommonUtils.getIndexForLocalization(
                            appConfig.getLanguagesSupported(),
                            appConfig.getGiftCard().getGiftCardTitle().size()));
        }
        return title;
    }

    /**
     * Each connection is bound only when its service field was null and a call needed it, so
     * either may never have been bound; unbindService throws for an unregistered connection, and
     * the separate try blocks let one failure not stop the other or the reCAPTCHA close.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(giftCardConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(purchaseGiftCardConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(GiftCardViewActivity.this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * Dispatches by view id. The mode flag is set before the amount dialog opens because the
     * dialog's callback reads it: both add-value buttons mean a reload, the purchase button a new
     * card.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back_image_button || v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_add_value) {
            isNewGiftCardPurchase = false;
            showPurchaseAmountDialog();
        } else if (v.getId() == R.id.btn_add_value_with_gift_card) {
            isNewGiftCardPurchase = false;
            showPurchaseAmountDialog();
        } else if (v.getId() == R.id.btn_send_gift_card) {
            Intent intent = new Intent(GiftCardViewActivity.this, CommonWebViewActivity.class);
            intent.putExtra("common_web_view_action_bar_title", getString(R.string.btn_send_a_gift_card));
            intent.putExtra("common_web_view_url", incentivioAplication.getBrand().getSendGiftCardUrl());
            startActivity(intent);
        } else if (v.getId() == R.id.tv_change_text || v.getId() == R.id.tv_change_text_no_qr) {
            Intent intent = new Intent(GiftCardViewActivity.this, CreditCardPaymentActivity.class);
            intent.putExtra("extra_other_gift_card", true);
            startActivityForResult(intent, CHANGE_REQ_CODE);

        } else if (v.getId() == R.id.gift_card_btn_add_card) {
            AddGiftCardFragmentBottomSheet giftCardFragment = new AddGiftCardFragmentBottomSheet();
            // Builds a fresh request from the sheet's token, optional security code and default
            // flag, plus the client id, the cached user's id and the config's default location,
            // then sends it without the payment screen. It relies on the user details cache entry
            // being present, and getLastFour needs a token of at least four characters.
            giftCardFragment.setData(isDefaultGiftCard, (paymentToken, securityCode, isDefault) -> {
                // Set before purchaseGiftCard so that call keeps the token-based request instead
                // of overwriting its card identifier.
                isExistingCardAdded = true;
                purchaseRequest = new GiftCardPurchaseRequest();
                purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance()
                        .getSimpleCacheManager().get("user_details_cache");
                purchaseRequest.setUserId(userDetailsResponse.getUserId());
                purchaseRequest.setLocationId(appConfig.getGiftCard().getDefaultLocation());
                purchaseRequest.setPaymentToken(paymentToken);
                if (securityCode != null) {
                    purchaseRequest.setCardSecurityCode(securityCode);
                }
                purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
                purchaseRequest.setSourceType("MOBILE");
                purchaseRequest.setDefault(isDefault);
                purchaseRequest.setLastFour(getLastFour(paymentToken));

                purchaseGiftCard();
            });
            giftCardFragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);

        } else if (v.getId() == R.id.btn_purchase) {
            isNewGiftCardPurchase = true;
            showPurchaseAmountDialog();
        }
    }

    /**
     * Parses amountString; anything unparsable, including null before any amount is chosen,
     * becomes 0.0. For example "25.00" gives 25.0 and "abc" gives 0.0.
     */
    private double getDoubleAmount() {
        double amt;
        try {
            amt = Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
            amt = 0.0;
        }
        return amt;
    }

    // Renders the card identifier as a QR code or a CODE_128 barcode, depending on the app config.
    private class GenerateCode extends AsyncTask<String, Void, Bitmap> {
        /**
         * Card identifier to encode; null or empty yields no image.
         */
        String data;
        ImageView img;
        ProgressBar pb;


        private GenerateCode(String data, ImageView img, ProgressBar pb) {
            this.data = data;
            this.img = img;
            this.pb = pb;
        }

        /**
         * Runs on a worker thread. A config code type of QRCODE, compared case-insensitively,
         * gives an 800 by 800 QR code; anything else, including a missing config or type, gives a
         * 900 by 250 CODE_128 barcode. Null or empty data or an encoding failure returns null.
         */
        @Override
        protected Bitmap doInBackground(String... param) {
            Writer writer = new MultiFormatWriter();
            BitMatrix matrix;
            int width;
            int height;
            BarcodeFormat barcodeFormat;
            if (appConfig != null && appConfig.getLoyaltyCardCodeType() != null
                    && appConfig.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
                width = 800;
                height = 800;
                barcodeFormat = BarcodeFormat.QR_CODE;
            } else {
                width = 900;
                height = 250;
                barcodeFormat = BarcodeFormat.CODE_128;
            }

            if (data != null && !data.equalsIgnoreCase("")) {

                try {

                    matrix = writer.encode(data, barcodeFormat, width, height);
                    int bmWidth = matrix.getWidth();
                    int bmHeight = matrix.getHeight();
                    Bitmap result = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);

                    // Each matrix cell becomes one black or white pixel in a bitmap sized to the
                    // matrix, which ZXing may make larger than the requested size.
                    for (int x = 0; x < bmWidth; x++) {
                        for (int y = 0; y < bmHeight; y++) {
                            result.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    return result;
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread; a null bitmap leads to a toast worded for the configured code
         * type, and the progress bar is hidden in both cases.
         */
        @Override
        protected void onPostExecute(Bitmap result) {

            if (result != null) {
                img.setImageBitmap(result);
                // Padding of 10 pixels per side with FIT_CENTER keeps the whole code visible
                // inside the view.
                img.setPadding(10, 10, 10, 10);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                if (appConfig != null && appConfig.getLoyaltyCardCodeType() != null
                        && appConfig.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
                    Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_generating_bar_code_error_message), Toast.LENGTH_SHORT).show();
                }
            }
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * On connect, stores the service, registers the activity and re-enters getGiftCard, which now
     * takes the fetch branch; on disconnect the field is cleared so the next getGiftCard binds
     * again.
     */
    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocalBinder localBinder = (LocalBinder) binder;
            giftCardService = (GiftCardService) localBinder.getService();
            if (giftCardService != null) {
                giftCardService.setGiftCardListener(GiftCardViewActivity.this);
                getGiftCard(getString(R.string.prog_title_get_gift_card));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            giftCardService = null;
        }
    };

    /**
     * On connect, re-enters purchaseGiftCard, which then sends the request held at that moment; on
     * disconnect the field is cleared so the next purchase binds again.
     */
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocalBinder localBinder = (LocalBinder) binder;
            purchaseService = (GiftCardPurchaseService) localBinder.getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
                purchaseGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            purchaseService = null;
        }
    };

    /**
     * Opens the amount picker with the config's minimum, maximum and preset amounts. On a choice
     * it prepares the shared OrderManager: the selected store, existing or new, gets the gift card
     * default location as store id, the order total gets the parsed amount and the merchant the
     * default merchant; then the payment screen opens for PAYMENT_REQ_CODE. The store id of an
     * already selected store is overwritten.
     */
    private void showPurchaseAmountDialog() {
        GiftCardPurchaseFragment giftCardFragment = new GiftCardPurchaseFragment();
        List<String> amounts = AppConfigs.getGiftCardValues();

        giftCardFragment.setData(
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(),
                getString(R.string.gift_card_dialog_message),
                amounts, amountEntered -> {
                    // Removes every dollar sign, so "$1,000" becomes "1,000", which
                    // getDoubleAmount cannot parse and turns into 0.0.
                    amountString = amountEntered.replaceAll("\\$", "");
                    Intent orderPaymentIntent = new Intent(GiftCardViewActivity.this, OrderPaymentActivity.class);
                    orderPaymentIntent.putExtra("extra_order_authentication_status", true);
                    orderPaymentIntent.putExtra("is_from_gift_card", true);
                    // Only reloads pass the shown card's payment instrument id; a new purchase
                    // goes without one.
                    if (!isNewGiftCardPurchase) {
                        orderPaymentIntent.putExtra("gift_card_identifier", giftCardResponse.getPaymentInstrumentId());
                    }
                    Store selectedStore;
                    if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
                        selectedStore = OrderManager.getOrderManagerInstance().getSelectedStore();
                    } else {
                        selectedStore = new Store();
                    }
                    selectedStore.setStoreId(appConfig.getGiftCard().getDefaultLocation());
                    OrderManager.getOrderManagerInstance().setSelectedStore(selectedStore);

                    OrderTotal orderTotal = new OrderTotal();
                    orderTotal.setDisplayTotal(getDoubleAmount());
                    OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);

                    OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
                    startActivityForResult(orderPaymentIntent, PAYMENT_REQ_CODE);
                });
        giftCardFragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);

    }

    /**
     * For PAYMENT_REQ_CODE with RESULT_OK, the extra may hold a finished card, which is shown
     * directly, or a request, which is sent through purchaseGiftCard; any other type is ignored. A
     * non-OK result shows a canceled toast only for reloads. CHANGE_REQ_CODE refetches with the
     * update message whatever the picker returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQ_CODE) {

            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                Object object = data.getExtras().get("purchase_card_req_obj");
                if (object instanceof GiftCardResponse) {
                    onGiftCardPurchaseSuccess((GiftCardResponse) object);
                } else if (object instanceof GiftCardPurchaseRequest) {
                    purchaseRequest = (GiftCardPurchaseRequest) object;
                    purchaseGiftCard();
                }
            } else {
                if (!isNewGiftCardPurchase) {
                    Toast.makeText(GiftCardViewActivity.this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == CHANGE_REQ_CODE) {
            getGiftCard(getString(R.string.prog_title_update_gift_card));

        }
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void hideProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Goes through finish so back presses get the same exit-animation rule.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The back animation runs only when a card with an identifier is shown; after
     * onGiftCardSuccess finds no card, it does not follow the up transition that startActivity has
     * just applied.
     */
    @Override
    public void finish() {
        super.finish();
        if (giftCardResponse == null || giftCardResponse.getCardIdentifier() == null) return;
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Every forward navigation from this screen, including the web view and the purchase screen,
     * gets the up transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Covers the payment, confirmation and picker screens opened for results.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Returns early unless the reCAPTCHA config exists, is active, has a non-empty key id and is
     * enabled for payments; otherwise starts initialization and stores the handle when the
     * callback fires, and onDestroy closes it.
     */
    private void initRecaptcha() {

        Recaptcha recaptchaConfigs = AppConfigs.getRecaptcha();
        if (recaptchaConfigs == null || recaptchaConfigs.getIsActive() == false
                || recaptchaConfigs.getKeyId() == null || recaptchaConfigs.getKeyId().isEmpty()
                || recaptchaConfigs.getEnableFor() == null || recaptchaConfigs.getEnableFor().isPayment() == false) {
            return;
        }

        CaptchaManager.initCaptcha(GiftCardViewActivity.this, recaptchaConfigs.getKeyId(), handle -> recaptchaHandle = handle);

    }

    /**
     * Takes the final four characters of the token, so a token ending in 4242 gives "4242"; a
     * token shorter than four characters makes substring throw.
     */
    private String getLastFour(String paymentToken) {
        return paymentToken.substring(paymentToken.length() - 4);
    }
}
