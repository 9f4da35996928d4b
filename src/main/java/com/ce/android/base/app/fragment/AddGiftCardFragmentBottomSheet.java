/*
 * Collects a gift card number, an optional PIN and a default choice. The host calls setData before
 * showing the sheet, to pass the listener and the box's starting state. On submit, both fields are
 * trimmed and the number is checked. The sheet then dismisses itself and passes the values to the
 * listener.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ce.android.base.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The sheet for adding a gift card the user already has: its number, its PIN (null when left
 * empty) and whether it becomes the default card, handed to the listener.
 */
public class AddGiftCardFragmentBottomSheet extends BottomSheetDialogFragment {

    public interface AddGiftCardListener {
        void onGiftCardAdded(String cardNumber, String securityCode, boolean isDefault);
    }

    private boolean isDefaultGiftCard;
    /**
     * A plain field, so a recreated sheet has no listener until setData runs again.
     */
    private AddGiftCardListener listener;

    /** isDefaultGiftCard: whether the default box starts ticked. */
    public void setData(boolean isDefaultGiftCard, AddGiftCardListener listener) {
        this.isDefaultGiftCard = isDefaultGiftCard;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_gift_card, container, false);
        EditText numberField = view.findViewById(R.id.et_gift_card_number);
        EditText pinField = view.findViewById(R.id.et_gift_card_pin);
        CheckBox defaultBox = view.findViewById(R.id.cb_gift_card_default);
        defaultBox.setChecked(isDefaultGiftCard);
        view.findViewById(R.id.btn_add_gift_card_submit).setOnClickListener(v -> {
            String number = numberField.getText().toString().trim();
            String pin = pinField.getText().toString().trim();
            // the screens take the last four digits of the number
            if (number.length() < 4) {
                numberField.setError(getString(R.string.add_gift_card_number_error));
                return;
            }
            dismiss();
            // A PIN that is empty after trimming becomes null: "   " gives null, while " 1234 "
            // gives "1234".
            listener.onGiftCardAdded(number, pin.isEmpty() ? null : pin, defaultBox.isChecked());
        });
        return view;
    }
}
