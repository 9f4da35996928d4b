package com.ce.sdk.domain.stores;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's store (not available outside the SDK), filled from the stand-in's data
 * file. The stand-in's store search sets its distance, whether a point is within its delivery
 * radius, and today's opening times.
 */
public class Store {
    private String storeId;
    private String storeTitle;
    private String image;
    private double latitude;
    private double longitude;
    private int deliveryRadius;
    private boolean deliveryOrdersAccepted;
    private boolean catering;
    private double deliveryFee;
    private String timeZone;
    private List<StoreHours> deliveryOrderHours;
    private int deliveryAvailabilityInterval;
    private int deliveryProcessingTime;
    private int deliveryMaxDaysOut;
    private boolean deliverySevenPlusDaysOrdering;
    private boolean showDeliveryTimeSlots;
    private boolean deliveryAsapSupported;
    private String deliveryDelayedMessage;
    private boolean externalOrderingEnabled;
    private String externalOrderingText;
    private OrderValueLimits deliveryOrderValueLimits;
    private List<OrderOptions> deliveryOrderOptions;
    private double distance;
    private boolean withInDeliveryRadius;
    private Timings timings;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The delivery radius in meters. */
    public int getDeliveryRadius() {
        return deliveryRadius;
    }

    public boolean isDeliveryOrdersAccepted() {
        return deliveryOrdersAccepted;
    }

    public boolean isCatering() {
        return catering;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    /** The store's time zone id; null for the device's. */
    public String getTimeZone() {
        return timeZone;
    }

    public List<StoreHours> getDeliveryOrderHours() {
        return deliveryOrderHours;
    }

    /** Minutes between two delivery times. */
    public int getDeliveryAvailabilityInterval() {
        return deliveryAvailabilityInterval;
    }

    /** Minutes from the order to the earliest delivery. */
    public int getDeliveryProcessingTime() {
        return deliveryProcessingTime;
    }

    public int getDeliveryMaxDaysOut() {
        return deliveryMaxDaysOut;
    }

    public boolean isDeliverySevenPlusDaysOrdering() {
        return deliverySevenPlusDaysOrdering;
    }

    public boolean isShowDeliveryTimeSlots() {
        return showDeliveryTimeSlots;
    }

    public boolean isDeliveryAsapSupported() {
        return deliveryAsapSupported;
    }

    public String getDeliveryDelayedMessage() {
        return deliveryDelayedMessage;
    }

    public boolean isExternalOrderingEnabled() {
        return externalOrderingEnabled;
    }

    public String getExternalOrderingText() {
        return externalOrderingText;
    }

    public OrderValueLimits getDeliveryOrderValueLimits() {
        return deliveryOrderValueLimits;
    }

    public List<OrderOptions> getDeliveryOrderOptions() {
        return deliveryOrderOptions;
    }

    /** Meters from the point of the last store search. */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isWithInDeliveryRadius() {
        return withInDeliveryRadius;
    }

    public void setWithInDeliveryRadius(boolean withInDeliveryRadius) {
        this.withInDeliveryRadius = withInDeliveryRadius;
    }

    public boolean isTimingsConfigured() {
        return timings != null;
    }

    public Timings getTimings() {
        return timings;
    }

    public void setTimings(Timings timings) {
        this.timings = timings;
    }

    /** The delivery hours of one day of the week: day "MONDAY"..."SUNDAY", times "HH:mm". */
    public static class StoreHours {
        private String day;
        private String openTime;
        private String closeTime;

        public String getDay() {
            return day;
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getCloseTime() {
            return closeTime;
        }
    }

    /** Today's opening and closing instants, in milliseconds. */
    public static class Timings {
        private final long openTime;
        private final long closeTime;

        public Timings(long openTime, long closeTime) {
            this.openTime = openTime;
            this.closeTime = closeTime;
        }

        public long getOpenTime() {
            return openTime;
        }

        public long getCloseTime() {
            return closeTime;
        }
    }

    /** The message on the order's minimum and maximum value, per language code. */
    public static class OrderValueLimits {
        private Map<String, String> displayMessage;

        public Map<String, String> getDisplayMessage() {
            return displayMessage;
        }
    }
}
