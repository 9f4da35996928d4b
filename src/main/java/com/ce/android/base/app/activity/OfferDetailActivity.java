/*
 * Fills the detail layout from the parcelable item in the intent, plus a separate "offer_status"
 * extra for the status line. The start and end dates are shortened to their day part by
 * day(String).
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentArrayItem;

/**
 * One of the user's offers, as handed in "offer_selected_content": title, description, status and
 * the dates it can be redeemed.
 */
public class OfferDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        // The item is read from the intent extra in one piece; the status text comes separately,
        // in "offer_status".
        AppContentArrayItem item = getIntent().getParcelableExtra("offer_selected_content");
        ((TextView) findViewById(R.id.detail_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.detail_description)).setText(item.getDescription());
        ((TextView) findViewById(R.id.detail_status)).setText(
                getString(R.string.offer_detail_status, getIntent().getStringExtra("offer_status")));
        ((TextView) findViewById(R.id.detail_dates)).setText(
                getString(R.string.offer_detail_dates, day(item.getStartDate()), day(item.getEndDate())));
    }

    /** The day of a yyyy-MM-dd'T'HH:mm:ss date, or a dash for none. */
    private static String day(String date) {
        // Keeps at most the first ten characters, which is the yyyy-MM-dd part. For example, a
        // 19-character value gives its first 10 characters, and a 7-character string is kept
        // whole.
        return date == null ? "-" : date.substring(0, Math.min(10, date.length()));
    }
}
