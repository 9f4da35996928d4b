package com.ce.sdk.domain.order;

/**
 * Stand-in for the SDK's order time slot (not available outside the SDK): a time of day, "HH:mm",
 * at which an order can be fulfilled.
 */
public class TimeSlot {
    private String time;
    private boolean valid;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
