/*
 * The host passes the limits, message, preset amounts and listener through setData before the
 * dialog is shown. onCreateView adds one button per preset and wires the OK button for a typed
 * amount. Both paths go through select, which dismisses the dialog and reports the amount
 * formatted by format.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;

import java.util.List;
import java.util.Locale;

/**
 * The amount dialog of a gift card purchase: one button per configured amount (numbers or texts),
 * or an amount typed in, which must lie between the minimum and the maximum. The amount chosen goes
 * to the listener as a "$" text, for example "$25.00".
 */
public class GiftCardPurchaseFragment extends DialogFragment {

    public static final String TAG = "gift_card_purchase_fragment";

    public interface GiftCardAmountListener {
        void onAmountSelected(String amount);
    }

    private double minAmount;
    private double maxAmount;
    private String message;
    /**
     * Elements may be of any type whose toString parses as a double, such as 25, 25.0 or "25". An
     * element that does not parse makes Double.parseDouble throw while the view is built.
     */
    private List<?> amounts;
    private GiftCardAmountListener listener;

    /**
     * Must run before the view is created: a null amounts list throws in the button loop, and a
     * null listener throws in select.
     */
    public <T> void setData(double minAmount, double maxAmount, String message, List<T> amounts, GiftCardAmountListener listener) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.message = message;
        this.amounts = amounts;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_card_purchase, container, false);
        ((TextView) view.findViewById(R.id.tv_gift_card_amount_message)).setText(message);
        LinearLayout amountButtons = view.findViewById(R.id.gift_card_amounts);
        for (Object amount : amounts) {
            Button button = (Button) inflater.inflate(R.layout.item_gift_card_amount, amountButtons, false);
            // A preset of 10 is shown as "$10.00". Presets are not checked against minAmount and
            // maxAmount.
            button.setText(format(Double.parseDouble(amount.toString())));
            // The button's own text is what gets sent, so the listener receives the formatted
            // form.
            button.setOnClickListener(v -> select(button.getText().toString()));
            amountButtons.addView(button);
        }
        EditText amountField = view.findViewById(R.id.et_gift_card_amount);
        view.findViewById(R.id.btn_gift_card_amount_ok).setOnClickListener(v -> {
            double amount;
            try {
                amount = Double.parseDouble(amountField.getText().toString());
            } catch (NumberFormatException e) {
                // -1 stands for empty or non-numeric input, which the range check rejects whenever
                // minAmount is zero or more.
                amount = -1;
            }
            // Both bounds are inclusive. With limits 5 and 500, typing "5" sends "$5.00" and
            // "12.5" sends "$12.50", while "4.99" shows the range error.
            if (amount < minAmount || amount > maxAmount) {
                amountField.setError(getString(R.string.gift_card_amount_range, format(minAmount), format(maxAmount)));
            } else {
                select(format(amount));
            }
        });
        return view;
    }

    /**
     * Dismisses first, then reports the amount to the listener.
     */
    private void select(String amount) {
        dismiss();
        listener.onAmountSelected(amount);
    }

    /** The callers strip the "$" and parse the rest, so the decimal point is always a dot. */
    private static String format(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }
}
