package com.ce.android.base.app.fragment

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.interfaces.OrdersFragmentListener
import com.ce.android.base.app.model.ScheduleTimeSlotData
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.TextViewUtils
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.payment.OrderOptionInfo
import com.ce.sdk.domain.stores.OrderOptions
import com.ce.sdk.domain.stores.OrderOptionsKeys
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var address: Address? = null
    private var ordersFragmentListener: OrdersFragmentListener? = null
    private lateinit var inflatedView: View

    private var deliveryOptions: MutableList<OrderOptions>? = null
    private var optionsKeys: MutableList<OrderOptionsKeys>? = null
    private var selectedOrderOptionId: Int = 0

    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null

    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var deliveryTimeEditText: EditText? = null
    private var isContinueButtonTapped: Boolean = false
    private var imgMoreOrderMethod: ImageView? = null
    private var viewOrderOption: LinearLayout? = null
    private var orderOptionsTextView: TextView? = null
    private var orderOptionsLayout:LinearLayout?=null
    private var orderOptionsTitleTextView: TextView? = null
    private var orderOptionsEditText: EditText? = null
    private var selectedSchedulerTimeCalender: Calendar? = null
    private var isEasyOrder: Boolean = false
    private var isReorder: Boolean = false

    private fun setUpScheduleOrderingWithoutTodayData(arrayDateKeySet: ArrayList<String>) {
        val scheduleTimeSlotData = ScheduleTimeSlotData(
                null, null,
                arrayDateKeySet, false)
        // Copies the delay message and ASAP availability from the last availability response,
        // which must be non-null here.
        if (orderAvailabilityResponse!!.deliveryDelayedMessage != null) {
            scheduleTimeSlotData.delayMessage = orderAvailabilityResponse!!.deliveryDelayedMessage
        }
        scheduleTimeSlotData.asapAvailable = orderAvailabilityResponse!!.isDeliveryAsapAvailable
        scheduleTimeSlotData.defaultSelectedPosition = -1

        val fm = fragmentManager
        val bottomSheet = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, null, store.storeId)
        // The bottom sheet is shown only while a fragment manager is available. The listener is
        // attached before showing so a slot selection is always delivered here.
        if (fm != null) {
            bottomSheet.setTimeSlotSelectListener(this)
            bottomSheet.show(fm, TIME_PICKER_TAG)
        }
    }

    /**
     * Returns the screen to its no-location state: full-width layout, hidden order options and an
     * empty delivery time.
     */
    private fun resetLocationData() {
        locationLabelTextView!!.text = getString(R.string.location_empty)
        locationNameTextView!!.text = ""
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        locationLayout!!.layoutParams = params
        resetOrderOptions()
        deliveryTimeEditText!!.setText(null)

    }


    private fun setLocationData() {
        // Without a store title nothing is shown, and order options and availability are left
        // untouched.
        if (storeTitle == null) {
            return
        }
        checkForOrderOptions(inflatedView)

        locationLabelTextView!!.text = getString(R.string.location)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, locationNameTextView!!, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION)
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isLocationTitleUppercase) {
            locationNameTextView!!.isAllCaps = true
        }
        locationNameTextView!!.text = CommonUtils.getFormattedText(storeTitle)
        updateLocationImage(storeImage)
        // Weight 80 shares the row with the location image. The reset state instead stretches the
        // layout to full width.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 80.0f)
        locationLayout!!.layoutParams = params
        // Availability is checked only for a fresh delivery order, not for a reorder or an easy
        // order.
        if (!isReorder && !isEasyOrder) {
            checkDeliveryAvailability()
        }
    }

    private fun updateLocationImage(imagerUrl: String?) {
        // With an image URL, the progress bar is hidden only once loading completes. Without one,
        // the default image is shown at once.
        if (imagerUrl != null) {
            ImageLoader.getInstance().displayImage(imagerUrl, locationImageView, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                    locationImageProgressBar!!.visibility = View.GONE
                    locationImageView!!.visibility = View.VISIBLE
                }
            })
        } else {
            locationImageView!!.setImageResource(R.drawable.default_image)
            locationImageView!!.visibility = View.VISIBLE
            locationImageProgressBar!!.visibility = View.GONE
        }
    }

     /**
      * Reuses any existing delivery option info in the order manager and overwrites only its
      * information text with the field contents.
      */
     private fun saveOrderOptionInfo() {
        var orderOptionDelivery = OrderManager.getOrderManagerInstance().orderOptionDelivery
        if (orderOptionDelivery == null) {
            orderOptionDelivery = OrderOptionInfo()
        }
        orderOptionDelivery.information = orderOptionsEditText!!.text.toString()
        OrderManager.getOrderManagerInstance().orderOptionDelivery = orderOptionDelivery
    }

    private fun checkForOrderOptions(view: View) {
        orderOptionsLayout = view.findViewById(R.id.layout_order_options_vehicle_info)
        orderOptionsTextView = view.findViewById(R.id.orderOptionsTextLbl)
        // With no delivery options on the store, all option views are hidden and nothing else is
        // set up.
        if (store == null || store.deliveryOrderOptions == null || store.deliveryOrderOptions.isEmpty()) {
            resetOrderOptions()
            return
        }

        deliveryOptions = store.deliveryOrderOptions

        if (deliveryOptions == null || deliveryOptions!!.isEmpty()) {
            return
        }

        // Options are shown in display rank order
        deliveryOptions?.sortWith { lhs, rhs -> lhs.displayRank.compareTo(rhs.displayRank) }
        optionsKeys = ArrayList()

        for ((i, options) in deliveryOptions!!.withIndex()) {
            optionsKeys!!.add(OrderOptionsKeys(options.title, i == 0))
        }

        if (optionsKeys!!.isEmpty()) {
            return
        }

        val orderOptionsLbl = view.findViewById<TextView>(R.id.orderOptionsLbl)
        orderOptionsTitleTextView = view.findViewById(R.id.orderOptionsTxtSelection)
        orderOptionsEditText = view.findViewById(R.id.orderOptionsEditText)

        CommonUtils.setTextViewStyle(requireActivity().applicationContext, orderOptionsLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE)

        val appConfigInstance = IncentivioAplication.getIncentivioAplicationInstance().appConfigs
        if (appConfigInstance != null && appConfigInstance.orderTypeLabels != null && appConfigInstance.orderTypeLabels.delivery != null && !appConfigInstance.orderTypeLabels.delivery.isEmpty()) {
            // The label is looked up by the app language code and lowercased in the default locale
            // before being placed in the instructions string.
            val delivery = appConfigInstance.orderTypeLabels.delivery[IncentivioAplication.getIncentivioAplicationInstance().languageCode]
            if (delivery != null && delivery.isNotEmpty()) {
                orderOptionsLbl.text = resources.getString(R.string.order_delivery_order_instructions_config, delivery.lowercase(Locale.getDefault()))
            }
        }


        CommonUtils.setTextViewStyle(requireActivity().applicationContext, orderOptionsTextView, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, orderOptionsEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_VEHICLE_DETAILS)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, orderOptionsTitleTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)
        selectedOrderOptionId = 0
        selectOrderOption()
        // The option selector and its more icon appear only when there are at least two options. A
        // single option is applied without a choice.
        if(optionsKeys!!.size>1)
            viewOrderOption!!.visibility = View.VISIBLE
        viewHideMoreIcon()
    }
    
    private fun resetOrderOptions() {
        viewOrderOption?.visibility = View.GONE
        orderOptionsTextView?.visibility = View.GONE
        orderOptionsLayout?.visibility = View.GONE
    }

    private fun viewHideMoreIcon() {
        if (!optionsKeys!!.isEmpty() && optionsKeys!!.size > 1) {
            imgMoreOrderMethod!!.visibility = View.VISIBLE
        } else {
            imgMoreOrderMethod!!.visibility = View.GONE
        }

    }

    private fun continueOrdering() {
        if ((requireActivity() as OrdersTabActivity).isCatalogLoadingDone()) {
            var calenderSelected: Calendar? = null
            // Stores with seven-plus-days delivery ordering take the time from the schedule bottom
            // sheet. Other stores take it from the time picker item, which must already be set
            // here.
            if (store.isDeliverySevenPlusDaysOrdering) {
                calenderSelected = selectedSchedulerTimeCalender
            } else {
                val timePickerItem = selectedTimePickerItem
                calenderSelected = timePickerItem!!.itemDate
            }
            // Matches "ASAP" anywhere in the field text, ignoring case and treating the word
            // literally rather than as a regex.
            val asapPattern = Pattern.compile(Pattern.quote("ASAP"), Pattern.CASE_INSENSITIVE)
            val isAsapTime = asapPattern.matcher(deliveryTimeEditText!!.text.toString()).find()

            // An ASAP choice, whether from the picker item title or from the text in the delivery
            // time field, replaces the chosen slot with the current time. A missing calendar also
            // falls back to now.
            if (calenderSelected != null) {
                if (selectedTimePickerItem?.itemTitle != null && selectedTimePickerItem?.itemTitle.equals("ASAP", ignoreCase = true)) {
                    calenderSelected = Calendar.getInstance()
                } else if (isAsapTime) {
                    calenderSelected = Calendar.getInstance()
                }
            } else {
                calenderSelected = Calendar.getInstance()
            }
            val requestedHour = calenderSelected!!.get(Calendar.HOUR_OF_DAY)
            val requestedMinute = calenderSelected.get(Calendar.MINUTE)
            // Builds the requested time as zero-padded HHmm from the chosen calendar, so 9:05
            // becomes "0905" and 14:30 becomes "1430".
            var requestedTime = if (requestedHour < 10) "0$requestedHour" else requestedHour.toString() + ""  //HHmm
            requestedTime += if (requestedMinute < 10) "0$requestedMinute" else requestedMinute.toString() + ""
            val requestedDate = CommonUtils.getDayOfTheWeek(calenderSelected[Calendar.DAY_OF_WEEK])
            IncentivioAplication.getIncentivioAplicationInstance().requestedTime = requestedTime
            IncentivioAplication.getIncentivioAplicationInstance().requestedDate = requestedDate
            if (isEasyOrder) {
               ordersFragmentListener!!.onEasyOrderContinue(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem?.itemDate)
            } else {
                if (store.isDeliverySevenPlusDaysOrdering) {
                    // For seven-plus-days stores an ASAP choice passes a null calendar to the
                    // listener, and only a scheduled choice passes the selected calendar.
                    if (isAsapTime) {
                        ordersFragmentListener?.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, null)
                    } else {
                        ordersFragmentListener?.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, selectedSchedulerTimeCalender)
                    }
                }
                if (!store.isDeliverySevenPlusDaysOrdering && selectedTimePickerItem != null) {
                    ordersFragmentListener!!.onOrderMenuClicked(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem?.itemDate)
                }
            }
        } else {
            isContinueButtonTapped = true
            (requireActivity() as OrdersTabActivity).showProgressDialogOrderTab(getString(R.string.prog_title_cont_order))
        }
    }


    companion object {
        private const val TIME_PICKER_TAG = "time_picker_fragment_tag"
    }
}
