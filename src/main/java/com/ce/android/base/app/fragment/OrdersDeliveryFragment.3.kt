package com.ce.android.base.app.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.OrderManager
import com.ce.android.base.app.util.TextViewUtils
import com.ce.android.base.app.util.brand.AppConfigs
import com.ce.android.base.app.util.brand.IBrandProperties
import com.ce.sdk.domain.payment.OrderOptionInfo
import com.ce.sdk.domain.stores.OrderOptions
import com.ce.sdk.domain.stores.OrderOptionsKeys
import com.ce.sdk.services.addresses.AddressActionsListener
import com.ce.sdk.services.addresses.AddressesListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import java.util.Locale

class OrdersDeliveryFragment : OrdersBaseFragment(),
    TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener,
    ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private var addressAutocompleteAdapter: AddressAutocompleteAdapter? = null
    private var optionsKeys: MutableList<OrderOptionsKeys>? = null
    private var deliveryOptions: MutableList<OrderOptions>? = null
    /**
     * Index into deliveryOptions, not an option's own id; it starts at the first entry.
     */
    private var selectedOrderOptionId = 0
    /**
     * Must be assigned before openWhereToAddressForm runs with MAP_BOX, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addressAutoCompleteOnItemClickListener: AdapterView.OnItemClickListener
    private var orderOptionsTitleTextView: TextView? = null
    private var orderOptionsTextView: TextView? = null
    private var orderOptionsEditText: EditText? = null
    private var orderOptionsErrorMessage: String? = null
    private var chkBoxSaveAddress: MaterialCheckBox? = null
    private var bottomDialogAddress: BottomSheetDialog? = null
    private var autoCompleteAddress: AutoCompleteTextView? = null
    private var deliveryAddressEdit: EditText? = null
    private var aptOrSuiteEditText: EditText? = null
    private var layoutStreetNo: LinearLayout? = null
    private var layoutPostalCode: LinearLayout? = null
    private var orderOptionsLayout: LinearLayout? = null
    private var viewOrderOption: LinearLayout? = null
    private var textWatcher: DeliveryTextWatcher? = null
    private var isCheckedSaveAddress = false
    private var isAddressApplied = false
    private var isVisibleSaveOption = false

    /**
     * Once the order option sheet is showing, the currently selected option is applied to its
     * views.
     */
    private fun onOrderOptionSheetShown(dialog: DialogInterface) {
        selectOrderOption()
    }

    /**
     * Applies the option at index selectedOrderOptionId to the order and the screen.
     * deliveryOptions, optionsKeys and the option views must already be set, and the index must be
     * in range, or this throws.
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
                orderOptionInfo.setOptionTitle(deliveryOptions!![selectedOrderOptionId].getInformationField().lowercase())
                OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionInfo)
                // Clears text entered for a previously selected option, so it doesn't carry over
                // to this one.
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

        // The error message is kept only when the option has both a non-empty information field
        // and a non-empty message; otherwise it is null.
        if (deliveryOptions!![selectedOrderOptionId].getInformationField() != null && deliveryOptions!![selectedOrderOptionId].getInformationField().isNotEmpty() && deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty() != null && deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty().isNotEmpty()) {
            orderOptionsErrorMessage = deliveryOptions!![selectedOrderOptionId].getErrorMessageIfInformationFieldIsEmpty()
        } else {
            orderOptionsErrorMessage = null
        }

        // With exactly one option there is nothing to choose, so the title comes from that
        // option's name and the row stops reacting to taps.
        if (optionsKeys!!.size == 1) {
            orderOptionsTitleTextView!!.text = CommonUtils.getFormattedText(optionsKeys!![0].getOptionName().uppercase(Locale.getDefault()))
            viewOrderOption!!.isClickable = false
        } else {
            orderOptionsTitleTextView!!.text = CommonUtils.getFormattedText(deliveryOptions!![selectedOrderOptionId].getTitle().uppercase(Locale.getDefault()))
        }
    }

    private fun openWhereToAddressForm() {
        // Each call builds a new sheet and inflates a new form, so the fields and listeners below
        // belong to that form only.
        bottomDialogAddress = BottomSheetDialog(requireActivity() as Context, R.style.DialogStyle)
        val window: Window? = bottomDialogAddress!!.window
        window!!.attributes.windowAnimations = R.style.bottomDialogAnimation
        // Posting with zero delay runs the focus step on a later pass of the message queue, after
        // the show callback has returned.
        bottomDialogAddress?.setOnShowListener { Handler().postDelayed({ focusAddressFormAfterShow() }, 0) }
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

        // The form opens pre-filled with the address and apartment or suite already shown on this
        // screen, so reopening it keeps earlier input.
        val addressEdit: String = deliveryAddressEdit!!.text.toString()
        val aptSuiteEdit: String? = aptOrSuiteEditText!!.text.toString()

        if (addressEdit.isNotEmpty()) {
            autoCompleteAddress!!.setText(addressEdit)
            setTextDeliveryAddressEditText(addressEdit)
            autoCompleteAddress!!.let {
                setVisibilityEditsFields(it, editAptSuite)
            }
        }
        // The apartment or suite is copied only when non-empty, leaving the field's hint in place
        // otherwise.
        aptSuiteEdit?.let {
            if (it.isNotEmpty()) {
                editAptSuite.setText(aptSuiteEdit) }
        }

        if (isVisibleSaveOption) {
            layoutSaveDeliveryAddress.visibility = View.VISIBLE
            layoutSaveDeliveryAddress.setOnClickListener { view ->
                onSaveDeliveryAddressLayoutClick(view)
            }
        } else {
            layoutSaveDeliveryAddress.visibility = View.GONE
        }


        CommonUtils.setTextViewStyle(requireActivity().applicationContext, tvSaveAddress, TextViewUtils.TextViewTypes.LABELS)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editAptSuite, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, autoCompleteAddress, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editStreetNo, TextViewUtils.TextViewTypes.EDIT_TEXT)
        CommonUtils.setTextViewStyle(requireActivity().applicationContext, editPostalCode, TextViewUtils.TextViewTypes.EDIT_TEXT)
        // The watcher is attached to the newly inflated field, so reopening the form doesn't stack
        // watchers on one view.
        textWatcher = DeliveryTextWatcher(autoCompleteAddress!!)
        autoCompleteAddress!!.addTextChangedListener(textWatcher)

        // This runs after the isVisibleSaveOption check, so it sets the final visibility. The
        // click listener above is still attached only when isVisibleSaveOption is true.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() && IncentivioAplication.getIncentivioAplicationInstance().authenticationSession != null) {
            layoutSaveDeliveryAddress.visibility = View.VISIBLE
        } else {
            layoutSaveDeliveryAddress.visibility = View.GONE
        }
        // A remembered checkbox state is restored only once an address has been applied; otherwise
        // the box always opens unchecked.
        if (isAddressApplied) {
            chkBoxSaveAddress!!.isChecked = this.isCheckedSaveAddress
        } else {
            chkBoxSaveAddress!!.isChecked = false
        }
        layoutAddress.setOnClickListener { view ->
            onAddressLayoutClick(editAptSuite, view)
        }

        layoutAptSuite.setOnClickListener { view ->
            onAptSuiteLayoutClick(editAptSuite, view)
        }

        btnAddressApply.setOnClickListener { view ->
            onApplyAddressClick(editStreetNo, editPostalCode, editAptSuite, view)
        }
        addressAutocompleteAdapter = AddressAutocompleteAdapter(requireActivity() as Context)

        // GOOGLE_GEO_CODE keeps the field unfocusable so it can't be typed into; a tap goes to
        // onAutoCompleteClick instead. MAP_BOX lets the user type and offers suggestions from the
        // adapter.
        if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE) {
            autoCompleteAddress!!.isFocusable = false
            autoCompleteAddress!!.setOnClickListener { view ->
                onAutoCompleteClick(view)
            }
        } else if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.MAP_BOX) {
            autoCompleteAddress!!.isFocusable = true
            autoCompleteAddress!!.setAdapter(addressAutocompleteAdapter)
            autoCompleteAddress!!.onItemClickListener = addressAutoCompleteOnItemClickListener
        } else {
            // Any other client type gets no address lookup; the error is shown, yet the sheet
            // below still opens.
            CommonUtils.displayAlertDialog(fragmentManager, null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, resources.getString(R.string.order_delivery_empty_address_error_text))
        }
        bottomDialogAddress?.show()
    }

}
