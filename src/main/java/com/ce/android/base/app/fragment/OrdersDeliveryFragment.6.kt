package com.ce.android.base.app.fragment

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.interfaces.OrdersFragmentListener
import com.ce.android.base.app.model.ScheduleTimeSlotData
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.OrderManager
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.order.TimeSlot
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

class OrdersDeliveryFragment : OrdersBaseFragment(),
    TimePickerFragment.TimePickerFragmentListener, AddressesListener,
    AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {

    private var aptOrSuiteEditText: EditText? = null

    private var orderOptionsLayout: LinearLayout? = null

    private var orderOptionsEditText: EditText? = null

    private var ordersFragmentListener: OrdersFragmentListener? = null

    private var deliveryAddressEdit: EditText? = null

    private var addressPostalCode: String? = null
    private var addressStreetNo: String? = null

    private var selectedSchedulerTimeCalender: Calendar? = null
    private var addressIsEmpty: Boolean = false
    private var addressIsReceived: Boolean = false

    private var isCheckedAddress: Boolean = false
    private var address: Address? = null
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null

    private var orderOptionsErrorMessage: String? = null

    private var isInDeliveryDistance: Boolean = false
    private var addressHasStreetNumber: Boolean = false
    /**
     * -1 is used elsewhere to mean that no slot is selected.
     */
    private var selectedScheduleTimeSlotItemIndex: Int = 0


    private fun onTimeSlotsClicked() = openDeliveryTimeSlots()

    private fun onTimeSlotsSecondClicked() = openDeliveryTimeSlots()

    private fun onContinueClicked() {
        // Re-reads the address from OrderManager on every tap, so the checks use the latest
        // selection.
        address = OrderManager.getOrderManagerInstance().address
        if (isAddressValid() && address != null) {
            OrderManager.getOrderManagerInstance().setFullAddress(setFullAddressPostalStreetNo())
            if (isSuiteAvailable()) {
                if (aptOrSuiteEditText!!.text.length > 0) {
                    address!!.setAptSuite(aptOrSuiteEditText!!.text.toString())
                    OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText!!.text.toString())
                } else {
                    // An empty field stores an empty suite, which clears any value saved earlier.
                    OrderManager.getOrderManagerInstance().setAptSuite("")
                }


                if (isTimeValid()) {
                    if (orderOptionsLayout != null && orderOptionsLayout!!.getVisibility() == View.VISIBLE) {
                        // A non-null error message makes order options required. Without one the
                        // field is optional and saved only when non-empty.
                        if (orderOptionsErrorMessage != null) {
                            // Trimming every char up to a space means input made only of spaces or
                            // control characters counts as empty.
                            val textLength = orderOptionsEditText!!.getText().toString().trim { it <= ' ' }.length
                            if (textLength > 0) {
                                saveOrderOptionInfo()
                                if (ordersFragmentListener != null) {
                                    // The address is saved as a new address only when the box is
                                    // checked and a user session exists. Otherwise ordering
                                    // continues with the entered data.
                                    if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                        addNewAddress()
                                    } else {
                                        setAddressData()
                                        continueOrdering()
                                    }
                                }
                            } else {
                                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage)
                            }
                        } else {
                            if (orderOptionsEditText!!.getText().toString().length > 0) {
                                saveOrderOptionInfo()
                            }
                            if (ordersFragmentListener != null) {
                                if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                    addNewAddress()
                                } else {
                                    setAddressData()
                                    continueOrdering()
                                }
                            }
                        }
                    } else {
                        if (ordersFragmentListener != null) {
                            if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                addNewAddress()
                            } else {
                                setAddressData()
                                continueOrdering()
                            }
                        }
                    }
                }
            }
        } else {
            if (addressIsEmpty) {
                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
            } else {
                if (!isInDeliveryDistance) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.orders_delivery_not_in_delivery_distance_error_message))
                } else if (!addressHasStreetNumber) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_street_number_error_text))
                } else if (!addressIsReceived) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_wrong_address_error))
                } else {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
                }
            }
        }
    }

    private fun onBrowseClicked() {
        if (ordersFragmentListener != null) {
            ordersFragmentListener!!.onBrowseMenuClicked()
        }
    }

    private fun onResetAddressRequested() {
        resetAddressData()
    }

    private fun setTextDeliveryAddressEditText(addressStreetAddressAddress: String) {
        deliveryAddressEdit!!.setText(addressStreetAddressAddress)
    }

    /**
     * Appends ", postalCode" whenever a postal code is present; the street number never affects
     * the result. Example: "Main St" with "12345" gives "Main St, 12345". Without a postal code
     * the field text is returned unchanged.
     */
    private fun setFullAddressPostalStreetNo(): String {
        var fullAddress = deliveryAddressEdit!!.getText().toString()

        if (addressPostalCode != null && addressPostalCode!!.isNotEmpty() && addressStreetNo != null && addressStreetNo!!.isNotEmpty()) {
            fullAddress += ", $addressPostalCode"
        } else if (addressPostalCode != null && addressPostalCode!!.isNotEmpty()) {
            fullAddress += ", $addressPostalCode"
        }

        return fullAddress
    }


    private fun openDeliveryTimeSlots() {
        // Opens a picker only if there is an availability response, the address is valid, and
        // either delivery slots exist or the brand generates slots and a first available time is
        // known.
        if (orderAvailabilityResponse != null && isAddressValid()
                && (orderAvailabilityResponse!!.getDeliveryTimeSlots() != null && !orderAvailabilityResponse!!.getDeliveryTimeSlots().isEmpty()
                        || IncentivioAplication.getIncentivioAplicationInstance().brand.shouldApplicationGenerateAvailableTimeSlots()
                        && orderAvailabilityResponse!!.getFirstAvailableDeliveryTime() != null)) {
            if (isSuiteAvailable()) {
                // Stores that allow ordering seven or more days ahead get the multi-day bottom
                // sheet. Other stores get the single time picker.
                if (store.isDeliverySevenPlusDaysOrdering) {
                    showScheduleOrderingTimePicker(store.deliveryMaxDaysOut, orderAvailabilityResponse!!.firstAvailableDeliveryTime)
                } else {
                    showTimePickerDialog()
                }
            }
        } else if (!isAddressValid()) {
            // Same error order as onContinueClicked: empty address first, then out of delivery
            // distance, then no street number, then address not received.
            if (addressIsEmpty) {
                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
            } else {
                if (!isInDeliveryDistance) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.orders_delivery_not_in_delivery_distance_error_message))
                } else if (!addressHasStreetNumber) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_street_number_error_text))
                } else if (!addressIsReceived) {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_wrong_address_error))
                } else {
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
                }
            }
        } else {
            // Reached when the address is valid but no delivery times are available.
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.orders_delivery_not_available_error_message))
        }
    }

    private fun showScheduleOrderingTimePicker(deliveryMaxDaysOut: Int, firstAvailableDelivery: String) {
        val locale = Locale.getDefault()
        // Both formatters must produce yyyy-MM-dd. Dates are matched as strings against the
        // off-day list and the slot-map keys.
        val sdFormat = SimpleDateFormat("yyyy-MM-dd", locale)
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // The value must be an ISO local date-time without an offset, or parsing throws.
        val firstAvailableDel = LocalDateTime.parse(firstAvailableDelivery).toLocalDate()
        val localDate = LocalDate.now()
        val currentDate = f.format(localDate)
        val deliveryOffDays = orderAvailabilityResponse!!.getDeliveryOffDays()
        val deliveryTimeSlots = orderAvailabilityResponse!!.getDeliveryTimeSlots()

        val validDateKeySet = ArrayList<String>()


        // Starts at 1, so today never goes into validDateKeySet. Today's slots come only from the
        // branch below. A deliveryMaxDaysOut of zero or less leaves the list empty.
        for (i in 1..deliveryMaxDaysOut) {
            val localDate1 = localDate.plusDays(i.toLong())
            val dt = f.format(localDate1)
            // Keep only dates on or after the first available delivery day when that day falls
            // within today plus deliveryMaxDaysOut plus one. Otherwise keep every day that is not
            // an off day. Example: max 7 and first available on day 3 keeps days 3 to 7; first
            // available on day 10 keeps days 1 to 7.
            if (firstAvailableDel.isEqual(localDate.plusDays(deliveryMaxDaysOut + 1.toLong())) || firstAvailableDel.isBefore(localDate.plusDays(deliveryMaxDaysOut + 1.toLong()))) {
                if (!deliveryOffDays.contains(dt)) {
                    if (localDate1.isEqual(firstAvailableDel) || localDate1.isAfter(firstAvailableDel)) {
                        validDateKeySet.add(dt)
                    }
                }
            } else {
                if (!deliveryOffDays.contains(dt)) {
                    validDateKeySet.add(dt)
                }
            }
        }


        val keys = deliveryTimeSlots.keys
        // Uses whichever key the slot map yields first. It throws if the map is empty.
        val s = keys.toTypedArray()[0]

        val time_slots = orderAvailabilityResponse!!.getDeliveryTimeSlots().get(s)

        // Today's slots are offered only when that first key is today's date and it has slots. In
        // every other case the schedule opens without a today entry.
        if (time_slots == null || s != currentDate) {

            setUpScheduleOrderingWithoutTodayData(validDateKeySet)

        } else {
            // Copies the slots into a new list, so inserting ASAP does not change the response's
            // own slot array.
            val timeSlots: MutableList<TimeSlot> = ArrayList(time_slots.asList())
            if (orderAvailabilityResponse!!.isDeliveryAsapAvailable) {
                val stringBuilder = StringBuilder()
                var estimatedTime = CommonUtils.getFormattedAsapDuration(context, false) //Getting the asap time
                stringBuilder.append(resources.getString(R.string.time_picker_item_as_soon_as_possible_text))
                        .append(estimatedTime)
                val asapTimeSlot = TimeSlot()
                asapTimeSlot.setTime(stringBuilder.toString())
                asapTimeSlot.setValid(true)
                // ASAP goes in at index 0, so position 0 means ASAP whenever it is available. The
                // default selection below relies on this.
                timeSlots.add(0, asapTimeSlot)
            }

            val scheduleTimeSlotData = ScheduleTimeSlotData(s, timeSlots,
                    validDateKeySet, orderAvailabilityResponse!!.isDeliveryAsapAvailable)
            if (orderAvailabilityResponse!!.getDeliveryDelayedMessage() != null) {
                scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse!!.getDeliveryDelayedMessage())
            }

            scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse!!.isDeliveryAsapAvailable)
            // -1 means no slot is selected. It is reset to 0 only when ASAP exists, so without
            // ASAP -1 is passed through unchanged.
            if (orderAvailabilityResponse!!.isDeliveryAsapAvailable && selectedScheduleTimeSlotItemIndex == -1) {
                selectedScheduleTimeSlotItemIndex = 0 //by default asap is selected
            }
            scheduleTimeSlotData.setDefaultSelectedPosition(selectedScheduleTimeSlotItemIndex)

            // With no earlier choice the sheet opens on today. Otherwise it reopens on the date
            // last picked.
            if (selectedSchedulerTimeCalender == null) {
                scheduleTimeSlotData.setDefaultSelectedDate(currentDate)
            } else {
                scheduleTimeSlotData.setDefaultSelectedDate(sdFormat.format(selectedSchedulerTimeCalender!!.time))
            }
            val fragmentManager = fragmentManager
            val scheduleOrderBottomSheet = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, address, store.storeId)
            // The listener is attached before show. If the fragment is detached and
            // fragmentManager is null, nothing is shown.
            if (fragmentManager != null) {
                scheduleOrderBottomSheet.setTimeSlotSelectListener(this)
                scheduleOrderBottomSheet.show(fragmentManager, "time_picker_fragment_tag")
            }
        }
    }

}
