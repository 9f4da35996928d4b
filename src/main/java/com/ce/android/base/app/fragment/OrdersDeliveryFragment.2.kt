package com.ce.android.base.app.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.adapters.DeliveryOrderOptionAdapter
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.LocationUtil
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.TextViewUtils
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.stores.OrderOptionsKeys
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.ce.sdk.services.order.OrderLocationService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import java.lang.ref.WeakReference

/**
 * Delivery tab of the order flow. It collects the address and time, checks them against store
 * availability, and passes the delivery location on to the store tab.
 */
class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var viewOrderOption: LinearLayout? = null
    private var autoCompleteAddress: AutoCompleteTextView? = null
    private var savedAddressesTextView: TextView? = null
    private var deliveryAddressEdit: EditText? = null
    private var aptOrSuiteEditText: EditText? = null
    private var deliveryTimeEditText: EditText? = null
    private var deliveryTimeProgressBar: ProgressBar? = null
    private var layoutDeliveryTime: LinearLayout? = null
    private var imgMoreOrderMethod: ImageView? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var isCheckedSaveAddress: Boolean = false

    private var isInDeliveryDistance: Boolean = false
    private var addressIsEmpty: Boolean = false
    private var addressIsReceived: Boolean = false
    private var addressHasStreetNumber: Boolean = false
    private var activity: WeakReference<Activity>? = null
    private var address: Address? = null
    private var deliveryLocation: Location? = null
    private var isEasyOrder: Boolean = false
    private var isOrderPreparationErrorFlow: Boolean = false
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var optionsKeys: List<OrderOptionsKeys>? = null
    private var selectedOrderOptionId: Int = 0

    private var isFirstTime: Boolean = false
    /**
     * on progress listener
     */
    override fun onOrderTimeProgressListener(isShowProgress: Boolean) {
        //Show or hide progress bar
        if (isShowProgress) {
            layoutDeliveryTime!!.isEnabled = false
            deliveryTimeProgressBar!!.visibility = View.VISIBLE
            deliveryTimeEditText!!.visibility = View.GONE
        } else {
            layoutDeliveryTime!!.isEnabled = true
            deliveryTimeProgressBar!!.visibility = View.GONE
            deliveryTimeEditText!!.visibility = View.VISIBLE
        }
    }

    /**
     * Call back to get check Availabiity response
     */
    override fun onCheckAvailabilityReceived(response: OrderAvailabilityResponse) {
        // Delivery counts as possible only when the store delivers and the address is within
        // range; anything else clears the delivery data held in OrderManager.
        if (response.isDeliveryAvailable && response.isWithinDeliveryDistance) {
            Log.v(TAG, "In the delivery Distance.")

            isInDeliveryDistance = true
            orderAvailabilityResponse = response
            // In the preparation-error flow, the stored fulfill time is shown at once. The bound
            // OrderLocationService then supplies a newer time through
            // orderLocationDetailServiceConnection.
            if (isOrderPreparationErrorFlow) {
                val orderLocationServicerIntent = Intent(requireActivity(), OrderLocationService::class.java)
                requireContext().bindService(
                    orderLocationServicerIntent,
                    orderLocationDetailServiceConnection,
                    Context.BIND_AUTO_CREATE
                )
                deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().orderFulfillTime))
            } else if (store != null) {
                // ASAP is offered and the store shows no time slots, so ASAP is the only choice.
                // It is selected and both click listeners are removed so the time cannot be
                // changed.
                if (orderAvailabilityResponse!!.isDeliveryAsapAvailable && !store.isShowDeliveryTimeSlots) {
                    // if "as soon as possible " is available
                    val item = TimePickerAdaptor.TimePickerItem()
                    item.itemDate = null
                    item.itemTitle = requireActivity().resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
                    item.displayTitle = requireActivity().resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
                    item.isValid = true
                    //set the selected time
                    onTimeSelected(item)
                    deliveryTimeEditText!!.setOnClickListener(null)
                    layoutDeliveryTime!!.setOnClickListener(null)
                } else if (orderAvailabilityResponse!!.isDeliveryAsapAvailable && getTimeSlotCount(orderAvailabilityResponse!!.deliveryTimeSlots) > 1 && store.isDeliveryAsapSupported) {
                    val item = TimePickerAdaptor.TimePickerItem()
                    item.itemDate = null
                    item.itemTitle = requireActivity().resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
                    item.displayTitle = requireActivity().resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
                    item.isValid = true
                    onTimeSelected(item)
                } else if (!orderAvailabilityResponse!!.isDeliveryAsapAvailable && store.isShowDeliveryTimeSlots && getTimeSlotCount(orderAvailabilityResponse!!.deliveryTimeSlots) == 1) {
                    onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse!!.deliveryTimeSlots))
                    deliveryTimeEditText!!.setOnClickListener(null)
                    layoutDeliveryTime!!.setOnClickListener(null)
                } else if (isEasyOrder && store.isShowDeliveryTimeSlots && getTimeSlotCount(orderAvailabilityResponse!!.deliveryTimeSlots) > 1) {
                    onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse!!.deliveryTimeSlots))
                }
            }
        } else {
            Log.v(TAG, "Not in the delivery Distance.")
            isInDeliveryDistance = false
            OrderManager.getOrderManagerInstance().clearDeliveryData()
            // When the store does not deliver, the entered address is kept and only the generic
            // message is shown.
            if (!response.isDeliveryAvailable) {
                val msgFormatter = resources.getString(R.string.delivery_not_avalable_for_loc)
                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, msgFormatter)
            } else {
                // An out-of-range address is wiped, and the save-address box is unchecked, so it
                // cannot be reused or saved.
                if (autoCompleteAddress != null && chkBoxSaveAddress != null) {
                    isCheckedSaveAddress = false
                    autoCompleteAddress!!.setText("")
                    setTextDeliveryAddressEditText("")
                    chkBoxSaveAddress!!.setChecked(isCheckedSaveAddress)
                }
                // With an existing order, the alert is skipped once while isFirstTime is true. The
                // flag is then cleared, so later results always alert.
                if (OrderManager.getOrderManagerInstance().orderID != null) {
                    if (!isFirstTime) {
                        val msgFormatter = resources.getString(R.string.orders_delivery_not_in_delivery_distance_error_message)
                        CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, msgFormatter)
                    }
                    isFirstTime = false
                } else {
                    val msgFormatter = resources.getString(R.string.orders_delivery_not_in_delivery_distance_error_message)
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, msgFormatter)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a weak reference is kept, so the bottom-sheet dismiss listener does not hold the
        // activity alive.
        activity = WeakReference<Activity>(getActivity())
    }

    private fun init(view: View) {
        viewOrderOption = view.findViewById<View>(R.id.layout_order_options) as LinearLayout
        val layoutWhereTo = view.findViewById<View>(R.id.layout_whereto_delivery) as LinearLayout
        savedAddressesTextView = view.findViewById<View>(R.id.saved_addresses_text_view) as TextView
        savedAddressesTextView!!.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        CommonUtils.setTextViewStyle(getActivity(), savedAddressesTextView, TextViewUtils.TextViewTypes.BUTTON)

        val layoutCurrentLocation = view.findViewById<View>(R.id.layout_delivery_location) as LinearLayout
        deliveryAddressEdit = view.findViewById<View>(R.id.delivery_address_edit) as EditText
        imgMoreOrderMethod = view.findViewById<View>(R.id.img_more_order_method) as ImageView
        viewOrderOption!!.setOnClickListener { v -> openOrderOptionBottomSheet() }
        val authenticationSession = IncentivioAplication.getIncentivioAplicationInstance().authenticationSession
        // Saved addresses need a signed-in session, so the link is hidden for guests.
        if (authenticationSession == null) {
            savedAddressesTextView!!.visibility = View.GONE
        }
        savedAddressesTextView!!.setOnClickListener(View.OnClickListener { openWhereToOptions() })
        layoutWhereTo.setOnClickListener { openWhereToAddressForm() }
        deliveryAddressEdit!!.setOnClickListener { openWhereToAddressForm() }
        layoutCurrentLocation.setOnClickListener {
            // The suite is copied only when non-empty, so an earlier aptSuite in OrderManager
            // stays as it was if the field is blank. This happens before setFullAddress, which
            // records the address.
            if (isAddressValid()) {
                if (isSuiteAvailable()) {
                    if (aptOrSuiteEditText!!.text.length > 0) {
                        if (address != null) {
                            address!!.aptSuite = aptOrSuiteEditText!!.text.toString()
                        }
                        OrderManager.getOrderManagerInstance().aptSuite =
                            aptOrSuiteEditText!!.text.toString()
                    }
                }
                OrderManager.getOrderManagerInstance().setFullAddress(setFullAddressPostalStreetNo())
                // The tab id is set before the store tab opens.
                OrdersTabActivity.SELECTED_TAB_ID = 1
                // Without a delivery location, reuse the current location object with the delivery coordinates from OrderManager
                if (deliveryLocation == null && OrderManager.getOrderManagerInstance().deliveryLatLng != null) {
                    deliveryLocation = LocationUtil.getInstance().currentLocation

                    // If there is no current location either, deliveryLocation stays null and null
                    // is passed on.
                    if (deliveryLocation != null)
                        deliveryLocation!!.latitude = OrderManager.getOrderManagerInstance().deliveryLatLng.latitude
                    if (deliveryLocation != null)
                        deliveryLocation!!.longitude = OrderManager.getOrderManagerInstance().deliveryLatLng.longitude
                }

                (requireActivity() as OrdersTabActivity).openStoreTabView(getActivity(), deliveryLocation)

            } else {
                // The first matching condition picks the message, in this order: empty address,
                // out of range, no street number, address not received. If none match, the
                // empty-address text is shown.
                var error = resources.getString(R.string.order_delivery_empty_address_error_text)
                if (addressIsEmpty) {
                    error = resources.getString(R.string.order_delivery_empty_address_error_text)
                } else if (!isInDeliveryDistance) {
                    error = resources.getString(R.string.orders_delivery_not_in_delivery_distance_error_message)
                } else if (!addressHasStreetNumber) {
                    error = resources.getString(R.string.order_delivery_empty_street_number_error_text)
                } else if (!addressIsReceived) {
                    error = resources.getString(R.string.order_delivery_wrong_address_error)
                }
                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error)
            }
        }
    }

    private fun openOrderOptionBottomSheet() {
        // optionsKeys must be set before this is called. The sheet opens only for two or more
        // options; with one option, a tap does nothing.
        if (!optionsKeys!!.isEmpty() && optionsKeys!!.size > 1) {
            CommonUtils.announceScreensAccessibility(requireActivity(), getString(R.string.accessibility_order_option_delivery))
            val dialog = BottomSheetDialog(requireActivity())
            val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_order_option, null)
            dialog.setContentView(sheetView)
            val applyButton = sheetView.findViewById<View>(R.id.btn_order_option_apply) as MaterialButton
            CommonUtils.setTextViewStyle(requireActivity().applicationContext, applyButton, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON)
            val listView = sheetView.findViewById<View>(R.id.recycler_view_order_option) as RecyclerView
            val layoutManager = LinearLayoutManager(getActivity())
            listView.setHasFixedSize(true)
            listView.layoutManager = layoutManager
            if (IncentivioAplication.getIncentivioAplicationInstance().brand.isBottomSheetButtonUpperCase) {
                applyButton.isAllCaps = true
            }
            // Tapping a row only records the id; it takes effect when Apply calls
            // selectOrderOption.
            listView.adapter = DeliveryOrderOptionAdapter(optionsKeys) { id -> this@OrdersDeliveryFragment.selectedOrderOptionId = id }
            applyButton.setOnClickListener { selectOrderOption(); dialog.dismiss() }
            // This runs on every dismissal, including Apply and swiping the sheet away, so the fee
            // is refreshed even when nothing changed.
            dialog.setOnDismissListener { dialog1 ->
                //Update a Delivery Fee for pickup and delivery
                (activity!!.get() as OrdersTabActivity).refreshDeliveryFee()
            }
            dialog.show()
        }
    }

    /**
     * Receives the fulfill time requested in the preparation-error flow of
     * onCheckAvailabilityReceived. A null detail leaves the displayed time unchanged.
     */
    private val orderLocationDetailServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val populationOrderLocationService = service as OrderLocationService.LocationBinder
            populationOrderLocationService.getReceiverData<OrderLocationDetail>(object :ReceiverCallback<OrderLocationDetail> {
                override fun getData(detail: OrderLocationDetail?) {
                    if (detail != null) {
                        OrderManager.getOrderManagerInstance().orderFulfillTime = detail.orderFulfillTime
                        deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().orderFulfillTime))
                        // The activity is told about the new preparation time once, then the flag
                        // is cleared so a later callback does not notify it again.
                        if (isOrderPreparationErrorFlow) {
                            if (getActivity() is IncentivioConfigurationSettingsListener) {
                                val configurationSettingsListener = getActivity() as IncentivioConfigurationSettingsListener
                                configurationSettingsListener.ordePrepareTimeEdit(detail)
                            }
                            isOrderPreparationErrorFlow = false
                        }
                    }
                }
            })
        }

        override fun onServiceDisconnected(arg0: ComponentName) {

        }
    }

    companion object {

        private val TAG = OrdersDeliveryFragment::class.java.simpleName
    }

}
