/*
 * Shows a message from the extras alone, with no service call: the title string is formatted with
 * the message id, and the description shows the distributed message id.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;

/**
 * One of the user's messages, as handed in the extras: its id ("MessageID") and the id of its copy
 * sent to the user ("distributed_message_id").
 */
public class MessageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the offer detail screen, filling only the title and the
        // description.
        setContentView(R.layout.activity_content_detail);
        ((TextView) findViewById(R.id.detail_title)).setText(
                getString(R.string.message_detail_title, getIntent().getStringExtra("MessageID")));
        ((TextView) findViewById(R.id.detail_description)).setText(getIntent().getStringExtra("distributed_message_id"));
    }
}
