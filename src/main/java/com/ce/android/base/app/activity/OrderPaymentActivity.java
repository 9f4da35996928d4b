/*
 * Reads the order total, the merchant and the selected store from the shared OrderManager, so
 * these must be set before the screen starts. The amount is read once, shown with two decimals and
 * captured by the Pay handler. Pay builds the purchase request and hands it back without sending
 * anything.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;

import java.util.Locale;

/**
 * The payment screen of a gift card purchase ("is_from_gift_card"): shows the amount of the
 * order total in OrderManager and takes the number of the card to pay with. Pay returns RESULT_OK
 * with "purchase_card_req_obj", a GiftCardPurchaseRequest for the caller to send (for adding value,
 * to the card in "gift_card_identifier"); back returns RESULT_CANCELED.
 */
public class OrderPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.order_payment_title);
        // Back finishes without setResult, so the caller gets RESULT_CANCELED.
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(v -> finish());

        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // Read once at creation; later changes to the order total do not reach this screen or the
        // request.
        double amount = orderManager.getOrderTotal().getDisplayTotal();
        ((TextView) findViewById(R.id.tv_payment_amount))
                .setText(getString(R.string.order_payment_amount, String.format(Locale.US, "%.2f", amount)));
        EditText cardNumberField = findViewById(R.id.et_payment_card_number);
        findViewById(R.id.btn_pay).setOnClickListener(v -> {
            GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
            request.setAmount(amount);
            // Null when the caller passed no "gift_card_identifier".
            request.setCardIdentifier(getIntent().getStringExtra("gift_card_identifier"));
            // Only the spaces around the typed number are trimmed.
            request.setPaymentToken(cardNumberField.getText().toString().trim());
            request.setMerchantId(orderManager.getMerchantId());
            request.setLocationId(orderManager.getSelectedStore().getStoreId());
            // The request travels back as an intent extra.
            setResult(RESULT_OK, new Intent().putExtra("purchase_card_req_obj", request));
            finish();
        });
    }
}
