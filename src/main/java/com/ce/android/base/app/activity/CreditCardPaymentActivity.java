/*
 * Binds GiftCardService in onCreate and builds the card list only when the connection delivers the
 * service, since the list comes from it; onDestroy unbinds the same connection. Each card that is
 * not the default becomes a button showing its formatted number and balance. A tap makes that card
 * the default through the service and returns RESULT_OK. The no-cards text shows when no button
 * was added.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;

/**
 * The card chooser, which its callers always start with "extra_other_gift_card": lists the user's
 * gift cards other than the default one; the one picked becomes the default card, which the gift
 * card screen shows when it loads again.
 */
public class CreditCardPaymentActivity extends AppCompatActivity {

    /**
     * Set by the connection. showCards runs only from onServiceConnected, so the service is there
     * when the list is built.
     */
    private GiftCardService giftCardService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.gift_card_choose_title);
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(v -> finish());
        bindService(new Intent(this, GiftCardService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private void showCards() {
        LinearLayout list = findViewById(R.id.gift_card_list);
        for (GiftCardResponse card : giftCardService.getMyGiftCards()) {
            // The default card is left out because it is already the one in use. For example,
            // three cards with one default give two rows.
            if (card.isDefault()) {
                continue;
            }
            Button row = (Button) getLayoutInflater().inflate(R.layout.item_gift_card_choice, list, false);
            row.setText(getString(R.string.gift_card_choice,
                    CommonUtils.getFormattedCardNo(card.getCardIdentifier(), " "), card.getCardAccountBalance()));
            row.setOnClickListener(v -> {
                giftCardService.setDefaultGiftCard(card.getPaymentInstrumentId());
                setResult(RESULT_OK);
                finish();
            });
            list.addView(row);
        }
        // Rows are counted rather than cards, so a user whose only card is the default gets no
        // rows and sees the no-cards text.
        findViewById(R.id.tv_no_gift_cards).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The same connection object is passed to bindService in onCreate and to unbindService in
     * onDestroy, as unbinding requires.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            giftCardService = (GiftCardService) ((LocalBinder<?>) binder).getService();
            showCards();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            giftCardService = null;
        }
    };
}
