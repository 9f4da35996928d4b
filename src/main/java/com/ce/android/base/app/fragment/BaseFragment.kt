/*
 * Keeps at most one progress dialog per fragment. It is created non-cancelable on first use and
 * reused after that, with its message replaced on each call. Closing dismisses it only while it is
 * showing. loadAppConfig returns the configs held by the application instance.
 */
package com.ce.android.base.app.fragment

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import com.ce.android.base.app.IncentivioAplication
import com.ce.sdk.domain.appconfig.AppConfigResponse

/**
 * Base of the app's fragments: a progress dialog while a service works, and the app config.
 */
open class BaseFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null

    fun showCustomProgressDialog(message: String?) {
        // With no attached context nothing is shown, so a call made after detach does nothing.
        val context = context ?: return
        val dialog = progressDialog ?: ProgressDialog(context).also {
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setMessage(message)
        // A second call while the dialog is showing only changes its message.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun closeCustomProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    protected fun loadAppConfig(): AppConfigResponse? =
        IncentivioAplication.getIncentivioAplicationInstance().appConfigs
}
