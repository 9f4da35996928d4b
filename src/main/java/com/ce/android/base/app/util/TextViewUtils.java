/*
 * Holds a fixed table of text styles: each constant pairs a size in sp with a bold flag, and
 * CommonUtils.setTextViewStyle reads both when it styles a view. The class holds no state and
 * cannot be created.
 */
package com.ce.android.base.app.util;

/**
 * The text styles of the app, applied by {@link CommonUtils#setTextViewStyle}.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /** A text size in sp, and whether the text is bold. */
    public enum TextViewTypes {
        TITLE(20, true),
        ACTION_BAR(18, true),
        BUTTON(16, true),
        LABELS(14, false),
        GIFT_CARD_LABEL(16, false),
        EDIT_TEXT(16, false),
        SHORT_DESCRIPTION(13, false),
        LOYALTY_BOTTOM_SHEET(16, true),
        LOYALTY_CARD_ID_TITLE(16, true),
        CREDIT_CARD_OPTION(14, false),
        CREDIT_CARD_TITLE(15, false),
        ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON(16, true),
        ORDER_SCREEN_PICKUP_LOCATION(16, true),
        ORDER_SCREEN_DETAIL_TITLE(14, true),
        ORDER_SCREEN_OPTIONS(14, false),
        ORDER_SCREEN_VEHICLE_DETAILS(14, false);

        /**
         * Package-private, so only code in this package, such as CommonUtils, reads the size and
         * the bold flag.
         */
        final float textSizeSp;
        final boolean bold;

        TextViewTypes(float textSizeSp, boolean bold) {
            this.textSizeSp = textSizeSp;
            this.bold = bold;
        }
    }
}
