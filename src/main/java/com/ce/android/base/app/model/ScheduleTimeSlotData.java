/*
 * Bundles the inputs of the schedule sheet into one object that is filled in two steps. The
 * constructor fixes today's key, today's slots, the later date keys and ASAP availability, and the
 * setters add the delay message and the initial selection afterwards. The lists are kept as
 * passed, not copied, so later changes a caller makes to them show through the getters.
 */
package com.ce.android.base.app.model;

import com.ce.sdk.domain.order.TimeSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * What the schedule sheet opens with: today's date key ("yyyy-MM-dd") and slots (ASAP first when
 * it is offered), the later dates that can be chosen, the delay message, and the slot and date
 * selected at first.
 */
public class ScheduleTimeSlotData {
    private final String todayDateKey;
    private final List<TimeSlot> todayTimeSlots;
    private final ArrayList<String> validDateKeys;
    /**
     * Unlike the fields above it, ASAP availability can still be changed after construction.
     */
    private boolean asapAvailable;
    private String delayMessage;
    /**
     * Stays -1 until setDefaultSelectedPosition is called, and -1 is not a valid index into
     * today's slots.
     */
    private int defaultSelectedPosition = -1;
    private String defaultSelectedDate;

    public ScheduleTimeSlotData(String todayDateKey, List<TimeSlot> todayTimeSlots, ArrayList<String> validDateKeys,
                                boolean asapAvailable) {
        this.todayDateKey = todayDateKey;
        this.todayTimeSlots = todayTimeSlots;
        this.validDateKeys = validDateKeys;
        this.asapAvailable = asapAvailable;
    }

    public String getTodayDateKey() {
        return todayDateKey;
    }

    public List<TimeSlot> getTodayTimeSlots() {
        return todayTimeSlots;
    }

    public ArrayList<String> getValidDateKeys() {
        return validDateKeys;
    }

    public boolean getAsapAvailable() {
        return asapAvailable;
    }

    public void setAsapAvailable(boolean asapAvailable) {
        this.asapAvailable = asapAvailable;
    }

    public String getDelayMessage() {
        return delayMessage;
    }

    public void setDelayMessage(String delayMessage) {
        this.delayMessage = delayMessage;
    }

    public int getDefaultSelectedPosition() {
        return defaultSelectedPosition;
    }

    public void setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
    }

    public String getDefaultSelectedDate() {
        return defaultSelectedDate;
    }

    public void setDefaultSelectedDate(String defaultSelectedDate) {
        this.defaultSelectedDate = defaultSelectedDate;
    }
}
