/*
 * The sheet reads its arguments, set by newInstance, for the payment instrument, the title
 * nickname and the heads-up flag. onCreate binds two services. The purchase connection registers
 * this fragment as the purchase listener, so results come back through onGiftCardPurchaseSuccess
 * or onGiftCardPurchaseError. The add button validates the amount, disables itself and calls
 * addFunds. On success the host's refresh listener runs and the sheet closes; on an error the
 * button is enabled again and an alert is shown. Both services are unbound in onDestroy.
 */
package com.ce.android.base.app.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.scantopayinterfaces.RefreshScanToPayListener
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest
import com.ce.sdk.services.giftcard.GiftCardPurchaseService
import com.ce.sdk.services.giftcard.GiftCardResponse
import com.ce.sdk.services.giftcard.GiftCardService
import com.ce.sdk.util.LocalBinder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat

/**
 * Adds funds to one of the user's gift cards: an amount within the gift card config's limits is
 * charged to the signed-in user's card on file and added to the card through the gift card purchase
 * service, then the scan-to-pay list is refreshed. A card that is not in the wallet yet (the
 * placeholder gift card) is bought with that amount instead. With showPopup, a low-balance heads-up
 * is shown above the amount.
 */
class AddFundBottomSheet : BottomSheetDialogFragment(), GiftCardPurchaseListener {
    /**
     * A plain field, not an argument, so a recreated sheet has no listener until the host sets it
     * again. While it is null, success still dismisses the sheet but refreshes nothing.
     */
    private var refreshScanToPayListener: RefreshScanToPayListener? = null
    /**
     * Null until giftCardConnection reports a connection, and null again after a disconnect;
     * addFunds reads the user's card list from it.
     */
    private var giftCardService: GiftCardService? = null
    private var purchaseService: GiftCardPurchaseService? = null

    /**
     * Casts the binder to LocalBinder, so the bound service has to return that binder type and run
     * in this process, or the cast throws.
     */
    private val giftCardConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            giftCardService = (service as LocalBinder<*>).service as GiftCardService
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            giftCardService = null
        }
    }

    private val purchaseConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            purchaseService = (service as LocalBinder<*>).service as GiftCardPurchaseService
            // Registration has to wait for the connection, because the service object exists only
            // once the binding completes.
            purchaseService?.setGiftCardPurchaseListener(this@AddFundBottomSheet)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            purchaseService = null
        }
    }

    fun setRefreshScanToPayListener(listener: RefreshScanToPayListener) {
        refreshScanToPayListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        // Binding is asynchronous: giftCardService and purchaseService stay null until their
        // connections report back. BIND_AUTO_CREATE creates each service if needed.
        context.bindService(Intent(context, GiftCardService::class.java), giftCardConnection, Context.BIND_AUTO_CREATE)
        context.bindService(Intent(context, GiftCardPurchaseService::class.java), purchaseConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_add_fund, container, false)
        val giftCardConfig = IncentivioAplication.getIncentivioAplicationInstance().appConfigs.giftCard
        // The dollar sign is a literal and the amount always gets two decimals, so 5 becomes
        // "$5.00" and 250.5 becomes "$250.50".
        val formatter = DecimalFormat("$#0.00")
        view.findViewById<TextView>(R.id.add_fund_title).text =
            getString(R.string.add_fund_title, requireArguments().getString(NICKNAME))
        view.findViewById<View>(R.id.add_fund_heads_up).visibility =
            if (requireArguments().getBoolean(SHOW_POPUP)) View.VISIBLE else View.GONE
        val amountText = view.findViewById<EditText>(R.id.add_fund_amount)
        amountText.hint = getString(
            R.string.add_fund_amount_hint,
            formatter.format(giftCardConfig.minAmount), formatter.format(giftCardConfig.maxAmount)
        )
        view.findViewById<View>(R.id.add_fund_button).setOnClickListener {
            val amount = amountText.text.toString().toDoubleOrNull()
            if (amount == null || amount < giftCardConfig.minAmount || amount > giftCardConfig.maxAmount) {
                // The error reuses the hint, which already spells out the allowed range.
                amountText.error = amountText.hint
            } else {
                // The button stays disabled until the purchase fails, so a second tap cannot send
                // a second request. On success it never comes back, because the sheet is
                // dismissed.
                it.isEnabled = false
                addFunds(amount)
            }
        }
        return view
    }

    private fun addFunds(amount: Double) {
        val paymentInstrumentId = requireArguments().getString(PAYMENT_INSTRUMENT_ID)
        val request = GiftCardPurchaseRequest()
        // The card identifier is set only when the argument matches a card the user already holds.
        // Otherwise the request goes out without one, which buys a new card with the amount
        // instead of topping one up.
        if (giftCardService!!.myGiftCards.any { it.paymentInstrumentId == paymentInstrumentId }) {
            request.cardIdentifier = paymentInstrumentId
        }
        request.amount = amount
        // The payment token is the application's current authentication session.
        request.paymentToken = IncentivioAplication.getIncentivioAplicationInstance().authenticationSession
        // No callback is passed here: the outcome arrives through the listener registered when the
        // purchase service connected.
        purchaseService!!.purchaseGiftCard(request, null)
    }

    override fun onGiftCardPurchaseSuccess(giftCard: GiftCardResponse?) {
        refreshScanToPayListener?.refreshTheList()
        dismiss()
    }

    override fun onGiftCardPurchaseError(exception: IncentivioException) {
        requireView().findViewById<View>(R.id.add_fund_button).isEnabled = true
        CommonUtils.displayAlertDialog(
            parentFragmentManager, null,
            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(requireContext())
        )
    }

    override fun onDestroy() {
        // Mirrors the two binds in onCreate, so both connections are released before the fragment
        // goes away.
        requireContext().unbindService(giftCardConnection)
        requireContext().unbindService(purchaseConnection)
        super.onDestroy()
    }

    companion object {
        private const val PAYMENT_INSTRUMENT_ID = "payment_instrument_id"
        private const val NICKNAME = "nickname"
        private const val SHOW_POPUP = "show_popup"

        /**
         * The values go into the arguments bundle, so they survive recreation of the fragment,
         * unlike the refresh listener.
         */
        fun newInstance(paymentInstrumentId: String, nickname: String, showPopup: Boolean): AddFundBottomSheet {
            return AddFundBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(PAYMENT_INSTRUMENT_ID, paymentInstrumentId)
                    putString(NICKNAME, nickname)
                    putBoolean(SHOW_POPUP, showPopup)
                }
            }
        }
    }
}
