package com.ce.android.base.app.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.interfaces.OrdersFragmentListener
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.LocationUtil
import com.ce.android.base.app.util.OrderManager
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.addresses.AddressOption
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig
import com.ce.sdk.domain.stores.OrderOptions
import com.ce.sdk.domain.stores.OrderOptionsKeys
import com.ce.sdk.domain.stores.Store
import com.ce.sdk.domain.stores.StoresResponse
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.ce.sdk.services.addresses.AddressesService
import com.ce.sdk.services.order.OrderLocationDetailListener
import com.ce.sdk.services.order.OrderLocationListener
import com.ce.sdk.services.order.OrderLocationService
import com.ce.sdk.util.LocalBinder
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.checkbox.MaterialCheckBox
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Delivery tab of the ordering flow. It turns a chosen address into a delivery store, checks
 * delivery availability and offers delivery times. It acts as listener for the address,
 * address-action, time picker and schedule bottom sheet callbacks.
 */
class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener, AddressesListener,
        AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {

    private lateinit var inflatedView: View
    private var latLng: LatLng? = null
    private var address: Address? = null
    private var selectedOrderOptionId = 0
    private var whereToAddressId = 0
    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null
    private var timePickerHeaderItems: List<TimePickerAdaptor.TimePickerHeaderItem>? = null
    private var isTextWatcherEdited = false
    private var isContinueButtonTapped = false
    private var deliveryLocation: Location? = null

    private var orderOptionsErrorMessage: String? = null

    private var addressPostalCode: String? = null
    private var addressStreetNo: String? = null
    private var isChangePickupTimeFlow = false
    private var isCheckedAddress = false
    private var isCheckedSaveAddress = false
    private var isOrderPreparationErrorFlow = false
    private var isFromOrderNow = false
    private var isCatering = false
    private var isReorder = false
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var isEasyOrder = false
    private var presetOrderConfig: PresetOrderConfig? = null
    private var selectedSchedulerTimeCalender: Calendar? = null
    private var deliveryOptions: List<OrderOptions>? = null
    private var ordersFragmentListener: OrdersFragmentListener? = null

    private var layoutDeliveryTime: LinearLayout? = null
    private var layoutStreetNo: LinearLayout? = null
    private var layoutPostalCode: LinearLayout? = null
    private var autoCompleteAddress: AutoCompleteTextView? = null
    private var aptOrSuiteEditText: EditText? = null
    private var deliveryTimeEditText: EditText? = null

    private var orderOptionsEditText: EditText? = null
    private var orderOptionsTitleTextView: TextView? = null

    private var orderOptionsLayout: LinearLayout? = null
    private var orderOptionsTextView: TextView? = null
    private var viewOrderOption: LinearLayout? = null

    private var imgMoreOrderMethod: ImageView? = null
    private var deliveryTimeProgressBar: ProgressBar? = null

    private var orderLocationService: OrderLocationService? = null
    private var orderDeliveryLocationService: OrderLocationService? = null

    /**
     * These lazy lookups read inflatedView on first access, so they must not be touched before
     * inflatedView is assigned.
     */
    private val locationImageProgressBar: ProgressBar by lazy {
        inflatedView.findViewById<ProgressBar>(R.id.progress_image_view)
    }

    private val locationLabelTextView: TextView by lazy {
        inflatedView.findViewById<TextView>(R.id.text_store_title_lbl)
    }

    private val locationNameTextView: TextView by lazy {
        inflatedView.findViewById<TextView>(R.id.text_store_title)
    }

    private val locationImageView: ImageView by lazy {
        inflatedView.findViewById<ImageView>(R.id.image_view_store)
    }

    private val locationLayout: LinearLayout by lazy {
        inflatedView.findViewById<LinearLayout>(R.id.store_layout)
    }

    /**
     * Both start true, so no distance or street-number prompt shows before an address has been
     * checked.
     */
    private var isInDeliveryDistance = true
    private var addressHasStreetNumber = true

    private var optionsKeys: List<OrderOptionsKeys>? = null
    /**
     * -1 means no schedule time slot is selected yet.
     */
    private var selectedScheduleTimeSlotItemIndex = -1

    private var deliveryAddressEdit: EditText? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var savedAddressesTextView: TextView? = null
    private var isAddressApplied = false
    private var addressAutocompleteAdapter: AddressAutocompleteAdapter? = null
    /**
     * Held weakly so this field alone does not keep the activity alive.
     */
    private var activity: WeakReference<Activity>? = null
    private var bottomDialogAddress: BottomSheetDialog? = null
    private var isVisibleAddressOption = true
    private var isVisibleSaveOption = true
    private var addressIsReceived = false
    private var addressIsEmpty = false

    private var timePickerFragment: TimePickerFragment? = null
    private var isFirstTime: Boolean = true

    private val orderLocationDetailServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // We've binded to LocalService, cast the IBinder and get
            // LocalService instance
            val binder: LocalBinder = service as LocalBinder
            // The listener is set before the request is made, so the detail result can be
            // delivered to it.
            orderLocationService = binder.getService() as OrderLocationService
            if (orderLocationService != null) {
                orderLocationService!!.setOrderLocationDetailListener(orderLocationDetailListener)
                try {
                    // The progress dialog is closed in both the success and the error callback of
                    // orderLocationDetailListener.
                    showCustomProgressDialog(null)
                    orderLocationService!!.getOrderLocationsDetail(store.getStoreId())
                } catch (e: IncentivioException) {
                    e.printStackTrace()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            orderLocationService = null
        }
    }

    // ******** Order Location Detail Success and Error *********
    private val orderLocationDetailListener: OrderLocationDetailListener = object : OrderLocationDetailListener {
        override fun onOrderLocationDetailSuccess(store: Store) {
            closeCustomProgressDialog()
            // Stores allowing orders seven or more days ahead get the schedule picker, limited by
            // the delivery max days out. It starts at the first available delivery time.
            // orderAvailabilityResponse must already be set here, or the non-null assertion
            // throws.
            if (store.isPickupSevenPlusDaysOrdering()) {
                showScheduleOrderingTimePicker(store.getDeliveryMaxDaysOut(), orderAvailabilityResponse!!.getFirstAvailableDeliveryTime())
            } else {
                showTimePickerDialog()
            }
        }

        override fun onOrderLocationDetailError(error: IncentivioException) {
            closeCustomProgressDialog()
        }
    }

    private var addressesService: AddressesService? = null

    private val getAddressesServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder: LocalBinder = iBinder as LocalBinder
            addressesService = binder.getService() as AddressesService
            if (null != addressesService) {
                addressesService!!.setAddressesListener(this@OrdersDeliveryFragment)
                // The address list is requested only after this fragment is registered as
                // listener, so the result has a receiver.
                getAddressesList()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            addressesService = null
        }
    }

    private var addressesList: MutableList<Address>? = null

    private var addressesActionService: AddressesService? = null

    private var addressDisplayList: List<AddressOption>? = null

    /**
     * Service isBound for Address Actions.
     */
    private val actionsServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder: LocalBinder = iBinder as LocalBinder
            addressesActionService = binder.getService() as AddressesService
            if (null != addressesActionService) {
                addressesActionService!!.setAddressActionsListener(this@OrdersDeliveryFragment)
                // The new address is added only once the action listener is registered, so the add
                // result is not lost.
                addNewAddress()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            addressesActionService = null
        }
    }

    /**
     * Retrieve Address From LatLng Listener used to get Address object from lat and Lng.
     */
    private val retrieveAddressFromLatLngListener: RetrieveAddressFromLatLngListener = object : RetrieveAddressFromLatLngListener {
        override fun onAddressReceived(address: Address) {
            Log.v(TAG, "Address Received:$address")
            addressIsReceived = true
            this@OrdersDeliveryFragment.address = address
            val incentivioApplication = IncentivioAplication.getIncentivioAplicationInstance()
            // The application and OrderManager each get the same delivery point, so readers of
            // either see it.
            incentivioApplication.setDeliveryLatLng(latLng)
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng)
            OrderManager.getOrderManagerInstance().setAddress(address)
            val streetNo: String? = address.getStreet1()
            // An empty postal code shows the postal code field so the user can supply it.
            if (address.getPostalCode().length == 0) {
                layoutPostalCode!!.visibility = View.VISIBLE
            } else {
                layoutPostalCode!!.visibility = View.GONE
            }
            // A street1 with no digit at all is taken as lacking a street number, so that field is
            // shown. For example "Main St" shows it and "12 Main St" hides it. A null street1
            // hides it.
            if (streetNo != null && !streetNo.matches(".*\\d.*".toRegex())) {
                layoutStreetNo!!.visibility = View.VISIBLE
            } else {
                layoutStreetNo!!.visibility = View.GONE
            }
            // In the normal flow a delivery store is looked up for the chosen point. Reorder and
            // easy order keep the current store and go straight to the availability check.
            if ((!isReorder) && (!isEasyOrder)) {
                val location = LocationUtil.getInstance().getCurrentLocation()
                // The coordinates of the returned Location are replaced with the selected point,
                // so the store lookup uses the delivery address, not the device position. latLng
                // must be set before this callback.
                location.latitude = latLng!!.latitude
                location.longitude = latLng!!.longitude
                if (null != orderDeliveryLocationService && null != orderDeliveryLocationService) {
                    orderDeliveryLocationService!!.setOrderLocationListener(orderDeliveryLocationListener)
                }
                getDeliveryLocation(location)
            } else {
                OrderManager.getOrderManagerInstance().setSelectedStore(store)
                (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
                checkDeliveryAvailability()
            }
        }
    }
    private var textWatcher: DeliveryTextWatcher? = null

    /**
     * Item on Click Listener for Address Auto Complete.
     */
    private val addressAutoCompleteOnItemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener {
        parent: AdapterView<*>?, view1: View?, position, id ->
        onAddressAutoCompleteItemClick(parent, view1, position, id)
    }

    private val orderLocationServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder: LocalBinder = service as LocalBinder
            orderDeliveryLocationService = binder.getService() as OrderLocationService
            if (orderDeliveryLocationService != null) {
                // Catering registers through its own setter, so its store lookup is kept apart
                // from regular delivery.
                if (isCatering) {
                    orderDeliveryLocationService!!.setOrderLocationListenerForCatering(orderDeliveryLocationListener)
                } else {
                    orderDeliveryLocationService!!.setOrderLocationListener(orderDeliveryLocationListener)
                }
                // The lookup starts as soon as the service connects, using whatever
                // deliveryLocation holds at that moment.
                getDeliveryLocation(deliveryLocation)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            orderDeliveryLocationService = null
        }
    }

    /**
     * Retrieve Address From LatLng Listener used to get Address object from lat and Lng.
     */
    interface RetrieveAddressFromLatLngListener {
        fun onAddressReceived(address: Address)
    }

    private val orderDeliveryLocationListener: OrderLocationListener = object : OrderLocationListener {
        override fun onOrderLocationSuccess(storesResponse: StoresResponse?) {
            stopProgressDialogBaseFrag()
            if ((!isReorder) && (!isEasyOrder)) {
                // With items already in the cart, the address must suit the store already
                // selected. With an empty cart, the closest delivery store is chosen instead.
                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                    checkAddressValidForSelectedLocation(storesResponse)
                } else {
                    setClosestDeliveryLocation(storesResponse)
                }
            } else {
                // Reorder and easy order always validate against the existing store and never
                // switch to the closest one.
                checkAddressValidForSelectedLocation(storesResponse)
            }
        }

        override fun onOrderLocationError(ex: IncentivioException?) {
            stopProgressDialogBaseFrag()
            // Address data is cleared on failure, so an address without a confirmed store is not
            // kept.
            resetAddressData()
            CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, true)
        }
    }

    /**
     * This does nothing until a delivery LatLng is stored. The preset config id stays an empty
     * string unless this is an easy order with a preset config. orderId stays null when there is
     * no order id.
     */
    private fun checkDeliveryAvailability() {
        if (OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null) {
            var presetConfigId = ""
            if (OrderManager.getOrderManagerInstance().isEasyOrder()
                    && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null) {
                presetConfigId = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId()
            }
            var orderId: String? = null
            if (OrderManager.getOrderManagerInstance().hasOrderID()) {
                orderId = OrderManager.getOrderManagerInstance().getOrderID()
            }
            // The order type is set to delivery before the availability check runs, so that check
            // sees it as a delivery order.
            OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
            checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(),
                    presetConfigId,
                    orderId)
        }
    }

    companion object {
        private const val AUTOCOMPLETE_REQUEST_CODE = 1
        private val TAG = "OrdersDeliveryFragment"
    }

}
