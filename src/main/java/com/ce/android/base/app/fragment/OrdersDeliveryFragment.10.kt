package com.ce.android.base.app.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.OrdersTabActivity
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.StoreSortUtil
import com.ce.android.base.app.util.brand.AppConfigs
import com.ce.android.base.app.util.brand.IBrandProperties
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.Paging
import com.ce.sdk.domain.addresses.AddressOption
import com.ce.sdk.domain.appconfig.AppConfigResponse
import com.ce.sdk.domain.order.DeliveryInfo
import com.ce.sdk.domain.stores.StoresRequest
import com.ce.sdk.domain.stores.StoresResponse
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.ce.sdk.services.addresses.AddressesService
import com.ce.sdk.services.order.OrderLocationService
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mapbox.api.geocoding.v5.models.CarmenFeature
import java.lang.ref.WeakReference

class OrdersDeliveryFragment : OrdersBaseFragment(),

    TimePickerFragment.TimePickerFragmentListener, AddressesListener,
    AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var address: Address? = null
    private var bottomDialogAddress: BottomSheetDialog? = null
    private var isTextWatcherEdited: Boolean = false
    private var isCatering: Boolean = false
    private var isEasyOrder: Boolean = false
    private var isReorder: Boolean = false
    private var isCheckedSaveAddress: Boolean = false
    private var addressIsEmpty = true
    private var whereToAddressId: Int = 0
    private var addressIsReceived = false
    private var latLng: LatLng? = null

    private var aptOrSuiteEditText: EditText? = null

    private lateinit var retrieveAddressFromLatLngListener: RetrieveAddressFromLatLngListener

    private var textWatcher: DeliveryTextWatcher? = null

    private var addressesActionService: AddressesService? = null

    private var addressStreetNo: String? = null
    private var addressPostalCode: String? = null
    private var addressHasStreetNumber: Boolean = false

    private fun setAddressData() {
        // The id is cleared so the address reaches addNewAddress without an existing id.
        address!!.addressId = null
        if (!addressStreetNo.isNullOrEmpty()) {
            // With MapBox the stored street number is put in front of street1, so "12" and "Main
            // St" give "12 Main St". Other place clients replace street1 with the number outright.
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

        // The alias is street1 and street2 joined by one space, so an empty street2 leaves a
        // trailing space.
        address!!.addressAlias = address!!.street1 + " " + address!!.street2
        address!!.aptSuite = aptOrSuiteEditText!!.text.toString()
        // When no city was resolved, the state is used in its place.
        if (address!!.city.isNullOrEmpty()) {
            address!!.city = address!!.state
        }
    }

    private fun resetAddressData() {
        setTextDeliveryAddressEditText("")
        aptOrSuiteEditText!!.setText("")
        // When whereToAddressId is 0, the deselect runs first and the select runs after it, so
        // entry 0 still ends up selected.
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

        // Location data is reset only when the address dialog was open, and never for reorders or
        // easy orders.
        if (bottomDialogAddress?.isShowing == true) {
            bottomDialogAddress?.dismiss()
            if (!isReorder && !isEasyOrder) {
                resetLocationData()
            }
        }

    }

    private fun addNewAddress() {
        if (CommonUtils.isConnectionAvailable(activity)) {
            // With no bound service this call only starts the binding. No address is sent and no
            // progress dialog appears.
            if (addressesActionService != null) {
                try {

                    setAddressData()
                    addressesActionService!!.addNewAddress(address)
                    // The progress dialog is closed by onAddAddressSuccess or onAddAddressError.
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

    override fun onDeleteAddressError(ex: IncentivioException) {
    }

    override fun onAddAddressSuccess() {
        stopProgressDialogBaseFrag()
        CommonUtils.hideSoftKeyboard(activity)
        continueOrdering()
    }

    override fun onAddAddressError(error: IncentivioException) {
        stopProgressDialogBaseFrag()
        // Falls back to a generic alert when the error has no description.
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
        // Ordering continues even when saving the address fails, with the alert shown first.
        continueOrdering()
    }
    /**
     * Maps a MapBox feature to an Address. The place name is split into street1, which gets the
     * number, and street2, which gets the name. City, region, country and postal code are read
     * from the feature's context.
     */
    private fun decodeAddressFromMapBox(carmenFeature: CarmenFeature): Address {
        var addressAlias: String? = carmenFeature.placeName()
        var streetNumber: String? = null
        var streetName: String? = null
        var deliveryAddress = carmenFeature.placeName()

        if (deliveryAddress != null) {
            // Any digit in the place name makes its first space-separated token the street number
            // and the rest the street name. For example, "12 Main St, Town" gives "12" and "Main
            // St, Town".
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

        // Context entries are matched by a substring of their id, tested in the order place,
        // region, country, postcode. For example, an id of "postcode.7" sets the postal code.
        // Entries that match none of these are ignored.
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
        // Any part not found in the feature is stored as an empty string, never null.
        address.street1 = streetNumber ?: ""
        address.street2 = streetName ?: ""
        address.city = addressCity ?: ""
        address.state = addressRegion ?: ""
        address.country = addressCountry ?: ""
        address.postalCode = addressPostalCode ?: ""
        // The coordinates come from the feature's center point.
        address.lat = carmenFeature.center()!!.latitude()
        address.lon = carmenFeature.center()!!.longitude()
        return address
    }

    /**
     * A picked suggestion sets the delivery LatLng in both OrderManager and the application before
     * its address is decoded.
     */
    private val addressAutoCompleteOnItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
        val selectedSuggestion: CarmenFeature = addressAutocompleteAdapter!!.getItem(position) as CarmenFeature

        latLng =  LatLng(selectedSuggestion.center()!!.latitude(), selectedSuggestion.center()!!.longitude())
        OrderManager.getOrderManagerInstance().deliveryLatLng = latLng
        IncentivioAplication.getIncentivioAplicationInstance().deliveryLatLng = latLng
        autoCompleteAddress!!.setText(selectedSuggestion.placeName())
        setTextDeliveryAddressEditText(selectedSuggestion.placeName())
        // setEdited(false) has to come after both setText calls, because the watcher counts every
        // text change as an edit, including text set from code. In the other order the chosen
        // suggestion would still count as typed text.
        textWatcher!!.setEdited(false)
        isTextWatcherEdited = false

        val address = decodeAddressFromMapBox(selectedSuggestion)

        retrieveAddressFromLatLngListener.onAddressReceived(address)
    }

    private fun getDeliveryLocation(deliveryLocation: Location?) {
        this.deliveryLocation = deliveryLocation
        if (CommonUtils.isConnectionAvailable(activity)) {
            val appConfigs: AppConfigResponse? = IncentivioAplication.getIncentivioAplicationInstance().appConfigs
            if (orderDeliveryLocationService != null) {
                try {
                    showProgressDialogBaseFrag(getString(R.string.prog_title_load_store))
                    // Only the first page is requested, sized by the brand's store count per page.
                    val paging = Paging()
                    paging.setCount(IncentivioAplication.getIncentivioAplicationInstance().brand.getLocationStoreCountPerPage())
                    paging.setCurrentPage(0)
                    // Custom catalog configs are requested only when the brand supports them and
                    // the app config has an active custom catalog. A missing config counts as
                    // false.
                    val hasCcaConfigs: Boolean = IncentivioAplication.getIncentivioAplicationInstance().brand.supportCustomCatalogConfigs() && appConfigs != null && appConfigs.getCustomCatalog() != null && appConfigs.getCustomCatalog().isIsActive()
                    // The delivery order type is set before the store request is sent.
                    OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
                    orderDeliveryLocationService?.getOrderLocations(StoresRequest(paging,
                            deliveryLocation,
                            200000,
                            isCatering,
                            hasCcaConfigs, true))
                } catch (ex: IncentivioException) {
                    // A failed request clears the chosen address before the progress dialog is
                    // closed and the generic error is shown.
                    resetAddressData()
                    stopProgressDialogBaseFrag()
                    CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false)
                }

            } else {
                // Without a bound location service this call only starts the binding, and no store
                // request is made.
                val intent = Intent(activity, OrderLocationService::class.java)
                requireActivity().bindService(intent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            // When offline, the chosen address is dropped along with showing the no-internet
            // alert.
            resetAddressData()
            CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false)
        }
    }

    private fun setClosestDeliveryLocation(storesResponse: StoresResponse?) {
        val stores = storesResponse!!.stores
        var isStoreSelected = false
        if (!stores.isNullOrEmpty()) {
            // The first store of the sorted list is taken as the delivery store.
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
            // store may still hold an earlier selection, so the flag is checked as well. That
            // keeps an old store from being reused when nothing in this response qualified.
            if (store != null && isStoreSelected) {
                setLocationData()
            } else {
                handleOutOfRangAddressSelection()
            }
        } else {
            handleOutOfRangAddressSelection()
        }
    }

    private fun checkAddressValidForSelectedLocation(storesResponse: StoresResponse?) {
        val stores = storesResponse!!.stores
        var isAddressValid = false
        if (!stores.isNullOrEmpty()) {
            for (deliveryStore in storesResponse.stores) {
                // The address is valid only if the currently selected store appears in the
                // response, accepts delivery orders and has the address within its delivery
                // radius.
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

    private fun handleOutOfRangAddressSelection() {
        // The address is cleared before the alert is shown, so an out-of-range address is never
        // kept.
        resetAddressData()
        CommonUtils.displayAlertDialog(requireActivity().supportFragmentManager, null,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.orders_delivery_not_in_delivery_distance_error_message),
                true)
    }

    private lateinit var actionsServiceConnection: ServiceConnection
    private lateinit var orderLocationServiceConnection: ServiceConnection

    private var orderDeliveryLocationService: OrderLocationService? = null
    private var activityRef: WeakReference<Activity>? = null

    private var autoCompleteAddress: AutoCompleteTextView? = null

    private var deliveryLocation: Location? = null
    private var addressAutocompleteAdapter: AddressAutocompleteAdapter? = null

    private var addressDisplayList: List<AddressOption>? = null

    interface RetrieveAddressFromLatLngListener {
        fun onAddressReceived(address: Address)
    }

    /**
     * Records whether the text changed since the last setEdited(false). Any change, including
     * setText from code, sets the flag.
     */
    private inner class DeliveryTextWatcher : TextWatcher {
        private var isEdited = false
        override fun afterTextChanged(editable: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                       after: Int) {
            // no op
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            isEdited = true
        }

        fun isEdited(): Boolean {
            return isEdited
        }

        fun setEdited(edited: Boolean) {
            isEdited = edited
        }
    }

    companion object {
        private val TAG: String = OrdersDeliveryFragment::class.java.simpleName

        /**
         * Builds a multi-line summary that skips empty parts. street2 appears only after a
         * non-empty street1, and description and instructions each get a blank line before them.
         * For example, street1 "12 Main St", city "Town" and postal code "1000" give "Delivery
         * Address to:\n12 Main St\nTown\n1000\n".
         */
        @JvmStatic
        fun getFormattedDevilryAddress(deliveryInfo: DeliveryInfo): String {
            val sb = StringBuilder()
            sb.append("Delivery Address to:\n")
            if (!TextUtils.isEmpty(deliveryInfo.street1)) {
                sb.append(deliveryInfo.street1)
                if (!TextUtils.isEmpty(deliveryInfo.street2))
                    sb.append(" ").append(deliveryInfo.street2)
                sb.append("\n")
            }
            if (!TextUtils.isEmpty(deliveryInfo.city)) {
                sb.append(deliveryInfo.city).append("\n")
            }
            if (!TextUtils.isEmpty(deliveryInfo.description)) {
                sb.append("\n").append(deliveryInfo.description).append("\n")
            }
            if (!TextUtils.isEmpty(deliveryInfo.postalCode)) {
                sb.append(deliveryInfo.postalCode).append("\n")
            }
            // Instructions are added whenever they are non-null, even when empty.
            deliveryInfo.instructions?.let { sb.append("\n").append(it).append("\n") }
            return sb.toString()
        }
    }

}
