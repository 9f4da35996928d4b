package com.ce.sdk.domain.payment;

/**
 * Stand-in for the SDK's chosen order option (not available outside the SDK): the option, the
 * title of its information field and what the user typed there.
 */
public class OrderOptionInfo {
    private String optionName;
    private String optionTitle;
    private String information;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
