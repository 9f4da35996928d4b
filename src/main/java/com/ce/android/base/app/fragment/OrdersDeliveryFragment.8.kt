package com.ce.android.base.app.fragment

import android.content.ServiceConnection
import android.util.Log
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.EasyCodeActivity
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.interfaces.OrdersFragmentListener
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.OrderManager
import com.ce.sdk.domain.appconfig.AppConfigResponse
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.order.TimeSlot
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import java.util.Calendar
import java.util.Locale

class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener,
    AddressesListener, AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var isInDeliveryDistance = false
    private var addressIsEmpty = false
    private var addressIsReceived = false
    private var addressHasStreetNumber = false
    private var addressStreetNo: String? = null
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null
    private lateinit var orderLocationDetailServiceConnection: ServiceConnection
    private lateinit var getAddressesServiceConnection: ServiceConnection
    private lateinit var actionsServiceConnection: ServiceConnection
    private lateinit var orderLocationServiceConnection: ServiceConnection

    /**
     * Must run only after orderAvailabilityResponse is set, because every read of it here uses !!.
     * Passing the earlier selection and header items keeps the picker's state when it is reopened.
     */
    private fun showTimePickerDialog() {
        val fragmentManager: FragmentManager? = this.fragmentManager
        timePickerFragment = TimePickerFragment()
        timePickerFragment!!.orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
        timePickerFragment!!.setEasyOrder(isEasyOrder)
        timePickerFragment!!.setIsAsapSupported(orderAvailabilityResponse!!.isDeliveryAsapAvailable)
        timePickerFragment!!.setDelayedMessage(orderAvailabilityResponse!!.deliveryDelayedMessage)
        if (store != null) {
            timePickerFragment!!.setIsShowTimeSlots(store!!.isShowDeliveryTimeSlots)
        }
        // A non-empty slot map takes precedence. The first available time, off days, store hours,
        // interval and processing time are only passed when there are no delivery slots.
        if (orderAvailabilityResponse!!.deliveryTimeSlots != null && !orderAvailabilityResponse!!.deliveryTimeSlots.isEmpty()) {
            timePickerFragment!!.setOrderAvailableTimes(orderAvailabilityResponse!!.deliveryTimeSlots)
        } else {
            timePickerFragment!!.setFirstAvailableTime(orderAvailabilityResponse!!.firstAvailableDeliveryTime)
            timePickerFragment!!.setOffDays(orderAvailabilityResponse!!.deliveryOffDays)
            if (store != null) {
                if (store!!.deliveryOrderHours != null && !store!!.deliveryOrderHours.isEmpty()) {
                    timePickerFragment!!.setOrderHours(store!!.deliveryOrderHours)
                }
                timePickerFragment!!.setAvailabilityInterval(store!!.deliveryAvailabilityInterval)
                timePickerFragment!!.setProcessTime(store!!.deliveryProcessingTime)
            }
        }
        if (timePickerHeaderItems != null) {
            timePickerFragment!!.setTimePickerHeaderItems(timePickerHeaderItems)
        }
        if (selectedTimePickerItem != null) {
            timePickerFragment!!.setSelectedTimePickerItem(selectedTimePickerItem)
        }
        // The target fragment is how the picker reports its results back to this fragment. Without
        // a FragmentManager the dialog is simply not shown.
        timePickerFragment!!.setTargetFragment(this, 0)
        if (fragmentManager != null) {
            timePickerFragment!!.show(fragmentManager, "time_picker_fragment_tag")
        }
    }

    /**
     * Totals the slots across all dates. For example, two dates with 3 and 4 slots give 7. A null
     * map gives 0.
     */
    private fun getTimeSlotCount(availableTimeSlots: Map<String, Array<TimeSlot>>?): Int {
        if (availableTimeSlots == null) {
            return 0
        }
        var count = 0
        for (slots: Array<TimeSlot> in availableTimeSlots.values) {
            count += slots.size
        }
        return count
    }

    /**
     * Looks only at the map's first entry in iteration order. If that date has no slots, the
     * result is null even when later dates have some.
     */
    private fun getFirstAvailableTimeSlot(availableTimeSlots: Map<String, Array<TimeSlot>>?): TimePickerAdaptor.TimePickerItem? {
        if (availableTimeSlots == null) {
            return null
        }
        if (!availableTimeSlots.entries.iterator().hasNext()) {
            return null
        }
        val entry: Map.Entry<String, Array<TimeSlot>> =
            availableTimeSlots.entries.iterator().next()
        val date: String? = entry.key
        val times: Array<TimeSlot>? = entry.value
        if (times == null || times.isEmpty()) {
            return null
        }
        val timePickerItem: TimePickerAdaptor.TimePickerItem =
            TimePickerAdaptor.TimePickerItem()
        // A temporary picker instance is created only to reach its date and title helpers. It is
        // never shown.
        val tempFragment: TimePickerFragment = TimePickerFragment()
        // The timestamp string is built as the date key, then "T", then the first slot's time.
        val itemDate: Calendar? = tempFragment.getDate(date + "T" + times[0].time)
        timePickerItem.itemDate = itemDate
        timePickerItem.itemTitle = tempFragment.getItemTitle(itemDate)
        timePickerItem.displayTitle =
            TimePickerFragment.getItemDisplayTitle(itemDate, activity as AppCompatActivity?)
        return timePickerItem
    }

    override fun appliedSelectedTime(selectedTimePickerItem: TimePickerAdaptor.TimePickerItem) {
        onTimeSelected(selectedTimePickerItem)
    }

    /**
     * The selection is stored even when it is null, so the next picker opening starts from it.
     */
    private fun onTimeSelected(timePickerItem: TimePickerAdaptor.TimePickerItem?) {
        selectedTimePickerItem = timePickerItem
        if (timePickerItem != null) {
            if (isEasyOrder) {
                // In easy-order mode the field is written only when the preset config lets the
                // user choose the date or the time.
                if (presetOrderConfig != null && (presetOrderConfig!!.dateSelectionMode == EasyCodeActivity.TimeSelection.USER_SELECT.value ||
                            presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.USER_SELECT.value)
                ) {
                    // Reading isAddressValid also updates the address flags, so the field is
                    // filled only for an address that passes the check.
                    if (isAddressValid) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().brand
                                .isOrderDetailsContainerTimeAmPmUpperCaseEnable
                        ) {
                            deliveryTimeEditText!!.setText(
                                CommonUtils.getFormattedText(timePickerItem.displayTitle)
                                    .uppercase(Locale.getDefault())
                            )
                        } else {
                            deliveryTimeEditText!!.setText(
                                CommonUtils.getFormattedText(
                                    timePickerItem.displayTitle
                                )
                            )
                        }
                    }
                    // Choosing ASAP clears any requested fulfilment time held by OrderManager.
                    if (timePickerItem.displayTitle.equals("ASAP", ignoreCase = true)) {
                        OrderManager.getOrderManagerInstance().requestedFulFillTime = null
                    }
                }
            } else {
                if (isAddressValid) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().brand
                            .isOrderDetailsContainerTimeAmPmUpperCaseEnable
                    ) {
                        deliveryTimeEditText!!.setText(
                            CommonUtils.getFormattedText(timePickerItem.displayTitle)
                                .uppercase(Locale.getDefault())
                        )
                    } else {
                        deliveryTimeEditText!!.setText(
                            CommonUtils.getFormattedText(
                                timePickerItem.displayTitle
                            )
                        )
                    }
                }
            }
            if (timePickerFragment != null) {
                timePickerFragment!!.updateSelectedTimeSlot(timePickerItem)
            }
            // Runs after the text has been set, so an empty address can still clear the time that
            // was just written.
            clearTimeOnEmptyAddress()
            sendBroadcast()
        }
    }

    override fun onBackPressed() {
        sendBroadcast()
    }

    /**
     * Each unbind has its own try block, so one failure does not skip the rest. A failure can be
     * an unbound service or a connection property that was never initialised.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            requireActivity().unbindService(getAddressesServiceConnection)
        } catch (e: Exception) {
            Log.v(TAG, "Exception Occurred:" + e.message)
            e.printStackTrace()
        }
        try {
            requireActivity().unbindService(actionsServiceConnection)
        } catch (e: Exception) {
            Log.v(TAG, "Exception Occurred:" + e.message)
            e.printStackTrace()
        }
        try {
            requireActivity().unbindService(orderLocationDetailServiceConnection)
        } catch (e: Exception) {
            Log.v(TAG, "Exception Occurred:" + e.message)
            e.printStackTrace()
        }
        try {
            requireActivity().unbindService(orderLocationServiceConnection)
        } catch (e: Exception) {
            Log.v(TAG, "Exception Occurred:" + e.message)
            e.printStackTrace()
        }
    }

    override fun onResume() {
        // Runs before super.onResume so the time field is checked against the address first.
        clearTimeOnEmptyAddress()
        super.onResume()
    }

    /**
     * Header items are cached here and handed back to the next picker that is opened.
     */
    override fun onTimePickerListItemCreated(timePickerHeaderItems: List<TimePickerAdaptor.TimePickerHeaderItem>) {
        this.timePickerHeaderItems = timePickerHeaderItems
    }

    private var timePickerHeaderItems: List<TimePickerAdaptor.TimePickerHeaderItem>? = null
    private var timePickerFragment: TimePickerFragment? = null

    fun setOrdersFragmentListener(ordersFragmentListener: OrdersFragmentListener?) {
        this.ordersFragmentListener = ordersFragmentListener
    }

    private var aptOrSuiteEditText: EditText? = null
    private var deliveryAddressEdit: EditText? = null
    private var deliveryTimeEditText: EditText? = null
    private var isEasyOrder = false
    private var ordersFragmentListener: OrdersFragmentListener? = null
    private var isTextWatcherEdited = false
    private var presetOrderConfig: PresetOrderConfig? = null

    // Also updates the address state flags (empty, street number) as a side effect.
    private val isAddressValid: Boolean
        private get() {
            // While isTextWatcherEdited is true, the address is not inspected.
            // isInDeliveryDistance is set and the result is false.
            if (!isTextWatcherEdited) {
                if (deliveryAddressEdit!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    addressIsEmpty = true
                    addressIsReceived = false
                } else {
                    // Only the text before the first comma is checked for a digit. For example,
                    // "12 Main St, Town" yields "12 Main St", which counts as having a street
                    // number.
                    val streetNo: String =
                        deliveryAddressEdit!!.text.toString().split(",").toTypedArray()[0]
                    if (!streetNo.matches(".*\\d+.*".toRegex())) {
                        // An address with no digit is still accepted when a street number has
                        // already been stored separately.
                        if (addressStreetNo != null && addressStreetNo!!.isNotEmpty()) {
                            return true
                        } else {
                            addressHasStreetNumber = false
                            addressIsEmpty = false
                        }
                    } else {
                        if (isInDeliveryDistance) {
                            // A distance check alone is not enough. The address must also have
                            // been received to return true.
                            if (addressIsReceived) {
                                addressHasStreetNumber = true
                                addressIsEmpty = false
                                return true
                            } else {
                                addressIsEmpty = false
                                addressHasStreetNumber = true
                                return false
                            }
                        } else {
                            addressIsEmpty = false
                            return false
                        }
                    }
                }
            } else {
                isInDeliveryDistance = true
            }
            return false
        }
    private val isSuiteAvailable: Boolean
        private get() {
            // The suite field is checked only when the brand requires it. A missing field counts
            // as present. An empty one shows an error dialog and fails.
            if (IncentivioAplication.getIncentivioAplicationInstance().brand
                    .isSuiteNoRequired
            ) {
                return if (aptOrSuiteEditText != null && aptOrSuiteEditText!!.text.toString()
                        .equals("", ignoreCase = true)
                ) {
                    CommonUtils.displayAlertDialog(
                        fragmentManager,
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        resources.getString(R.string.order_delivery_suite_no_required_error)
                    )
                    false
                } else {
                    true
                }
            }
            return true
        }
    private val isTimeValid: Boolean
        private get() {
            // A blank or whitespace-only time shows an error and fails. The message uses the app
            // config's delivery label for the current language code when one exists, and the
            // generic text otherwise.
            if (deliveryTimeEditText!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                val appConfigResponse: AppConfigResponse? =
                    IncentivioAplication.getIncentivioAplicationInstance().appConfigs
                if (appConfigResponse != null &&
                    appConfigResponse.orderTypeLabels != null &&
                    appConfigResponse.orderTypeLabels.delivery != null &&
                    !appConfigResponse.orderTypeLabels.delivery.isEmpty()
                ) {
                    val key: String? =
                        appConfigResponse.orderTypeLabels.delivery[IncentivioAplication.getIncentivioAplicationInstance().languageCode]
                    if (key != null && key.length > 0) {
                        CommonUtils.displayAlertDialog(
                            fragmentManager,
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            resources.getString(R.string.order_delivery_empty_time_error_text_config, key)
                        )
                    } else {
                        CommonUtils.displayAlertDialog(
                            fragmentManager,
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            resources.getString(R.string.order_delivery_empty_time_error_text)
                        )
                    }
                } else {
                    CommonUtils.displayAlertDialog(
                        fragmentManager,
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        resources.getString(R.string.order_delivery_empty_time_error_text)
                    )
                }
                return false
            }
            return true
        }

    companion object {
        private val TAG = OrdersDeliveryFragment::class.java.simpleName
    }
}
