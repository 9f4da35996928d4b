/*
 * Dialog listing the times an order can be placed for, grouped under date headers that fold open
 * and closed. The host fills the inputs through the setters before the dialog is created.
 * onCreateDialog builds the headers, reports them to the target fragment, and wraps them in a
 * TimePickerAdaptor. Tapping a time row updates the selection, tells the target, and closes the
 * dialog. Rows come from an ASAP entry, from the per-date slot map, or, when there is no map, from
 * firstAvailableTime stepped by the interval up to that weekday's closing time. The fold state of
 * an earlier picker is copied onto headers with the same date.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.domain.stores.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The time picker of an order: ASAP when the store offers it, then the times of the available
 * slots per date, or, without slots, the times from the first available one to the end of that
 * day's order hours, one interval apart. The picked time goes to the target fragment, a
 * {@link TimePickerFragmentListener}.
 */
@SuppressWarnings("deprecation")
public class TimePickerFragment extends DialogFragment {

    /** Told the picked time, and the date headers of the list once built. */
    public interface TimePickerFragmentListener {
        void appliedSelectedTime(TimePickerAdaptor.TimePickerItem selectedTimePickerItem);

        void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems);
    }

    /**
     * Date key pattern used for parsing and for day titles; it matches the text form of LocalDate,
     * which dayTitle compares against.
     */
    private static final String DATE_KEY = "yyyy-MM-dd";

    private OrdersBaseFragment.OrderType orderType;
    private boolean asapSupported;
    private String delayedMessage;
    /**
     * True unless the host turns it off; it only matters when ASAP is offered.
     */
    private boolean showTimeSlots = true;
    /**
     * Slots per date key; each slot time is joined to its key with "T" before getDate parses it as
     * HH:mm.
     */
    private Map<String, TimeSlot[]> orderAvailableTimes;
    /**
     * Local date-time text in the form LocalDateTime.parse accepts; it is only used when the slot
     * map is null or empty.
     */
    private String firstAvailableTime;
    /**
     * Dates in LocalDate text form; when the first available date is among them, no times are
     * generated.
     */
    private List<String> offDays;
    /**
     * Matched by weekday: getDay must equal the DayOfWeek enum name, for example "MONDAY", and the
     * close time must parse with LocalTime.parse.
     */
    private List<Store.StoreHours> orderHours;
    /**
     * Minutes between generated times; zero or less falls back to 15.
     */
    private int availabilityInterval;
    /**
     * Minutes added to the current time; generated times earlier than that are left out.
     */
    private int processTime;
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems;
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private TimePickerAdaptor adaptor;

    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    /** An easy order's preset keeps its own date; the picker lists the same times. */
    public void setEasyOrder(boolean easyOrder) {
    }

    public void setIsAsapSupported(boolean asapSupported) {
        this.asapSupported = asapSupported;
    }

    public void setDelayedMessage(String delayedMessage) {
        this.delayedMessage = delayedMessage;
    }

    /** Without time slots shown, a store offering ASAP lists ASAP only. */
    public void setIsShowTimeSlots(boolean showTimeSlots) {
        this.showTimeSlots = showTimeSlots;
    }

    public void setOrderAvailableTimes(Map<String, TimeSlot[]> orderAvailableTimes) {
        this.orderAvailableTimes = orderAvailableTimes;
    }

    public void setFirstAvailableTime(String firstAvailableTime) {
        this.firstAvailableTime = firstAvailableTime;
    }

    public void setOffDays(List<String> offDays) {
        this.offDays = offDays;
    }

    public void setOrderHours(List<Store.StoreHours> orderHours) {
        this.orderHours = orderHours;
    }

    public void setAvailabilityInterval(int availabilityInterval) {
        this.availabilityInterval = availabilityInterval;
    }

    public void setProcessTime(int processTime) {
        this.processTime = processTime;
    }

    /** The headers of an earlier picker: their folding is kept. */
    public void setTimePickerHeaderItems(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
    }

    public void updateSelectedTimeSlot(TimePickerAdaptor.TimePickerItem timePickerItem) {
        // Also updates the adaptor when the dialog already exists, so the checked row follows.
        selectedTimePickerItem = timePickerItem;
        if (adaptor != null) {
            adaptor.setSelectedItem(timePickerItem);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<TimePickerAdaptor.TimePickerHeaderItem> headers = buildHeaders();
        // The target fragment, when one is set, must implement TimePickerFragmentListener, or the
        // cast throws.
        TimePickerFragmentListener listener = (TimePickerFragmentListener) getTargetFragment();
        if (listener != null) {
            // The headers are reported as soon as they are built, before the dialog is shown.
            listener.onTimePickerListItemCreated(headers);
        }
        adaptor = new TimePickerAdaptor(headers, selectedTimePickerItem);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (delayedMessage != null && !delayedMessage.isEmpty()) {
            TextView delay = new TextView(requireContext());
            delay.setText(delayedMessage);
            delay.setPadding(48, 16, 48, 0);
            layout.addView(delay);
        }
        ListView list = new ListView(requireContext());
        list.setId(android.R.id.list);
        list.setAdapter(adaptor);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows only toggle their folding; time rows select, notify the target and close
            // the dialog.
            Object row = adaptor.getItem(position);
            if (row instanceof TimePickerAdaptor.TimePickerHeaderItem) {
                adaptor.toggleHeader(position);
            } else {
                updateSelectedTimeSlot((TimePickerAdaptor.TimePickerItem) row);
                if (listener != null) {
                    listener.appliedSelectedTime((TimePickerAdaptor.TimePickerItem) row);
                }
                dismiss();
            }
        });
        layout.addView(list);
        return new AlertDialog.Builder(requireContext())
                .setTitle(orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICKUP
                        ? R.string.time_picker_pickup_title : R.string.time_picker_delivery_title)
                .setView(layout)
                .create();
    }

    private List<TimePickerAdaptor.TimePickerHeaderItem> buildHeaders() {
        List<TimePickerAdaptor.TimePickerHeaderItem> headers = new ArrayList<>();
        // Today's key, in the same form as the map keys and as the keys header compares.
        String today = LocalDate.now().toString();
        if (asapSupported) {
            TimePickerAdaptor.TimePickerItem asap = new TimePickerAdaptor.TimePickerItem();
            asap.setItemTitle(getString(R.string.time_picker_item_as_soon_as_possible_text)
                    + CommonUtils.getFormattedAsapDuration(getContext(), false));
            asap.setDisplayTitle(asap.getItemTitle());
            asap.setValid(true);
            // ASAP goes under today's header, which is therefore the first header in the list.
            header(headers, today).getItems().add(asap);
        }
        // With ASAP offered and showTimeSlots false, only ASAP is listed; without ASAP the times
        // are always built.
        if (showTimeSlots || !asapSupported) {
            if (orderAvailableTimes != null && !orderAvailableTimes.isEmpty()) {
                // Headers follow the map's iteration order. Invalid slots are skipped, so a date
                // whose slots are all invalid gets no header.
                for (Map.Entry<String, TimeSlot[]> entry : orderAvailableTimes.entrySet()) {
                    for (TimeSlot slot : entry.getValue()) {
                        if (slot.isValid()) {
                            // A slot time that does not parse makes getDate return null, and the
                            // item then carries a null date and null titles.
                            header(headers, entry.getKey()).getItems().add(item(getDate(entry.getKey() + "T" + slot.getTime())));
                        }
                    }
                }
            } else if (firstAvailableTime != null) {
                LocalDateTime first = LocalDateTime.parse(firstAvailableTime);
                LocalDateTime earliest = LocalDateTime.now().plusMinutes(processTime);
                // When the first available date is an off day, no times are generated at all.
                if (offDays == null || !offDays.contains(first.toLocalDate().toString())) {
                    LocalTime close = closeTime(first.toLocalDate());
                    // The loop stops after the close time. The second condition stops it when
                    // adding minutes wraps past midnight: 23:50 plus 15 gives 00:05, which is
                    // earlier than the start.
                    for (LocalTime time = first.toLocalTime(); !time.isAfter(close) && !time.isBefore(first.toLocalTime());
                         time = time.plusMinutes(availabilityInterval > 0 ? availabilityInterval : 15)) {
                        LocalDateTime at = first.toLocalDate().atTime(time);
                        // Example: with now at 10:00, processTime 20, first at 10:00 and interval
                        // 15, the times 10:00 and 10:15 are dropped and 10:30 is the first row.
                        if (!at.isBefore(earliest)) {
                            Calendar date = Calendar.getInstance();
                            date.setTime(Date.from(at.atZone(ZoneId.systemDefault()).toInstant()));
                            // All generated times share first's date, so they all fall under one
                            // header.
                            header(headers, at.toLocalDate().toString()).getItems().add(item(date));
                        }
                    }
                }
            }
        }
        // Copies the expanded flag by date key; headers with no earlier match keep the adaptor's
        // default.
        if (timePickerHeaderItems != null) {
            for (TimePickerAdaptor.TimePickerHeaderItem earlier : timePickerHeaderItems) {
                for (TimePickerAdaptor.TimePickerHeaderItem header : headers) {
                    if (header.getDateKey().equals(earlier.getDateKey())) {
                        header.setExpanded(earlier.isExpanded());
                    }
                }
            }
        }
        return headers;
    }

    private LocalTime closeTime(LocalDate date) {
        if (orderHours != null) {
            for (Store.StoreHours hours : orderHours) {
                if (date.getDayOfWeek().name().equals(hours.getDay())) {
                    return LocalTime.parse(hours.getCloseTime());
                }
            }
        }
        // With no hours for that weekday, generation runs until 23:59.
        return LocalTime.of(23, 59);
    }

    /**
     * Returns the existing header or appends a new one, so headers keep the order of their first
     * item.
     */
    private TimePickerAdaptor.TimePickerHeaderItem header(List<TimePickerAdaptor.TimePickerHeaderItem> headers, String dateKey) {
        for (TimePickerAdaptor.TimePickerHeaderItem header : headers) {
            if (header.getDateKey().equals(dateKey)) {
                return header;
            }
        }
        TimePickerAdaptor.TimePickerHeaderItem header = new TimePickerAdaptor.TimePickerHeaderItem(dateKey,
                dayTitle(getDate(dateKey + "T00:00"), getContext()));
        headers.add(header);
        return header;
    }

    private TimePickerAdaptor.TimePickerItem item(Calendar date) {
        TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
        item.setItemDate(date);
        item.setItemTitle(getItemTitle(date));
        item.setDisplayTitle(getItemDisplayTitle(date, getContext()));
        item.setValid(true);
        return item;
    }

    /** The date and time of "yyyy-MM-ddTHH:mm", or null when it is not one. */
    public Calendar getDate(String dateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Parsed in the device's time zone; a string that does not parse returns null rather
            // than throwing.
            calendar.setTime(new SimpleDateFormat(DATE_KEY + "'T'HH:mm", Locale.US).parse(dateTime));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time of day, for example "5:30 PM". */
    public String getItemTitle(Calendar date) {
        // The default locale supplies the AM/PM text.
        return date == null ? null : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date.getTime());
    }

    /** The day and time, for example "Today 5:30 PM" or "Tue, Jun 3 5:30 PM". */
    public static String getItemDisplayTitle(Calendar date, Context context) {
        if (date == null) {
            return null;
        }
        return dayTitle(date, context) + " " + new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date.getTime());
    }

    private static String dayTitle(Calendar date, Context context) {
        // Compared with LocalDate.now, so "today" follows the device clock; without a context,
        // even today is written in the weekday form.
        boolean today = new SimpleDateFormat(DATE_KEY, Locale.US).format(date.getTime()).equals(LocalDate.now().toString());
        return today && context != null ? context.getString(R.string.time_picker_today)
                : new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(date.getTime());
    }
}
