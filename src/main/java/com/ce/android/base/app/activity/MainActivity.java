package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;

/**
 * The launcher: the loyalty milestones of the signed-in user, and a button for each of the gift
 * card, scan and pay, and delivery ordering screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_delivery).setOnClickListener(v -> startActivity(new Intent(this, OrdersTabActivity.class)));
    }
}
