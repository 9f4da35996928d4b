package com.ce.sdk.domain.stores;

/**
 * Stand-in for the SDK's delivery order option of a store (not available outside the SDK), for
 * example a drop-off method, with the field the user fills in for it; filled from the stand-in's
 * data file.
 */
public class OrderOptions {
    private String optionName;
    private String title;
    private String instructions;
    private String informationField;
    private String errorMessageIfInformationFieldIsEmpty;
    private int displayRank;

    public String getOptionName() {
        return optionName;
    }

    public String getTitle() {
        return title;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getInformationField() {
        return informationField;
    }

    public String getErrorMessageIfInformationFieldIsEmpty() {
        return errorMessageIfInformationFieldIsEmpty;
    }

    public int getDisplayRank() {
        return displayRank;
    }
}
