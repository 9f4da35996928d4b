package com.ce.sdk.domain.order;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's answer to an availability check (not available outside the SDK): whether a
 * store delivers to an address, ASAP, the time slots per date ("yyyy-MM-dd" to slots), the first
 * available time ("yyyy-MM-ddTHH:mm:ss"), the days it does not deliver and a delay message.
 */
public class OrderAvailabilityResponse {
    private boolean deliveryAvailable;
    private boolean withinDeliveryDistance;
    private boolean deliveryAsapAvailable;
    private Map<String, TimeSlot[]> deliveryTimeSlots;
    private String firstAvailableDeliveryTime;
    private List<String> deliveryOffDays;
    private String deliveryDelayedMessage;

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public void setDeliveryAvailable(boolean deliveryAvailable) {
        this.deliveryAvailable = deliveryAvailable;
    }

    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    public void setWithinDeliveryDistance(boolean withinDeliveryDistance) {
        this.withinDeliveryDistance = withinDeliveryDistance;
    }

    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    public void setDeliveryAsapAvailable(boolean deliveryAsapAvailable) {
        this.deliveryAsapAvailable = deliveryAsapAvailable;
    }

    public Map<String, TimeSlot[]> getDeliveryTimeSlots() {
        return deliveryTimeSlots;
    }

    public void setDeliveryTimeSlots(Map<String, TimeSlot[]> deliveryTimeSlots) {
        this.deliveryTimeSlots = deliveryTimeSlots;
    }

    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    public void setFirstAvailableDeliveryTime(String firstAvailableDeliveryTime) {
        this.firstAvailableDeliveryTime = firstAvailableDeliveryTime;
    }

    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }

    public void setDeliveryOffDays(List<String> deliveryOffDays) {
        this.deliveryOffDays = deliveryOffDays;
    }

    public String getDeliveryDelayedMessage() {
        return deliveryDelayedMessage;
    }

    public void setDeliveryDelayedMessage(String deliveryDelayedMessage) {
        this.deliveryDelayedMessage = deliveryDelayedMessage;
    }
}
