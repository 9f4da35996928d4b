package com.ce.android.base.app.util

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Runs the block after each change of the text that leaves a number, once "$" and "," are taken
 * out (as the amount fields write it); other text, such as an emptied field, is skipped.
 */
fun EditText.afterNumberChanged(block: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (s.toString().replace("[$,]".toRegex(), "").toDoubleOrNull() != null) {
                block()
            }
        }
    })
}

/** Runs the callback when the keyboard's Done action is pressed; the keyboard then closes as usual. */
fun EditText.onDone(callback: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            callback()
        }
        false
    }
}
