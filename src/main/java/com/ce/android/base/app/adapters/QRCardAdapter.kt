package com.ce.android.base.app.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.databinding.QrCodeItemViewpagerLayoutBinding
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CreditCardActionsListener
import com.ce.android.base.app.util.TextViewUtils
import com.ce.sdk.domain.scantopay.PaymentInstrument
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * An Adapter for the view pager that displays QR code cards.
 *
 * @param context The context of the adapter.
 * @param data The data set of the adapter.
 * @param creditCardActionsListener The listener for the credit card actions.
 */
class QRCardAdapter (val context: Context, val data: List<PaymentInstrument>, val creditCardActionsListener: CreditCardActionsListener) : PagerAdapter() {

    /**
     * Reassigned on every instantiateItem call, so it always refers to the page being built.
     * bindViews and setCreditCardImage read it and must run inside that same call, before another
     * page is inflated.
     */
    private lateinit var viewBinder: QrCodeItemViewpagerLayoutBinding
    /**
     * The "$" is a literal prefix, and two decimals are always shown. For example, 5.5 gives
     * "$5.50" and 0.1 gives "$0.10".
     */
    private val formatter: NumberFormat = DecimalFormat("$#0.00")

    init {
        // Runs once at construction, before any page is instantiated, and asks the listener to
        // scroll to position 0.
        centerSelectedCard()
    }

    /**
     * Gets the count of items in the ViewPager.
     *
     * @return The count of items in the ViewPager.
     */
    override fun getCount(): Int {
        return data.size
    }

    /**
     * Determines whether a page View is associated with a specific key object as returned by instantiateItem(ViewGroup, int).
     *
     * @param view The page View to check.
     * @param obj Object previously returned by instantiateItem.
     * @return true if the view is associated with the given object, false otherwise.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the CardView root itself, so the page key and the view are the
        // same object. Any other key type throws ClassCastException here.
        return view == obj as CardView
    }


    /**
     * Instantiates a new item at the given position in the container.
     *
     * @param container The container in which the item will be instantiated.
     * @param position The position of the item in the container.
     * @return The instantiated item.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        viewBinder = QrCodeItemViewpagerLayoutBinding.inflate(layoutInflater)

        val root: CardView = viewBinder.root

        viewBinder.manageCardTextView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        viewBinder.addFundsTextView.paintFlags = Paint.UNDERLINE_TEXT_FLAG


        CommonUtils.setTextViewStyle(context, viewBinder.manageCardTextView, TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION)
        CommonUtils.setTextViewStyle(context, viewBinder.addFundsTextView, TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION)
        CommonUtils.setTextViewStyle(context, viewBinder.titleTextView, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE)
        CommonUtils.setTextViewStyle(context, viewBinder.giftCardAddFundTextView, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE)
        CommonUtils.setTextViewStyle(context, viewBinder.realPreOrderCardTextView, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(context, viewBinder.creditCardDetailTextView, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(context, viewBinder.descriptionTextView, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(context, viewBinder.cardBalanceLabelTextView, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(context, viewBinder.creditCardHolderNameTextView, TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE)
        CommonUtils.setTextViewStyle(context, viewBinder.giftCardNumberTextView, TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE)
        CommonUtils.setTextViewStyle(context, viewBinder.cardBalanceTextView, TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE)

        // At large font scales the two option links are stacked and centred, with zero margins and
        // wrap_content size. The else branch only sets orientation because each page inflates a
        // fresh binding, so no earlier settings carry over.
        if(context.resources.configuration.fontScale >= 1.7){
            viewBinder.optionLayout.orientation = LinearLayout.VERTICAL
            viewBinder.optionLayout.gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, 0)
            viewBinder.manageCardTextView.layoutParams = params
            viewBinder.addFundsTextView.layoutParams = params
        } else {
            viewBinder.optionLayout.orientation = LinearLayout.HORIZONTAL
        }
        bindViews(position)

        container.addView(root)
        return root
    }

    /**
     * Binds the views for each QR code item in the ViewPager.
     *
     * @param position The position of the QR code item in the ViewPager.
     */
    private fun bindViews(position: Int) {
        val currentInstrument = data[position]

        // The QR is encoded before the placeholder check, so it is built even for pages that never
        // show it. An encoding failure propagates out of instantiateItem.
        val qrCode = encodeAsBitmap(currentInstrument.extendedAttributes.SCANTOPAYTOKEN)

        // A nickname of exactly "Dummy" marks a placeholder item. It shows the add-gift-card
        // prompt instead of a QR code and hides the card number, balance and option links.
        val paNameDummy = currentInstrument.nickname == "Dummy"

        if(paNameDummy){
            viewBinder.qrImageView.visibility = View.INVISIBLE
            viewBinder.addGiftCardImageView.visibility = View.VISIBLE
            viewBinder.giftCardAddFundTextView.visibility = View.VISIBLE
        } else{
            viewBinder.qrImageView.visibility = View.VISIBLE
            viewBinder.addGiftCardImageView.visibility = View.GONE
            viewBinder.giftCardAddFundTextView.visibility = View.GONE
            viewBinder.qrImageView.setImageBitmap(qrCode)
        }

        if (currentInstrument.isDefault) {
            viewBinder.parentLayout.setBackgroundResource(R.drawable.qr_item_background_primary)
            // A default gift card gets a fixed title, and its nickname moves to
            // realPreOrderCardTextView.
            if (currentInstrument.cardType == "Gift Card") {
                viewBinder.titleTextView.text = context.getString(R.string.default_card_nickname_text)
                viewBinder.realPreOrderCardTextView.visibility = View.VISIBLE
                viewBinder.realPreOrderCardTextView.text = currentInstrument.nickname
            } else {
                viewBinder.titleTextView.text = currentInstrument.nickname
                viewBinder.realPreOrderCardTextView.visibility = View.INVISIBLE

            }
        } else {
            viewBinder.parentLayout.setBackgroundResource(R.drawable.qr_item_background_secondary)
            viewBinder.titleTextView.text = currentInstrument.nickname
            viewBinder.realPreOrderCardTextView.visibility = View.INVISIBLE

        }

        // Runs after the default-card block on purpose. For a placeholder it hides
        // realPreOrderCardTextView even when a default gift card has just made it visible.
        if(paNameDummy){
            viewBinder.descriptionTextView.visibility = View.VISIBLE
            viewBinder.realPreOrderCardTextView.visibility = View.INVISIBLE
        } else{
            viewBinder.descriptionTextView.visibility = View.GONE
        }

        if (currentInstrument.cardType == "Gift Card") {
            // Throws if app configs are not loaded when a gift card page is built.
            val appConfigs = IncentivioAplication.getIncentivioAplicationInstance().appConfigs!!
            if(appConfigs.giftCard.isReloadGiftCard){
                viewBinder.addFundsTextView.visibility = View.VISIBLE
            } else{
                viewBinder.addFundsTextView.visibility = View.GONE
            }
            viewBinder.giftCardDetailLayout.visibility = View.VISIBLE
            viewBinder.cardTypeImageView.visibility = View.GONE
            viewBinder.giftCardNumberTextView.text = currentInstrument.extendedAttributes.GIFTCARDIDENTIFIER
            viewBinder.cardBalanceTextView.text = currentInstrument.extendedAttributes.GIFTCARDBALANCE?.toDouble()?.let { formatter.format(it) }

            if(paNameDummy) {
                viewBinder.optionLayout.visibility = View.GONE
                viewBinder.giftCardNumberTextView.visibility = View.GONE
                viewBinder.cardBalanceLabelTextView.visibility = View.GONE
                viewBinder.cardBalanceTextView.visibility = View.GONE

            } else{
                viewBinder.optionLayout.visibility = View.VISIBLE
                viewBinder.giftCardNumberTextView.visibility = View.VISIBLE
                viewBinder.cardBalanceLabelTextView.visibility = View.VISIBLE
                viewBinder.cardBalanceTextView.visibility = View.VISIBLE
            }

        } else {
            viewBinder.addFundsTextView.visibility = View.GONE
            viewBinder.giftCardDetailLayout.visibility = View.GONE
            viewBinder.cardTypeImageView.visibility = View.VISIBLE
            setCreditCardImage(currentInstrument.cardType)

            // Hiding is enough here because the view starts visible in every newly inflated page.
            if (currentInstrument.cardHolderName != null) {
                viewBinder.creditCardHolderNameTextView.text = currentInstrument.cardHolderName
            } else {
                viewBinder.creditCardHolderNameTextView.visibility = View.GONE
            }

            val lastFourDigit = currentInstrument.lastFour

            val expirationMonth = currentInstrument.expirationMonth

            val expirationYear = currentInstrument.expirationYear

            // The format arguments are given in this order: last four digits, expiry month, expiry
            // year.
            viewBinder.creditCardDetailTextView.text = context.getString(R.string.credit_card_detail_text, lastFourDigit, expirationMonth, expirationYear)

        }

        // Each listener captures this position's instrument, so clicks report the card shown on
        // that page.
        viewBinder.cardLayout.setOnClickListener {
            creditCardActionsListener.selectCard(currentInstrument)
        }

        viewBinder.manageCardTextView.setOnClickListener {
            creditCardActionsListener.manageCardTextView(currentInstrument)
        }

        viewBinder.addFundsTextView.setOnClickListener {
            creditCardActionsListener.addFundCreditCard(currentInstrument)
        }

    }

    /**
     * Destroys an item from the ViewPager.
     *
     * @param container The parent ViewGroup from which the item is to be removed.
     * @param position The position of the item to be removed.
     * @param obj The object previously returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the same CardView that instantiateItem added and returned.
        container.removeView(obj as CardView)
    }

    /**
     * Centers the selected card in the ViewPager.
     */
    private fun centerSelectedCard(){
        creditCardActionsListener.smoothScroll(0)
    }


    /**
     * Encodes the PA token into a 400x400 QR code and returns the encoded image as a Bitmap.
     *
     * @param paToken The PA token to encode.
     * @return The encoded image as a Bitmap.
     * @throws WriterException If there is an error writing the QR code.
     */
    @Throws(WriterException::class)
    fun encodeAsBitmap(paToken: String?): Bitmap {
        // The requested size is 400x400, but the loops below use the matrix's own width and height
        // rather than assuming 400.
        val result: BitMatrix = QRCodeWriter().encode(
            paToken,
            BarcodeFormat.QR_CODE,
            400, 400
        )
        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            // The pixels are stored row by row, at index y * w + x. With w = 400, the pixel at (3,
            // 2) lands at index 803.
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] =
                    if (result.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A stride of w matches the row-major layout of the pixels array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * Set the credit card image based on the given card type.
     *
     * @param cardType the type of credit card
     */
    private fun setCreditCardImage(cardType: String) {
        // Matching is a case-sensitive substring test, and the first match wins. A type like
        // "Visa" falls through to the default image. Gift cards never reach this method because of
        // the branch in bindViews.
        if(cardType.contains("visa")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.visa_card)
        } else if(cardType.contains("master")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.mastercard)
        } else if(cardType.contains("amex") || cardType.contains("american")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.amex_card)
        } else if(cardType.contains("dinersclub") || cardType.contains("diners")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_dinersclub)
        } else if(cardType.contains("discover")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_discover)
        } else if(cardType.contains("jcb")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_jcb)
        } else if(cardType.contains("laser")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_laser)
        } else if(cardType.contains("maestro")){
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_maestro)
        } else{
            viewBinder.cardTypeImageView.setImageResource(R.drawable.ic_card_default)
        }
    }
}
