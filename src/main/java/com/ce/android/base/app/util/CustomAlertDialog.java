/*
 * Shows a one-message alert built by newInstance and reports the button pressed, or a cancel, to
 * its listener together with the alert's type. The text comes from a string resource for
 * NO_INTERNET and GENERIC_ERROR, and from the caller for CUSTOM_ERROR.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;

/**
 * The app's alert: no connection, a generic error, or a given message. OK, and Retry where the
 * caller allows it, go to the listener; so does closing it.
 */
public class CustomAlertDialog extends DialogFragment {

    public enum ButtonEvent {
        OK, RETRY, DISMISS
    }

    public enum CustomAlertDialogType {
        NO_INTERNET, GENERIC_ERROR, CUSTOM_ERROR
    }

    public interface CustomAlertDialogListener {
        void onAlertButtonClicked(ButtonEvent buttonEvent, CustomAlertDialogType dialogType);
    }

    public static final String TAG = "custom_alert_dialog";

    private CustomAlertDialogListener listener;
    private CustomAlertDialogType dialogType = CustomAlertDialogType.GENERIC_ERROR;
    private String message;
    private boolean showRetry;

    /**
     * The settings live only in fields, not in the fragment's arguments, so a copy the system
     * recreates starts from the field defaults: no listener, GENERIC_ERROR, no message and no
     * Retry.
     */
    static CustomAlertDialog newInstance(CustomAlertDialogListener listener, CustomAlertDialogType dialogType,
                                         String message, boolean showRetry) {
        CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.listener = listener;
        dialog.dialogType = dialogType;
        dialog.message = message;
        dialog.showRetry = showRetry;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = message;
        // NO_INTERNET always uses its own text and GENERIC_ERROR the generic one; a CUSTOM_ERROR
        // with a null or empty message also gets the generic text, so the alert is never blank.
        if (dialogType == CustomAlertDialogType.NO_INTERNET) {
            text = getString(R.string.alert_no_internet_message);
        } else if (dialogType == CustomAlertDialogType.GENERIC_ERROR || text == null || text.isEmpty()) {
            text = getString(R.string.alert_generic_error_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(text)
                .setPositiveButton(R.string.alert_ok, (d, which) -> notifyListener(ButtonEvent.OK));
        // Retry needs both the caller's consent and a type other than CUSTOM_ERROR.
        if (showRetry && dialogType != CustomAlertDialogType.CUSTOM_ERROR) {
            builder.setNegativeButton(R.string.alert_retry, (d, which) -> notifyListener(ButtonEvent.RETRY));
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling, by Back or a touch outside, sends DISMISS; the OK and Retry buttons close
        // the dialog without cancelling it, so they send only their own event.
        super.onCancel(dialog);
        notifyListener(ButtonEvent.DISMISS);
    }

    private void notifyListener(ButtonEvent event) {
        if (listener != null) {
            listener.onAlertButtonClicked(event, dialogType);
        }
    }
}
