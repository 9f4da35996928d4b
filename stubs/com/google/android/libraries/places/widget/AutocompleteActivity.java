package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ce.sdk.standin.GeocodingStandInServer;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Places' place search screen (the Places SDK is not served here): the user
 * types (field android.R.id.edit) and picks (list android.R.id.list) one of the places of the
 * stand-in's data file whose name or address holds the typed text; the place is returned as the
 * result.
 */
public class AutocompleteActivity extends Activity {
    /**
     * This stub never returns this code, as it makes no request that can fail, while the Places
     * SDK's screen returns it when its lookup fails.
     */
    public static final int RESULT_ERROR = 2;

    private final List<JsonObject> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setId(android.R.id.edit);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(matches.get(position)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(list);
        setContentView(layout);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        query.setText(getIntent().getStringExtra(Autocomplete.EXTRA_QUERY));
    }

    private void search(String text) {
        matches.clear();
        adapter.clear();
        String typed = text.trim().toLowerCase(Locale.ROOT);
        for (JsonElement element : StandInServer.get().list("places")) {
            JsonObject place = element.getAsJsonObject();
            if (!typed.isEmpty() && GeocodingStandInServer.placeName(place).toLowerCase(Locale.ROOT).contains(typed)) {
                matches.add(place);
                adapter.add(GeocodingStandInServer.placeName(place));
            }
        }
    }

    private void pick(JsonObject place) {
        setResult(RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ID, place.get("placeId").getAsString())
                .putExtra(Autocomplete.EXTRA_NAME, place.get("name").getAsString())
                .putExtra(Autocomplete.EXTRA_ADDRESS, GeocodingStandInServer.placeName(place))
                .putExtra(Autocomplete.EXTRA_LAT, place.get("lat").getAsDouble())
                .putExtra(Autocomplete.EXTRA_LNG, place.get("lon").getAsDouble()));
        finish();
    }
}
