/*
 * A confirmation screen with no data. The layout's bar replaces the support action bar, and both
 * its back button and Done just finish without setting a result, so a caller waiting for a result
 * gets RESULT_CANCELED.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;

/**
 * Tells the user that the gift card was bought and is in the wallet; Done or back returns to the
 * caller, which reads no data from it.
 */
public class GiftCardConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_confirmation);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.gift_card_header);
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(v -> finish());
        findViewById(R.id.btn_done).setOnClickListener(v -> finish());
    }
}
