/*
 * Binds milestone offer items to cards inflated from item_milestone_offer, showing the title, the
 * description and, when the item has an end date, a line with the date part of that date. The same
 * adapter serves horizontal and vertical lists; the flag chosen at construction changes only the
 * card width. A tap reaches the listener as the card's current position, which getItem turns back
 * into an item, returning null for a stale position.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentArrayItem;

import java.util.List;

/**
 * The cards of the milestone screen's offer list: title, description and end date of each item.
 * A tap is handed on by position.
 */
public class MileStoneMessageAdapter extends RecyclerView.Adapter<MileStoneMessageAdapter.ViewHolder> {

    /** Told the position of a tapped card. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<AppContentArrayItem> items;
    /**
     * Fixed at construction, so a list that changes orientation needs a new adapter.
     */
    private final boolean isHorizontal;
    private final OnItemClickListener onItemClickListener;

    /** In a horizontal list the cards keep their own width; otherwise they fill the list's width. */
    public MileStoneMessageAdapter(List<AppContentArrayItem> items, boolean isHorizontal,
                                   OnItemClickListener onItemClickListener) {
        this.items = items;
        this.isHorizontal = isHorizontal;
        this.onItemClickListener = onItemClickListener;
    }

    /** The item at the position, or null for a position outside the list. */
    public AppContentArrayItem getItem(int position) {
        // Guards against a tap that arrives for a card no longer bound, whose position is
        // NO_POSITION (-1).
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_milestone_offer, parent, false);
        // Horizontal cards keep the width set in the layout file.
        if (!isHorizontal) {
            // Works because inflating against the parent gives the view layout params to change.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewHolder holder = new ViewHolder(view);
        // One listener per holder, set here rather than in onBindViewHolder; it reads the position
        // at tap time, so a recycled card reports the row it currently shows.
        view.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppContentArrayItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        String endDate = item.getEndDate();
        // Set both ways on every bind, so a recycled card that showed a date hides it for an item
        // that has none.
        holder.validity.setVisibility(endDate == null ? View.GONE : View.VISIBLE);
        if (endDate != null) {
            holder.validity.setText(holder.itemView.getContext().getString(R.string.offer_valid_until,
                    endDate.substring(0, Math.min(10, endDate.length()))));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The views of one card. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView validity;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.offer_title);
            description = view.findViewById(R.id.offer_description);
            validity = view.findViewById(R.id.offer_validity);
        }
    }
}
