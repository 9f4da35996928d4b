package com.ce.android.base.app.fragment

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.adapters.DeliveryWheretoAdapter
import com.ce.android.base.app.adapters.TimePickerAdaptor
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.TextViewUtils
import com.ce.sdk.domain.addresses.AddressOption
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.google.android.libraries.places.api.Places
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import java.util.Locale

class OrdersDeliveryFragment : OrdersBaseFragment(), TimePickerFragment.TimePickerFragmentListener, AddressesListener,
    AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var bottomDialogAddress: BottomSheetDialog? = null
    private var selectedTimePickerItem: TimePickerAdaptor.TimePickerItem? = null

    private var whereToAddressId = 0
    private var isVisibleAddressOption = false
    private var isCheckedAddress = false
    private var addressDisplayList: List<AddressOption>? = null

    private var aptOrSuiteEditText: EditText? = null
    private var deliveryTimeEditText: EditText? = null

    // new address
    private var autoCompleteAddress: AutoCompleteTextView? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var layoutStreetNo: LinearLayout? = null
    private var layoutPostalCode: LinearLayout? = null
    private var isAddressApplied = false
    private var isCheckedSaveAddress = false

    private var addressStreetNo: String? = null
    private var addressPostalCode: String? = null

    /**
     * Forces the address sheet fully open via the Material container view. It does nothing if that
     * view is not found.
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

    private fun toggleSaveAddressCheckBox(view: View) {
        // Keeps the checkbox state and isCheckedSaveAddress in step. Both flip together.
        if (chkBoxSaveAddress!!.isChecked) {
            chkBoxSaveAddress!!.isChecked = false
            isCheckedSaveAddress = false
        } else {
            chkBoxSaveAddress!!.isChecked = true
            isCheckedSaveAddress = true
        }
    }

    private fun showAddressFieldsAfterClear(editSuite: EditText, view: View) {
        // Clears any earlier address error before the fields are shown again.
        autoCompleteAddress!!.error = null
        setVisibilityEditsFields(autoCompleteAddress!!,
            editSuite)
    }

    private fun showAddressFields(editSuite: EditText, view: View) {
        setVisibilityEditsFields(autoCompleteAddress!!,
            editSuite)
    }

    private fun applyAddressForm(editStreetNo: EditText, editPostalCode: EditText, editSuite: EditText, view: View) {
        // The checks are nested, so they stop at the first failing field and only one field error
        // is set per attempt. Nothing is applied unless all three pass.
        if (isValidAutoCompleteAddress()) {
            if (isValidStreetNo(editStreetNo)) {
                if (isValidPostalCode(editPostalCode)) {
                    isAddressApplied = true
                    setAutocompleteAddress(autoCompleteAddress!!,
                        editStreetNo, editSuite, chkBoxSaveAddress!!)
                    // The delivery time field is only rewritten when a time slot has been picked.
                    // The brand flag decides whether it is upper-cased using the default locale.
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
                    // Clears the selection at whereToAddressId and marks the first entry selected
                    // instead. List.get throws if the list is empty or the id is out of range.
                    addressDisplayList?.get(whereToAddressId)?.isSelected = false
                    addressDisplayList?.get(0)?.isSelected = true
                    bottomDialogAddress?.dismiss()
                }
            }
        }
    }

    private fun startPlacesAutocomplete(view: View) {
        // Without an initialised Places client the autocomplete screen is never started, and an
        // error dialog is shown instead.
        if (!Places.isInitialized()) {
            CommonUtils.displayAlertDialog(
                fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.error_message_places_api_key_empty))
        } else {
            startAutocompleteActivity()
        }
    }

    private fun setAutocompleteAddress(autoCompleteAddress: AutoCompleteTextView,
                                       editStreetNo: EditText, editSuite: EditText, chkBoxAddressSave: CheckBox) {
        val addrText = autoCompleteAddress.text.toString()
        if (addrText.isNotEmpty()) {
            // The street number is prefixed with a space, e.g. "12" and "Main St" give "12 Main
            // St". Nothing is written when the autocomplete text is empty.
            setTextDeliveryAddressEditText(editStreetNo.text.toString() + " " + addrText)
        }
        // The suite text and the save flag are copied even when the address text is empty.
        aptOrSuiteEditText!!.setText(editSuite.text.toString())
        isCheckedAddress = chkBoxAddressSave.isChecked
    }

    private fun isValidAutoCompleteAddress(): Boolean {
        if (autoCompleteAddress!!.text.length <= 0) {
            autoCompleteAddress!!.error = getString(R.string.req_addr)
            return true
        }
        return true
    }

    private val editTextMaxLengthStreetNo: Int
        get() = resources.getInteger(R.integer.max_length_for_address_street_number)

    private fun isValidStreetNo(editStreetNo: EditText): Boolean {
        // A hidden street-number row always counts as valid, and addressStreetNo then keeps its
        // previous value.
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

    private fun isValidPostalCode(editPostalCode: EditText): Boolean {
        // A hidden postal-code row always counts as valid, and addressPostalCode then keeps its
        // previous value.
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

    private fun setVisibilityEditsFields(autoCompleteAddress: AutoCompleteTextView,
                                         editSuite: EditText) {
        autoCompleteAddress.visibility = View.VISIBLE
        editSuite.visibility = View.VISIBLE
    }

    private fun openWhereToOptions() {
        // Does nothing while the address options are hidden. With no activity attached, nothing is
        // shown and no error is raised.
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
                    // Each tap in the list updates whereToAddressId through selectWhereToAddress
                    // before the user confirms.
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

    private fun onWhereToOptionsShown(bottomDialogWhereToOption: BottomSheetDialog,
                                      dialogInterface: DialogInterface) {
        // Posting with zero delay runs the expansion on a later pass of the main looper, after the
        // show callback has returned, rather than inside it.
        Handler().postDelayed({ this.expandOptionsBottomSheet(bottomDialogWhereToOption) }, 0)
    }

    /**
     * Opens the options sheet fully so the whole list and the apply button are reachable without
     * dragging.
     */
    private fun expandOptionsBottomSheet(bottomDialogWhereToOption: BottomSheetDialog) {
        val layoutBottomSheet =
            bottomDialogWhereToOption.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        if (layoutBottomSheet != null) {
            val bottomOptionsBehavior = BottomSheetBehavior.from(
                layoutBottomSheet)
            bottomOptionsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun selectWhereToAddress(id: Int) {
        whereToAddressId = id
    }

    private fun confirmWhereToAddress(adapter: DeliveryWheretoAdapter, bottomDialogWhereToOption: BottomSheetDialog, view: View) {
        // The apply button reads the adapter's selectedId rather than relying on the tap callback,
        // so the adapter's current selection wins.
        whereToAddressId = adapter.selectedId
        selectAddress()
        bottomDialogWhereToOption.dismiss()
    }

}
