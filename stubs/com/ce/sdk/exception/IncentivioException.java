package com.ce.sdk.exception;

import android.content.Context;

/**
 * Stand-in for the SDK's error type (not available outside the SDK): an error code and the text
 * shown to the user.
 */
public class IncentivioException extends Exception {
    private final String errorMessage;
    private final String errorDescription;

    public IncentivioException(String errorMessage, String errorDescription) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.errorDescription = errorDescription;
    }

    /** The error code, for example ERROR_DUE_TO_INACTIVE_CARD. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorDescription(Context context) {
        return errorDescription;
    }
}
