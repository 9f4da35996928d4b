/*
 * Shows the user's scan-to-pay cards in a swipeable pager with a tip selector, an offers banner
 * and refill prompts, and keeps them in step with two bound services. On resume it opens a
 * progress dialog and either asks the bound ScanToPayService for the card list or binds it, in
 * which case the connection callback makes the request. The list listener then pins default cards,
 * sorts the rest, builds the adapter and page dots, and may open a refill sheet. Tip taps store a
 * pending amount in selectedGratuityAmount and send it through GratuityService, binding it first
 * if needed, and the same amount goes with every list request. Two timers started in onResume and
 * cancelled in onPause reset the tip and reload the list, a local keyboard broadcast reverts an
 * unconfirmed custom tip, and offer callbacks from ScanToPayActivity redraw the banner.
 */
package com.ce.android.base.app.fragment

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.ScanToPayActivity
import com.ce.android.base.app.adapters.QRCardAdapter
import com.ce.android.base.app.databinding.FragmentScanAndPayBinding
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CreditCardActionsListener
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.DisplayUtils
import com.ce.android.base.app.util.TextViewUtils
import com.ce.android.base.app.util.afterNumberChanged
import com.ce.android.base.app.util.amountText
import com.ce.android.base.app.util.onDone
import com.ce.android.base.app.util.scantopayinterfaces.RefreshScanToPayListener
import com.ce.android.base.app.util.scantopayinterfaces.ScanToPayOfferStatusListener
import com.ce.android.base.app.util.scantopayinterfaces.ScanToPayStatusListener
import com.ce.sdk.domain.appconfig.AppConfigResponse
import com.ce.sdk.domain.order.OrderOffer
import com.ce.sdk.domain.order.OrderOffersResponse
import com.ce.sdk.domain.scantopay.ExtendedAttributes
import com.ce.sdk.domain.scantopay.PaymentInstrument
import com.ce.sdk.domain.scantopay.ScanToPayCardListResponse
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.scantopay.GratuityListener
import com.ce.sdk.services.scantopay.GratuityService
import com.ce.sdk.services.scantopay.ScanToPayListener
import com.ce.sdk.services.scantopay.ScanToPayService
import com.ce.sdk.util.LocalBinder
import com.segment.analytics.internal.Utils
import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the card pager's action listener, as the refresh hook that the add-funds and manage
 * bottom sheets call back into, and as the offer status listener that ScanToPayActivity notifies
 * once onResume registers it.
 */
class ScanAndPayFragment : BaseFragment(), CreditCardActionsListener, RefreshScanToPayListener,
    ScanToPayOfferStatusListener {
    /**
     * Set by the host; it receives onScanToPayQRLoadCompleted when offers are enabled and cards
     * exist, and onClickOfferBanner on banner taps. While null, both notifications are dropped.
     */
    var scanToPayStatusListener: ScanToPayStatusListener? = null
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Callers check it to
     * choose between a direct request and a bind, and onDestroy checks it to decide whether to
     * unbind.
     */
    private var scanToPayService: ScanToPayService? = null
    /**
     * Same lifecycle as scanToPayService. updateTheGratuity sends directly while it is set and
     * binds while it is null.
     */
    private var gratuityService: GratuityService? = null
    /**
     * Number of cards in the current adapter; drawPageSelectionIndicators creates exactly this
     * many dots, so it must be updated before the dots are drawn.
     */
    private var totalCardCount: Int = 0
    /**
     * Set in onCreateView. The broadcast receiver, both timers and both service callbacks read it,
     * so they assume the view has been created first.
     */
    private lateinit var viewBinder: FragmentScanAndPayBinding
    /**
     * The three preset tip amounts in display units, filled once in onCreateView. Index 0 labels
     * and prices option 2, index 1 option 3 and index 2 option 4.
     */
    private val configuredGratuityValues = mutableListOf<Double>()
    /**
     * Latest offers result, taken from the activity in onResume or from onOfferLoadIsCompleted.
     * updateOfferUi and removeVariableOffers dereference it with !!, so they run only after one of
     * those has set it.
     */
    private var offersResponse: OrderOffersResponse? = null

    /**
     * Pending tip in the thousandths scale the tip handlers use (preset 2.0 becomes 2000); 0 means
     * no tip. It is sent to GratuityService and is also passed with every card list request.
     */
    private var selectedGratuityAmount: Int = 0
    /**
     * Recreated on each initializeTimer call because a cancelled java.util.Timer cannot schedule
     * again. It is lateinit, so onPause relies on onResume having run first.
     */
    private lateinit var timer: Timer
    /**
     * Same lifecycle as timer, but drives the periodic card list reload.
     */
    private lateinit var timerCardList: Timer

    /**
     * Registers for the keyboard broadcast before the view exists. The receiver touches
     * viewBinder, so broadcasts are expected only after onCreateView. onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            mMessageReceiver, IntentFilter("soft_keyboard_event")
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * True between pressing Done on the custom tip field and the keyboard-closed broadcast that
     * follows, so that closing the keyboard is not read as cancelling the custom tip.
     */
    private var isSoftInputKeyboardHideBCloseByDone = false

    /**
     * On connect it installs the list listener before requesting the list, so the first response
     * has somewhere to go, and it uses whatever tip is pending at that moment.
     */
    private val scanToPayServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            scanToPayService = (service as LocalBinder<*>).service as ScanToPayService
            scanToPayService?.also { scanToPayService ->
                scanToPayService.setScanToPayListener(scanToPayListener)
                scanToPayService.getScanToPayList(selectedGratuityAmount)
            }
        }

        // Clearing the field makes the next onResume or refreshTheList bind again instead of
        // calling a service that is no longer connected.
        override fun onServiceDisconnected(name: ComponentName?) {
            scanToPayService = null
        }
    }

    /**
     * On connect it sends the pending tip. This covers the case where updateTheGratuity had to
     * bind first and could not send the tip itself.
     */
    private val gratuityServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            gratuityService = (service as LocalBinder<*>).service as GratuityService
            gratuityService?.also { gratuityService ->
                gratuityService.updateTipAmount(selectedGratuityAmount)
                gratuityService.setGratuityListenerListener(gratuityUpdateListener)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            gratuityService = null
        }
    }

    /**
     * Both outcomes close the progress dialog that the tip handlers opened; a failure also shows a
     * generic error on parentFragmentManager.
     */
    private val gratuityUpdateListener = object : GratuityListener {
        override fun onSuccessFullGratuityUpdate() {
            closeCustomProgressDialog()
        }

        override fun onFailedToUpdatedGratuity(error: IncentivioException) {
            closeCustomProgressDialog()
            CommonUtils.displayAlertDialog(
                parentFragmentManager, null,
                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null
            )
        }
    }


    /**
     * Handles card list results from ScanToPayService. On success it arranges the cards, refreshes
     * the pager and may open the refill sheet; results that arrive while the fragment is not
     * attached are ignored.
     */
    private val scanToPayListener = object : ScanToPayListener {
        override fun onRetrieveScanToPayListSuccess(response: ScanToPayCardListResponse?) {
            // Guards the requireContext and requireActivity calls below, which throw when the
            // fragment is detached.
            if (isAdded && (activity != null)) {
                // Default gift and bank cards are tracked separately so that each can be pinned at
                // the head of the list, with the gift card first.
                var defaultGiftCard: PaymentInstrument? = null
                var defaultBankCard: PaymentInstrument? = null
                var hasGiftCard = false
                var hasBankCard = false
                // Counters for numbering unnamed cards, one running sequence for each kind.
                var giftCardCount = 0
                var bankCardCount = 0
                // Null when the response or its instrument list is null; the pager is then left as
                // it was and only the progress dialog is closed. The copy is mutable so that cards
                // can be added and moved.
                val cardList: List<PaymentInstrument>? =
                    response?.paymentInstruments?.toMutableList()?.let { it ->
                        if (IncentivioAplication.getIncentivioAplicationInstance().brand.showOffersInScanToPay()
                            && !(response.paymentInstruments.isNullOrEmpty())
                        ) {
                            // Offers are announced only alongside a non-empty card list; in every
                            // other case the offer banner is hidden.
                            scanToPayStatusListener?.onScanToPayQRLoadCompleted()
                        } else {
                            viewBinder.offerLayout.visibility = View.GONE
                        }
                        // If more than one card of a kind is marked default, the last one in list
                        // order wins the pinned spot.
                        it.forEach { card: PaymentInstrument ->
                            if (card.isDefault && card.cardType == "Gift Card") {
                                defaultGiftCard = card
                            } else if (card.isDefault) {
                                defaultBankCard = card
                            }
                            // Blank nicknames get a localized title plus a running number for
                            // their kind. For example, an unnamed gift card, a named one and
                            // another unnamed one become title 1, unchanged and title 2. The name
                            // is written onto the card object itself.
                            if (card.nickname.isNullOrBlank()) {
                                if (card.cardType == "Gift Card") {
                                    card.nickname =
                                        requireContext().getString(R.string.gift_card_defualt_tittle) + " " + (++giftCardCount)
                                } else {
                                    card.nickname =
                                        requireContext().getString(R.string.bank_card_defualt_tittle) + " " + (++bankCardCount)
                                }
                            }
                            // These flags record whether any real card of each kind exists; the
                            // placeholder added below does not set them.
                            if ((card.cardType == "Gift Card") && (!hasGiftCard)) {
                                hasGiftCard = true
                            }

                            if ((card.cardType != "Gift Card") && (!hasBankCard)) {
                                hasBankCard = true
                            }
                        }
                        // Adds a placeholder gift card only when the brand asks for one, the user
                        // has no gift card and reloadable gift cards are configured.
                        // getAppConfigs() must be non-null here or the !! throws. The placeholder
                        // becomes the default gift card and is pinned first, and its nickname
                        // dummyGiftCardName is how selectCard and the refill prompt recognise it.
                        if ((!hasGiftCard) && IncentivioAplication.getIncentivioAplicationInstance().brand.addDummyGiftCard()) {
                            IncentivioAplication.getIncentivioAplicationInstance()
                                .getAppConfigs()!!
                                .also { appConfigs ->
                                    if (appConfigs.giftCard?.isReloadGiftCard == true) {
                                        // Placeholder gift card shown when the user has none
                                        defaultGiftCard = PaymentInstrument(
                                            "Gift Card",
                                            "0000000000",
                                            0,
                                            0,
                                            ExtendedAttributes(
                                                GIFTCARDBALANCE = "0.00",
                                                ACCOUNT_CODE = "0000000000"
                                            ),
                                            "https://assets.example/cardimages/giftcard.png",
                                            true,
                                            null,
                                            dummyGiftCardName,
                                            null,
                                            null,
                                            "0000000000",
                                            "Gift Card",
                                            "0000000000",
                                        ).also { dummyGiftCard -> it.add(dummyGiftCard) }
                                    }
                                }
                        }

                        // With the placeholder brand option on, the tip section is hidden when the
                        // user has no real card of either kind and shown again otherwise.
                        if (IncentivioAplication.getIncentivioAplicationInstance().brand.addDummyGiftCard()) {
                            if (!hasGiftCard && !hasBankCard) {
                                viewBinder.tipTitleTextView.visibility = View.GONE
                                viewBinder.tipPercentage.visibility = View.GONE
                            } else {
                                viewBinder.tipTitleTextView.visibility = View.VISIBLE
                                viewBinder.tipPercentage.visibility = View.VISIBLE
                            }
                        }


                        // Move the default gift and bank card to the top of the list
                        defaultGiftCard?.also { giftCard ->
                            it.remove(giftCard)
                            // Removing and then adding moves the card to index 0 without
                            // duplicating it; the freshly appended placeholder moves the same way.
                            it.add(0, giftCard)
                        }
                        defaultBankCard?.also { bankCard ->
                            it.remove(bankCard)
                            // The default bank card goes right after the default gift card, or to
                            // the top when there is none.
                            it.add(if (defaultGiftCard != null) 1 else 0, bankCard)
                        }

                        // Sorts only the unpinned tail, then re-adds the pinned cards to the
                        // sorted copy, because sortedWith returns a new list without them. For
                        // example, [A, B, G, K] with G the default gift card and K the default
                        // bank card becomes [G, K, A, B] after pinning; fromIndex is 2, only [A,
                        // B] is sorted, and G and K are put back at 0 and 1.
                        val cardTypeList =
                            it.subList(
                                fromIndex = if ((defaultGiftCard == null) && (defaultBankCard == null)) {
                                    // If there is no default gift and bank card, start the range from the beginning of the list.
                                    0
                                } else if ((defaultGiftCard != null) && (defaultBankCard != null)) {
                                    // If there are both default gift and bank cards, start the range from the third element
                                    // of the list (after the two pinned elements) and exclude them from sorting.
                                    2
                                } else {
                                    // If there is only a default card (either a gift card or a bank card), start the range from
                                    // the second element of the list (after the pinned element) and exclude it from sorting.
                                    1
                                },
                                toIndex = it.size,
                            ).sortedWith(PaymentInstrumentComparator()).toMutableList().also {
                                // Move the default gift/bank card to the top of the list.
                                defaultGiftCard?.let { giftCard -> it.add(0, giftCard) }
                                // Uses the same index rule as the pinning step, so the final order
                                // is default gift card, default bank card, then the sorted rest.
                                defaultBankCard?.let { bankCard ->
                                    it.add(
                                        if (defaultGiftCard != null) 1 else 0,
                                        bankCard
                                    )
                                }
                            }
                        // When the gift card config is missing, inactive or not usable for
                        // purchase, every instrument whose paymentType is "Gift Card" is dropped,
                        // pinned ones included. This test uses paymentType, while the loop above
                        // uses cardType. The step is skipped when app configs are null.
                        IncentivioAplication.getIncentivioAplicationInstance().appConfigs?.also { appConfigs ->
                            if ((appConfigs.giftCard == null) || !(appConfigs.giftCard.isIsActive) ||
                                !(appConfigs.giftCard.isPurchaseWithGiftCard)
                            ) {
                                cardTypeList.removeIf { paymentInstrument -> paymentInstrument.paymentType == "Gift Card" }
                            }
                        }
                        cardTypeList
                    }
                // Update the ViewPager contents
                if (cardList != null) {
                    // An empty list hides the pager content and shows the empty-cards message
                    // instead.
                    if (cardList.isNotEmpty()) {
                        viewBinder.scanToPayContentLayout.visibility = View.VISIBLE
                        viewBinder.emptyCardsErrorMessages.visibility = View.GONE
                        cardList.also { list ->
                            val adapter = QRCardAdapter(requireActivity(), list, this@ScanAndPayFragment)
                            viewBinder.viewpagerQrCards.invalidate()
                            // A new adapter is built for every result, so the pager starts again
                            // at its first page; the dots are therefore redrawn for page 0.
                            viewBinder.viewpagerQrCards.adapter = adapter
                            // Keeps one page on each side of the current one alive.
                            viewBinder.viewpagerQrCards.offscreenPageLimit = 1
                            // The gap between pages is half of the side-margin dimension after the
                            // dp conversion.
                            viewBinder.viewpagerQrCards.pageMargin =
                                DisplayUtils.pxFromDp(
                                    requireContext(),
                                    resources
                                        .getDimension(R.dimen.scan_to_pay_card_list_item_side_margin)
                                )
                                    .toInt() / 2
                            // Must be set before the dots are drawn, because
                            // drawPageSelectionIndicators reads it.
                            totalCardCount = list.size
                            drawPageSelectionIndicators(0)
                        }
                    } else {
                        viewBinder.scanToPayContentLayout.visibility = View.GONE
                        viewBinder.emptyCardsErrorMessages.visibility = View.VISIBLE
                    }
                    // A single card needs no page dots.
                    if (cardList.size == 1) {
                        viewBinder.dotIndicatorView.visibility = View.GONE
                    } else {
                        viewBinder.dotIndicatorView.visibility = View.VISIBLE
                    }
                }

                // Closed whether or not a list arrived; the refill check below runs only after the
                // pager has been updated.
                closeCustomProgressDialog()
                // The refill prompt opens automatically only when gift cards are active, usable
                // for purchase and reloadable, and the brand enables heads-up prompts.
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs()
                    ?.also { appConfigs: AppConfigResponse ->
                        if ((appConfigs.giftCard != null)
                            && appConfigs.giftCard.isIsActive
                            && appConfigs.giftCard.isPurchaseWithGiftCard
                            && appConfigs.giftCard.isReloadGiftCard
                            && IncentivioAplication.getIncentivioAplicationInstance().brand.showHeadsUpInScanToPay()
                        ) {
                            // Threshold from the brand. With 10.0, for example, a default gift
                            // card balance of "4.50" triggers the prompt and "10.00" does not. A
                            // balance of 0.0 triggers it whatever the threshold.
                            val refillPromptAmount =
                                IncentivioAplication.getIncentivioAplicationInstance().brand.refillPromptAmount()
                            // Requires a default gift card. Once the activity's
                            // isRefillBottomSheetPopped is set, later list reloads do not open the
                            // prompt again.
                            defaultGiftCard?.also { defaultgiftCard ->
                                if (!((requireActivity() as ScanToPayActivity).isRefillBottomSheetPopped)
                                ) {
                                    if (((defaultgiftCard.extendedAttributes.GIFTCARDBALANCE!!.toDouble() == 0.0)
                                                || defaultgiftCard.extendedAttributes.GIFTCARDBALANCE!!.toDouble() < refillPromptAmount)
                                    ) {
                                        // The placeholder card gets no automatic sheet; tapping it
                                        // goes through selectCard, which opens one.
                                        val addFundDialog =
                                            if (defaultgiftCard.nickname != dummyGiftCardName) {
                                                AddFundBottomSheet.newInstance(
                                                    paymentInstrumentId = defaultgiftCard.paymentInstrumentId,
                                                    nickname = requireContext().getString(R.string.default_card_nickname_text),
                                                    showPopup = true
                                                )
                                            } else null
                                        addFundDialog?.let {
                                            it.show(
                                                requireActivity().supportFragmentManager,
                                                "AddFundBottomSheet"
                                            )
                                            // Registered so the sheet can call refreshTheList
                                            // after funds change; the activity flag is then set so
                                            // the prompt is not repeated.
                                            it.setRefreshScanToPayListener(this@ScanAndPayFragment)
                                            (requireActivity() as ScanToPayActivity).isRefillBottomSheetPopped =
                                                true

                                        }


                                    }
                                }
                            }
                        }
                    }
            }
        }

        // Closes the progress dialog even when detached.
        override fun onFailedToRetrieveScanToPayList(error: IncentivioException) {
            closeCustomProgressDialog()
            // Like the success path, no dialog once the fragment is detached.
            if (isAdded) {
                CommonUtils.displayAlertDialog(
                    parentFragmentManager, null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null
                )
            }
        }
    }

    // handler for received Intents for the SoftInputKeyboard event
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Acts only when the keyboard closes; an open event does nothing.
        override fun onReceive(context: Context?, intent: Intent) {
            // Get extra data included in the Intent
            val keyboardIsOpen = intent.getBooleanExtra("is_open", false)
            if (keyboardIsOpen) {
                // keyboard is open
            } else {
                // Closing the keyboard without Done discards the custom tip. Clicking option 1
                // sets the tip to zero and sends it, and the field is reset to zero. If tipping is
                // disabled, option 1 has no listener and the click does nothing.
                if (!isSoftInputKeyboardHideBCloseByDone) {
                    viewBinder.tipOption1.performClick()
                    // The same "$#0.00" pattern as in onCreateView, so the reset text matches what
                    // amountText expects.
                    viewBinder.tipEditText.setText(DecimalFormat("$#0.00").format(0.0))
                } else {
                    // Consumes the flag set by onCustomGratuitySubmit, so only the close right
                    // after Done is exempt.
                    isSoftInputKeyboardHideBCloseByDone = false
                }
            }
        }
    }

    /**
     * Inflates the layout, styles its text and builds the tip selector from the client config.
     * When tipping is disabled the tip section is hidden and no tip listeners are attached. It
     * also wires the offer banner, the pager dots, the scroll indicator and the layout listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates with the fragment's own layoutInflater and does not attach the view to
        // container.
        viewBinder = FragmentScanAndPayBinding.inflate(layoutInflater)
        val rootView = viewBinder.root
        CommonUtils.setTextViewStyle(
            context,
            viewBinder.tipTitleTextView,
            TextViewUtils.TextViewTypes.TITLE
        )
        CommonUtils.setTextViewStyle(
            context,
            viewBinder.tipEditText,
            TextViewUtils.TextViewTypes.EDIT_TEXT
        )
        CommonUtils.setTextViewStyle(
            context,
            viewBinder.emptyCardsErrorMessages,
            TextViewUtils.TextViewTypes.EDIT_TEXT
        )

        // Adds a literal dollar sign and two decimals using the default locale's separator, so 2.0
        // becomes "$2.00".
        val decimalFormat = DecimalFormat("$#0.00")
        viewBinder.tipEditText.setText(decimalFormat.format(0.0))

        // Puts the caret after the five characters of "$0.00", at the end of the text.
        viewBinder.tipEditText.setSelection(5)
        // The custom field stays hidden until option 5 is chosen.
        viewBinder.customTipInsertSection.visibility = View.GONE

        // When app configs are null none of this runs, and the tip section stays visible but has
        // no listeners.
        IncentivioAplication.getIncentivioAplicationInstance().appConfigs?.also { appConfigs: AppConfigResponse ->
            if (appConfigs.clientConfig.scanToPay.tippingEnabled) {
                val defaultTipTitle = getString(R.string.tip_title_text_view)
                if (appConfigs.clientConfig.scanToPay.tipHeader == null) {
                    viewBinder.tipTitleTextView.text = defaultTipTitle
                } else {
                    // Only en, fr and es have header overrides, and a missing translation falls
                    // back to the default title. For any other language the title keeps the text
                    // the layout gave it.
                    when (Locale.getDefault().language) {
                        "en" -> {
                            viewBinder.tipTitleTextView.text =
                                appConfigs.clientConfig.scanToPay.tipHeader?.EN
                                    ?: defaultTipTitle
                        }
                        "fr" -> {
                            viewBinder.tipTitleTextView.text =
                                appConfigs.clientConfig.scanToPay.tipHeader?.FR
                                    ?: defaultTipTitle
                        }
                        "es" -> {
                            viewBinder.tipTitleTextView.text =
                                appConfigs.clientConfig.scanToPay.tipHeader?.ES
                                    ?: defaultTipTitle
                        }
                    }
                }

                // The defaults are 1, 2 and 3. Configured values are read at indices 0 to 2, so
                // the config must hold at least three entries.
                if (appConfigs.clientConfig.scanToPay.tipValues == null) {
                    configuredGratuityValues.add(1.0)
                    configuredGratuityValues.add(2.0)
                    configuredGratuityValues.add(3.0)
                } else {
                    configuredGratuityValues.add(appConfigs.clientConfig.scanToPay.tipValues!![0].toDouble())
                    configuredGratuityValues.add(appConfigs.clientConfig.scanToPay.tipValues!![1].toDouble())
                    configuredGratuityValues.add(appConfigs.clientConfig.scanToPay.tipValues!![2].toDouble())
                }

                // Option 1 always means no tip, so the three presets label options 2 to 4.
                viewBinder.tipPercentageOption2.text = decimalFormat.format(configuredGratuityValues[0])
                viewBinder.tipPercentageOption3.text = decimalFormat.format(configuredGratuityValues[1])
                viewBinder.tipPercentageOption4.text = decimalFormat.format(configuredGratuityValues[2])

                // Option 1 starts highlighted, matching the initial selectedGratuityAmount of 0;
                // nothing is sent to the gratuity service here.
                setUpPercentageView(1)
                onClickTipOption1()
                onClickTipOption2()
                onClickTipOption3()
                onClickTipOption4()
                onClickTipOption5()

                onCustomGratuityEditTextChange()
                onCustomGratuitySubmit()
            } else {
                viewBinder.tipTitleTextView.visibility = View.GONE
                viewBinder.tipPercentage.visibility = View.GONE
            }
        }

        // While offers load, the banner shows only a spinner; updateOfferUi later swaps in the
        // icon, text and arrow.
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.showOffersInScanToPay()) {
            viewBinder.availableOfferIcon.visibility = View.GONE
            viewBinder.offerTextView.visibility = View.GONE
            viewBinder.arrowImageView.visibility = View.GONE
            viewBinder.pbGetOffersCount.visibility = View.VISIBLE
        }
        // The empty-cards message stays hidden until a list result reports that there are no
        // cards.
        viewBinder.emptyCardsErrorMessages.visibility = View.GONE


        // Each call only adds listeners to views that are already inflated.
        onClickOfferLayout()
        tabSelectListener()
        onClickScrollIndicator()
        scrollChangeListener()
        onViewPageLoadFinish()
        return rootView
    }

    /**
     * Opens the progress dialog first; the list listener or its failure callback closes it. If the
     * service is not bound yet, the request is made in onServiceConnected instead.
     */
    override fun onResume() {
        showCustomProgressDialog(message = "Loading Card list")
        scanToPayService?.also { scanToPayService ->
            scanToPayService.getScanToPayList(selectedGratuityAmount)
        } ?: run {
            Intent(requireContext(), ScanToPayService::class.java).also { intent ->
                requireContext().bindService(intent, scanToPayServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
        // Fresh timers are created on every resume, because onPause cancels the previous ones.
        initializeTimer()
        initializeRefreshTimer()
        (requireActivity() as ScanToPayActivity).setScanToPayOfferStatusListener(this)
        (requireActivity() as? ScanToPayActivity)?.also {
            // Picks up offers that the activity loaded before this fragment registered as its
            // listener, so the banner is correct when the fragment returns.
            it.getOffersResponse()?.also { offersResponse ->
                this.offersResponse = offersResponse
                updateOfferUi()
            }
        }
        super.onResume()
    }

    /**
     * Stops both periodic tasks while the fragment is paused; the next onResume creates new Timer
     * objects.
     */
    override fun onPause() {
        timer.cancel()
        timerCardList.cancel()
        super.onPause()
    }

    /**
     * Every 30 minutes (1,800,000 ms, with the first run after the same delay) removes any applied
     * offer and resets the tip to option 1. TimerTask runs on a background thread, so the work is
     * posted to the UI thread.
     */
    private fun initializeTimer() {
        val refreshDataTask: TimerTask = object : TimerTask() {
            override fun run() {
                requireActivity().runOnUiThread {
                    if ((requireActivity() as ScanToPayActivity).getSelectedOrderOffer() != null) {
                        (activity as ScanToPayActivity).onRemoveAppliedOffer()
                    }
                    viewBinder.tipOption1.performClick()
                }

            }
        }
        timer = Timer()
        timer.schedule(refreshDataTask, 1800000, 1800000)
    }

    /**
     * Every 4 minutes (240,000 ms) reloads the card list with the pending tip while the service is
     * bound. When it is not bound the task does nothing.
     */
    private fun initializeRefreshTimer() {
        val refreshDataTask: TimerTask = object : TimerTask() {
            override fun run() {
                requireActivity().runOnUiThread {
                    scanToPayService?.also { scanToPayService ->
                        showCustomProgressDialog(message = "Loading Card list")
                        scanToPayService.getScanToPayList(selectedGratuityAmount)
                    }
                }

            }
        }
        timerCardList = Timer()
        timerCardList.schedule(refreshDataTask, 240000, 240000)
    }

    /**
     * Only page selection is handled: it redraws the dots for the new page.
     */
    private fun tabSelectListener() {
        viewBinder.viewpagerQrCards.addOnPageChangeListener(object :
                                                                ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                drawPageSelectionIndicators(position)
            }
        })
    }

    /**
     * Rebuilds every dot from scratch on each call, creating totalCardCount image views and giving
     * the one at mPosition the selected drawable. For example, 3 cards at position 1 give
     * unselected, selected, unselected. Margins are 4 pixels on each side, and a position outside
     * the range leaves all dots unselected.
     */
    private fun drawPageSelectionIndicators(mPosition: Int) {
        viewBinder.dotIndicatorView.removeAllViews()
        val dots = arrayOfNulls<ImageView>(totalCardCount)
        for (i in 0 until totalCardCount) {
            dots[i] = ImageView(requireActivity())
            if (i == mPosition) {
                dots[i]?.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.credit_card_item_selected)
                )
            } else {
                dots[i]?.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.credit_card_item_unselected)
                )
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(4, 0, 4, 0)
            viewBinder.dotIndicatorView.addView(dots[i], params)
        }
    }

    /**
     * Option 1 means no tip: the amount is reset to 0 and sent, the custom field closes and the
     * option 5 button reappears.
     */
    private fun onClickTipOption1() {
        viewBinder.tipOption1.setOnClickListener {
            // set up option 1 properties
            setUpPercentageView(1)
            viewBinder.tipOption5.visibility = View.VISIBLE
            viewBinder.customTipInsertSection.visibility = View.GONE
            // reset the gratuity amount
            selectedGratuityAmount = 0
            showCustomProgressDialog(message = "Updating Tip")
            updateTheGratuity()
        }
    }

    /**
     * Presets are scaled by 1000 and truncated toward zero, so 1.5 becomes 1500.
     */
    private fun onClickTipOption2() {
        viewBinder.tipOption2.setOnClickListener {
            // set up option 2 properties
            setUpPercentageView(2)
            viewBinder.tipOption5.visibility = View.VISIBLE
            viewBinder.customTipInsertSection.visibility = View.GONE
            // set the gratuity amount
            selectedGratuityAmount = (configuredGratuityValues[0] * 1000).toInt()
            showCustomProgressDialog(message = "Updating Tip")
            updateTheGratuity()
        }
    }

    /**
     * Same as option 2, using the second configured preset.
     */
    private fun onClickTipOption3() {
        viewBinder.tipOption3.setOnClickListener {
            // set up option 3 properties
            setUpPercentageView(3)
            viewBinder.tipOption5.visibility = View.VISIBLE
            viewBinder.customTipInsertSection.visibility = View.GONE
            // set the gratuity amount
            selectedGratuityAmount = (configuredGratuityValues[1] * 1000).toInt()
            showCustomProgressDialog(message = "Updating Tip")
            updateTheGratuity()
        }
    }

    /**
     * Same as option 2, using the third configured preset.
     */
    private fun onClickTipOption4() {
        viewBinder.tipOption4.setOnClickListener {
            // set up option 4 properties
            setUpPercentageView(4)
            viewBinder.tipOption5.visibility = View.VISIBLE
            viewBinder.customTipInsertSection.visibility = View.GONE
            // set the gratuity amount
            selectedGratuityAmount = (configuredGratuityValues[2] * 1000).toInt()
            showCustomProgressDialog(message = "Updating Tip")
            updateTheGratuity()
        }
    }

    /**
     * Option 5 sends nothing. It hides its own button, shows the custom field, focuses it and asks
     * for the keyboard; the amount is sent only when Done is pressed.
     */
    private fun onClickTipOption5() {
        viewBinder.tipOption5.setOnClickListener {
            // set up option 5 properties
            setUpPercentageView(5)
            viewBinder.tipOption5.visibility = View.GONE
            viewBinder.customTipInsertSection.visibility = View.VISIBLE
            viewBinder.tipEditText.requestFocus()
            // The helper returns a generic service object, which is cast to InputMethodManager.
            val imm = Utils.getSystemService<Any>(
                requireContext(),
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.showSoftInput(viewBinder.tipEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Taps are ignored while there is no offers response or both offer lists are empty;
     * isNullOrEmpty treats a null response as empty.
     */
    private fun onClickOfferLayout() {
        viewBinder.offerLayout.setOnClickListener {
            if (((offersResponse?.applicableOffers.isNullOrEmpty()) &&
                        (offersResponse?.itemRequiredOffers.isNullOrEmpty()))
            ) return@setOnClickListener
            scanToPayStatusListener?.onClickOfferBanner()
        }
    }

    /**
     * Every change recomputes the pending amount from the current field text.
     */
    private fun onCustomGratuityEditTextChange() {
        viewBinder.tipEditText.afterNumberChanged {
            val customTipString = viewBinder.tipEditText.amountText()
            // Custom tips use the same thousandths scale as the presets. The field text "$2.50"
            // ("$2,50" in French) is read as "2.50" by amountText and becomes 2500. Typing only
            // updates the pending amount; nothing is sent until Done is pressed.
            selectedGratuityAmount = (customTipString.toDouble() * 1000).toInt()
        }
    }

    /**
     * Sends the pending custom tip and then sets the flag, so the keyboard-closed broadcast that
     * follows keeps the value instead of reverting it.
     */
    private fun onCustomGratuitySubmit() {
        viewBinder.tipEditText.onDone {
            showCustomProgressDialog(message = "Updating Tip")
            updateTheGratuity()
            isSoftInputKeyboardHideBCloseByDone = true
        }
    }

    /**
     * Sends the pending tip directly while the service is bound; otherwise it binds and lets
     * onServiceConnected send it. The bind uses the activity context, and onDestroy unbinds with
     * the same context, as unbindService requires.
     */
    private fun updateTheGratuity() {
        gratuityService?.also { gratuityService ->
            gratuityService.updateTipAmount(selectedGratuityAmount)
        } ?: run {
            Intent(requireActivity(), GratuityService::class.java).also { intent ->
                requireActivity().bindService(intent, gratuityServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Highlights one of the five tip options (index 1 to 5) with bold text, the selected colour,
     * the rounded selected background and its check icon, and resets the other four. Any other
     * index leaves all five unselected.
     */
    private fun setUpPercentageView(selectedIndex: Int) {
        when (selectedIndex) {
            1 -> {
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.BOLD)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )

                viewBinder.tipPercentageOption1.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view)
                viewBinder.tipPercentageOption2.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption3.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption4.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption5.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )


                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.VISIBLE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.GONE

            }

            2 -> {
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.BOLD)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )

                viewBinder.tipPercentageOption1.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption2.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view)
                viewBinder.tipPercentageOption3.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption4.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption5.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )


                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.VISIBLE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.GONE
            }

            3 -> {
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.BOLD)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )

                viewBinder.tipPercentageOption1.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption2.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption3.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view)
                viewBinder.tipPercentageOption4.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption5.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )

                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.VISIBLE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.GONE
            }

            4 -> {
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.BOLD)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )

                viewBinder.tipPercentageOption1.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption2.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption3.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption4.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view)
                viewBinder.tipPercentageOption5.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )

                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.VISIBLE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.GONE
            }

            5 -> {
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.BOLD)
                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.selected_tip_percentage_text_color)
                )


                viewBinder.tipPercentageOption1.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption2.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption3.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption4.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption5.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view)

                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.VISIBLE
            }

            else -> {
                // Reached for indices outside 1 to 5; no current caller passes one.
                viewBinder.tipPercentageOption1.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption2.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption3.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption4.setTypeface(null, Typeface.NORMAL)
                viewBinder.tipPercentageOption5.setTypeface(null, Typeface.NORMAL)

                viewBinder.tipPercentageOption1.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption2.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption3.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption4.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )
                viewBinder.tipPercentageOption5.setTextColor(
                    resources.getColor(R.color.not_selected_tip_percentage_text_color)
                )

                viewBinder.tipPercentageOption1.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption2.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption3.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption4.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )
                viewBinder.tipPercentageOption5.setBackgroundColor(
                    resources.getColor(
                        R.color.scan_to_pay_not_selected_tip_percentage_color
                    )
                )

                viewBinder.tipPercentageOption1CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption2CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption3CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption4CheckedIcon.visibility = View.GONE
                viewBinder.tipPercentageOption5CheckedIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE as the hidden state and acts only on a real change, so
     * repeated scroll events do not restart the animation. Showing drops the indicator in from 80
     * dp above, bouncing over one second after a 100 ms delay; fillAfter holds it at its end
     * position.
     */
    private fun showHideScrollIndicator(show: Boolean) {
        if (show) {
            if (viewBinder.scrollIndicator.visibility == View.INVISIBLE) {
                viewBinder.scrollIndicator.clearAnimation()
                val animate = TranslateAnimation(
                    0f,
                    0f,
                    -CommonUtils.dpToPx(80, requireContext()).toFloat(),
                    0f
                )
                animate.startOffset = 100
                animate.duration = 1000
                animate.fillAfter = true
                animate.interpolator = BounceInterpolator()
                viewBinder.scrollIndicator.startAnimation(animate)
                viewBinder.scrollIndicator.visibility = View.VISIBLE
            }
        } else {
            if (viewBinder.scrollIndicator.visibility == View.VISIBLE) {
                viewBinder.scrollIndicator.clearAnimation()
                viewBinder.scrollIndicator.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Re-evaluates the indicator on every scroll within the view tree.
     */
    private fun scrollChangeListener() {
        viewBinder.scrollView.viewTreeObserver.addOnScrollChangedListener {
            checkScrollPosition(viewBinder.scrollView)
        }
    }

    /**
     * Re-checks after each layout pass, for example when loaded cards change the height of the
     * content.
     */
    private fun onViewPageLoadFinish() {
        viewBinder.viewpagerQrCards.viewTreeObserver.addOnGlobalLayoutListener {
            checkScrollPosition(viewBinder.scrollView)
        }
    }

    /**
     * Shows the indicator while the content can scroll further down or the tip section is off
     * screen. It is hidden only at the bottom with the tip section visible.
     */
    private fun checkScrollPosition(nestedScrollView: NestedScrollView) {
        val scrollY = nestedScrollView.scrollY
        // Maximum scroll offset is the single child's height minus the viewport height; with 1500
        // and 1000 it is 500, so a scrollY of 500 means the bottom.
        val scrollRange = nestedScrollView.getChildAt(0).height - nestedScrollView.height
        val scrollBounds = Rect(0, 0, viewBinder.tipPercentage.width, viewBinder.tipPercentage.height)
        val point = Point()

        val canScrollDown = if (scrollY < scrollRange) {
            // We're not at the bottom, so we can scroll down
            true
        } else {
            // We're at the bottom, so we can't scroll down
            false
        }

        // False when no part of the tip section lies inside the visible area.
        val viewVisibilityInScroll = nestedScrollView.getChildVisibleRect(
            viewBinder.tipPercentage,
            scrollBounds,
            point
        )

        if (canScrollDown || !viewVisibilityInScroll) {
            showHideScrollIndicator(true)
        } else {
            showHideScrollIndicator(false)
        }


    }

    /**
     * Tapping the indicator jumps to the bottom of the scroll view.
     */
    private fun onClickScrollIndicator() {
        viewBinder.scrollIndicator.setOnClickListener {
            viewBinder.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }


    companion object {
        /**
         * Nickname given to the placeholder gift card. selectCard and the refill prompt compare
         * nicknames against it, so any card carrying this nickname is handled as the placeholder.
         */
        const val dummyGiftCardName = "Dummy"

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment ScanAndPayFragment.
         */
        @JvmStatic
        fun newInstance(): ScanAndPayFragment {
            return ScanAndPayFragment()
        }
    }

    override fun viewCard(card: PaymentInstrument) {
    }

    /**
     * A default gift card whose balance is zero or below the brand's refill amount opens the sheet
     * with the generic default-card nickname, and shows a popup only if the brand enables heads-up
     * prompts. Any other card opens the sheet with its own nickname and no popup. Both paths
     * register this fragment for refresh.
     */
    override fun addFundCreditCard(card: PaymentInstrument) {

        val fundAmount = IncentivioAplication.getIncentivioAplicationInstance().brand.refillPromptAmount()
        if ((card.cardType == "Gift Card") &&
            card.isDefault
            && ((card.extendedAttributes.GIFTCARDBALANCE!!.toDouble() == 0.0) || card.extendedAttributes.GIFTCARDBALANCE!!.toDouble() < fundAmount)
        ) {
            val addFundDialog = AddFundBottomSheet.newInstance(
                paymentInstrumentId = card.paymentInstrumentId,
                nickname = requireContext().getString(R.string.default_card_nickname_text),
                showPopup = IncentivioAplication.getIncentivioAplicationInstance().brand.showHeadsUpInScanToPay()
            )
            addFundDialog.show(requireActivity().supportFragmentManager, "AddFundBottomSheet")
            addFundDialog.setRefreshScanToPayListener(this)
        } else {
            // nickname!! relies on the list listener having filled in every blank nickname.
            val addFundDialog =
                AddFundBottomSheet.newInstance(
                    paymentInstrumentId = card.paymentInstrumentId,
                    nickname = card.nickname!!,
                    showPopup = false
                )
            addFundDialog.show(requireActivity().supportFragmentManager, "AddFundBottomSheet")
            addFundDialog.setRefreshScanToPayListener(this)
        }

    }

    /**
     * Opens the manage sheet for the card; the sheet can reload the list through refreshTheList.
     */
    override fun manageCardTextView(card: PaymentInstrument) {
        val manageFundDialog = ManageGiftCardBottomSheet.newInstance(card)
        manageFundDialog.show(requireActivity().supportFragmentManager, "ManageGiftCardBottomSheet")
        manageFundDialog.setRefreshScanToPayListener(this)
    }

    /**
     * Only the placeholder card reacts to selection. It opens the add-funds sheet and sets the
     * activity flag so that the automatic refill prompt does not open as well.
     */
    override fun selectCard(card: PaymentInstrument) {
        if (card.nickname == dummyGiftCardName) {
            val addFundDialog =
                AddFundBottomSheet.newInstance(
                    paymentInstrumentId = card.paymentInstrumentId,
                    nickname = requireContext().getString(R.string.default_card_nickname_text),
                    showPopup = false
                )
            addFundDialog.show(requireActivity().supportFragmentManager, "AddFundBottomSheet")
            addFundDialog.setRefreshScanToPayListener(this)
            (requireActivity() as ScanToPayActivity).isRefillBottomSheetPopped = true

        }
    }

    /**
     * Redraws the dots and then moves the pager; if the page actually changes, onPageSelected
     * redraws them once more.
     */
    override fun smoothScroll(position: Int) {
        drawPageSelectionIndicators(position)
        viewBinder.viewpagerQrCards.currentItem = position
    }

    /**
     * Called back by the bottom sheets after a change. It follows the same request-or-bind path as
     * onResume, using the pending tip.
     */
    override fun refreshTheList() {
        viewBinder.viewpagerQrCards.invalidate()
        showCustomProgressDialog(message = "Loading Card list")
        scanToPayService?.also { scanToPayService ->
            scanToPayService.getScanToPayList(selectedGratuityAmount)
        } ?: run {
            Intent(requireContext(), ScanToPayService::class.java).also { intent ->
                requireContext().bindService(intent, scanToPayServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Stores the result and redraws the banner; updateOfferUi first strips variable offers from
     * it.
     */
    override fun onOfferLoadIsCompleted(offersResponse: OrderOffersResponse?) {
        this.offersResponse = offersResponse
        updateOfferUi()
    }

    /**
     * The banner is hidden entirely when offers cannot be loaded.
     */
    override fun onFailedToLoadOffers() {
        viewBinder.offerLayout.visibility = View.GONE
    }

    /**
     * Switches the banner to its applied state and updates the accessibility description to match
     * the new text.
     */
    override fun onOfferIsAppliedSuccessfully() {
        viewBinder.offerTextView.text = CommonUtils.getFormattedText(getString(R.string.scan_to_pay_apply_offers_change))
        CommonUtils.setContentDescriptionForView(
            viewBinder.offerTextView,
            viewBinder.offerTextView.text.toString(), requireActivity())
        viewBinder.availableOfferIcon.visibility = View.GONE
        viewBinder.appliedOfferIcon.visibility = View.VISIBLE
    }

    /**
     * Falls back to the normal banner; updateOfferUi shows the applied state only while the
     * activity still has a selected offer.
     */
    override fun onFailedToApplyOffer() {
        updateOfferUi()
    }

    /**
     * Redraws the banner after removal; with no selected offer left it shows the available count
     * again.
     */
    override fun onOfferSuccessfullyRemove() {
        updateOfferUi()
    }

    /**
     * Uses the activity's fragment manager, whereas the list and tip errors use
     * parentFragmentManager.
     */
    override fun onFailedToRemoveOffer() {
        CommonUtils.displayAlertDialog(
            requireActivity().supportFragmentManager, null,
            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
            getString(R.string.error_message_scan_to_pay_remove)
        )
    }

    /**
     * Redraws the offer banner from offersResponse. It is hidden when both lists are empty after
     * variable offers are removed; otherwise it shows the applied state if the activity has a
     * selected offer, or a count of available offers. offersResponse must be non-null, and the
     * removal runs before the attachment check.
     */
    private fun updateOfferUi() {
        removeVariableOffers()
        if (isAdded && (activity != null)) {
            if (offersResponse!!.applicableOffers.isEmpty() && offersResponse!!.itemRequiredOffers.isEmpty()) {
                viewBinder.offerLayout.visibility = View.GONE
            } else {
                viewBinder.offerLayout.visibility = View.VISIBLE
                viewBinder.availableOfferIcon.visibility = View.VISIBLE
                viewBinder.offerTextView.visibility = View.VISIBLE
                viewBinder.arrowImageView.visibility = View.VISIBLE
                viewBinder.pbGetOffersCount.visibility = View.GONE
                if ((requireActivity() as ScanToPayActivity).getSelectedOrderOffer() != null) {
                    viewBinder.offerTextView.text =
                        CommonUtils.getFormattedText(getString(R.string.scan_to_pay_apply_offers_change))
                    viewBinder.availableOfferIcon.visibility = View.GONE
                    viewBinder.appliedOfferIcon.visibility = View.VISIBLE
                } else {
                    viewBinder.appliedOfferIcon.visibility = View.GONE
                    viewBinder.availableOfferIcon.visibility = View.VISIBLE
                    offersResponse!!.also {
                        // The count spans both lists; 1 applicable and 2 item-required offers give
                        // 3 and the plural string. Exactly 1 uses the singular string, and both
                        // cases use the same bold part.
                        val offerCount =
                            (it.applicableOffers.size + it.itemRequiredOffers.size)

                        if (offerCount == 1) {
                            CommonUtils.setBoldTextWithSpan(
                                viewBinder.offerTextView,
                                getString(R.string.apply_offer_count_text, offerCount.toString()),
                                getString(R.string.apply_offer_count_text_bold, offerCount.toString())
                            )
                        } else {
                            CommonUtils.setBoldTextWithSpan(
                                viewBinder.offerTextView,
                                getString(R.string.apply_offer_counts_text, offerCount.toString()),
                                getString(R.string.apply_offer_count_text_bold, offerCount.toString())
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes offers with a variable amount or variable points from applicableOffers in place;
     * itemRequiredOffers is left untouched. Matches are collected first and removed afterwards,
     * because removing inside forEach over the same list would throw
     * ConcurrentModificationException.
     */
    private fun removeVariableOffers() {
        if (offersResponse!!.applicableOffers.isNotEmpty()) {
            val removeList = mutableListOf<OrderOffer>()
            offersResponse!!.applicableOffers.forEach {
                if (it.isVariableAmount || it.isVariablePoints) {
                    removeList.add(it)
                }
            }
            removeList.forEach {
                offersResponse!!.applicableOffers.remove(it)
            }
        }
    }

    /**
     * This unregisters the receiver that was registered in onCreate, and unbinds the services that
     * are bound.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
            mMessageReceiver
        )
        // Unbinds only the services whose field is set, which are the connected ones, each with
        // the context it was bound with.
        scanToPayService?.also { requireContext().unbindService(scanToPayServiceConnection) }
        gratuityService?.also { requireActivity().unbindService(gratuityServiceConnection) }
        super.onDestroy()
    }
}
