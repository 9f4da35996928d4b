package com.ce.android.base.app.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.EasyCodeActivity
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.LocationUtil
import com.ce.android.base.app.util.OrderManager
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.addresses.AddressListResponse
import com.ce.sdk.domain.addresses.AddressOption
import com.ce.sdk.domain.order.OrderAvailabilityResponse
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.ce.sdk.services.addresses.AddressesService
import com.ce.sdk.services.order.OrderLocationListener
import com.ce.sdk.services.order.OrderLocationService
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.material.checkbox.MaterialCheckBox
import java.lang.ref.WeakReference
import java.util.Calendar

class OrdersDeliveryFragment :  OrdersBaseFragment(),
                                TimePickerFragment.TimePickerFragmentListener,
                                AddressesListener,
                                AddressActionsListener,
                                ScheduleOrderBottomSheet.TimeSlotSelectListener {

    private var autoCompleteAddress: AutoCompleteTextView? = null
    private var savedAddressesTextView: TextView? = null
    private var deliveryAddressEdit: EditText? = null
    private var aptOrSuiteEditText: EditText? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var deliveryTimeEditText: EditText? = null
    private var orderOptionsTextView: TextView? = null
    private var viewOrderOption: LinearLayout? = null
    private var orderOptionsLayout: LinearLayout? = null

    private var addressesService: AddressesService? = null
    private var orderDeliveryLocationService: OrderLocationService? = null
    private var addressesList: MutableList<Address>? = null
    private var addressDisplayList: MutableList<AddressOption>? = null
    private var latLng: LatLng? = null

    private var address: Address? = null
    private var textWatcher: DeliveryTextWatcher? = null
    private var isTextWatcherEdited = false

    private var isCheckedSaveAddress = false
    private var addressIsEmpty = false
    private var whereToAddressId = 0
    private var isEasyOrder = false
    private var isReorder = false
    private var addressIsReceived = false
    private var selectedSchedulerTimeCalender: Calendar? = null
    private var activity: WeakReference<Activity>? = null
    private var orderAvailabilityResponse: OrderAvailabilityResponse? = null
    private var presetOrderConfig: PresetOrderConfig? = null
    private var addressHasStreetNumber = false

    private var selectedScheduleTimeSlotItemIndex: Int = 0

    private val orderDeliveryLocationListener: OrderLocationListener

    /**
     * Whitespace-only text counts as empty. The stored delivery time is always cleared, but the
     * field text is cleared only for an easy order with no preset fulfil time and a non-ASAP mode,
     * so a preset or ASAP time stays on screen.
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

    private fun startAutocompleteActivity() {
        val intent = CommonUtils.startAutocompleteActivity(requireActivity() as Activity, autoCompleteAddress)
        // Request code 1 must match the check in onActivityResult, or the picked place is ignored.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 1) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A RESULT_OK from the Autocomplete activity is expected to carry data; a null
                    // intent throws here.
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    Log.i(TAG, "Place details received: " + place.name)
                    Log.i(TAG, "Place details: " + place.id + "," + place.address + "," + place.phoneNumber + "," + place.websiteUri + "," + place.latLng)
                    latLng = place.latLng
                    OrderManager.getOrderManagerInstance().deliveryLatLng = latLng
                    IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng)
                    // The reverse lookup runs only when both coordinates and an address string
                    // exist. Its listener may later overwrite the fields set below.
                    if(latLng != null && place.address != null) {
                        (getActivity() as AppCompatActivity?)?.let {
                            RetrieveAddressFromLatLng(it, latLng!!, place.address!!, retrieveAddressFromLatLngListener).execute()
                        }
                    }
                    // Both edited flags are reset so the picked place counts as unedited input.
                    textWatcher!!.edited = false
                    isTextWatcherEdited = false
                    autoCompleteAddress!!.setText(place.address)
                    setTextDeliveryAddressEditText(place.address)
                    // A place picked from Autocomplete is pre-marked to be saved; an Autocomplete
                    // error unmarks it.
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
        // Called for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onFinishScheduleTimeSelection(selectedCalenderDate: Calendar, itemIndex: Int) {
        selectedScheduleTimeSlotItemIndex = itemIndex
        selectedSchedulerTimeCalender = selectedCalenderDate
        // orderAvailabilityResponse must be set before this callback. The ASAP label is used only
        // for the first slot of today, and only when pickup ASAP is available.
        if (orderAvailabilityResponse!!.isPickupAsapAvailable && itemIndex == 0 && isToday(selectedSchedulerTimeCalender)) {
            val timeDisplayText = resources.getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(context, false)
            deliveryTimeEditText!!.setText(timeDisplayText)
        } else {
            val itemDisplayTitle = TimePickerFragment.getItemDisplayTitle(selectedCalenderDate, getActivity() as AppCompatActivity?)
            deliveryTimeEditText!!.setText(CommonUtils.getFormattedText(itemDisplayTitle))
        }
    }

    override fun onAddressListServiceSuccess(addressListResponse: AddressListResponse) {
        stopProgressDialogBaseFrag()
        addressesList = addressListResponse.deliveryAddressList
        setUpAddressesList()
    }

    override fun onAddressListError(error: IncentivioException) {
        stopProgressDialogBaseFrag()
        // These two descriptions are matched case-insensitively and treated as an auth failure.
        // Other errors show their localized description, or a generic alert if there is none.
        if (error.errorDescription != null && ((error.errorDescription.equals("invalid_token", ignoreCase = true) || error.errorDescription.equals("unauthorized", ignoreCase = true)))) {
            // if Auth failed go back
            CommonUtils.goToBackOnAuthFailed(getActivity(), fragmentManager)
        } else if (error.getErrorDescription(getActivity()) != null) { // The error is not api call auth failed
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()))
        } else {
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null)
        }
    }

    fun getAddressesList() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // The first call only binds; the list is fetched in onServiceConnected. Later calls
            // reuse the bound service.
            if (addressesService == null) {
                requireActivity().bindService(Intent(getActivity(), AddressesService::class.java), getAddressesServiceConnection, Context.BIND_AUTO_CREATE)
            } else {
                try {
                    addressesService!!.getAddressList()
                    // The progress dialog is shown only when the request call did not throw.
                    showProgressDialogBaseFrag(getString(R.string.prog_title_get_addresses_list))
                } catch (e: IncentivioException) {
                    Log.e(TAG, e.errorMessage)
                }
            }
        } else {
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null)
        }
    }

    private val retrieveAddressFromLatLngListener = object: RetrieveAddressFromLatLngListener {
        override fun onAddressReceived(address: Address) {
            OrderManager.getOrderManagerInstance().address = address
            deliveryAddressEdit!!.setText(address.street1)
            aptOrSuiteEditText!!.setText(address.aptSuite)
            addressIsReceived = true
            // Only a non-empty street1 counts as having a street number.
            addressHasStreetNumber = !address.street1.isNullOrEmpty()
            // When an alias exists, it replaces the Autocomplete text set from the place.
            address.addressAlias?.let {
                autoCompleteAddress!!.setText(it)
                setTextDeliveryAddressEditText(it)

            }
        }
    }

    private val getAddressesServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AddressesService.AddressesServiceBinder
            addressesService = binder.getService()
            // The listener is set before the request so the response reaches this fragment.
            addressesService!!.retrieveAddressesListener = this@OrdersDeliveryFragment
            try {
                addressesService!!.getAddressList()
                showProgressDialogBaseFrag(getString(R.string.prog_title_get_addresses_list))
            } catch (e: IncentivioException) {
                Log.e(TAG, e.errorMessage)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Clearing the reference makes the next getAddressesList bind again.
            addressesService = null
        }

    }

    interface RetrieveAddressFromLatLngListener {
        fun onAddressReceived(address: Address)
    }

    /**
     * Index 0 holds a "no selection" placeholder, so whereToAddressId 0 means none and saved
     * addresses start at 1. Display entries are added only for addresses that have an alias.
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
                // Auto-filling the single saved address is skipped when the user changed the
                // location manually.
                if (!(requireActivity() as OrdersTabActivity).isLocationManuallyChanged) {
                    whereToAddressId = 1
                    selectAddress()
                }
            }
            // With one saved address, it is still marked selected even when auto-fill was skipped
            // above.
            if (addressesList != null && addressesList!!.size == 2) {
                whereToAddressId = 1
                addressDisplayList?.get(1)?.isSelected = true
            } else if (OrderManager.getOrderManagerInstance().deliveryLatLng == null) {
                addressDisplayList?.get(0)?.isSelected = true
            } else {
                if (addressesList != null) {
                    // Coordinates are compared by exact equality, so every saved address at the
                    // same point gets marked.
                    addressesList?.withIndex()?.forEach { (index, address) ->
                        if (address.lat == OrderManager.getOrderManagerInstance().deliveryLatLng.latitude &&
                            address.lon == OrderManager.getOrderManagerInstance().deliveryLatLng.longitude) {
                            addressDisplayList?.get(index)?.isSelected = true
                        }
                    }
                }
            }
        } else {
            savedAddressesTextView!!.visibility = View.GONE
        }
    }

    private fun selectAddress() {
        // Choosing the placeholder clears the address, the location and the time, and hides the
        // order options.
        if (whereToAddressId == 0) {
            resetAddressData()
            resetLocationData()
            viewOrderOption?.visibility = View.GONE
            orderOptionsTextView?.visibility = View.GONE
            orderOptionsLayout?.visibility = View.GONE
            deliveryTimeEditText?.setText("")
        } else {
            val address = addressesList!![whereToAddressId]
            // Non-empty parts are joined with ", ". For example, street1 "1 Main St", city
            // "Springfield" and country "US" give "1 Main St, Springfield, US".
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
            // Saved addresses are treated as having a street number without checking street1.
            addressHasStreetNumber = true
            addressIsReceived = true
            isTextWatcherEdited = false
            // For a normal order, the delivery location is looked up from the chosen coordinates.
            // A reorder or easy order keeps the current store and only rechecks delivery
            // availability.
            if(!isReorder && !isEasyOrder) {
                val currentLocation = LocationUtil.getInstance().currentLocation
                // The chosen coordinates are written onto the object returned by currentLocation
                // before the lookup.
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
}
