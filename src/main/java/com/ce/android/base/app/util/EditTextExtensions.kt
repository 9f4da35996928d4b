/*
 * Kotlin extensions on EditText for amount fields. One reads the typed amount as a plain number
 * string, one runs a block after edits that leave a valid number, and one reacts to the keyboard's
 * Done action.
 */
package com.ce.android.base.app.util

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import java.text.DecimalFormatSymbols

/**
 * The amount in the field as a plain number: "$" and the locale's grouping mark taken out, and its
 * decimal mark made a point, so "$2.50" in English and "$2,50" in French both give "2.50".
 */
fun EditText.amountText(): String {
    val symbols = DecimalFormatSymbols.getInstance()
    // The grouping mark is removed before the decimal mark is changed. In German, "1.234,50"
    // becomes "1234,50" and then "1234.50"; the other order would give "1.234.50" and then strip
    // every point to "123450".
    return text.toString().replace("$", "").replace(symbols.groupingSeparator.toString(), "")
        .replace(symbols.decimalSeparator, '.')
}

/**
 * Runs the block after each change of the text whose [amountText] is a number; other text, such
 * as an emptied field, is skipped.
 */
fun EditText.afterNumberChanged(block: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The check uses amountText, so "$1,000" in English passes as 1000.
            if (amountText().toDoubleOrNull() != null) {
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
