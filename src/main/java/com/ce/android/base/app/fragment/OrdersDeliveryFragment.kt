/*
 * Runs the delivery side of the order screen. An address comes from a Places autocomplete screen,
 * Mapbox suggestions, a saved address or an easy-order preset. The fragment then looks up a store
 * for it, checks delivery availability, lets the user pick a time and an order option, and passes
 * the result to OrdersFragmentListener. Address, LatLng, store and option choices are written to
 * the OrderManager singleton and the application object. Each SDK service is bound on first use,
 * and its connection callback stores the service and issues the request that needed it.
 */
package com.ce.android.base.app.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.EasyCodeActivity
import com.ce.android.base.app.activity.OfficeOrderingActivity
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter
import com.ce.android.base.app.adapters.DeliveryOrderOptionAdapter
import com.ce.android.base.app.adapters.DeliveryWheretoAdapter
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.interfaces.OrdersFragmentListener
import com.ce.android.base.app.model.ScheduleTimeSlotData
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.LocationUtil
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.StoreSortUtil
import com.ce.android.base.app.util.TextViewUtils
import com.ce.android.base.app.util.TimeZoneUtil
import com.ce.android.base.app.util.brand.AppConfigs
import com.ce.android.base.app.util.brand.IBrandProperties
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.Paging
import com.ce.sdk.domain.addresses.AddressListResponse
import com.ce.sdk.domain.addresses.AddressOption
import com.ce.sdk.domain.appconfig.AppConfigResponse
import com.ce.sdk.domain.order.DeliveryInfo
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.order.TimeSlot
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig
import com.ce.sdk.domain.payment.OrderOptionInfo
import com.ce.sdk.domain.stores.OrderOptions
import com.ce.sdk.domain.stores.OrderOptionsKeys
import com.ce.sdk.domain.stores.Store
import com.ce.sdk.domain.stores.StoresRequest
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
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.mapbox.api.geocoding.v5.models.CarmenFeature
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * Implements the time picker, address list, address action and schedule sheet callbacks itself, so
 * those dialogs and services report back by calling methods on this instance.
 */
class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener, AddressesListener,
        AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {

    /**
     * Root view from onCreateView. The lazy view properties below read from it, so none of them
     * may be touched before onCreateView has run.
     */
    private lateinit var inflatedView: View
    /**
     * Coordinates of the last address picked from Places, Mapbox or the saved list.
     * onAddressReceived and selectAddress copy them onto a Location for the store search, so they
     * must be set before those run.
     */
    private var latLng: LatLng? = null
    private var address: Address? = null
    /**
     * Index into deliveryOptions, which checkForOrderOptions sorts by display rank. It lines up
     * with optionsKeys because both are built in that same order, and it is reset to 0 whenever
     * the options are rebuilt.
     */
    private var selectedOrderOptionId = 0
    /**
     * Index into addressesList and addressDisplayList. Index 0 is the placeholder entry that
     * setUpAddressesList inserts, so 0 means no saved address is chosen, and selectAddress clears
     * the form for it.
     */
    private var whereToAddressId = 0
    /**
     * Current time choice. It is kept so the picker can reopen on it and so continueOrdering can
     * read its date. Easy-order presets and preselectTimeFromStoreTimings may fill it before the
     * user opens a picker.
     */
    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null
    private var timePickerHeaderItems: List<TimePickerAdaptor.TimePickerHeaderItem>? = null
    /**
     * Set by DeliveryTextWatcher when the user types a single character into the address field.
     * While it is true, isAddressValid returns false, so a typed but unpicked address cannot be
     * used. Picking a suggestion or a saved address clears it.
     */
    private var isTextWatcherEdited = false
    /**
     * Set when Continue is tapped before the catalog has loaded. In that case continueOrdering
     * shows a progress dialog instead of moving on.
     */
    private var isContinueButtonTapped = false
    /**
     * Location last passed to getDeliveryLocation. It is kept so orderLocationServiceConnection
     * can repeat the store search once the service binds, and so the location row can open the
     * store tab with it.
     */
    private var deliveryLocation: Location? = null

    /**
     * Non-null only when the chosen order option has both an information field and an error
     * message for it. onContinueClicked then refuses an empty information text and shows this
     * message.
     */
    private var orderOptionsErrorMessage: String? = null

    /**
     * Postal code and street number typed in the address form. isValidPostalCode and
     * isValidStreetNo write them only while those fields are shown. setAddressData and the full
     * address text later merge them into the address.
     */
    private var addressPostalCode: String? = null
    private var addressStreetNo: String? = null
    /**
     * Read from the arguments only when the brand defaults to pickup. When true, the browse-menu
     * button and its separator are hidden.
     */
    private var isChangePickupTimeFlow = false
    /**
     * Copy of the save-address checkbox, taken when the form is applied. onContinueClicked saves
     * the address through the service only when this is true and a user session exists.
     */
    private var isCheckedAddress = false
    /**
     * Live state of the save-address checkbox. It is kept outside the view because each form
     * opening creates a new checkbox, and it is restored into that checkbox once an address has
     * been applied.
     */
    private var isCheckedSaveAddress = false
    /**
     * Argument flag for the order-preparation error flow. In that flow an in-range availability
     * response binds the detail service and shows the previous fulfil time, instead of choosing a
     * time automatically.
     */
    private var isOrderPreparationErrorFlow = false
    private var isFromOrderNow = false
    private var isCatering = false
    private var isReorder = false
    /**
     * Latest in-range availability response. The time-slot pickers, the schedule sheet and the
     * detail callback all dereference it, so they must not run before an in-range response has
     * arrived.
     */
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var isEasyOrder = false
    private var presetOrderConfig: PresetOrderConfig? = null
    /**
     * Date and time chosen in ScheduleOrderBottomSheet. It is the requested time for stores with
     * seven-plus-days ordering, and the default date when the sheet opens again.
     */
    private var selectedSchedulerTimeCalender: Calendar? = null
    /**
     * The store's delivery order options after sorting by display rank; selectedOrderOptionId
     * indexes it.
     */
    private var deliveryOptions: MutableList<OrderOptions>? = null
    /**
     * Receiver of the browse, continue and easy-order continue actions. When it is null, Continue
     * and Browse do nothing.
     */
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

    /**
     * Two separate bindings of OrderLocationService. The first only fetches store detail in the
     * order-preparation error flow; the second runs the store search for an address. Each has its
     * own connection and listener.
     */
    private var orderLocationService: OrderLocationService? = null
    private var orderDeliveryLocationService: OrderLocationService? = null

    /**
     * Views resolved lazily from inflatedView on first access and then cached by the delegate.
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
     * Starts true and is set false only by an out-of-range availability response. isAddressValid
     * sets it back to true when the user starts typing a new address.
     */
    private var isInDeliveryDistance = true
    /**
     * False after a reset, or when the address text starts without a digit and no street number
     * was typed. It selects the missing-street-number error message.
     */
    private var addressHasStreetNumber = true

    /**
     * One entry per delivery option title, in the same order as deliveryOptions, with the first
     * marked selected. Its size decides whether the option sheet and the more icon are offered.
     */
    private var optionsKeys: MutableList<OrderOptionsKeys>? = null
    /**
     * Row chosen in the schedule sheet; -1 means none yet. When ASAP is offered and nothing was
     * chosen, showScheduleOrderingTimePicker sets it to 0, which is the ASAP row.
     */
    private var selectedScheduleTimeSlotItemIndex = -1

    private var deliveryAddressEdit: EditText? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var savedAddressesTextView: TextView? = null
    /**
     * Becomes true the first time the address form is applied. From then on, new forms show the
     * remembered save-address choice instead of an unticked box.
     */
    private var isAddressApplied = false
    private var addressAutocompleteAdapter: AddressAutocompleteAdapter? = null
    /**
     * Held weakly so the order-option sheet's dismiss listener does not keep the activity alive.
     * The listener dereferences it and casts it to OrdersTabActivity.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Address form sheet most recently built by openWhereToAddressForm. resetAddressData dismisses
     * it when it is showing.
     */
    private var bottomDialogAddress: BottomSheetDialog? = null
    /**
     * Both are turned off for an easy-order preset address. The first is also turned off when
     * saved addresses are disabled or there is no session, which makes openWhereToOptions do
     * nothing.
     */
    private var isVisibleAddressOption = true
    private var isVisibleSaveOption = true
    /**
     * True once an address has been resolved from geocoding, Mapbox, a saved entry, a preset or
     * OrderManager. isAddressValid needs it before an address with a street number counts as
     * valid.
     */
    private var addressIsReceived = false
    /**
     * Set by isAddressValid and resetAddressData when the address field is blank. The error
     * handling checks it first, so a blank field reports the empty-address message.
     */
    private var addressIsEmpty = false

    /**
     * Picker currently shown by showTimePickerDialog. onTimeSelected pushes each new choice into
     * it, so an open picker shows the same selection.
     */
    private var timePickerFragment: TimePickerFragment? = null
    /**
     * Suppresses the out-of-distance alert for the first out-of-range response when OrderManager
     * already has an order id; later responses show the alert.
     */
    private var isFirstTime: Boolean = true

    /**
     * Used only in the order-preparation error flow. It is bound from onCheckAvailabilityReceived,
     * and on connection it requests detail for the current store, whose result opens a time
     * picker.
     */
    private val orderLocationDetailServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // We've binded to LocalService, cast the IBinder and get
            // LocalService instance
            val binder: LocalBinder<*> = service as LocalBinder<*>
            orderLocationService = binder.getService() as OrderLocationService
            if (orderLocationService != null) {
                // The detail listener is registered before the request is sent.
                orderLocationService!!.setOrderLocationDetailListener(orderLocationDetailListener)
                try {
                    // The progress dialog is closed in both the success and the error callback of
                    // orderLocationDetailListener, or here when the request throws.
                    showCustomProgressDialog(null)
                    orderLocationService!!.getOrderLocationsDetail(store.getStoreId())
                } catch (e: IncentivioException) {
                    e.printStackTrace()
                    closeCustomProgressDialog()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            orderLocationService = null
        }
    }

    // ******** Order Location Detail Success and Error *********
    private val orderLocationDetailListener: OrderLocationDetailListener = object : OrderLocationDetailListener {
        // The store passed in is the fresh detail and shadows the fragment's store.
        // Seven-plus-days ordering opens the schedule sheet with the max days out and the first
        // available time from orderAvailabilityResponse, which onCheckAvailabilityReceived set
        // before binding. Otherwise the ordinary picker opens.
        override fun onOrderLocationDetailSuccess(store: Store) {
            closeCustomProgressDialog()
            if (store.isDeliverySevenPlusDaysOrdering()) {
                showScheduleOrderingTimePicker(store.getDeliveryMaxDaysOut(), orderAvailabilityResponse!!.getFirstAvailableDeliveryTime())
            } else {
                showTimePickerDialog()
            }
        }

        // On failure only the progress dialog closes; no picker opens and no message is shown.
        override fun onOrderLocationDetailError(error: IncentivioException) {
            closeCustomProgressDialog()
        }
    }

    /**
     * Service for loading saved addresses; it stays null until getAddressesServiceConnection
     * receives it.
     */
    private var addressesService: AddressesService? = null

    /**
     * On connection this registers the fragment as the address-list listener and calls
     * getAddressesList again. That call now finds the service set and issues the request.
     */
    private val getAddressesServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder: LocalBinder<*> = iBinder as LocalBinder<*>
            addressesService = binder.getService() as AddressesService
            if (null != addressesService) {
                addressesService!!.setAddressesListener(this@OrdersDeliveryFragment)
                getAddressesList()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            addressesService = null
        }
    }

    /**
     * Saved addresses from the last list response, with a placeholder inserted at index 0 by
     * setUpAddressesList.
     */
    private var addressesList: MutableList<Address>? = null

    /**
     * Second binding of AddressesService, used only to add a new address. Its connection re-enters
     * addNewAddress once bound.
     */
    private var addressesActionService: AddressesService? = null

    /**
     * Display rows for the saved-address sheet, built from the addressesList aliases. Each row
     * records whether its entry is selected.
     */
    private var addressDisplayList: MutableList<AddressOption>? = null

    /**
     * Service isBound for Address Actions.
     */
    private val actionsServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder: LocalBinder<*> = iBinder as LocalBinder<*>
            addressesActionService = binder.getService() as AddressesService
            if (null != addressesActionService) {
                // Registers this fragment for add, edit and delete results, then retries
                // addNewAddress, which now has a service and sends the request.
                addressesActionService!!.setAddressActionsListener(this@OrdersDeliveryFragment)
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
        // Reached from RetrieveAddressFromLatLng after a Places pick, or directly from a Mapbox
        // suggestion. It stores the address and latLng in the fragment, OrderManager and the
        // application, and shows the extra address form fields the address needs.
        override fun onAddressReceived(address: Address) {
            Log.v(TAG, "Address Received:$address")
            addressIsReceived = true
            this@OrdersDeliveryFragment.address = address
            val incentivioApplication = IncentivioAplication.getIncentivioAplicationInstance()
            incentivioApplication.setDeliveryLatLng(latLng)
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng)
            OrderManager.getOrderManagerInstance().setAddress(address)
            val streetNo: String? = address.getStreet1()
            // layoutPostalCode and layoutStreetNo belong to the address form sheet, so this
            // callback relies on openWhereToAddressForm having built it. A blank postal code
            // reveals the postal code field.
            if (address.getPostalCode().length == 0) {
                layoutPostalCode!!.visibility = View.VISIBLE
            } else {
                layoutPostalCode!!.visibility = View.GONE
            }
            // A street line with no digit reveals the street number field. For example, "Main
            // Street" shows it, while "12 Main Street" hides it. A null street line hides it.
            if (streetNo != null && !streetNo.matches(".*\\d.*".toRegex())) {
                layoutStreetNo!!.visibility = View.VISIBLE
            } else {
                layoutStreetNo!!.visibility = View.GONE
            }
            // Normal orders search for a store near the new address. Reorder and easy order keep
            // the store already chosen and only check availability for it.
            if ((!isReorder) && (!isEasyOrder)) {
                val location = LocationUtil.getInstance().getCurrentLocation() ?: Location("")
                // The coordinates of the returned Location (a new one when the device has no fix)
                // are replaced with the selected point, so the store lookup uses the delivery
                // address, not the device position. latLng must be set before this callback.
                location.latitude = latLng!!.latitude
                location.longitude = latLng!!.longitude
                // The listener is re-registered only when the service is already bound. Otherwise
                // getDeliveryLocation binds the service and its connection registers the listener.
                if (null != orderDeliveryLocationService) {
                    orderDeliveryLocationService!!.setOrderLocationListener(orderDeliveryLocationListener)
                }
                getDeliveryLocation(location)
            } else {
                // Keeps the fragment's store as the selected delivery store before the
                // availability check, which reads the address and LatLng written above.
                OrderManager.getOrderManagerInstance().setSelectedStore(store)
                (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
                checkDeliveryAvailability()
            }
        }
    }
    /**
     * Watcher attached to the autocomplete field of the latest address form. A new one is created
     * every time the form opens, and the pick handlers reset its edited flag.
     */
    private var textWatcher: DeliveryTextWatcher? = null

    /**
     * Item on Click Listener for Address Auto Complete.
     */
    private val addressAutoCompleteOnItemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener {
        // Delegates Mapbox suggestion clicks to onAddressAutoCompleteItemClick.
        parent: AdapterView<*>?, itemView: View?, position, id ->
        onAddressAutoCompleteItemClick(parent, itemView, position, id)
    }

    /**
     * Binding for the store search. On connection, the catering flag decides which listener
     * registration is used. The search is then repeated with the deliveryLocation saved by the
     * getDeliveryLocation call that bound the service.
     */
    private val orderLocationServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder: LocalBinder<*> = service as LocalBinder<*>
            orderDeliveryLocationService = binder.getService() as OrderLocationService
            if (orderDeliveryLocationService != null) {
                if (isCatering) {
                    orderDeliveryLocationService!!.setOrderLocationListenerForCatering(orderDeliveryLocationListener)
                } else {
                    orderDeliveryLocationService!!.setOrderLocationListener(orderDeliveryLocationListener)
                }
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

    /**
     * Result of the store search for an address. Normal orders with items in the cart keep the
     * current store and check that the address is within its range. With an empty cart,
     * setClosestDeliveryLocation chooses a new store. Reorder and easy order check against the
     * current store.
     */
    private val orderDeliveryLocationListener: OrderLocationListener = object : OrderLocationListener {
        override fun onOrderLocationSuccess(storesResponse: StoresResponse?) {
            stopProgressDialogBaseFrag()
            if ((!isReorder) && (!isEasyOrder)) {
                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                    checkAddressValidForSelectedLocation(storesResponse)
                } else {
                    setClosestDeliveryLocation(storesResponse)
                }
            } else {
                checkAddressValidForSelectedLocation(storesResponse)
            }
        }

        // A failed search clears the address, so an unchecked address is not kept, and then shows
        // a generic error.
        override fun onOrderLocationError(ex: IncentivioException?) {
            stopProgressDialogBaseFrag()
            resetAddressData()
            CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, true)
        }
    }

    /**
     * Runs only when OrderManager has a delivery LatLng. It sends the address to
     * checkOrderAvailability with the preset config id and the current order id. The preset config
     * id is an empty string unless an easy order has a preset config; the order id is null when
     * there is none.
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
            // The order type is set to delivery before the availability request is sent.
            OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
            checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(),
                    presetConfigId,
                    orderId)
        }
    }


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
        // Both flags must be true for the address to count as in range. Within range, the response
        // is stored and, outside the preparation error flow, a time may be chosen automatically
        // from the store settings and the slot count. Out of range, the delivery data is cleared
        // and an alert explains why.
        if (response.isDeliveryAvailable && response.isWithinDeliveryDistance) {
            Log.v(TAG, "In the delivery Distance.")

            isInDeliveryDistance = true
            orderAvailabilityResponse = response
            if (isOrderPreparationErrorFlow) {
                // In the preparation error flow the detail service is bound. Its connection
                // fetches store detail and then opens a picker, while the field shows the fulfil
                // time already on the order.
                val orderLocationServicerIntent = Intent(requireActivity(), OrderLocationService::class.java)
                requireContext().bindService(
                    orderLocationServicerIntent,
                    orderLocationDetailServiceConnection,
                    Context.BIND_AUTO_CREATE
                )
                deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().orderFulfillTime))
            } else if (store != null) {
                // ASAP is offered and the store hides slot lists: ASAP is selected, and the click
                // listeners set in onCreateView are removed. The time therefore cannot be changed
                // until the view is created again.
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
            // Out of range: this flag drives later error messages, and OrderManager's delivery
            // data is cleared.
            isInDeliveryDistance = false
            OrderManager.getOrderManagerInstance().clearDeliveryData()
            // When delivery is not offered at all, a separate message is shown. Otherwise delivery
            // is available but the address is outside the delivery distance.
            if (!response.isDeliveryAvailable) {
                val msgFormatter = resources.getString(R.string.delivery_not_avalable_for_loc)
                CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, msgFormatter)
            } else {
                // Clears the form's address and unticks save only if the address form has been
                // opened at least once, because both views come from it.
                if (autoCompleteAddress != null && chkBoxSaveAddress != null) {
                    isCheckedSaveAddress = false
                    autoCompleteAddress!!.setText("")
                    setTextDeliveryAddressEditText("")
                    chkBoxSaveAddress!!.setChecked(isCheckedSaveAddress)
                }
                // With an existing order id, the first out-of-range response stays silent and
                // later ones alert. Without an order id, every such response alerts.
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
        // Weak reference taken at creation for the order-option sheet's dismiss callback.
        activityRef = WeakReference<Activity>(getActivity())
    }

    /**
     * Looks up the address, saved-address and order-option views from the layout and wires their
     * clicks. It must run before anything that dereferences deliveryAddressEdit or
     * viewOrderOption.
     */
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
        // Tapping the location row opens the store tab for the current address. Before that, on
        // success, the suite and the full address are saved to OrderManager and the activity's
        // selected tab id is set to 1.
        layoutCurrentLocation.setOnClickListener {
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
                OrdersTabActivity.SELECTED_TAB_ID = 1
                // Without a delivery location, reuse the current location object with the delivery coordinates from OrderManager
                if (deliveryLocation == null && OrderManager.getOrderManagerInstance().deliveryLatLng != null) {
                    deliveryLocation = LocationUtil.getInstance().currentLocation

                    if (deliveryLocation != null)
                        deliveryLocation!!.latitude = OrderManager.getOrderManagerInstance().deliveryLatLng.latitude
                    if (deliveryLocation != null)
                        deliveryLocation!!.longitude = OrderManager.getOrderManagerInstance().deliveryLatLng.longitude
                }

                (requireActivity() as OrdersTabActivity).openStoreTabView(getActivity(), deliveryLocation)

            } else {
                // Error messages follow a fixed priority: empty address, out of distance, missing
                // street number, then unresolved address. If none of these flags is set, the
                // empty-address text is kept.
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

    /**
     * Shown only with more than one option, and optionsKeys must already have been built by
     * checkForOrderOptions. The adapter only records the tapped index. Apply and the sheet's show
     * listener call selectOrderOption to commit it, and dismissal asks the activity to refresh the
     * delivery fee.
     */
    private fun openOrderOptionBottomSheet() {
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
            listView.adapter = DeliveryOrderOptionAdapter(optionsKeys) { id -> this@OrdersDeliveryFragment.selectedOrderOptionId = id }
            applyButton.setOnClickListener { selectOrderOption(); dialog.dismiss() }
            // The activity reference is read at dismissal time and cast to OrdersTabActivity, so
            // this sheet assumes that host.
            dialog.setOnDismissListener { dismissedDialog ->
                //Update a Delivery Fee for pickup and delivery
                (activityRef!!.get() as OrdersTabActivity).refreshDeliveryFee()
            }
            dialog.setOnShowListener { shownDialog -> onOrderOptionSheetShown(shownDialog) }
            dialog.show()
        }
    }

    /**
     * Applies the currently recorded option as soon as the sheet appears, so the screen matches
     * the sheet's selection before Apply is tapped.
     */
    private fun onOrderOptionSheetShown(dialog: DialogInterface) {
        selectOrderOption()
    }

    /**
     * Commits deliveryOptions[selectedOrderOptionId] to OrderManager and to the screen. The name
     * and instructions are stored. The information field is shown with its hint when configured,
     * and the instruction text is shown when non-empty. orderOptionsErrorMessage is set only when
     * a non-empty information field has a non-empty error message. The index must be valid for
     * deliveryOptions.
     */
    private fun selectOrderOption() {
        val orderOptionInfo = OrderOptionInfo()
        orderOptionInfo.setOptionName(deliveryOptions!![selectedOrderOptionId].getOptionName())
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionInfo)
        OrderManager.getOrderManagerInstance().setOrderOptionDeliveryInstructions(
            deliveryOptions!![selectedOrderOptionId].getInstructions())
        if (deliveryOptions!![selectedOrderOptionId].getInformationField() != null) {
            val informationField: String =
                deliveryOptions!![selectedOrderOptionId].getInformationField()
            if (informationField.isNotEmpty()) {
                // A "*" marks the field as required when an error message is configured for it
                if (deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty() != null && deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty().isNotEmpty()) {
                    orderOptionsEditText!!.hint = deliveryOptions!![selectedOrderOptionId].getInformationField() + "*"
                } else {
                    orderOptionsEditText!!.hint = deliveryOptions!![selectedOrderOptionId].getInformationField()
                }
                // The stored option title is the information field name in lower case. The entered
                // text is cleared because it belonged to the previous option.
                orderOptionInfo.setOptionTitle(deliveryOptions!![selectedOrderOptionId].getInformationField().lowercase())
                OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionInfo)
                orderOptionsEditText!!.setText("")
                orderOptionsLayout!!.visibility = View.VISIBLE
            } else {
                orderOptionsLayout!!.visibility = View.GONE
            }
        } else {
            orderOptionsLayout!!.visibility = View.GONE
        }
        if (deliveryOptions!![selectedOrderOptionId].getInstructions() != null && deliveryOptions!![selectedOrderOptionId].getInstructions().isNotEmpty()) {
            orderOptionsTextView!!.text = deliveryOptions!![selectedOrderOptionId].getInstructions()
            orderOptionsTextView!!.visibility = View.VISIBLE
        } else {
            orderOptionsTextView!!.visibility = View.GONE
        }

        if (deliveryOptions!![selectedOrderOptionId].getInformationField() != null && deliveryOptions!![selectedOrderOptionId].getInformationField().isNotEmpty() && deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty() != null && deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty().isNotEmpty()) {
            orderOptionsErrorMessage = deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty()
        } else {
            orderOptionsErrorMessage = null
        }

        // With a single option, its name is shown in upper case and the row stops reacting to
        // taps. Otherwise the chosen option's title is shown.
        if (optionsKeys!!.size == 1) {
            orderOptionsTitleTextView!!.text = CommonUtils.getFormattedText(optionsKeys!![0].getOptionName().uppercase(Locale.getDefault()))
            viewOrderOption!!.isClickable = false
        } else {
            orderOptionsTitleTextView!!.text = CommonUtils.getFormattedText(deliveryOptions!![selectedOrderOptionId].getTitle().uppercase(Locale.getDefault()))
        }
    }

    /**
     * Builds a fresh address form sheet each time and points layoutStreetNo, layoutPostalCode,
     * chkBoxSaveAddress and autoCompleteAddress at its views, so later callbacks act on this
     * sheet. The form is prefilled from the main address and suite fields.
     */
    private fun openWhereToAddressForm() {
        bottomDialogAddress = BottomSheetDialog(requireActivity(), R.style.DialogStyle)
        val window: Window? = bottomDialogAddress!!.window
        window!!.attributes.windowAnimations = R.style.bottomDialogAnimation
        // The expansion is posted so it runs after the show callback returns, when the sheet
        // container exists for BottomSheetBehavior to read.
        bottomDialogAddress?.setOnShowListener { Handler().postDelayed({ expandAddressBottomSheet() }, 0) }
        val addressFormBottomSheetView: View = layoutInflater.inflate(R.layout.bottom_sheet_address_form, null)
        bottomDialogAddress?.setContentView(addressFormBottomSheetView)
        val layoutAddress = addressFormBottomSheetView.findViewById<LinearLayout>(R.id.layout_address)
        val layoutAptSuite = addressFormBottomSheetView.findViewById<LinearLayout>(R.id.layout_apartment_suite)
        layoutStreetNo = addressFormBottomSheetView.findViewById(R.id.layout_street_no)
        layoutPostalCode = addressFormBottomSheetView.findViewById(R.id.layout_postal_code)
        val layoutSaveDeliveryAddress = addressFormBottomSheetView.findViewById<LinearLayout>(R.id.save_delivery_address_layout)
        chkBoxSaveAddress = addressFormBottomSheetView.findViewById(R.id.save_delivery_address_checkbox)
        val tvSaveAddress = addressFormBottomSheetView.findViewById<TextView>(R.id.save_delivery_address)
        val btnAddressApply = addressFormBottomSheetView.findViewById<MaterialButton>(R.id.btn_address_apply)
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
            btnAddressApply.isAllCaps = true
        }
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, btnAddressApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON)
        autoCompleteAddress = addressFormBottomSheetView.findViewById(R.id.order_delivery_address_auto_complete_text_view)
        val editAptSuite = addressFormBottomSheetView.findViewById<EditText>(R.id.edit_apartment_suite)
        val editStreetNo = addressFormBottomSheetView.findViewById<EditText>(R.id.edit_street_no)
        val editPostalCode = addressFormBottomSheetView.findViewById<EditText>(R.id.edit_postal_code)

        // aptOrSuiteEditText and deliveryAddressEdit are set in onCreateView, so the form cannot
        // be opened before the view exists.
        val addressEdit: String = deliveryAddressEdit!!.text.toString()
        val aptSuiteEdit: String? = aptOrSuiteEditText!!.text.toString()

        if (addressEdit.isNotEmpty()) {
            autoCompleteAddress!!.setText(addressEdit)
            setTextDeliveryAddressEditText(addressEdit)
            autoCompleteAddress!!.let {
                setVisibilityEditsFields(it, editAptSuite)
            }
        }
        aptSuiteEdit?.let {
            if (it.isNotEmpty()) {
                editAptSuite.setText(aptSuiteEdit) }
        }

        // The click toggle is attached only when saving is allowed. Visibility is decided again
        // further down from the brand setting and the session, and that later setting is the one
        // that stays.
        if (isVisibleSaveOption) {
            layoutSaveDeliveryAddress.visibility = View.VISIBLE
            layoutSaveDeliveryAddress.setOnClickListener { view ->
                toggleSaveAddressCheckBox(view)
            }
        } else {
            layoutSaveDeliveryAddress.visibility = View.GONE
        }


        CommonUtils.setTextViewStyle(requireActivity().applicationContext, tvSaveAddress, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editAptSuite, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, autoCompleteAddress, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editStreetNo, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editPostalCode, TextViewUtils.TextViewTypes.EDIT_TEXT)
        textWatcher = DeliveryTextWatcher(autoCompleteAddress!!)
        autoCompleteAddress!!.addTextChangedListener(textWatcher)

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() && IncentivioAplication.getIncentivioAplicationInstance().authenticationSession != null) {
            layoutSaveDeliveryAddress.visibility = View.VISIBLE
        } else {
            layoutSaveDeliveryAddress.visibility = View.GONE
        }
        // The remembered save choice is restored only after an address has been applied once; a
        // first opening starts unticked.
        if (isAddressApplied) {
            chkBoxSaveAddress!!.isChecked = this.isCheckedSaveAddress
        } else {
            chkBoxSaveAddress!!.isChecked = false
        }
        layoutAddress.setOnClickListener { view ->
            showAddressFieldsAfterClear(editAptSuite, view)
        }

        layoutAptSuite.setOnClickListener { view ->
            showAddressFields(editAptSuite, view)
        }

        btnAddressApply.setOnClickListener { view ->
            applyAddressForm(editStreetNo, editPostalCode, editAptSuite, view)
        }
        // A new Mapbox suggestion adapter is created for each form; onAddressAutoCompleteItemClick
        // reads the clicked item from it.
        addressAutocompleteAdapter = AddressAutocompleteAdapter(requireActivity())

        // GOOGLE_GEO_CODE keeps the field unfocusable so it can't be typed into; a tap goes to
        // startPlacesAutocomplete instead. MAP_BOX lets the user type and offers suggestions from the
        // adapter.
        if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE) {
            autoCompleteAddress!!.isFocusable = false
            autoCompleteAddress!!.setOnClickListener { view ->
                startPlacesAutocomplete(view)
            }
        } else if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.MAP_BOX) {
            autoCompleteAddress!!.isFocusable = true
            autoCompleteAddress!!.setAdapter(addressAutocompleteAdapter)
            autoCompleteAddress!!.onItemClickListener = addressAutoCompleteOnItemClickListener
        } else {
            // With neither client type configured, an error is shown, but the sheet still opens
            // without suggestions.
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
        }
        bottomDialogAddress?.show()
    }

    /**
     * design_bottom_sheet is the Material container view for BottomSheetDialog content. Forcing
     * STATE_EXPANDED shows the whole form instead of the peek height.
     */
    private fun expandAddressBottomSheet() {
        val layoutBottomSheet =
            bottomDialogAddress?.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        if (layoutBottomSheet != null) {
            val bottomAddressBehavior = BottomSheetBehavior.from(
                layoutBottomSheet
            )
            bottomAddressBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The checkbox is flipped by hand because the tap lands on the surrounding row. The new state
     * is mirrored into isCheckedSaveAddress.
     */
    private fun toggleSaveAddressCheckBox(view: View) {
        if (chkBoxSaveAddress!!.isChecked) {
            chkBoxSaveAddress!!.isChecked = false
            isCheckedSaveAddress = false
        } else {
            chkBoxSaveAddress!!.isChecked = true
            isCheckedSaveAddress = true
        }
    }

    /**
     * A tap on the address row clears any error shown on the field and makes the address and suite
     * fields visible.
     */
    private fun showAddressFieldsAfterClear(editSuite: EditText, view: View) {
        autoCompleteAddress!!.error = null
        setVisibilityEditsFields(autoCompleteAddress!!,
            editSuite)
    }

    /**
     * A tap on the suite row makes both fields visible without touching the address error.
     */
    private fun showAddressFields(editSuite: EditText, view: View) {
        setVisibilityEditsFields(autoCompleteAddress!!,
            editSuite)
    }

    /**
     * Validation stops at the first failure: address text, then street number, then postal code,
     * the last two only when their fields are shown. On success the main fields are filled and the
     * time text is refreshed in the brand's letter case. The saved-address list falls back to its
     * placeholder row because a typed address replaced any saved pick, and the sheet closes.
     */
    private fun applyAddressForm(editStreetNo: EditText, editPostalCode: EditText, editSuite: EditText, view: View) {
        if (isValidAutoCompleteAddress()) {
            if (isValidStreetNo(editStreetNo)) {
                if (isValidPostalCode(editPostalCode)) {
                    isAddressApplied = true
                    setAutocompleteAddress(autoCompleteAddress!!,
                        editStreetNo, editSuite, chkBoxSaveAddress!!)
                    if (selectedTimePickerItem != null) {
                        if (IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().isOrderScreenSelectedTimeUpperCaseEnable()) {
                            deliveryTimeEditText!!.setText(
                                CommonUtils.getFormattedText(selectedTimePickerItem!!.displayTitle)
                                    .uppercase(Locale.getDefault()))
                        } else {
                            deliveryTimeEditText!!.setText(
                                CommonUtils.getFormattedText(selectedTimePickerItem!!.displayTitle))
                        }
                    }
                    // Both lookups use ?., so a missing list is skipped, but get still needs
                    // whereToAddressId and 0 to be valid indexes.
                    addressDisplayList?.get(whereToAddressId)?.isSelected = false
                    addressDisplayList?.get(0)?.isSelected = true
                    bottomDialogAddress?.dismiss()
                }
            }
        }
    }

    /**
     * Places must be initialized before the autocomplete screen can open; otherwise an error is
     * shown instead.
     */
    private fun startPlacesAutocomplete(view: View) {
        if (!Places.isInitialized()) {
            CommonUtils.displayAlertDialog(
                fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.error_message_places_api_key_empty))
        } else {
            startAutocompleteActivity()
        }
    }

    /**
     * The main address text becomes the typed street number, a space and the form address. For
     * example, street number "12" and "Oak Rd, Town" give "12 Oak Rd, Town". A blank form address
     * leaves the main text unchanged. The suite text and the save choice are copied as well.
     */
    private fun setAutocompleteAddress(autoCompleteAddress: AutoCompleteTextView,
                                       editStreetNo: EditText, editSuite: EditText, chkBoxAddressSave: CheckBox) {
        val addrText = autoCompleteAddress.text.toString()
        if (addrText.isNotEmpty()) {
            setTextDeliveryAddressEditText(editStreetNo.text.toString() + " " + addrText)
        }
        aptOrSuiteEditText!!.setText(editSuite.text.toString())
        isCheckedAddress = chkBoxAddressSave.isChecked
    }

    /**
     * On empty text this flags the field with an error and returns false.
     */
    private fun isValidAutoCompleteAddress(): Boolean {
        if (autoCompleteAddress!!.text.length <= 0) {
            autoCompleteAddress!!.error = getString(R.string.req_addr)
            return false
        }
        return true
    }

    /**
     * Limit read from resources; a longer street number fails validation.
     */
    private val editTextMaxLengthStreetNo: Int
        get() = resources.getInteger(R.integer.max_length_for_address_street_number)

    /**
     * Checks only while the street number field is shown. The typed value is stored in
     * addressStreetNo before the checks, so it is kept even when it fails; isAddressValid and
     * setAddressData later read it.
     */
    private fun isValidStreetNo(editStreetNo: EditText): Boolean {
        if (layoutStreetNo!!.visibility == View.VISIBLE) {
            addressStreetNo = editStreetNo.text.toString()
            if (addressStreetNo!!.isEmpty()) {
                editStreetNo.error = getString(R.string.street_no_is_required)
                return false
            } else if (addressStreetNo!!.length > editTextMaxLengthStreetNo) {
                editStreetNo.error =
                    getString(R.string.adress_street_number_validation_error)
                return false
            }
        }
        return true
    }

    private val editTextMaxLengthPostalCode: Int
        get() = resources.getInteger(R.integer.max_length_for_zip_code)

    /**
     * Same rules as the street number: the check runs only when the field is shown, empty or too
     * long text fails, and the value is stored first.
     */
    private fun isValidPostalCode(editPostalCode: EditText): Boolean {
        if (layoutPostalCode!!.visibility == View.VISIBLE) {
            addressPostalCode = editPostalCode.text.toString()
            if (addressPostalCode!!.isEmpty()) {
                editPostalCode.error = getString(R.string.postal_code_is_required)
                return false
            } else if (addressPostalCode!!.length > editTextMaxLengthPostalCode) {
                editPostalCode.error = getString(R.string.postal_code_validation_error)
                return false
            }
        }
        return true
    }

    /**
     * Forces the address and suite inputs to be visible.
     */
    private fun setVisibilityEditsFields(autoCompleteAddress: AutoCompleteTextView,
                                         editSuite: EditText) {
        autoCompleteAddress.visibility = View.VISIBLE
        editSuite.visibility = View.VISIBLE
    }

    /**
     * Does nothing when saved addresses are turned off. Without a loaded list, a fixed error is
     * shown. Otherwise a sheet lists addressDisplayList, the adapter records the tapped row, and
     * Apply re-reads the adapter's selection and calls selectAddress.
     */
    private fun openWhereToOptions() {
        if (isVisibleAddressOption) {
            if (addressDisplayList != null) {
                if (activity != null) {
                    CommonUtils.announceScreensAccessibility(
                        activity, getString(R.string.accessibility_saved_address_list))

                    // prepare options dialog
                    val bottomDialogWhereToOption = BottomSheetDialog(requireActivity())
                    val window = bottomDialogWhereToOption.window
                    window!!.attributes.windowAnimations = R.style.bottomDialogAnimation
                    bottomDialogWhereToOption.setOnShowListener { di -> onWhereToOptionsShown(bottomDialogWhereToOption, di) }
                    val content = layoutInflater.inflate(R.layout.bottom_sheet_whereto_option, null)
                    bottomDialogWhereToOption.setContentView(content)
                    val btnWhereToApply = content.findViewById<MaterialButton>(R.id.btn_whereto_apply)
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .isBottomSheetButtonUpperCase()
                    ) {
                        btnWhereToApply.isAllCaps = true
                    }
                    CommonUtils.setTextViewStyle(
                        requireActivity().applicationContext, btnWhereToApply,
                        TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON)
                    val recyclerViewWhereTo = content.findViewById<RecyclerView>(R.id.recycler_view_whereto)
                    recyclerViewWhereTo.setHasFixedSize(true)
                    recyclerViewWhereTo.layoutManager = LinearLayoutManager(activity)
                    val adapter = DeliveryWheretoAdapter(addressDisplayList!!, { selectedId: Int -> selectWhereToAddress(selectedId) })
                    recyclerViewWhereTo.adapter = adapter
                    btnWhereToApply.setOnClickListener { view: View -> confirmWhereToAddress(adapter, bottomDialogWhereToOption, view) }
                    bottomDialogWhereToOption.show()
                }
            } else {
                CommonUtils.displayAlertDialog(
                    fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No where to address found!")
            }
        }
    }

    /**
     * Posts the expansion so it runs after the show callback, as for the address form.
     */
    private fun onWhereToOptionsShown(bottomDialogWhereToOption: BottomSheetDialog,
                                      dialogInterface: DialogInterface) {
        Handler().postDelayed({ this.expandOptionsBottomSheet(bottomDialogWhereToOption) }, 0)
    }

    private fun expandOptionsBottomSheet(bottomDialogWhereToOption: BottomSheetDialog) {
        val layoutBottomSheet =
            bottomDialogWhereToOption.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        if (layoutBottomSheet != null) {
            val bottomOptionsBehavior = BottomSheetBehavior.from(
                layoutBottomSheet)
            bottomOptionsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Records the tapped row; nothing is applied until the Apply button calls
     * confirmWhereToAddress.
     */
    private fun selectWhereToAddress(id: Int) {
        whereToAddressId = id
    }

    /**
     * The adapter's own selectedId is taken as final; selectAddress then applies it and the sheet
     * closes.
     */
    private fun confirmWhereToAddress(adapter: DeliveryWheretoAdapter, bottomDialogWhereToOption: BottomSheetDialog, view: View) {
        whereToAddressId = adapter.selectedId
        selectAddress()
        bottomDialogWhereToOption.dismiss()
    }

    /**
     * Inflates the delivery layout and reads the arguments, easy-order presets, brand and app
     * config to set up labels, fields and buttons. The order of steps matters. init must run
     * before the easy-order handling writes into deliveryAddressEdit. Location data is set last
     * because setLocationData may start an availability check that reads the fields prepared
     * above.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {

        inflatedView = inflater.inflate(R.layout.order_delivery_layout_material, container, false)
        // For external ordering, the delivery details are hidden and the store's text is shown as
        // HTML. Newlines become <br> because HTML rendering ignores plain line breaks.
        // FROM_HTML_MODE_COMPACT exists only from API 24, hence the version check.
        if (store != null && getStore().isExternalOrderingEnabled) {
            inflatedView.findViewById<View>(R.id.deliveryDetails).visibility = View.GONE
            val textView: TextView = inflatedView.findViewById(R.id.externalLocationText)
            CommonUtils.setTextViewStyle(requireActivity().applicationContext, textView, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION)
            textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(getStore().externalOrderingText.replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(getStore().externalOrderingText.replace("\n", "<br>"))
            }
            textView.visibility = View.VISIBLE
        }
        // Each argument is read only when present, so a missing key keeps the field's default of
        // false.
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
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isDefaultPickup && arguments != null) {
            if (requireArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = requireArguments().getBoolean("intent_extra_change_pickup_time", false)
            }
        }
        layoutDeliveryTime = inflatedView.findViewById(R.id.layout_delivery_time)
        deliveryTimeEditText = inflatedView.findViewById(R.id.order_delivery_time_edit_text)
        aptOrSuiteEditText = inflatedView.findViewById(R.id.order_delivery_apt_or_suite_edit_text)
        deliveryTimeProgressBar = inflatedView.findViewById(R.id.delivery_time_progress_bar)
        // When the app config has a delivery label in the current language, it is formatted into
        // the time field hint.
        val appConfigs = IncentivioAplication.getIncentivioAplicationInstance().appConfigs
        if (appConfigs != null) {
            if (appConfigs.orderTypeLabels != null && appConfigs.orderTypeLabels.delivery != null && appConfigs.orderTypeLabels.delivery.isNotEmpty()) {
                val text = appConfigs.orderTypeLabels.delivery[IncentivioAplication.getIncentivioAplicationInstance().languageCode]
                if (text != null && text.isNotEmpty()) {
                    deliveryTimeEditText!!.hint = resources.getString(R.string.order_delivery_time_hint_config, text)
                }
            }
        }
        // Easy-order arguments carry the preset config under easy_order_key. The address branch
        // below applies when the preset's order type is delivery or unset and the preset has a
        // delivery address.
        if (arguments != null && requireArguments().containsKey("is_easy_order")) {
            isEasyOrder = requireArguments().getBoolean("is_easy_order", false)

            presetOrderConfig = requireArguments().getParcelable("easy_order_key")
             // A preset delivery address locks the address fields; a fixed date and time also locks the time
             if(isEasyOrder && presetOrderConfig!=null && (presetOrderConfig!!.orderType==null || presetOrderConfig!!.orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())
                     && presetOrderConfig!!.deliveryInfo != null && presetOrderConfig!!.deliveryInfo!!.deliveryAddress != null){
                // The preset address is written as display text, the field is disabled, and the
                // saved-address and save options are turned off.
                setTextDeliveryAddressEditText(getFormattedDevilryAddress(presetOrderConfig!!.deliveryInfo))
                deliveryAddressEdit!!.isEnabled = false
                isVisibleAddressOption = false
                isVisibleSaveOption = false

                 if(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite != null
                         && !TextUtils.isEmpty(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite)){
                     aptOrSuiteEditText!!.setText(presetOrderConfig!!.deliveryInfo.deliveryAddress.aptSuite)
                     aptOrSuiteEditText!!.isEnabled = false
                 }
                 // Marks the address as resolved and stores its LatLng and Address in OrderManager
                 // and the application, so later validation and availability checks treat it like
                 // a picked address.
                 addressIsReceived = true
                 OrderManager.getOrderManagerInstance().setDeliveryLatLng(LatLng(presetOrderConfig!!.deliveryInfo.deliveryAddress.lat,presetOrderConfig!!.deliveryInfo.deliveryAddress.lon))
                 OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig!!.deliveryInfo.deliveryAddress)
                 IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(OrderManager.getOrderManagerInstance().deliveryLatLng)

                 // With both date and time fixed and a requested time present, the time controls
                 // are disabled. The preset time is parsed as yyyy-MM-dd'T'HH:mm:ss in the default
                 // locale and time zone. A parse failure is only logged, which leaves an item with
                 // no date.
                 if(presetOrderConfig!!.dateSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value
                         && presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value
                         && presetOrderConfig!!.requestedFulfillTime!=null){
                     deliveryTimeEditText!!.isEnabled = false
                     layoutDeliveryTime!!.isEnabled = false
                     selectedTimePickerItem = TimePickerAdaptor.TimePickerItem()
                     val locale = Locale.getDefault()
                     val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale)
                     try {
                         val calendar = Calendar.getInstance()
                         val dateTime = inputFormat.parse(presetOrderConfig!!.requestedFulfillTime)
                         Objects.requireNonNull(dateTime)
                         calendar.time = dateTime!!
                         selectedTimePickerItem!!.itemDate = calendar

                         // isAddressValid also refreshes the address flags; the time text is set
                         // only when the preset address passes.
                         if (isAddressValid()) {
                             deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem!!.itemDate, activity)))
                         }

                     } catch (e: ParseException) {
                         e.printStackTrace()
                     }
                 }
            } else if(isEasyOrder ){
                if(presetOrderConfig!=null && (((presetOrderConfig!!.dateSelectionMode == "FIXED" ||  presetOrderConfig!!.dateSelectionMode == "TODAY")
                        && (presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.FIXED.value && presetOrderConfig!!.requestedFulfillTime!=null))
                        ||  (presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.ASAP.value))){
                    deliveryTimeEditText!!.setText(if(presetOrderConfig!!.requestedFulfillTime!=null) CommonUtils.getFormattedText(OfficeOrderingActivity.getFormattedTime(presetOrderConfig!!.requestedFulfillTime,activity)) else CommonUtils.getFormattedText(presetOrderConfig!!.timeSelectionMode))
                    deliveryTimeEditText!!.isEnabled = false
                    layoutDeliveryTime!!.isEnabled = false
                    selectedTimePickerItem = TimePickerAdaptor.TimePickerItem()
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
                    time.text = resources.getString(R.string.order_delivery_time_text_config, text.lowercase(Locale.getDefault()))
                }
            }
        }
        // The store's delivery order value limit message is shown in the current language when it
        // is non-empty.
        if (getStore() != null) {
            if (getStore().deliveryOrderValueLimits != null && getStore().deliveryOrderValueLimits.displayMessage != null) {
                val limitDisplayMessage = getStore().deliveryOrderValueLimits.displayMessage
                if (!limitDisplayMessage.isEmpty()) {
                    val deliveryOrderLimitTextView = inflatedView.findViewById<TextView>(R.id.order_delivery_limit_text_view)
                    CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryOrderLimitTextView, TextViewUtils.TextViewTypes.LABELS)

                    deliveryOrderLimitTextView.text = CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().deliveryOrderValueLimits.displayMessage, IncentivioAplication.getIncentivioAplicationInstance().languageCode, true)
                    if (IncentivioAplication.getIncentivioAplicationInstance().brand.isAppSupportsBoldText) {
                        deliveryOrderLimitTextView.setTypeface(time.typeface, Typeface.BOLD)
                    }
                }
            }
        }

        // Saved addresses load only when the brand enables them and a session exists; otherwise
        // the saved-address sheet is turned off.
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

        val orTextView = inflatedView.findViewById<TextView>(R.id.order_delivery_or_text_view)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, orTextView, TextViewUtils.TextViewTypes.BUTTON)
        CommonUtils.setContentDescriptionWithOutHint(deliveryTimeEditText, getString(R.string.accessibility_delivery_time), activity)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryTimeEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)

        layoutDeliveryTime!!.setOnClickListener { view ->
            preselectTimeFromStoreTimings()
            onTimeSlotsClicked()
        }
        // Tapping the field or its row pre-selects the same time and opens the same picker.
        deliveryTimeEditText!!.setOnClickListener {
            preselectTimeFromStoreTimings()
            onTimeSlotsSecondClicked()
        }

        CommonUtils.setTextViewStyle(requireActivity().applicationContext, deliveryAddressEdit, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)
        val continueButton = inflatedView.findViewById<Button>(R.id.order_delivery_continue_button)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, continueButton, TextViewUtils.TextViewTypes.BUTTON)
        // Continue runs the full validation chain in onContinueClicked.
        continueButton.setOnClickListener {
            onContinueClicked()
        }

        // The brand can hide the browse-menu button and the separator between the buttons; the
        // change-pickup-time flow hides them as well.
        val browseMenuButton = inflatedView.findViewById<Button>(R.id.order_delivery_browse_menu_button)
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.hideBrowseMenu()) {
            browseMenuButton.visibility = View.GONE
            inflatedView.findViewById<View>(R.id.or_layout).visibility = View.GONE
        } else {
            CommonUtils.setTextViewStyle(requireActivity().applicationContext, browseMenuButton, TextViewUtils.TextViewTypes.BUTTON)
            browseMenuButton.setOnClickListener {
                onBrowseClicked()
            }
        }
        if (isChangePickupTimeFlow) {
            browseMenuButton.visibility = View.GONE
            inflatedView.findViewById<View>(R.id.or_layout).visibility = View.GONE
        }
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, locationLabelTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, locationNameTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS)
        // Restores an address already chosen in this order from OrderManager, unless an easy order
        // supplied its own. Marking it received lets validation accept it without geocoding again.
        if (OrderManager.getOrderManagerInstance().deliveryLatLng != null && !isEasyOrder) {
            setTextDeliveryAddressEditText(OrderManager.getOrderManagerInstance().fullAddress)
            aptOrSuiteEditText!!.setText(OrderManager.getOrderManagerInstance().aptSuite)
            addressIsReceived = true
        }
        // Reorder and easy order only need a store; a normal order also needs the store to accept
        // delivery orders. Without that, the location, option and address state are cleared.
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
        // Lambda registered through setCloseAddressBottomSheetListener. It re-applies the chosen
        // time and clears the address when a token and a non-empty OrderManager address list
        // exist. It then copies the application's LatLng into OrderManager, refreshes the address
        // text and applies the same store rules as above.
        setCloseAddressBottomSheetListener {
            if (selectedTimePickerItem != null) {
                this@OrdersDeliveryFragment.onTimeSelected(selectedTimePickerItem)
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
                // For a normal order with a LatLng, a store is required. With no LatLng, location
                // data is refreshed only if a store exists.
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

    // When store timings are set and the current time is outside openTime..closeTime, a time
    // is picked before the picker opens. With no pick yet, it starts at openTime's time of day
    // on today's date. If the store is available and now plus prepTime plus 15 minutes is
    // after openTime, that later time is used. For example, a prepTime of 20 gives now + 35
    // minutes.
    private fun preselectTimeFromStoreTimings() {
        if (store != null && getStore().isTimingsConfigured) {
            val cal = Calendar.getInstance()
            // openTime and closeTime are compared with now as epoch milliseconds, so outside the
            // window means before opening or after closing.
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
                            // The adjusted time is rendered in the store's time zone as HH:mm, and
                            // its hour and minute are copied back. For example, "09:45" sets hour
                            // 9 and minute 45 on today's date.
                            val formatted = TimeZoneUtil.getInstance().getStoreTimeWithLocale(selectedCalendar.timeInMillis, getStore(), "HH:mm")
                            selectedCalendar[Calendar.HOUR_OF_DAY] = formatted!!.split(":").toTypedArray()[0].toInt()
                            selectedCalendar[Calendar.MINUTE] = formatted.split(":").toTypedArray()[1].toInt()
                            val adjustedTimePicker = TimePickerAdaptor.TimePickerItem()
                            adjustedTimePicker.itemDate = selectedCalendar
                            selectedTimePickerItem = adjustedTimePicker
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
    }

    /**
     * Row taps and field taps both lead to openDeliveryTimeSlots.
     */
    private fun onTimeSlotsClicked() = openDeliveryTimeSlots()

    private fun onTimeSlotsSecondClicked() = openDeliveryTimeSlots()

    /**
     * Re-reads the address from OrderManager, so typed, saved and preset addresses are handled
     * alike. The checks run in order: a valid non-null address, then suite, time and option
     * information, and each failure shows its own alert. With the save box ticked and a session,
     * addNewAddress runs, and its result callbacks continue ordering. Otherwise setAddressData
     * prepares the address and ordering continues at once.
     */
    private fun onContinueClicked() {
        address = OrderManager.getOrderManagerInstance().address
        if (isAddressValid() && address != null) {
            OrderManager.getOrderManagerInstance().setFullAddress(setFullAddressPostalStreetNo())
            // A blank suite is stored as an empty string, which replaces any earlier suite in
            // OrderManager.
            if (isSuiteAvailable()) {
                if (aptOrSuiteEditText!!.text.length > 0) {
                    address!!.setAptSuite(aptOrSuiteEditText!!.text.toString())
                    OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText!!.text.toString())
                } else {
                    OrderManager.getOrderManagerInstance().setAptSuite("")
                }


                if (isTimeValid()) {
                    if (orderOptionsLayout != null && orderOptionsLayout!!.getVisibility() == View.VISIBLE) {
                        if (orderOptionsErrorMessage != null) {
                            // Trimming with it <= ' ' removes spaces and control characters, so
                            // text made only of blanks counts as empty and shows the configured
                            // error.
                            val textLength = orderOptionsEditText!!.getText().toString().trim { it <= ' ' }.length
                            if (textLength > 0) {
                                saveOrderOptionInfo()
                                if (ordersFragmentListener != null) {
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
                            // Optional information is saved only when something was typed.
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
            // Same message priority as the location row.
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

    /**
     * The single place where the main address text is written.
     */
    private fun setTextDeliveryAddressEditText(addressText: String?) {
        deliveryAddressEdit!!.setText(addressText)
    }

    /**
     * Builds the full address from the main text plus ", " and the typed postal code when one
     * exists. For example, "Oak Rd" with postal code "12345" gives "Oak Rd, 12345". Both branches
     * append the same text, so the street number does not change the result.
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


    /**
     * Opens a picker only with an availability response, a valid address, and either listed slots
     * or a first available time when the brand generates slots itself. The suite check runs first.
     * A seven-plus-days store gets the schedule sheet, and other stores get the time picker. An
     * invalid address gets the usual prioritized message, and anything else gets the not-available
     * message.
     */
    private fun openDeliveryTimeSlots() {
        if (orderAvailabilityResponse != null && isAddressValid()
                && (orderAvailabilityResponse!!.getDeliveryTimeSlots() != null && !orderAvailabilityResponse!!.getDeliveryTimeSlots().isEmpty()
                        || IncentivioAplication.getIncentivioAplicationInstance().brand.shouldApplicationGenerateAvailableTimeSlots()
                        && orderAvailabilityResponse!!.getFirstAvailableDeliveryTime() != null)) {
            if (isSuiteAvailable()) {
                if (store.isDeliverySevenPlusDaysOrdering) {
                    showScheduleOrderingTimePicker(store.deliveryMaxDaysOut, orderAvailabilityResponse!!.firstAvailableDeliveryTime)
                } else {
                    showTimePickerDialog()
                }
            }
        } else if (!isAddressValid()) {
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
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.orders_delivery_not_available_error_message))
        }
    }

    /**
     * Builds the schedule sheet. Valid dates run from tomorrow to deliveryMaxDaysOut days ahead,
     * skipping off days. Today's slots are included only when the slot map's first key is today.
     */
    private fun showScheduleOrderingTimePicker(deliveryMaxDaysOut: Int, firstAvailableDelivery: String) {
        val locale = Locale.getDefault()
        val sdFormat = SimpleDateFormat("yyyy-MM-dd", locale)
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val firstAvailableDel = LocalDateTime.parse(firstAvailableDelivery).toLocalDate()
        val localDate = LocalDate.now()
        val currentDate = dateFormatter.format(localDate)
        val deliveryOffDays = orderAvailabilityResponse!!.getDeliveryOffDays()
        val deliveryTimeSlots = orderAvailabilityResponse!!.getDeliveryTimeSlots()

        val validDateKeySet = ArrayList<String>()


        // When the first available date is at most maxDaysOut+1 days away, earlier dates are
        // dropped. For example, with maxDaysOut 3 and first availability two days out, tomorrow is
        // dropped and days 2 and 3 stay. If it is six days out, days 1 to 3 all stay, minus off
        // days.
        for (i in 1..deliveryMaxDaysOut) {
            val candidateDate = localDate.plusDays(i.toLong())
            val dt = dateFormatter.format(candidateDate)
            if (firstAvailableDel.isEqual(localDate.plusDays(deliveryMaxDaysOut + 1.toLong())) || firstAvailableDel.isBefore(localDate.plusDays(deliveryMaxDaysOut + 1.toLong()))) {
                if (!deliveryOffDays.contains(dt)) {
                    if (candidateDate.isEqual(firstAvailableDel) || candidateDate.isAfter(firstAvailableDel)) {
                        validDateKeySet.add(dt)
                    }
                }
            } else {
                if (!deliveryOffDays.contains(dt)) {
                    validDateKeySet.add(dt)
                }
            }
        }


        // The first key is taken in the map's own iteration order and compared with today's date
        // as yyyy-MM-dd from LocalDate.now, so the map must hold at least one date.
        val keys = deliveryTimeSlots.keys
        val firstDateKey = keys.toTypedArray()[0]

        val firstDateTimeSlots = orderAvailabilityResponse!!.getDeliveryTimeSlots().get(firstDateKey)

        // When the first key has no slots, or is not today, the sheet opens with dates only and no
        // preselected row.
        if (firstDateTimeSlots == null || firstDateKey != currentDate) {

            setUpScheduleOrderingWithoutTodayData(validDateKeySet)

        } else {
            val timeSlots: MutableList<TimeSlot> = ArrayList(firstDateTimeSlots.asList())
            // When ASAP is available, a synthetic valid slot labelled with the ASAP text and its
            // estimated duration is put first. This is why index 0 means ASAP in
            // onFinishScheduleTimeSelection.
            if (orderAvailabilityResponse!!.isDeliveryAsapAvailable) {
                val stringBuilder = StringBuilder()
                var estimatedTime = CommonUtils.getFormattedAsapDuration(context, false) //Getting the asap time
                stringBuilder.append(resources.getString(R.string.time_picker_item_as_soon_as_possible_text))
                        .append(estimatedTime)
                val asapTimeSlot = TimeSlot()
                asapTimeSlot.setTime(stringBuilder.toString())
                asapTimeSlot.setValid(true)
                timeSlots.add(0, asapTimeSlot)
            }

            val scheduleTimeSlotData = ScheduleTimeSlotData(firstDateKey, timeSlots,
                    validDateKeySet, orderAvailabilityResponse!!.isDeliveryAsapAvailable)
            if (orderAvailabilityResponse!!.getDeliveryDelayedMessage() != null) {
                scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse!!.getDeliveryDelayedMessage())
            }

            scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse!!.isDeliveryAsapAvailable)
            if (orderAvailabilityResponse!!.isDeliveryAsapAvailable && selectedScheduleTimeSlotItemIndex == -1) {
                selectedScheduleTimeSlotItemIndex = 0 //by default asap is selected
            }
            scheduleTimeSlotData.setDefaultSelectedPosition(selectedScheduleTimeSlotItemIndex)

            // The default date is today until a schedule choice exists, and that choice's date
            // afterwards.
            if (selectedSchedulerTimeCalender == null) {
                scheduleTimeSlotData.setDefaultSelectedDate(currentDate)
            } else {
                scheduleTimeSlotData.setDefaultSelectedDate(sdFormat.format(selectedSchedulerTimeCalender!!.time))
            }
            val fragmentManager = fragmentManager
            // The sheet reports back through onFinishScheduleTimeSelection. It is shown only while
            // this fragment has a fragment manager.
            val scheduleOrderBottomSheet = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, address, store.storeId)
            if (fragmentManager != null) {
                scheduleOrderBottomSheet.setTimeSlotSelectListener(this)
                scheduleOrderBottomSheet.show(fragmentManager, TIME_PICKER_TAG)
            }
        }
    }

    /**
     * Sheet variant without today's slots: no first date, no slots, no default row and no address,
     * with the delay message and the ASAP flag from the response.
     */
    private fun setUpScheduleOrderingWithoutTodayData(arrayDateKeySet: ArrayList<String>) {
        val scheduleTimeSlotData = ScheduleTimeSlotData(
                null, null,
                arrayDateKeySet, false)
        if (orderAvailabilityResponse!!.deliveryDelayedMessage != null) {
            scheduleTimeSlotData.delayMessage = orderAvailabilityResponse!!.deliveryDelayedMessage
        }
        scheduleTimeSlotData.asapAvailable = orderAvailabilityResponse!!.isDeliveryAsapAvailable
        scheduleTimeSlotData.defaultSelectedPosition = -1

        val fm = fragmentManager
        val bottomSheet = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, null, store.storeId)
        if (fm != null) {
            bottomSheet.setTimeSlotSelectListener(this)
            bottomSheet.show(fm, TIME_PICKER_TAG)
        }
    }

    /**
     * Shows the empty-location label across the full width, hides the order options and clears the
     * time text.
     */
    private fun resetLocationData() {
        locationLabelTextView.text = getString(R.string.location_empty)
        locationNameTextView.text = ""
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        locationLayout.layoutParams = params
        resetOrderOptions()
        deliveryTimeEditText!!.setText(null)

    }


    /**
     * Does nothing without a store title. Otherwise it rebuilds the order options, shows the store
     * name and image at weight 80, and starts an availability check for a normal order.
     */
    private fun setLocationData() {
        if (storeTitle == null) {
            return
        }
        checkForOrderOptions(inflatedView)

        locationLabelTextView.text = getString(R.string.location)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, locationNameTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION)
        if (IncentivioAplication.getIncentivioAplicationInstance().brand.isLocationTitleUppercase) {
            locationNameTextView.isAllCaps = true
        }
        locationNameTextView.text = CommonUtils.getFormattedText(storeTitle)
        updateLocationImage(storeImage)
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 80.0f)
        locationLayout.layoutParams = params
        if (!isReorder && !isEasyOrder) {
            checkDeliveryAvailability()
        }
    }

    /**
     * A null URL shows the default image at once. For a URL, the progress bar is hidden and the
     * image is shown only in onLoadingComplete.
     */
    private fun updateLocationImage(imagerUrl: String?) {
        if (imagerUrl != null) {
            ImageLoader.getInstance().displayImage(imagerUrl, locationImageView, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                    locationImageProgressBar.visibility = View.GONE
                    locationImageView.visibility = View.VISIBLE
                }
            })
        } else {
            locationImageView.setImageResource(R.drawable.default_image)
            locationImageView.visibility = View.VISIBLE
            locationImageProgressBar.visibility = View.GONE
        }
    }

     /**
      * Reuses the option info already in OrderManager, so the name and title set by
      * selectOrderOption are kept, and adds the typed information.
      */
     private fun saveOrderOptionInfo() {
        var orderOptionDelivery = OrderManager.getOrderManagerInstance().orderOptionDelivery
        if (orderOptionDelivery == null) {
            orderOptionDelivery = OrderOptionInfo()
        }
        orderOptionDelivery.information = orderOptionsEditText!!.text.toString()
        OrderManager.getOrderManagerInstance().orderOptionDelivery = orderOptionDelivery
    }

    /**
     * Rebuilds the order options for the current store. An empty or missing option list hides
     * everything. Otherwise the options are sorted by display rank and a key list is built in the
     * same order, with the first selected. The labels are then styled and option 0 is applied, and
     * the chooser row appears only with more than one option.
     */
    private fun checkForOrderOptions(view: View) {
        orderOptionsLayout = view.findViewById(R.id.layout_order_options_vehicle_info)
        orderOptionsTextView = view.findViewById(R.id.orderOptionsTextLbl)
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
        if(optionsKeys!!.size>1)
            viewOrderOption!!.visibility = View.VISIBLE
        viewHideMoreIcon()
    }
    
    /**
     * Hides the chooser row, the instruction text and the information field. Each view may still
     * be null before checkForOrderOptions has looked it up.
     */
    private fun resetOrderOptions() {
        viewOrderOption?.visibility = View.GONE
        orderOptionsTextView?.visibility = View.GONE
        orderOptionsLayout?.visibility = View.GONE
    }

    /**
     * The more icon shows that the chooser offers more than one option.
     */
    private fun viewHideMoreIcon() {
        if (!optionsKeys!!.isEmpty() && optionsKeys!!.size > 1) {
            imgMoreOrderMethod!!.visibility = View.VISIBLE
        } else {
            imgMoreOrderMethod!!.visibility = View.GONE
        }

    }

    /**
     * Proceeds only once the catalog has loaded; otherwise it flags the tap and shows a progress
     * dialog. The requested time is the schedule calendar for seven-plus-days stores and the
     * picker's date otherwise; ASAP or no time means now. It writes HHmm and the weekday to the
     * application, then calls the listener.
     */
    private fun continueOrdering() {
        if ((requireActivity() as OrdersTabActivity).isCatalogLoadingDone()) {
            var calenderSelected: Calendar? = null
            if (store.isDeliverySevenPlusDaysOrdering) {
                calenderSelected = selectedSchedulerTimeCalender
            } else {
                calenderSelected = selectedTimePickerItem!!.itemDate
            }
            // ASAP is detected as a literal, case-insensitive match anywhere in the time text; an
            // item title equal to ASAP also counts.
            val asapPattern = Pattern.compile(Pattern.quote("ASAP"), Pattern.CASE_INSENSITIVE)
            val isAsapTime = asapPattern.matcher(deliveryTimeEditText!!.text.toString()).find()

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
            // Two-digit padding gives HHmm, so 9:05 becomes "0905" and 14:30 becomes "1430".
            var requestedTime = if (requestedHour < 10) "0$requestedHour" else requestedHour.toString() + ""  //HHmm
            requestedTime += if (requestedMinute < 10) "0$requestedMinute" else requestedMinute.toString() + ""
            // getDayOfTheWeek receives Calendar's DAY_OF_WEEK, where Sunday is 1 and Saturday is
            // 7.
            val requestedDate = CommonUtils.getDayOfTheWeek(calenderSelected[Calendar.DAY_OF_WEEK])
            IncentivioAplication.getIncentivioAplicationInstance().requestedTime = requestedTime
            IncentivioAplication.getIncentivioAplicationInstance().requestedDate = requestedDate
            // An easy order continues with the picker's date. Seven-plus-days stores pass null for
            // ASAP and the schedule calendar otherwise. Other stores need a picker selection, or
            // no call is made.
            if (isEasyOrder) {
               ordersFragmentListener!!.onEasyOrderContinue(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem?.itemDate)
            } else {
                if (store.isDeliverySevenPlusDaysOrdering) {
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

    /**
     * Configures a TimePickerFragment from the availability response and the store. With listed
     * slots, those are passed. Otherwise the first available time, off days, order hours, interval
     * and processing time are passed instead. Cached header items and the current choice are
     * handed over, and this fragment is set as the target before the picker is shown.
     */
    private fun showTimePickerDialog() {
        val fragmentManager: FragmentManager? = this.fragmentManager
        timePickerFragment = TimePickerFragment()
        timePickerFragment!!.orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
        timePickerFragment!!.setEasyOrder(isEasyOrder)
        timePickerFragment!!.setIsAsapSupported(orderAvailabilityResponse!!.isDeliveryAsapAvailable)
        timePickerFragment!!.setDelayedMessage(orderAvailabilityResponse!!.deliveryDelayedMessage)
        if (store != null) {
            timePickerFragment!!.setIsShowTimeSlots(store.isShowDeliveryTimeSlots)
        }
        if (orderAvailabilityResponse!!.deliveryTimeSlots != null && !orderAvailabilityResponse!!.deliveryTimeSlots.isEmpty()) {
            timePickerFragment!!.setOrderAvailableTimes(orderAvailabilityResponse!!.deliveryTimeSlots)
        } else {
            timePickerFragment!!.setFirstAvailableTime(orderAvailabilityResponse!!.firstAvailableDeliveryTime)
            timePickerFragment!!.setOffDays(orderAvailabilityResponse!!.deliveryOffDays)
            if (store != null) {
                if (store.deliveryOrderHours != null && !store.deliveryOrderHours.isEmpty()) {
                    timePickerFragment!!.setOrderHours(store.deliveryOrderHours)
                }
                timePickerFragment!!.setAvailabilityInterval(store.deliveryAvailabilityInterval)
                timePickerFragment!!.setProcessTime(store.deliveryProcessingTime)
            }
        }
        if (timePickerHeaderItems != null) {
            timePickerFragment!!.setTimePickerHeaderItems(timePickerHeaderItems)
        }
        if (selectedTimePickerItem != null) {
            timePickerFragment!!.setSelectedTimePickerItem(selectedTimePickerItem)
        }
        timePickerFragment!!.setTargetFragment(this, 0)
        if (fragmentManager != null) {
            timePickerFragment!!.show(fragmentManager, TIME_PICKER_TAG)
        }
    }

    /**
     * Counts slots over all dates; a null map gives 0. For example, dates with 2 and 1 slots give
     * 3.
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
     * Turns the first slot of the map's first entry into a picker item. It returns null when the
     * map is null or empty, or when that entry's slot list is empty. The date key and the slot
     * time are joined with "T" and parsed by a throwaway TimePickerFragment, which also builds the
     * titles.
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
        val tempFragment: TimePickerFragment = TimePickerFragment()
        val itemDate: Calendar? = tempFragment.getDate(date + "T" + times[0].time)
        timePickerItem.itemDate = itemDate
        timePickerItem.itemTitle = tempFragment.getItemTitle(itemDate)
        timePickerItem.displayTitle =
            TimePickerFragment.getItemDisplayTitle(itemDate, activity as AppCompatActivity?)
        return timePickerItem
    }

    /**
     * Picker callback; the chosen item goes through onTimeSelected.
     */
    override fun appliedSelectedTime(selectedTimePickerItem: TimePickerAdaptor.TimePickerItem) {
        onTimeSelected(selectedTimePickerItem)
    }

    /**
     * Stores the choice, then writes its display title into the time field when the address is
     * valid, in upper case if the brand asks for it. Easy orders write it only when the preset
     * lets the user choose the date or time. Finally it syncs the open picker, clears the time if
     * the address is blank and sends the broadcast.
     */
    private fun onTimeSelected(timePickerItem: TimePickerAdaptor.TimePickerItem?) {
        selectedTimePickerItem = timePickerItem
        if (timePickerItem != null) {
            if (isEasyOrder) {
                if (presetOrderConfig != null && (presetOrderConfig!!.dateSelectionMode == EasyCodeActivity.TimeSelection.USER_SELECT.value ||
                            presetOrderConfig!!.timeSelectionMode == EasyCodeActivity.TimeSelection.USER_SELECT.value)
                ) {
                    // Calling isAddressValid also updates the address flags, so the field is
                    // filled only for an address that passes the check.
                    if (isAddressValid()) {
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
                    // A display title of ASAP clears OrderManager's requested fulfil time.
                    if (timePickerItem.displayTitle.equals("ASAP", ignoreCase = true)) {
                        OrderManager.getOrderManagerInstance().requestedFulFillTime = null
                    }
                }
            } else {
                if (isAddressValid()) {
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
            clearTimeOnEmptyAddress()
            sendBroadcast()
        }
    }

    /**
     * Back navigation sends the same broadcast as a time selection.
     */
    override fun onBackPressed() {
        sendBroadcast()
    }

    /**
     * Each connection is unbound in its own try, because unbindService throws for a connection
     * that was never bound and any of the four may be unused in a session. One failure must not
     * skip the rest.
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

    /**
     * Clears the stale time before the base class resumes, when the address field is blank.
     */
    override fun onResume() {
        clearTimeOnEmptyAddress()
        super.onResume()
    }

    /**
     * Caches the picker's header items so the next picker reuses them.
     */
    override fun onTimePickerListItemCreated(timePickerHeaderItems: List<TimePickerAdaptor.TimePickerHeaderItem>) {
        this.timePickerHeaderItems = timePickerHeaderItems
    }

    /**
     * Must be set by the host, because Continue and Browse call through it.
     */
    fun setOrdersFragmentListener(ordersFragmentListener: OrdersFragmentListener?) {
        this.ordersFragmentListener = ordersFragmentListener
    }

    // Also updates the address state flags (empty, street number) as a side effect.
    private fun isAddressValid(): Boolean {
            // A typed but unpicked address is not valid. This branch also resets
            // isInDeliveryDistance, so the next check starts fresh.
            if (!isTextWatcherEdited) {
                if (deliveryAddressEdit!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    addressIsEmpty = true
                    addressIsReceived = false
                } else {
                    // Checks the part before the first comma for a digit. "Oak Rd, Town" is valid
                    // with a typed street number "12"; without one it fails and clears the
                    // street-number flag. "12 Oak Rd, Town" is valid only when it is in range and
                    // has been received.
                    val streetNo: String =
                        deliveryAddressEdit!!.text.toString().split(",").toTypedArray()[0]
                    if (!streetNo.matches(".*\\d+.*".toRegex())) {
                        if (addressStreetNo != null && addressStreetNo!!.isNotEmpty()) {
                            return true
                        } else {
                            addressHasStreetNumber = false
                            addressIsEmpty = false
                        }
                    } else {
                        if (isInDeliveryDistance) {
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
    /**
     * When the brand requires a suite, an empty suite field shows an alert and returns false;
     * otherwise the check passes.
     */
    private fun isSuiteAvailable(): Boolean {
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
    /**
     * An empty time text fails with an alert. The message uses the localized delivery label when
     * the app config has one for the current language.
     */
    private fun isTimeValid(): Boolean {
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

    /**
     * With a blank address, OrderManager's delivery time is cleared. An easy order also clears the
     * field unless its preset gives a requested time or uses ASAP mode; other orders keep the
     * field text.
     */
    private fun clearTimeOnEmptyAddress() {
        if (deliveryAddressEdit!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            OrderManager.getOrderManagerInstance().deliveryTime = null
            if (isEasyOrder) {
                if (presetOrderConfig != null) {
                    if (presetOrderConfig!!.requestedFulfillTime == null) {
                        if (presetOrderConfig!!.timeSelectionMode != EasyCodeActivity.TimeSelection.ASAP.value) {
                            deliveryTimeEditText!!.setText(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches the Places autocomplete screen; its result comes back to onActivityResult under
     * AUTOCOMPLETE_REQUEST_CODE.
     */
    private fun startAutocompleteActivity() {
        val intent = CommonUtils.startAutocompleteActivity(requireActivity(), autoCompleteAddress)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    /**
     * Handles only the autocomplete request. A pick stores its LatLng in OrderManager and the
     * application, and starts geocoding when both the LatLng and the address text exist. It then
     * resets the edited flags, fills both address fields and ticks save. An error unticks save and
     * alerts; a cancel is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    Log.i(TAG, "Place details received: " + place.name)
                    Log.i(TAG, "Place details: " + place.id + "," + place.address + "," + place.phoneNumber + "," + place.websiteUri + "," + place.latLng)
                    latLng = place.latLng
                    OrderManager.getOrderManagerInstance().deliveryLatLng = latLng
                    IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng)
                    if(latLng != null && place.address != null) {
                        (getActivity() as AppCompatActivity?)?.let {
                            // Geocoding runs in RetrieveAddressFromLatLng, which returns the
                            // Address through retrieveAddressFromLatLngListener.
                            RetrieveAddressFromLatLng(it, latLng!!, place.address!!, retrieveAddressFromLatLngListener).execute()
                        }
                    }
                    textWatcher!!.edited = false
                    isTextWatcherEdited = false
                    autoCompleteAddress!!.setText(place.address)
                    setTextDeliveryAddressEditText(place.address)
                    chkBoxSaveAddress!!.isChecked = true
                    isCheckedSaveAddress = true
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    chkBoxSaveAddress!!.isChecked = false
                    isCheckedSaveAddress = false
                    val status = Autocomplete.getStatusFromIntent(data!!)
                    CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null)
                    Log.e(TAG, "Error getting autocomplete prediction API call: $status")
                }
                Activity.RESULT_CANCELED -> Log.e(TAG, "user cancelled operation")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onFinishScheduleTimeSelection(selectedCalenderDate: Calendar, itemIndex: Int) {
        // The chosen row index and calendar are kept, so the sheet reopens on them and
        // continueOrdering reads the calendar.
        selectedScheduleTimeSlotItemIndex = itemIndex
        selectedSchedulerTimeCalender = selectedCalenderDate
        // orderAvailabilityResponse must be set before this callback. The ASAP label is used only
        // for the first slot of today, and only when delivery ASAP is available.
        if (orderAvailabilityResponse!!.isDeliveryAsapAvailable && itemIndex == 0 && isToday(selectedSchedulerTimeCalender)) {
            val timeDisplayText = resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
            deliveryTimeEditText!!.setText(timeDisplayText)
        } else {
            val itemDisplayTitle = TimePickerFragment.getItemDisplayTitle(selectedCalenderDate, getActivity() as AppCompatActivity?)
            deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(itemDisplayTitle))
        }
    }

    /**
     * Stores the saved address list and builds the display rows.
     */
    override fun onAddressListServiceSuccess(addressListResponse: AddressListResponse) {
        stopProgressDialogBaseFrag()
        addressesList = addressListResponse.deliveryAddressList
        setUpAddressesList()
    }

    override fun onAddressListError(error: IncentivioException) {
        stopProgressDialogBaseFrag()
        // An error description of invalid_token or unauthorized, in any letter case, sends the
        // user back. Otherwise the described error, or a generic one, is shown.
        if (error.errorDescription != null && ((error.errorDescription.equals("invalid_token", ignoreCase = true) || error.errorDescription.equals("unauthorized", ignoreCase = true)))) {
            // if Auth failed go back
            CommonUtils.goToBackOnAuthFailed(getActivity(), fragmentManager)
        } else if (error.getErrorDescription(getActivity()) != null) { // The error is not api call auth failed
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()))
        } else {
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null)
        }
    }

    /**
     * The first call binds the service and returns; the connection then calls this again, which
     * sends the request and shows a progress dialog. Without a connection, a no-internet alert
     * appears.
     */
    fun getAddressesList() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService == null) {
                requireActivity().bindService(Intent(getActivity(), AddressesService::class.java), getAddressesServiceConnection, Context.BIND_AUTO_CREATE)
            } else {
                try {
                    addressesService!!.getAddressList()
                    showProgressDialogBaseFrag(getString(R.string.prog_title_get_addresses_list))
                } catch (e: IncentivioException) {
                    Log.e(TAG, e.errorMessage)
                }
            }
        } else {
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null)
        }
    }

    /**
     * Inserts a placeholder entry at index 0 of the response list itself, titled and identified by
     * the no-selection text. It then builds one display row per entry with a non-null alias. With
     * exactly one saved address, that address is chosen automatically unless the user changed
     * location by hand, and it is marked selected. Otherwise the row whose coordinates exactly
     * equal OrderManager's LatLng is marked, or the placeholder when there is no LatLng.
     */
    private fun setUpAddressesList() {
        if (addressesList != null && addressesList!!.isNotEmpty()) {
            val address = Address()
            address.addressAlias = getString(R.string.address_no_selection)
            address.addressId = getString(R.string.address_no_selection)
            addressesList!!.add(0, address)
            addressDisplayList = ArrayList()
            for (tempAddress in addressesList!!) {
                tempAddress.addressAlias?.let {
                    addressDisplayList!!.add(AddressOption(it, false))
                }

            }
            // handling automatic selection of saved locations if list contains only one entry and update manual location is false
            if (addressesList != null && addressesList!!.size == 2) {
                if (!(requireActivity() as OrdersTabActivity).isLocationManuallyChanged) {
                    whereToAddressId = 1
                    selectAddress()
                }
            }
            if (addressesList != null && addressesList!!.size == 2) {
                whereToAddressId = 1
                addressDisplayList?.get(1)?.isSelected = true
            } else if (OrderManager.getOrderManagerInstance().deliveryLatLng == null) {
                addressDisplayList?.get(0)?.isSelected = true
            } else {
                if (addressesList != null) {
                    addressesList?.withIndex()?.forEach { (index, address) ->
                        if (address.lat == OrderManager.getOrderManagerInstance().deliveryLatLng.latitude &&
                            address.lon == OrderManager.getOrderManagerInstance().deliveryLatLng.longitude) {
                            addressDisplayList?.get(index)?.isSelected = true
                        }
                    }
                }
            }
        } else {
            // An empty list hides the saved-addresses link.
            savedAddressesTextView!!.visibility = View.GONE
        }
    }

    /**
     * Index 0 clears the address, location, options and time. Any other index fills the main field
     * from the saved entry, marks it as a received, valid address, and stores it and its LatLng
     * globally. A normal order then searches for stores near it; reorder and easy order keep the
     * store and check availability.
     */
    private fun selectAddress() {
        if (whereToAddressId == 0) {
            resetAddressData()
            resetLocationData()
            viewOrderOption?.visibility = View.GONE
            orderOptionsTextView?.visibility = View.GONE
            orderOptionsLayout?.visibility = View.GONE
            deliveryTimeEditText?.setText("")
        } else {
            val address = addressesList!![whereToAddressId]
            // Joins the non-empty street1, street2, city and country with ", ". For example,
            // street1 "12 Oak Rd", city "Town" and country "Land" give "12 Oak Rd, Town, Land".
            var tempAddressStr = ""
            if (!CommonUtils.isStringEmpty(address.street1)) {
                tempAddressStr = address.street1
            }
            if (!CommonUtils.isStringEmpty(address.street2)) {
                tempAddressStr += ", " + address.street2
            }
            if (!CommonUtils.isStringEmpty(address.city)) {
                tempAddressStr += ", " + address.city
            }
            if (!CommonUtils.isStringEmpty(address.country)) {
                tempAddressStr += ", " + address.country
            }
            setTextDeliveryAddressEditText(tempAddressStr)
            aptOrSuiteEditText!!.setText(address.aptSuite)
            addressIsReceived = true
            this.address = address
            latLng = LatLng(address.lat, address.lon)
            OrderManager.getOrderManagerInstance().deliveryLatLng = latLng
            OrderManager.getOrderManagerInstance().address = address;
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng)
            isCheckedSaveAddress = true
            addressIsEmpty = false
            addressHasStreetNumber = true
            addressIsReceived = true
            isTextWatcherEdited = false
            if(!isReorder && !isEasyOrder) {
                val currentLocation = LocationUtil.getInstance().currentLocation ?: Location("")
                // The chosen coordinates are written onto the object returned by currentLocation
                // (a new one when the device has no fix) before the lookup.
                currentLocation.latitude = latLng!!.latitude
                currentLocation.longitude = latLng!!.longitude
                orderDeliveryLocationService?.setOrderLocationListener(orderDeliveryLocationListener)
                getDeliveryLocation(currentLocation)
            } else {
                OrderManager.getOrderManagerInstance().selectedStore = store
                (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
                checkDeliveryAvailability()
            }

        }
    }

    /**
     * Prepares the address for saving or continuing, and address must be non-null. The id is
     * cleared and the typed street number is merged in. A typed postal code replaces the stored
     * one. The alias is street1 and street2 joined by a space, the suite comes from the main
     * field, and an empty city takes the state.
     */
    private fun setAddressData() {
        address!!.addressId = null
        if (!addressStreetNo.isNullOrEmpty()) {
            // Mapbox keeps street1 and puts the number in front, so "12" and "Oak Rd" give "12 Oak
            // Rd". The other client replaces street1 with the number.
            if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.MAP_BOX) {

                if (address!!.street1 != null) {
                    if (address!!.street1.isNotEmpty()) {
                        address!!.street1 = addressStreetNo!! + " " + address!!.street1
                    } else {
                        address!!.street1 = addressStreetNo
                    }
                } else {
                    address!!.street1 = addressStreetNo
                }
            } else {
                address!!.street1 = addressStreetNo!!
            }
        }
        if (!addressPostalCode.isNullOrEmpty()) {
            address!!.postalCode = addressPostalCode!!
        }

        address!!.addressAlias = address!!.street1 + " " + address!!.street2
        address!!.aptSuite = aptOrSuiteEditText!!.text.toString()
        if (address!!.city.isNullOrEmpty()) {
            address!!.city = address!!.state
        }
    }

    /**
     * Clears the address text, the suite, the saved-list selection and every stored copy of the
     * address and LatLng, and sets the flags to the empty state. If the address form is open, it
     * is closed, and a normal order also loses its location data.
     */
    private fun resetAddressData() {
        setTextDeliveryAddressEditText("")
        aptOrSuiteEditText!!.setText("")
        addressDisplayList?.get(whereToAddressId)?.isSelected = false
        addressDisplayList?.get(0)?.isSelected = true
        addressIsReceived = false
        address = null
        IncentivioAplication.getIncentivioAplicationInstance().deliveryLatLng = null
        OrderManager.getOrderManagerInstance().deliveryLatLng = null
        OrderManager.getOrderManagerInstance().address = null
        isCheckedSaveAddress = false
        addressIsEmpty = true
        addressHasStreetNumber = false
        isTextWatcherEdited = false

        if (bottomDialogAddress?.isShowing == true) {
            bottomDialogAddress?.dismiss()
            if (!isReorder && !isEasyOrder) {
                resetLocationData()
            }
        }

    }

    /**
     * Needs a connection. The first call binds the action service and returns; the connection
     * calls this again to prepare and send the address. onAddAddressSuccess and onAddAddressError
     * both continue ordering.
     */
    private fun addNewAddress() {
        if (CommonUtils.isConnectionAvailable(activity)) {
            if (addressesActionService != null) {
                try {

                    setAddressData()
                    addressesActionService!!.addNewAddress(address)
                    showProgressDialogBaseFrag(getString(R.string.prog_title_add_new_address))

                } catch (e: IncentivioException) {
                    Log.e(TAG, e.getErrorMessage())
                }
            } else {
                val intent = Intent(activity, AddressesService::class.java)
                requireActivity().bindService(intent, actionsServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null)
        }
    }

    /**
     * Delete errors are ignored here.
     */
    override fun onDeleteAddressError(ex: IncentivioException) {
    }

    /**
     * After saving, the keyboard is hidden and ordering continues.
     */
    override fun onAddAddressSuccess() {
        stopProgressDialogBaseFrag()
        CommonUtils.hideSoftKeyboard(activity)
        continueOrdering()
    }

    /**
     * A failed save shows its error and then continues ordering with the unsaved address.
     */
    override fun onAddAddressError(error: IncentivioException) {
        stopProgressDialogBaseFrag()
        if(error.getErrorDescription(activity) != null) {
            CommonUtils.displayAlertDialog(
                    fragmentManager,
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    error.getErrorDescription(activity))
        }else{
            CommonUtils.displayAlertDialog(
                    fragmentManager,
                    null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null)
        }
        continueOrdering()
    }
    /**
     * Maps a Mapbox feature to an Address. When the place name holds a digit, its first
     * space-separated token becomes street1 and the rest becomes street2. For example, "12 Oak Rd,
     * Town" gives "12" and "Oak Rd, Town".
     */
    private fun decodeAddressFromMapBox(carmenFeature: CarmenFeature): Address {
        var addressAlias: String? = carmenFeature.placeName()
        var streetNumber: String? = null
        var streetName: String? = null
        var deliveryAddress = carmenFeature.placeName()

        if (deliveryAddress != null) {
            if (deliveryAddress.matches(Regex(".*\\d+.*"))) {
                streetNumber = deliveryAddress.split(" ")[0]
                streetName = deliveryAddress.replace("$streetNumber ", "");
            } else {
                if (addressAlias != null) {
                    if (addressAlias.split(",")[0].matches(Regex(".*\\d+.*"))) {
                        streetNumber = addressAlias.split(",")[0]
                        streetName = deliveryAddress
                    } else {
                        // Without a leading number the whole place name is kept as the first street line
                        streetNumber = deliveryAddress
                    }
                }
            }
        }
        var addressCity: String? = null
        var addressRegion: String? = null
        var addressCountry: String? = null
        var addressPostalCode: String? = null

        // Context entries are matched by the id substrings place, region, country and postcode, in
        // that order, giving city, state, country and postal code. Absent values become empty
        // strings.
        for (contextData in carmenFeature.context()!!) {
            if (contextData.id() != null && contextData.id()!!.contains("place")) {
                addressCity = contextData.text()
            } else if (contextData.id() != null && contextData.id()!!.contains("region")) {
                addressRegion = contextData.text()
            } else if (contextData.id() != null && contextData.id()!!.contains("country")) {
                addressCountry = contextData.text()
            } else if (contextData.id() != null && contextData.id()!!.contains("postcode")) {
                addressPostalCode = contextData.text()
            }
        }
        val address = Address()
        address.street1 = streetNumber ?: ""
        address.street2 = streetName ?: ""
        address.city = addressCity ?: ""
        address.state = addressRegion ?: ""
        address.country = addressCountry ?: ""
        address.postalCode = addressPostalCode ?: ""
        // Coordinates come from the feature's center point.
        address.lat = carmenFeature.center()!!.latitude()
        address.lon = carmenFeature.center()!!.longitude()
        return address
    }

    /**
     * Mapbox pick: stores its LatLng, fills both address fields and passes the decoded address
     * straight to the listener without geocoding.
     */
    private fun onAddressAutoCompleteItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedSuggestion: CarmenFeature = addressAutocompleteAdapter!!.getItem(position)

        latLng =  LatLng(selectedSuggestion.center()!!.latitude(), selectedSuggestion.center()!!.longitude())
        OrderManager.getOrderManagerInstance().deliveryLatLng = latLng
        IncentivioAplication.getIncentivioAplicationInstance().deliveryLatLng = latLng
        autoCompleteAddress!!.setText(selectedSuggestion.placeName())
        setTextDeliveryAddressEditText(selectedSuggestion.placeName())
        // The edited flags are reset after both setText calls, so the chosen suggestion counts as
        // picked, not typed, text.
        textWatcher!!.edited = false
        isTextWatcherEdited = false

        val address = decodeAddressFromMapBox(selectedSuggestion)

        retrieveAddressFromLatLngListener.onAddressReceived(address)
    }

    /**
     * Remembers the location, then searches for stores if the service is bound; otherwise it binds
     * the service, whose connection repeats this call. The request uses page 0 with the brand's
     * page size, radius 200000, the catering flag, and a custom-catalog flag that is true only
     * when the brand supports it and the config has an active catalog. A thrown error or no
     * connection clears the address and alerts.
     */
    private fun getDeliveryLocation(deliveryLocation: Location?) {
        this.deliveryLocation = deliveryLocation
        if (CommonUtils.isConnectionAvailable(activity)) {
            val appConfigs: AppConfigResponse? = IncentivioAplication.getIncentivioAplicationInstance().appConfigs
            if (orderDeliveryLocationService != null) {
                try {
                    showProgressDialogBaseFrag(getString(R.string.prog_title_load_store))
                    val paging = Paging()
                    paging.setCount(IncentivioAplication.getIncentivioAplicationInstance().brand.getLocationStoreCountPerPage())
                    paging.setCurrentPage(0)
                    val hasCcaConfigs: Boolean = IncentivioAplication.getIncentivioAplicationInstance().brand.supportCustomCatalogConfigs() && appConfigs != null && appConfigs.getCustomCatalog() != null && appConfigs.getCustomCatalog().isIsActive()
                    OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
                    orderDeliveryLocationService?.getOrderLocations(StoresRequest(paging,
                            deliveryLocation,
                            200000,
                            isCatering,
                            hasCcaConfigs, true))
                } catch (ex: IncentivioException) {
                    resetAddressData()
                    stopProgressDialogBaseFrag()
                    CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false)
                }

            } else {
                val intent = Intent(activity, OrderLocationService::class.java)
                requireActivity().bindService(intent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            resetAddressData()
            CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false)
        }
    }

    /**
     * Picks the first store from StoreSortUtil's list. Only if that list is empty does it take the
     * first store that accepts deliveries within its radius. A chosen store is marked as set by
     * address selection and setLocationData follows; no store means an out-of-range reset.
     */
    private fun setClosestDeliveryLocation(storesResponse: StoresResponse?) {
        val stores = storesResponse!!.stores
        var isStoreSelected = false
        if (!stores.isNullOrEmpty()) {
            val storeSortUtil = StoreSortUtil(storesResponse.stores, null)
            if (storeSortUtil.stores.isNotEmpty()) {
                store = storeSortUtil.stores.first()
                OrderManager.getOrderManagerInstance().setSelectedStore(store)
                (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
                (requireActivity() as OrdersTabActivity).setDeliveryLocationChangedViaAddressSelection(true)
                isStoreSelected = true
            }
            // Fall back to the first store that accepts deliveries within its radius
            if (!isStoreSelected) {
                for (deliveryStore in storesResponse.stores) {
                    if (deliveryStore.isDeliveryOrdersAccepted && deliveryStore.isWithInDeliveryRadius) {
                        store = deliveryStore
                        OrderManager.getOrderManagerInstance().setSelectedStore(store)
                        (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
                        (requireActivity() as OrdersTabActivity).setDeliveryLocationChangedViaAddressSelection(true)
                        isStoreSelected = true
                        break
                    }
                }
            }
            if (store != null && isStoreSelected) {
                setLocationData()
            } else {
                handleOutOfRangAddressSelection()
            }
        } else {
            handleOutOfRangAddressSelection()
        }
    }

    /**
     * The address is valid only if the current store appears in the results, accepts delivery and
     * is within its radius. In that case it is kept as the delivery store and availability is
     * checked.
     */
    private fun checkAddressValidForSelectedLocation(storesResponse: StoresResponse?) {
        val stores = storesResponse!!.stores
        var isAddressValid = false
        if (!stores.isNullOrEmpty()) {
            for (deliveryStore in storesResponse.stores) {
                if (deliveryStore.storeId == store.storeId
                        && deliveryStore.isDeliveryOrdersAccepted && deliveryStore.isWithInDeliveryRadius) {
                    isAddressValid = true
                    break
                }
            }
        }
        if (!isAddressValid) {
            handleOutOfRangAddressSelection()
        } else {
            OrderManager.getOrderManagerInstance().setSelectedStore(store)
            (requireActivity() as OrdersTabActivity).setOrderDeliveryStore(store)
            checkDeliveryAvailability()
        }
    }

    /**
     * Clears the address and shows the out-of-distance alert.
     */
    private fun handleOutOfRangAddressSelection() {
        resetAddressData()
        CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.orders_delivery_not_in_delivery_distance_error_message),
                true)
    }

    /**
     * Geocodes the picked place on a background thread. A progress dialog opens first. Afterwards,
     * on the main thread, the Address goes to the listener or an error dialog appears.
     */
    private inner class RetrieveAddressFromLatLng(private val activity: AppCompatActivity, private val latLng: LatLng,
                                                  private val fullAddress: String,
                                                  private val listener: RetrieveAddressFromLatLngListener?) : AsyncTask<Void, Void, Address?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialogGetAddress(getString(R.string.prog_title_retrieve_address))
        }

        /**
         * Looks up the typed address by name first and falls back to the coordinates when that
         * returns nothing. An I/O error retries the name lookup once. Without a Geocoder nothing
         * is looked up and the result is null.
         */
        override fun doInBackground(vararg params: Void?): Address? {
            val geoCoder = Geocoder(activity, Locale.getDefault())
            var addresses: List<android.location.Address>? = null
            if (Geocoder.isPresent()) {
                // Look up the typed address, falling back to the coordinates; on an I/O error retry the name lookup once
                var addressFound = false
                try {
                    addresses = geoCoder.getFromLocationName(fullAddress, 1)
                    addresses = if (addresses?.isNotEmpty() == true) {
                        addresses
                    } else {
                        geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                    }
                    addressFound = true
                } catch (e: IOException) {
                }
                if (!addressFound) {
                    try {
                        addresses = geoCoder.getFromLocationName(fullAddress, 1)
                    } catch (e: IOException) {
                    }
                }
            }
            return decodeAddressFromGeoCoder(addresses)
        }

        override fun onPostExecute(address: Address?) {
            super.onPostExecute(address)
            stopProgressDialogGetAddress()
            if (address != null) {
                listener?.onAddressReceived(address)
            } else {
                CommonUtils.displayAlertDialog(activity.supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error))
            }
        }

        /**
         * Builds an Address from the first result. A first address line with a digit is split at
         * its first space. Otherwise, a digit in the typed address's first comma part makes that
         * part street1 and the line street2. featureName and thoroughfare then replace street1 and
         * street2 whenever present, and null parts become empty strings.
         */
        private fun decodeAddressFromGeoCoder(addresses: List<android.location.Address>?): Address? {
            if (addresses != null && addresses.isNotEmpty()) {
                var streetAddress1 = addresses[0].getAddressLine(0)
                var streetAddress2: String? = null
                // street1 becomes the first space-separated token, and street2 the line with every
                // occurrence of that token replaced by a space.
                if (streetAddress1.matches(".*\\d+.*".toRegex())) {
                    val streetAddresses = streetAddress1.split(" ")
                    streetAddress2 = streetAddress1.replace(streetAddresses[0], " ")
                    streetAddress1 = streetAddresses[0]
                } else {
                    val fullAddressParts = fullAddress.split(",")
                    if (fullAddressParts[0].matches(".*\\d+.*".toRegex())) {
                        val reorderedAddresses = fullAddress.split(",")
                        streetAddress2 = streetAddress1
                        streetAddress1 = reorderedAddresses[0]
                    }
                }

                streetAddress1 = addresses[0].featureName ?: streetAddress1
                streetAddress2 = addresses[0].thoroughfare ?: streetAddress2

                val city = addresses[0].locality
                val state = addresses[0].adminArea
                val country = addresses[0].countryName
                val postalCode = addresses[0].postalCode

                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:$streetAddress1" +
                        "::AddressLine2:$streetAddress2::City:$city::State:$state::Country:$country::PostalCode:$postalCode")

                val addressObject = Address()
                addressObject.street1 = streetAddress1 ?: ""
                addressObject.street2 = streetAddress2 ?: ""
                addressObject.city = city ?: ""
                addressObject.state = state ?: ""
                addressObject.country = country ?: ""
                addressObject.postalCode = postalCode ?: ""
                addressObject.lat = addresses[0].latitude
                addressObject.lon = addresses[0].longitude

                return addressObject
            }
            return null
        }

        private fun showProgressDialogGetAddress(progressTitle: String) {
            showCustomProgressDialog(progressTitle)
        }

        private fun stopProgressDialogGetAddress() {
            closeCustomProgressDialog()
        }
    }

    /**
     * Marks the field as typed when one character is added or removed, by checking that |count -
     * before| is 1. Typing one letter gives 1, while replacing an empty field with a 20-character
     * place gives 20. After each change it reruns the check for its view.
     */
    private inner class DeliveryTextWatcher(private val view: View) : TextWatcher {
        var edited = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // do Nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + s + "::Count:" + count)
            if (abs(count - before) == 1) {
                edited = true
                isTextWatcherEdited = true
            }
        }

        override fun afterTextChanged(s: Editable) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + s + "::Count:" + s.length)
            when (view.id) {
                // For the address field this runs isAddressValid, which returns false and resets
                // the distance flag while the edited flag is set.
                R.id.order_delivery_address_auto_complete_text_view -> isAddressValid()
                R.id.order_delivery_time_edit_text -> isTimeValid()
            }
        }
    }

    override fun onEditAddressSuccess() {
    }

    override fun onEditAddressError(ex: IncentivioException) {
    }

    override fun onDeleteAddressSuccess() {
    }

    companion object {
        /**
         * Request code that ties the autocomplete result to this fragment's request.
         */
        private const val AUTOCOMPLETE_REQUEST_CODE = 1
        private val TAG = "OrdersDeliveryFragment"
        /**
         * One tag is shared by the time picker and the schedule sheet.
         */
        private const val TIME_PICKER_TAG = "time_picker_fragment_tag"

        /**
         * Exposed as a static method for Java callers; onCreateView uses it for the easy-order
         * preset address.
         */
        @JvmStatic
        fun getFormattedDevilryAddress(deliveryInfo: DeliveryInfo?): String {
            val deliveryAddress = deliveryInfo?.deliveryAddress
            val builder = StringBuilder()
            if (deliveryAddress != null) {
                builder.append(listOf(deliveryAddress.street1, deliveryAddress.street2).filter { !it.isNullOrEmpty() }.joinToString(" ")).append(", ")
                builder.append(deliveryAddress.city).append(", ")
                builder.append(deliveryAddress.state).append(", ")
                builder.append(deliveryAddress.postalCode)
            }
            // Missing street parts are left out; StringBuilder appends a null field as the text
            // "null", so this drops null city, state or postal code parts. Example: "1 Main Apt 2,
            // null, CA, 90001" becomes "1 Main Apt 2, CA, 90001".
            return builder.toString().replace(", null", "")
        }

        /* Checks if dateSelected  is Today - <br/>
     * true if its today, <br/>
     * false if its not today*/
        fun isToday(dateSelected: Calendar?): Boolean {
            val today = Calendar.getInstance()
            today[Calendar.HOUR_OF_DAY] = 0
            today[Calendar.MINUTE] = 0
            today[Calendar.SECOND] = 0
            today[Calendar.MILLISECOND] = 0
            // Both sides are truncated to midnight before comparing. Calendar equality also
            // compares the time zone and calendar settings, so a calendar in another zone never
            // counts as today.
            if (dateSelected == null) return false
            val tempDateSelected = dateSelected.clone() as Calendar
            tempDateSelected[Calendar.HOUR_OF_DAY] = 0
            tempDateSelected[Calendar.MINUTE] = 0
            tempDateSelected[Calendar.SECOND] = 0
            tempDateSelected[Calendar.MILLISECOND] = 0
            return tempDateSelected == today
        }
    }
}
