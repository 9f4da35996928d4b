package com.ce.android.base.app.fragment

import android.app.Activity
import android.location.Geocoder
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ce.android.base.app.R
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.sdk.domain.Address
import com.ce.sdk.domain.order.DeliveryInfo
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener,
        AddressesListener, AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    companion object {
        private val TAG = OrdersDeliveryFragment::class.java.simpleName

        @JvmStatic
        fun getFormattedDevilryAddress(deliveryInfo: DeliveryInfo?): String {
            val deliveryAddress = deliveryInfo?.deliveryAddress
            val builder = StringBuilder()
            if (deliveryAddress != null) {
                builder.append(deliveryAddress.street1).append(" ")
                builder.append(deliveryAddress.street2).append(", ")
                builder.append(deliveryAddress.city).append(", ")
                builder.append(deliveryAddress.state).append(", ")
                builder.append(deliveryAddress.postalCode)
            }
            // StringBuilder appends a null field as the text "null", so this drops null city,
            // state or postal code parts. Example: "1 Main Apt 2, null, CA, 90001" becomes "1 Main
            // Apt 2, CA, 90001".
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
            if (dateSelected == null) return false
            // Works on a clone so the caller's calendar keeps its time of day.
            val tempDateSelected = dateSelected.clone() as Calendar
            tempDateSelected[Calendar.HOUR_OF_DAY] = 0
            tempDateSelected[Calendar.MINUTE] = 0
            tempDateSelected[Calendar.SECOND] = 0
            tempDateSelected[Calendar.MILLISECOND] = 0
            // Both sides are at midnight, so only the date decides. Calendar.equals also compares
            // time zone and week settings.
            return tempDateSelected == today
        }
    }

    private var isTextWatcherEdited = false
    private var activity: WeakReference<Activity>? = null
    private var address: Address? = null
    private var latLng: LatLng? = null

    private inner class RetrieveAddressFromLatLng(private val activity: AppCompatActivity, private val latLng: LatLng,
                                                  private val fullAddress: String,
                                                  private val listener: RetrieveAddressFromLatLngListener?) : AsyncTask<Void, Void, Address?>() {

        /**
         * The progress dialog opens before the lookup and is closed in onPostExecute whatever the
         * result.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialogGetAddress(getString(R.string.prog_title_retrieve_address))
        }

        override fun doInBackground(vararg params: Void?): Address? {
            val geoCoder = Geocoder(activity, Locale.getDefault())
            var addresses: List<android.location.Address>? = null
            // Without a Geocoder backend, addresses stays null and the task returns null.
            if (Geocoder.isPresent()) {
                // Look up the typed address, falling back to the coordinates; on an I/O error retry the name lookup once
                var addressFound = false
                try {
                    addresses = geoCoder.getFromLocationName(fullAddress, 1)
                    addresses = if (addresses?.isNotEmpty() == true) {
                        addresses
                    } else {
                        // An empty name lookup falls back to reverse geocoding the coordinates.
                        geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                    }
                    addressFound = true
                } catch (e: IOException) {
                }
                // Retried only when an IOException ended the first attempt. If this fails too,
                // addresses may stay null, which yields a null result and the error alert.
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
            // A null address shows an error alert instead of calling the listener.
            if (address != null) {
                listener?.onAddressReceived(address)
            } else {
                CommonUtils.displayAlertDialog(activity.supportFragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error))
            }
        }

        private fun decodeAddressFromGeoCoder(addresses: List<android.location.Address>?): Address? {
            if (addresses != null && addresses.isNotEmpty()) {
                var streetAddress1 = addresses[0].getAddressLine(0)
                var streetAddress2: String? = null
                // When the line holds a digit, the first word becomes street1 and every occurrence
                // of it in the line becomes a space for street2. Example: "12 Oak St" gives "12"
                // and "  Oak St".
                if (streetAddress1.matches(".*\\d+.*".toRegex())) {
                    val streetAddresses = streetAddress1.split(" ")
                    streetAddress2 = streetAddress1.replace(streetAddresses[0], " ")
                    streetAddress1 = streetAddresses[0]
                } else {
                    // Otherwise, if the typed address starts with a numbered part, that part
                    // becomes street1 and the geocoder line moves to street2.
                    val addresses = fullAddress.split(",")
                    if (addresses[0].matches(".*\\d+.*".toRegex())) {
                        val reorderedAddresses = fullAddress.split(",")
                        streetAddress2 = streetAddress1
                        streetAddress1 = reorderedAddresses[0]
                    }
                }

                // Geocoder feature name and thoroughfare, when present, override the split above.
                streetAddress1 = addresses[0].featureName ?: streetAddress1
                streetAddress2 = addresses[0].thoroughfare ?: streetAddress2

                val city = addresses[0].locality
                val state = addresses[0].adminArea
                val country = addresses[0].countryName
                val postalCode = addresses[0].postalCode

                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:$streetAddress1" +
                        "::AddressLine2:$streetAddress2::City:$city::State:$state::Country:$country::PostalCode:$postalCode")

                val addressObject = Address()
                // Missing fields are stored as empty strings, never null.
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

    private inner class DeliveryTextWatcher(private val view: View) : TextWatcher {
        var edited = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // do Nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + s + "::Count:" + count)
            // Counts only a one-character net change in length, such as a typed or deleted key. A
            // paste, a suggestion fill or a one-for-one replacement does not set the flags.
            if (abs(count - before) == 1) {
                edited = true
                isTextWatcherEdited = true
            }
        }

        override fun afterTextChanged(s: Editable) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + s + "::Count:" + s.length)
            when (view.id) {
                // Revalidates only the field this watcher was attached to.
                R.id.order_delivery_address_auto_complete_text_view -> isAddressValid()
                R.id.order_delivery_time_edit_text -> isTimeValid()
            }
        }
    }

    interface RetrieveAddressFromLatLngListener {
        fun onAddressReceived(address: Address?)
    }

    override fun onEditAddressSuccess() {
    }

    override fun onEditAddressError(ex: IncentivioException) {
    }

    override fun onDeleteAddressSuccess() {
    }

}
