/*
 * Flattens dated groups of times into one list of rows for a ListView: each header is a row,
 * followed by its times only while it is unfolded. The rows list is rebuilt from headers at
 * construction and on each toggle, and every adapter method indexes that flat list, so positions
 * shift when a header folds. The selected time is kept apart from the rows and matched by time
 * value, not by object, when check marks are drawn. Headers draw as bold one-line text and times
 * as single-choice rows; the two view types keep each kind of row recycled only into its own kind.
 */
package com.ce.android.base.app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rows of the time picker: a header per date, which a tap folds or unfolds, and under an
 * unfolded header its times, the selected one checked.
 */
public class TimePickerAdaptor extends BaseAdapter {

    /** A time that can be picked: its date and time (null for as soon as possible) and titles. */
    public static class TimePickerItem {
        /**
         * Null marks the as-soon-as-possible choice, which the check mark then matches by title
         * alone.
         */
        private Calendar itemDate;
        private String itemTitle;
        private String displayTitle;
        private boolean isValid;

        public Calendar getItemDate() {
            return itemDate;
        }

        public void setItemDate(Calendar itemDate) {
            this.itemDate = itemDate;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        public void setDisplayTitle(String displayTitle) {
            this.displayTitle = displayTitle;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }

    /** A date ("yyyy-MM-dd") with its title and times, unfolded or not. */
    public static class TimePickerHeaderItem {
        private final String dateKey;
        private final String title;
        private final List<TimePickerItem> items = new ArrayList<>();
        /**
         * Headers start unfolded, so every time shows at first.
         */
        private boolean expanded = true;

        public TimePickerHeaderItem(String dateKey, String title) {
            this.dateKey = dateKey;
            this.title = title;
        }

        public String getDateKey() {
            return dateKey;
        }

        public String getTitle() {
            return title;
        }

        public List<TimePickerItem> getItems() {
            return items;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    private final List<TimePickerHeaderItem> headers;
    /**
     * Headers and times mixed in display order; derived from headers and always rebuilt whole,
     * never patched.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * May be null, in which case no row is checked.
     */
    private TimePickerItem selectedItem;

    public TimePickerAdaptor(List<TimePickerHeaderItem> headers, TimePickerItem selectedItem) {
        this.headers = headers;
        this.selectedItem = selectedItem;
        buildRows();
    }

    public void setSelectedItem(TimePickerItem selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /** Folds or unfolds the header at the position. */
    public void toggleHeader(int position) {
        // The position must be a header row, since a time row here throws ClassCastException.
        // Headers A (two times) and B, both unfolded, give rows A, t1, t2, B; toggling 0 folds A
        // and leaves A, B, so B moves from position 3 to 1.
        TimePickerHeaderItem header = (TimePickerHeaderItem) rows.get(position);
        header.setExpanded(!header.isExpanded());
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        // Cleared first so that repeated calls don't pile up duplicate rows.
        rows.clear();
        for (TimePickerHeaderItem header : headers) {
            rows.add(header);
            if (header.isExpanded()) {
                // Adds the header's own time objects, so the rows share them with the headers.
                rows.addAll(header.getItems());
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: 0 for headers and 1
        // for times.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof TimePickerHeaderItem ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof TimePickerHeaderItem) {
            // Casting convertView is sound because the view type keeps header views apart from
            // time views.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(((TimePickerHeaderItem) row).getTitle());
            // Set on every bind; a header view is only ever reused for another header.
            view.setTypeface(Typeface.DEFAULT_BOLD);
            return view;
        }
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        TimePickerItem item = (TimePickerItem) row;
        view.setText(item.getItemTitle());
        // Uses same rather than ==, so an equal time built as a separate object still shows as
        // checked.
        view.setChecked(selectedItem != null && same(selectedItem, item));
        return view;
    }

    /**
     * Two times match when both have dates at the same instant in milliseconds, or when both have
     * no date and equal non-null titles; a dated time never matches an undated one.
     */
    private static boolean same(TimePickerItem a, TimePickerItem b) {
        if (a.getItemDate() == null || b.getItemDate() == null) {
            return a.getItemDate() == null && b.getItemDate() == null && a.getItemTitle() != null
                    && a.getItemTitle().equals(b.getItemTitle());
        }
        return a.getItemDate().getTimeInMillis() == b.getItemDate().getTimeInMillis();
    }
}
