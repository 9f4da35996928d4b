package com.ce.sdk.domain.stores;

/**
 * Stand-in for the SDK's order option row (not available outside the SDK): the option's name as
 * listed, and whether it is the chosen one.
 */
public class OrderOptionsKeys {
    private final String optionName;
    private boolean selected;

    public OrderOptionsKeys(String optionName, boolean selected) {
        this.optionName = optionName;
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
