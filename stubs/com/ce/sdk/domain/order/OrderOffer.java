package com.ce.sdk.domain.order;

/**
 * Stand-in for the SDK's order offer (not available outside the SDK), filled from the stand-in's
 * data file ("orderOffers"). A variable offer asks the user for an amount or a number of points.
 */
public class OrderOffer {
    private String offerId;
    private String title;
    private boolean variableAmount;
    private boolean variablePoints;

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVariableAmount() {
        return variableAmount;
    }

    public boolean isVariablePoints() {
        return variablePoints;
    }
}
