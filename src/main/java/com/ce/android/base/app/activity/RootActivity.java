/*
 * Subclasses call showCustomProgressDialog and closeCustomProgressDialog around their waits. One
 * dialog is created when first needed and then reused, so later calls only update its message.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: a progress dialog that a screen shows while it waits for a service.
 */
public class RootActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showCustomProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The user cannot cancel it with back; only closeCustomProgressDialog dismisses it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // It is not shown once the activity is finishing, because its window is going away.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void closeCustomProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
