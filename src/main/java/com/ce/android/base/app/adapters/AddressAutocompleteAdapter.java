/*
 * Turns the text typed into an autocomplete field into address suggestions with a forward
 * geocoding call, and shows each suggestion's place name as a one-line dropdown row. The filter
 * makes the blocking network call in performFiltering, which Android's Filter runs off the main
 * thread. It then passes the list to publishResults, which swaps it into the features field and
 * redraws. getCount, getItem and getView all read that one field, so the rows change only when a
 * filtering pass publishes. Picking a row writes its place name back into the field through
 * convertResultToString.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Address suggestions for the typed text, from Mapbox forward geocoding; the geocoding server's
 * base URL and access token are the settings mapbox_base_url and mapbox_access_token. Each item is
 * a {@link CarmenFeature}.
 */
public class AddressAutocompleteAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "AddressAutocomplete";

    private final Context context;
    /**
     * Replaced as a whole on each published result and never edited in place; it starts empty, so
     * the dropdown has no rows before the first query.
     */
    private List<CarmenFeature> features = new ArrayList<>();

    public AddressAutocompleteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public CarmenFeature getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different feature once a new result list is
        // published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast holds because
        // simple_dropdown_item_1line is a single TextView.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        row.setText(getItem(position).placeName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CarmenFeature> found = new ArrayList<>();
                // Null text, as when the field is cleared, and blank or whitespace-only text skip
                // the network and publish an empty list, which empties the dropdown.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    MapboxGeocoding geocoding = MapboxGeocoding.builder()
                            .baseUrl(context.getString(R.string.mapbox_base_url))
                            .accessToken(context.getString(R.string.mapbox_access_token))
                            .query(constraint.toString())
                            .autocomplete(true)
                            .build();
                    try {
                        // Runs synchronously on the filter's thread; a response without a body, an
                        // IO error or a runtime error all leave found empty, so the user sees zero
                        // suggestions rather than a crash.
                        Response<GeocodingResponse> response = geocoding.executeCall();
                        if (response.body() != null) {
                            found.addAll(response.body().features());
                        }
                    } catch (IOException | RuntimeException e) {
                        Log.e(TAG, "Geocoding failed: " + e.getMessage());
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // CarmenFeature in values.
                features = (List<CarmenFeature>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Decides the text put into the field when a suggestion is picked.
                return ((CarmenFeature) resultValue).placeName();
            }
        };
    }
}
