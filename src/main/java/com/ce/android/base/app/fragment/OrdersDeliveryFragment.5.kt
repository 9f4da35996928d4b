package com.ce.android.base.app.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.DealsListActivity
import com.ce.android.base.app.activity.EasyCodeActivity
import com.ce.android.base.app.activity.OfficeOrderingActivity
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.TextViewUtils
import com.ce.android.base.app.util.TimeZoneUtil
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.google.android.gms.maps.model.LatLng
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects

/**
 * Fragment for choosing a delivery time and address. It listens for time picks, address results
 * and schedule slot picks, and shows the store location.
 */
class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener,
        AddressesListener,
        AddressActionsListener,
        ScheduleOrderBottomSheet.TimeSlotSelectListener {

    private lateinit var inflatedView: View

    private var layoutDeliveryTime: LinearLayout? = null

    private var deliveryTimeProgressBar: ProgressBar? = null


    private var deliveryTimeEditText: EditText? = null
    private var deliveryAddressEdit: EditText? = null


    private var aptOrSuiteEditText: EditText? = null
    private var isReorder = false

    private var addressIsReceived = false
    private var isChangePickupTimeFlow = false
    private var isOrderPreparationErrorFlow = false
    private var isFromOrderNow = false
    private var isCatering = false
    private var isVisibleAddressOption = false
    private var isVisibleSaveOption = false
    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null
    private var isEasyOrder = false
    private var presetOrderConfig: PresetOrderConfig? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {

        inflatedView = inflater.inflate(R.layout.order_delivery_layout_material, container, false)
        // For external ordering, the delivery details are hidden and the store's message is shown
        // instead. Newlines become <br> because HTML collapses raw line breaks.
        if (store != null && getStore().isExternalOrderingEnabled) {
            inflatedView.findViewById<View>(R.id.deliveryDetails).visibility = View.GONE
            val textView: TextView = inflatedView.findViewById(R.id.externalLocationText)
            CommonUtils.setTextViewStyle(requireActivity().applicationContext, textView, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION)
            // API 24 and above uses the flags overload. Older versions fall back to the
            // one-argument form.
            textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(getStore().externalOrderingText.replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(getStore().externalOrderingText.replace("\n", "<br>"))
            }
            textView.visibility = View.VISIBLE
        }
        if (arguments != null) {
            if (requireArguments().containsKey("intent_extra_store_is_reorder")) {
                isReorder = requireArguments().getBoolean("intent_extra_store_is_reorder", false)
            }
        }
        if (arguments != null) {
            if (requireArguments().containsKey("intent_extra_from_order_now")) {
                isFromOrderNow = requireArguments().getBoolean("intent_extra_from_order_now", false)
            }
        }
        if (arguments != null) {
            if (requireArguments().containsKey("is_catering")) {
                isCatering = requireArguments().getBoolean("is_catering", false)
            }
        }
        init(inflatedView)
        val orderDeliveryMainLayout = inflatedView.findViewById<LinearLayout>(R.id.order_delivery_main_layout)
        // The change-pickup-time flag is read only for default-pickup brands. Otherwise it stays
        // false.
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isDefaultPickup && arguments != null) {
            if (requireArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = requireArguments().getBoolean("intent_extra_change_pickup_time", false)
            }
        }
        // These views must be found before the easy-order block, which dereferences them with !!.
        layoutDeliveryTime = inflatedView.findViewById(R.id.layout_delivery_time)
        deliveryTimeEditText = inflatedView.findViewById(R.id.order_delivery_time_edit_text)
        aptOrSuiteEditText = inflatedView.findViewById(R.id.order_delivery_apt_or_suite_edit_text)
        deliveryTimeProgressBar = inflatedView.findViewById(R.id.delivery_time_progress_bar)
        val appConfigs = IncentivioAplication.getIncentivioAplicationInstance().appConfigs
        if (appConfigs != null) {
            // The brand's delivery label for the current language code replaces the default hint.
            // A missing or empty label keeps the default.
            if (appConfigs.orderTypeLabels != null && appConfigs.orderTypeLabels.delivery != null && appConfigs.orderTypeLabels.delivery.isNotEmpty()) {
                val text = appConfigs.orderTypeLabels.delivery[IncentivioAplication.getIncentivioAplicationInstance().languageCode]
                if (text != null && text.isNotEmpty()) {
                    deliveryTimeEditText!!.hint = resources.getString(R.string.order_delivery_time_hint_config, text)
                }
            }
        }
        if (arguments != null && requireArguments().containsKey("is_easy_order")) {
            isEasyOrder = requireArguments().getBoolean("is_easy_order", false)

            presetOrderConfig = requireArguments().getParcelable("easy_order_key")
             // A preset delivery address locks the address fields; a fixed date and time also locks the time
             if(isEasyOrder && presetOrderConfig!=null && (presetOrderConfig!!.orderType==null || presetOrderConfig!!.orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())
                     && presetOrderConfig!!.deliveryInfo != null && presetOrderConfig!!.deliveryInfo!!.deliveryAddress != null){
                setTextDeliveryAddressEditText(getFormattedDevilryAddress(presetOrderConfig!!.deliveryInfo))
                deliveryAddressEdit!!.isEnabled = false
                isVisibleAddressOption = false
                isVisibleSaveOption = false

                 if(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite != null
                         && !TextUtils.isEmpty(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite)){
                     aptOrSuiteEditText!!.setText(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite)
                     aptOrSuiteEditText!!.isEnabled = false
                 }
                 addressIsReceived = true
                 // The order manager's lat/lng is set first, because the application-level copy on
                 // the next lines is read back from it.
                 OrderManager.getOrderManagerInstance().setDeliveryLatLng(LatLng(presetOrderConfig!!.deliveryInfo.deliveryAddress.lat,presetOrderConfig!!.deliveryInfo.deliveryAddress.lon))
                 OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig!!.deliveryInfo.deliveryAddress)
                 IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(OrderManager.getOrderManagerInstance().deliveryLatLng)

                 // The time is locked only when both date and time modes are FIXED and a requested
                 // time exists. Otherwise the user can still pick a time.
                 if(presetOrderConfig!!.dateSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value
                         && presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value
                         && presetOrderConfig!!.requestedFulfillTime!=null){
                     deliveryTimeEditText!!.isEnabled = false
                     layoutDeliveryTime!!.isEnabled = false
                     selectedTimePickerItem = TimePickerAdaptor.TimePickerItem()
                     val locale = Locale.getDefault()
                     // The pattern has no zone, so the value is read in the device's default time
                     // zone. Seconds are required and fractions or offsets are not accepted.
                     val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale)
                     try {
                         val calendar = Calendar.getInstance()
                         val dateTime = inputFormat.parse(presetOrderConfig!!.requestedFulfillTime)
                         Objects.requireNonNull(dateTime)
                         calendar.time = dateTime!!
                         selectedTimePickerItem!!.itemDate = calendar

                         // The fixed time is written into the field only when the address checks
                         // as valid. Otherwise the field stays empty but disabled.
                         if (isAddressValid()) {
                             deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem!!.itemDate, activity)))
                         }

                     } catch (e: ParseException) {
                         // A ParseException is only logged. selectedTimePickerItem stays set but
                         // without the parsed date.
                         e.printStackTrace()
                     }
                 }
            } else if(isEasyOrder ){
                if(presetOrderConfig!=null && (((presetOrderConfig!!.dateSelectionMode == "FIXED" ||  presetOrderConfig!!.dateSelectionMode == "TODAY")
                        && (presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value && presetOrderConfig!!.requestedFulfillTime!=null))
                        ||  (presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.ASAP.value))){
                    // With no requested time, the mode value itself is shown as the text.
                    deliveryTimeEditText!!.setText(if(presetOrderConfig!!.requestedFulfillTime!=null) CommonUtils.getFormattedText(OfficeOrderingActivity.getFormattedTime(presetOrderConfig!!.requestedFulfillTime,activity)) else CommonUtils.getFormattedText(presetOrderConfig!!.timeSelectionMode))
                    deliveryTimeEditText!!.isEnabled = false
                    layoutDeliveryTime!!.isEnabled = false
                    selectedTimePickerItem = TimePickerAdaptor.TimePickerItem()
                    // The date is taken from the order manager's preset config, not from the one
                    // read out of the arguments.
                    selectedTimePickerItem!!.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().presetOrderConfig)
                }
            }
        }
        if (arguments != null && requireArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = requireArguments().getBoolean("intent_extra_order_prep_error", false)
        }
        CommonUtils.setupSurface(orderDeliveryMainLayout, activity)
        val time = inflatedView.findViewById<TextView>(R.id.order_delivery_time_text_view)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, time, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE)
        if (appConfigs != null) {
            if (appConfigs.orderTypeLabels != null && appConfigs.orderTypeLabels.delivery != null && appConfigs.orderTypeLabels.delivery.isNotEmpty()) {
                val text = appConfigs.orderTypeLabels.delivery[IncentivioAplication.getIncentivioAplicationInstance().languageCode]
                if (text != null && text.isNotEmpty()) {
                    // The same label is lowercased in the default locale for the time heading.
                    time.text = resources.getString(R.string.order_delivery_time_text_config, text.lowercase(Locale.getDefault()))
                }
            }
        }
        if (getStore() != null) {
            if (getStore().deliveryOrderValueLimits != null && getStore().deliveryOrderValueLimits.displayMessage != null) {
                val t = getStore().deliveryOrderValueLimits.displayMessage
                // The order limit message is shown only when non-empty. Its bold style is based on
                // the time heading's typeface.
                if (!t.isEmpty()) {
                    val deliveryOrderLimitTextView = inflatedView.findViewById<TextView>(R.id.order_delivery_limit_text_view)
                    CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryOrderLimitTextView, TextViewUtils.TextViewTypes.LABELS)

                    deliveryOrderLimitTextView.text = CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().deliveryOrderValueLimits.displayMessage, IncentivioAplication.getIncentivioAplicationInstance().languageCode, true)
                    if (IncentivioAplication.getIncentivioAplicationInstance().brand.isAppSupportsBoldText) {
                        deliveryOrderLimitTextView.setTypeface(time.typeface, Typeface.BOLD)
                    }
                }
            }
        }

        // Saved addresses are fetched only when the brand allows saving and a session exists.
        // Otherwise the address option stays hidden.
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isSaveDeliveryAddressesEnabled) {
            if (IncentivioAplication.getIncentivioAplicationInstance().authenticationSession != null) {
                getAddressesList()
            } else {
                isVisibleAddressOption = false
            }
        } else {
            isVisibleAddressOption = false
        }

        val labelEditText = inflatedView.findViewById<TextView>(R.id.delivery_address_text_view)

        CommonUtils.setTextViewStyle(requireActivity().applicationContext, labelEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE)



        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isAppSupportsBoldText) {
            time.setTypeface(time.typeface, Typeface.BOLD)
            labelEditText.setTypeface(labelEditText.typeface, Typeface.BOLD)
        }

        val or_layout = inflatedView.findViewById<TextView>(R.id.order_delivery_or_text_view)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, or_layout, TextViewUtils.TextViewTypes.BUTTON)
        CommonUtils.setContentDescriptionWithOutHint(deliveryTimeEditText, getString(R.string.accessibility_delivery_time), activity as Context?)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryTimeEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)

        // When store timings are set and the current time is outside openTime..closeTime, a time
        // is picked before the sheet opens. With no pick yet, it starts at openTime's time of day
        // on today's date. If the store is available and now plus prepTime plus 15 minutes is
        // after openTime, that later time is used. For example, a prepTime of 20 gives now + 35
        // minutes.
        layoutDeliveryTime!!.setOnClickListener { view ->
            if (getStore().isTimingsConfigured) {
                val cal = Calendar.getInstance()
                if (cal.timeInMillis < getStore().timings.openTime || cal.timeInMillis > getStore().timings.closeTime) {

                    if (selectedTimePickerItem == null) {
                        val timePicker = TimePickerAdaptor.TimePickerItem()
                        val selectedCalendar = Calendar.getInstance()
                        selectedCalendar.timeInMillis = getStore().timings.openTime
                        selectedCalendar[Calendar.YEAR] = cal[Calendar.YEAR]
                        selectedCalendar[Calendar.MONTH] = cal[Calendar.MONTH]
                        selectedCalendar[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH]
                        timePicker.itemDate = selectedCalendar
                        selectedTimePickerItem = timePicker

                        cal.add(Calendar.MINUTE, OrderManager.getOrderManagerInstance().prepTime + 15)
                        if (CommonUtils.isAvailableStore(requireActivity(), getStore())) {
                            if (cal.timeInMillis > getStore().timings.openTime) {
                                selectedCalendar.timeInMillis = cal.timeInMillis
                                val formatted = TimeZoneUtil.getInstance().getStoreTimeWithLocale(selectedCalendar.timeInMillis, getStore(), "HH:mm")
                                // The hour and minute come from the "HH:mm" text in the store's
                                // time zone and are written into a device-zone Calendar. The item
                                // therefore holds the store's wall-clock time, not the same
                                // instant. The !! throws if no formatted time comes back.
                                selectedCalendar[Calendar.HOUR_OF_DAY] = formatted!!.split(":").toTypedArray()[0].toInt()
                                selectedCalendar[Calendar.MINUTE] = formatted.split(":").toTypedArray()[1].toInt()
                                val timePicker2 = TimePickerAdaptor.TimePickerItem()
                                timePicker2.itemDate = selectedCalendar
                                selectedTimePickerItem = timePicker2
                            }
                        }
                    } else if (isEasyOrder && OrderManager.getOrderManagerInstance().timeSelectionMode == EasyCodeActivity.TimeSelection.TIME_SELECT.value){
                        val selectedCalendar = Calendar.getInstance()
                        selectedCalendar.timeInMillis = getStore().timings.openTime
                        val formatted = TimeZoneUtil.getInstance().getStoreTimeWithLocale(selectedCalendar.timeInMillis, getStore(), "HH:mm")
                        selectedCalendar[Calendar.HOUR_OF_DAY] = formatted!!.split(":").toTypedArray()[0].toInt()
                        selectedCalendar[Calendar.MINUTE] = formatted.split(":").toTypedArray()[1].toInt()
                        val timePicker = TimePickerAdaptor.TimePickerItem()
                        timePicker.itemDate = selectedCalendar
                        selectedTimePickerItem = timePicker
                    }
                }
            }
            // The selection passed here may still be null when timings are not set or the store is
            // open.
            val bottomSheet = BottomSheetDelivery(store, this, this@OrdersDeliveryFragment, selectedTimePickerItem, isEasyOrder)
            bottomSheet.show(requireActivity().supportFragmentManager, "delivery")
        }
        // This is the same pre-selection as the layout click handler, so tapping the field or its
        // row opens the same sheet. Keep both handlers in step.
        deliveryTimeEditText!!.setOnClickListener {
            if (getStore().isTimingsConfigured) {
                val cal = Calendar.getInstance()
                if (cal.timeInMillis < getStore().timings.openTime || cal.timeInMillis > getStore().timings.closeTime) {

                    if (selectedTimePickerItem == null) {
                        val timePicker = TimePickerAdaptor.TimePickerItem()
                        val selectedCalendar = Calendar.getInstance()
                        selectedCalendar.timeInMillis = getStore().timings.openTime
                        selectedCalendar[Calendar.YEAR] = cal[Calendar.YEAR]
                        selectedCalendar[Calendar.MONTH] = cal[Calendar.MONTH]
                        selectedCalendar[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH]
                        timePicker.itemDate = selectedCalendar
                        selectedTimePickerItem = timePicker

                        cal.add(Calendar.MINUTE, OrderManager.getOrderManagerInstance().prepTime + 15)
                        if (CommonUtils.isAvailableStore(requireActivity(), getStore())) {
                            if (cal.timeInMillis > getStore().timings.openTime) {
                                selectedCalendar.timeInMillis = cal.timeInMillis
                                val formatted = TimeZoneUtil.getInstance().getStoreTimeWithLocale(selectedCalendar.timeInMillis, getStore(), "HH:mm")
                                selectedCalendar[Calendar.HOUR_OF_DAY] = formatted!!.split(":").toTypedArray()[0].toInt()
                                selectedCalendar[Calendar.MINUTE] = formatted.split(":").toTypedArray()[1].toInt()
                                val timePicker2 = TimePickerAdaptor.TimePickerItem()
                                timePicker2.itemDate = selectedCalendar
                                selectedTimePickerItem = timePicker2
                            }
                        }
                    } else if (isEasyOrder && OrderManager.getOrderManagerInstance().timeSelectionMode == EasyCodeActivity.TimeSelection.TIME_SELECT.value) {
                        val selectedCalendar = Calendar.getInstance()
                        selectedCalendar.timeInMillis = getStore().timings.openTime
                        val formatted = TimeZoneUtil.getInstance().getStoreTimeWithLocale(selectedCalendar.timeInMillis, getStore(), "HH:mm")
                        selectedCalendar[Calendar.HOUR_OF_DAY] = formatted!!.split(":").toTypedArray()[0].toInt()
                        selectedCalendar[Calendar.MINUTE] = formatted.split(":").toTypedArray()[1].toInt()
                        val timePicker = TimePickerAdaptor.TimePickerItem()
                        timePicker.itemDate = selectedCalendar
                        selectedTimePickerItem = timePicker

                    }
                }
            }

            val bottomSheet = BottomSheetDelivery(store, this, this@OrdersDeliveryFragment,selectedTimePickerItem,isEasyOrder)
            bottomSheet.show(requireActivity().supportFragmentManager, "delivery")
        }

        CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryAddressEdit, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)
        val continueButton = inflatedView.findViewById<Button>(R.id.order_delivery_continue_button)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, continueButton, TextViewUtils.TextViewTypes.BUTTON)
        continueButton.setOnClickListener {
            saveToPlaceOrder()
        }

        val browseMenuButton = inflatedView.findViewById<Button>(R.id.order_delivery_browse_menu_button)
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.hideBrowseMenu()) {
            browseMenuButton.visibility = View.GONE
            inflatedView.findViewById<View>(R.id.or_layout).visibility = View.GONE
        } else {
            CommonUtils.setTextViewStyle(requireActivity().applicationContext, browseMenuButton, TextViewUtils.TextViewTypes.BUTTON)
            browseMenuButton.setOnClickListener {
                (activity as DealsListActivity?)!!.setCurrentTab(0)
                OrderManager.getOrderManagerInstance().selectedTabPosition = 0
                requireActivity().finish()
            }
        }
        // In the change-pickup-time flow, the browse menu and its "or" divider are hidden whatever
        // the brand setting.
        if (isChangePickupTimeFlow) {
            browseMenuButton.visibility = View.GONE
            inflatedView.findViewById<View>(R.id.or_layout).visibility = View.GONE
        }
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, getLocationLabelTextView(), TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, getLocationNameTextView(), TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)
        // A previously chosen address is restored here. Easy orders skip this because the preset
        // above sets their own address.
        if (OrderManager.getOrderManagerInstance().deliveryLatLng != null && !isEasyOrder) {
            setTextDeliveryAddressEditText(OrderManager.getOrderManagerInstance().fullAddress)
            aptOrSuiteEditText!!.setText(OrderManager.getOrderManagerInstance().aptSuite)
            addressIsReceived = true
        }
        // Reorders and easy orders need only a store. Other orders also need the store to accept
        // deliveries, or location and address data are cleared.
        if (isReorder || isEasyOrder) {
            if (store != null) {
                setLocationData()
            } else {
                resetLocationData()
                resetAddressData()
            }
        } else {

            if (store != null && getStore().isDeliveryOrdersAccepted) {
                setLocationData()
            } else {
                resetLocationData()
                resetAddressData()
            }
        }
        // This runs when the address sheet closes. It refreshes the time view, and a signed-in
        // user with saved addresses gets the fields cleared and the selection flag reset. The
        // application-level lat/lng is then copied back into the order manager, the reverse of the
        // easy-order step.
        setCloseAddressBottomSheetListener {
            if (selectedTimePickerItem != null) {
                this@OrdersDeliveryFragment.updateDeliveryTimeView(selectedTimePickerItem)
            }
            if (token != null && OrderManager.getOrderManagerInstance().addressList != null
                    && OrderManager.getOrderManagerInstance().addressList.size > 0) {
                resetAddressData()
                OrderManager.getOrderManagerInstance().isSelectedDeliveryAddress = false
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().deliveryLatLng != null) {
                OrderManager.getOrderManagerInstance().deliveryLatLng = IncentivioAplication.getIncentivioAplicationInstance().deliveryLatLng
            }
            setTextDeliveryAddressEditText(OrderManager.getOrderManagerInstance().fullAddress)
            if (isReorder || isEasyOrder) {
                if (store != null) {
                    setLocationData()
                } else {
                    resetLocationData()
                    resetAddressData()
                }
            } else {
                // With no lat/lng, location data is set only when a store exists, and nothing is
                // reset.
                if (OrderManager.getOrderManagerInstance().deliveryLatLng != null) {
                    if (store != null) {
                        setLocationData()
                    } else {
                        resetLocationData()
                        resetAddressData()
                    }
                } else if (getStore() != null) {
                    setLocationData()
                }
            }
        }
        return inflatedView
    }

}
