package com.ce.sdk.services.order;

import android.location.Location;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's store service (the SDK is not available here), working on the
 * {@link StandInServer}'s "stores": store search around a point (nearest first, with each store's
 * distance and whether the point is within its delivery radius), a store's details, and the
 * delivery availability of a store for an address, with the time slots that its delivery hours,
 * processing time and interval leave from now on.
 */
public class OrderLocationService extends StandInService {
    private OrderLocationListener orderLocationListener;
    private OrderLocationListener cateringLocationListener;
    private OrderLocationDetailListener orderLocationDetailListener;
    private OrderAvailabilityListener orderAvailabilityListener;

    public void setOrderLocationListener(OrderLocationListener listener) {
        orderLocationListener = listener;
    }

    public void setOrderLocationListenerForCatering(OrderLocationListener listener) {
        cateringLocationListener = listener;
    }

    public void setOrderLocationDetailListener(OrderLocationDetailListener listener) {
        orderLocationDetailListener = listener;
    }

    public void setOrderAvailabilityListener(OrderAvailabilityListener listener) {
        orderAvailabilityListener = listener;
    }

    /**
     * Replies with the stores within the request's radius of its point, one page of them, nearest
     * first; a delivery request keeps only the stores that deliver to the point, a catering one only
     * catering stores.
     */
    public void getOrderLocations(StoresRequest request) throws IncentivioException {
        Location point = request.getLocation();
        if (point == null) {
            throw new IncentivioException("ERROR_LOCATION_MISSING", "No location was given.");
        }
        OrderLocationListener listener = request.isCatering() ? cateringLocationListener : orderLocationListener;
        List<Store> found = new ArrayList<>();
        for (Store store : stores(point.getLatitude(), point.getLongitude())) {
            boolean delivers = store.isDeliveryOrdersAccepted() && store.isWithInDeliveryRadius();
            if (store.getDistance() <= request.getRadius() && (!request.isCatering() || store.isCatering())
                    && (!request.isDelivery() || delivers)) {
                found.add(store);
            }
        }
        found.sort(Comparator.comparingDouble(Store::getDistance));
        Paging paging = request.getPaging();
        int from = Math.min(found.size(), paging.getCurrentPage() * paging.getCount());
        List<Store> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + paging.getCount())));
        StandInServer.reply(() -> listener.onOrderLocationSuccess(new StoresResponse(page)));
    }

    public void getOrderLocationsDetail(String storeId) throws IncentivioException {
        OrderLocationDetailListener listener = orderLocationDetailListener;
        Store store = store(storeId, 0, 0);
        if (store == null) {
            IncentivioException error = new IncentivioException("ERROR_STORE_NOT_FOUND", "This store was not found.");
            StandInServer.reply(() -> listener.onOrderLocationDetailError(error));
        } else {
            StandInServer.reply(() -> listener.onOrderLocationDetailSuccess(store));
        }
    }

    /**
     * Replies whether the store delivers to the address (none: only its times): within its
     * delivery radius, accepting delivery orders and with a time left in its delivery window
     * (today, or its days out).
     */
    public void checkOrderAvailability(String storeId, Address address) throws IncentivioException {
        OrderAvailabilityListener listener = orderAvailabilityListener;
        Store store = address == null ? store(storeId, 0, 0) : store(storeId, address.getLat(), address.getLon());
        if (store == null) {
            IncentivioException error = new IncentivioException("ERROR_STORE_NOT_FOUND", "This store was not found.");
            StandInServer.reply(() -> listener.onOrderAvailabilityError(error));
            return;
        }
        ZoneId zone = zone(store);
        LocalDateTime now = LocalDateTime.now(zone);
        LocalDateTime earliest = now.plusMinutes(store.getDeliveryProcessingTime());
        Map<String, TimeSlot[]> slots = new LinkedHashMap<>();
        List<String> offDays = new ArrayList<>();
        for (int day = 0; day <= store.getDeliveryMaxDaysOut(); day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            Store.StoreHours hours = hours(store, date);
            if (hours == null) {
                offDays.add(date.toString());
                continue;
            }
            List<TimeSlot> times = new ArrayList<>();
            LocalTime close = LocalTime.parse(hours.getCloseTime());
            for (LocalTime time = LocalTime.parse(hours.getOpenTime()); !time.isAfter(close);
                 time = time.plusMinutes(Math.max(1, store.getDeliveryAvailabilityInterval()))) {
                if (!date.atTime(time).isBefore(earliest)) {
                    TimeSlot slot = new TimeSlot();
                    slot.setTime(time.toString());
                    slot.setValid(true);
                    times.add(slot);
                }
                if (time.plusMinutes(Math.max(1, store.getDeliveryAvailabilityInterval())).isBefore(time)) {
                    break;
                }
            }
            if (!times.isEmpty()) {
                slots.put(date.toString(), times.toArray(new TimeSlot[0]));
            }
        }
        Store.StoreHours today = hours(store, now.toLocalDate());
        boolean asap = store.isDeliveryAsapSupported() && today != null
                && !now.toLocalTime().isBefore(LocalTime.parse(today.getOpenTime()))
                && !earliest.isAfter(now.toLocalDate().atTime(LocalTime.parse(today.getCloseTime())));
        OrderAvailabilityResponse response = new OrderAvailabilityResponse();
        response.setWithinDeliveryDistance(address != null && store.isWithInDeliveryRadius());
        response.setDeliveryAvailable(store.isDeliveryOrdersAccepted() && (asap || !slots.isEmpty()));
        response.setDeliveryAsapAvailable(asap);
        response.setDeliveryTimeSlots(slots);
        if (!slots.isEmpty()) {
            Map.Entry<String, TimeSlot[]> first = slots.entrySet().iterator().next();
            response.setFirstAvailableDeliveryTime(first.getKey() + "T" + first.getValue()[0].getTime() + ":00");
        }
        response.setDeliveryOffDays(offDays);
        response.setDeliveryDelayedMessage(store.getDeliveryDelayedMessage());
        StandInServer.reply(() -> listener.onOrderAvailabilitySuccess(response));
    }

    /** The data file's stores, with their distance from the point and today's opening times. */
    private List<Store> stores(double latitude, double longitude) {
        List<Store> stores = new ArrayList<>();
        for (JsonElement element : server().list("stores")) {
            Store store = server().read(element, Store.class);
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, store.getLatitude(), store.getLongitude(), distance);
            store.setDistance(distance[0]);
            store.setWithInDeliveryRadius(distance[0] <= store.getDeliveryRadius());
            LocalDate today = LocalDate.now(zone(store));
            Store.StoreHours hours = hours(store, today);
            if (hours != null) {
                store.setTimings(new Store.Timings(
                        today.atTime(LocalTime.parse(hours.getOpenTime())).atZone(zone(store)).toInstant().toEpochMilli(),
                        today.atTime(LocalTime.parse(hours.getCloseTime())).atZone(zone(store)).toInstant().toEpochMilli()));
            }
            stores.add(store);
        }
        return stores;
    }

    private Store store(String storeId, double latitude, double longitude) {
        for (Store store : stores(latitude, longitude)) {
            if (store.getStoreId().equals(storeId)) {
                return store;
            }
        }
        return null;
    }

    private static ZoneId zone(Store store) {
        return store.getTimeZone() == null ? ZoneId.systemDefault() : ZoneId.of(store.getTimeZone());
    }

    private static Store.StoreHours hours(Store store, LocalDate date) {
        if (store.getDeliveryOrderHours() != null) {
            for (Store.StoreHours hours : store.getDeliveryOrderHours()) {
                if (date.getDayOfWeek().name().equals(hours.getDay())) {
                    return hours;
                }
            }
        }
        return null;
    }
}
