package com.ce.sdk.domain.addresses;

/**
 * Stand-in for the SDK's saved-address row (not available outside the SDK): the name shown in the
 * list of saved addresses, and whether it is the chosen one.
 */
public class AddressOption {
    private final String alias;
    private boolean selected;

    public AddressOption(String alias, boolean selected) {
        this.alias = alias;
        this.selected = selected;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
