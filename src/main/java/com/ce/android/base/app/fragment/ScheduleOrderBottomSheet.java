/*
 * Bottom sheet for choosing a date and a time for a scheduled order. The date spinner lists
 * today's key when there is one, then the valid later keys. Picking a date fills the time list:
 * today's slots come from ScheduleTimeSlotData, and a later date's slots come from an
 * OrderLocationService availability reply, looked up under that date key. The service is bound
 * when the first later date is picked and unbound in onDestroy. Apply turns the chosen date key
 * and time string into a Calendar and hands it, with the slot index, to the listener.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.ScheduleTimeSlotData;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The schedule sheet of stores that take orders days ahead: a date (today when it has slots, then
 * the later dates) and one of its times. Today's slots come with the sheet; a later date's slots
 * are asked of the store service. Apply hands the date and time, and the slot's index, to the
 * {@link TimeSlotSelectListener}; ASAP (today's first slot when offered) is now.
 */
public class ScheduleOrderBottomSheet extends BottomSheetDialogFragment {

    /** Told the picked date and time and the index of its slot in the day's list. */
    public interface TimeSlotSelectListener {
        void onFinishScheduleTimeSelection(Calendar selectedCalenderDate, int itemIndex);
    }

    /**
     * Set directly by newInstance rather than through fragment arguments.
     */
    private ScheduleTimeSlotData data;
    private Address address;
    private String storeId;
    private TimeSlotSelectListener listener;
    /**
     * Spinner entries. A spinner position indexes this list, and apply relies on that.
     */
    private final List<String> dates = new ArrayList<>();
    /**
     * The slots now listed, in the same order as timesAdapter, so the list's checked position
     * indexes this list.
     */
    private final List<TimeSlot> times = new ArrayList<>();
    private ArrayAdapter<String> timesAdapter;
    private ListView timeList;
    private OrderLocationService service;
    /**
     * The later date whose slots were last requested. It selects which entry of the reply to show,
     * and it stops a second pick of the same date from sending another request.
     */
    private String requestedDate;

    private final OrderAvailabilityListener slotsListener = new OrderAvailabilityListener() {
        @Override
        public void onOrderAvailabilitySuccess(OrderAvailabilityResponse response) {
            // The reply holds slots per date key; only requestedDate's entry is shown. A missing
            // entry gives an empty list, and -1 leaves nothing checked.
            TimeSlot[] slots = response.getDeliveryTimeSlots().get(requestedDate);
            showTimes(slots == null ? new ArrayList<>() : Arrays.asList(slots), -1);
        }

        @Override
        public void onOrderAvailabilityError(IncentivioException error) {
            // On error the list stays empty, so apply does nothing until another date is picked.
            showTimes(new ArrayList<>(), -1);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (OrderLocationService) ((LocalBinder<?>) binder).getService();
            // Sends the request for the date that was picked before the bind completed.
            requestSlots();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static ScheduleOrderBottomSheet newInstance(boolean isPickup, ScheduleTimeSlotData data, Address address,
                                                       String storeId) {
        ScheduleOrderBottomSheet sheet = new ScheduleOrderBottomSheet();
        sheet.data = data;
        sheet.address = address;
        sheet.storeId = storeId;
        return sheet;
    }

    public void setTimeSlotSelectListener(TimeSlotSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_schedule_order, container, false);
        TextView delay = view.findViewById(R.id.schedule_delay_message);
        // The delay note is made visible only when the data carries one.
        if (data.getDelayMessage() != null) {
            delay.setText(data.getDelayMessage());
            delay.setVisibility(View.VISIBLE);
        }
        if (data.getTodayDateKey() != null) {
            dates.add(data.getTodayDateKey());
        }
        dates.addAll(data.getValidDateKeys());
        Spinner dateSpinner = view.findViewById(R.id.schedule_date_spinner);
        dateSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, dates));
        timeList = view.findViewById(R.id.schedule_time_list);
        timesAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        timeList.setAdapter(timesAdapter);
        // indexOf returns -1 when the default date is not in dates; max turns that into position
        // 0.
        int firstDate = Math.max(0, dates.indexOf(data.getDefaultSelectedDate()));
        dateSpinner.setSelection(firstDate);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                selectDate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the times for the first date right away. If the spinner later reports the same
        // position, selectDate runs again harmlessly: today just re-shows its slots, and a later
        // date equal to requestedDate is skipped.
        selectDate(firstDate);
        view.findViewById(R.id.btn_schedule_apply).setOnClickListener(v -> apply(dateSpinner.getSelectedItemPosition()));
        return view;
    }

    private void selectDate(int position) {
        // Guards an empty dates list, where the spinner may still report position 0.
        if (position >= dates.size()) {
            return;
        }
        String date = dates.get(position);
        // Today uses the slots handed in and the default position; no request is made.
        if (date.equals(data.getTodayDateKey())) {
            showTimes(data.getTodayTimeSlots(), data.getDefaultSelectedPosition());
        } else if (!date.equals(requestedDate)) {
            requestedDate = date;
            // Clears the previous date's times while the new request is pending.
            showTimes(new ArrayList<>(), -1);
            if (service == null) {
                requireContext().bindService(new Intent(getContext(), OrderLocationService.class), connection,
                        Context.BIND_AUTO_CREATE);
            } else {
                requestSlots();
            }
        }
    }

    private void requestSlots() {
        try {
            service.setOrderAvailabilityListener(slotsListener);
            // The request names the store and address, not a date; the date is picked out of the
            // reply in slotsListener.
            service.checkOrderAvailability(storeId, address);
        } catch (IncentivioException e) {
            slotsListener.onOrderAvailabilityError(e);
        }
    }

    /**
     * Keeps times and the adapter in step and resets the check. selected is only checked when it
     * is in range, so -1 checks nothing.
     */
    private void showTimes(List<TimeSlot> slots, int selected) {
        times.clear();
        times.addAll(slots);
        timesAdapter.clear();
        for (TimeSlot slot : slots) {
            timesAdapter.add(slot.getTime());
        }
        timeList.clearChoices();
        if (selected >= 0 && selected < slots.size()) {
            timeList.setItemChecked(selected, true);
        }
    }

    private void apply(int datePosition) {
        int index = timeList.getCheckedItemPosition();
        // When no time is checked, the index is out of date, or no date is selected, apply returns
        // and the sheet stays open.
        if (datePosition < 0 || index == ListView.INVALID_POSITION || index >= times.size()) {
            return;
        }
        String date = dates.get(datePosition);
        Calendar calendar = Calendar.getInstance();
        // ASAP is today's first slot when the data offers it; the Calendar is then left at the
        // current moment.
        boolean asap = date.equals(data.getTodayDateKey()) && data.getAsapAvailable() && index == 0;
        if (!asap) {
            // Date keys split into year, month and day, and times into hour and minute. Calendar
            // counts months from zero, so month 03 with time 17:30 gives Calendar month 2, hour
            // 17, minute 30 and zero seconds.
            String[] day = date.split("-");
            String[] time = times.get(index).getTime().split(":");
            calendar.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]),
                    Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0);
            // set with date and time fields keeps the milliseconds from getInstance, so they are
            // cleared separately.
            calendar.set(Calendar.MILLISECOND, 0);
        }
        if (listener != null) {
            // The index is the slot's position within the picked day's list, not within all dates.
            listener.onFinishScheduleTimeSelection(calendar, index);
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if a connection delivered the service, then clears the field.
        if (service != null) {
            requireContext().unbindService(connection);
            service = null;
        }
    }
}
