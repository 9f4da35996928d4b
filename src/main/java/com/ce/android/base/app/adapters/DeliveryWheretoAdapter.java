/*
 * Shows saved addresses by alias as single-choice rows and keeps each address's selected flag in
 * step with the tapped row. It also remembers the tapped index as selectedId for callers that ask
 * later. The constructor seeds selectedId from the flags already set, so getSelectedId has an
 * answer before any tap. As with the list it was given, the caller sees the flags the adapter
 * rewrites.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.sdk.domain.addresses.AddressOption;

import java.util.List;

/**
 * The saved addresses of the "where to" sheet, one choice row each; a tap marks the row, reports
 * its index and makes it the selected id.
 */
public class DeliveryWheretoAdapter extends RecyclerView.Adapter<DeliveryWheretoAdapter.AddressViewHolder> {

    /** Told the index of the row that was tapped. */
    public interface OnAddressSelectedListener {
        void onAddressSelected(int index);
    }

    private final List<AddressOption> addresses;
    private final OnAddressSelectedListener listener;
    /**
     * An index into addresses, not an address id; it stays 0 when no address is flagged, and if
     * several are flagged the last one wins, so flags [true, false, true] give 2.
     */
    private int selectedId;

    public DeliveryWheretoAdapter(List<AddressOption> addresses, OnAddressSelectedListener listener) {
        this.addresses = addresses;
        this.listener = listener;
        // Scans every entry without stopping early, which is why a later flagged address overrides
        // an earlier one.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).isSelected()) {
                selectedId = i;
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        AddressOption address = addresses.get(position);
        holder.row.setText(address.getAlias());
        holder.row.setChecked(address.isSelected());
        holder.row.setOnClickListener(view -> {
            // Taken from the holder when the row is tapped, so a row that has moved reports where
            // it is now; the loop then leaves only this row flagged.
            selectedId = holder.getAdapterPosition();
            for (int i = 0; i < addresses.size(); i++) {
                addresses.get(i).setSelected(i == selectedId);
            }
            notifyDataSetChanged();
            // Called after the flags and selectedId are updated, so a listener that reads
            // getSelectedId or the list sees the new choice.
            listener.onAddressSelected(selectedId);
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView row;

        AddressViewHolder(View itemView) {
            super(itemView);
            row = (CheckedTextView) itemView;
        }
    }
}
