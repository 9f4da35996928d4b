/*
 * Shows order options as single-choice rows whose check marks mirror each option's selected flag,
 * and rewrites those flags so that only the tapped option is set. The adapter keeps the caller's
 * list rather than its own, so the flags it writes are the ones the caller reads back. The
 * listener hears the index only after the flags are rewritten and a redraw is requested.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.sdk.domain.stores.OrderOptionsKeys;

import java.util.List;

/**
 * The delivery order options of the option sheet, one choice row each; a tap marks the row and
 * reports its index.
 */
public class DeliveryOrderOptionAdapter extends RecyclerView.Adapter<DeliveryOrderOptionAdapter.OptionViewHolder> {

    /** Told the index of the row that was tapped. */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int index);
    }

    /**
     * The caller's list itself, so selection flags written here are seen by whoever passed it in.
     */
    private final List<OrderOptionsKeys> options;
    private final OnOptionSelectedListener listener;

    public DeliveryOrderOptionAdapter(List<OrderOptionsKeys> options, OnOptionSelectedListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        OrderOptionsKeys option = options.get(position);
        holder.row.setText(option.getOptionName());
        // The check mark comes only from the model flag, so a recycled row never keeps another
        // option's check.
        holder.row.setChecked(option.isSelected());
        holder.row.setOnClickListener(view -> {
            // Read when the row is tapped, not captured from position, because the row may have
            // moved since it was bound; a row being removed gives NO_POSITION (-1), and then no
            // flag stays set.
            int index = holder.getAdapterPosition();
            for (int i = 0; i < options.size(); i++) {
                options.get(i).setSelected(i == index);
            }
            // A full refresh, because both the previously checked row and the new one change.
            notifyDataSetChanged();
            listener.onOptionSelected(index);
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView row;

        OptionViewHolder(View itemView) {
            super(itemView);
            row = (CheckedTextView) itemView;
        }
    }
}
