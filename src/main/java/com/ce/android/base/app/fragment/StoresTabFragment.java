/*
 * Lists stores near a point in a simple list that is built in code. The point is the location
 * passed to setLocation, or else the current location from LocationUtil. loadStores binds
 * OrderLocationService on first use, and the connection callback calls loadStores again to send
 * the request. The fragment is its own OrderLocationListener: success fills the adapter with one
 * row per store, and an error writes the error text into the title. The service is unbound in
 * onDestroy.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * The store tab: the stores around a point (the delivery point, else the device's position),
 * nearest first, with their distance.
 */
public class StoresTabFragment extends Fragment implements OrderLocationListener {
    /**
     * Search radius passed to StoresRequest, in meters (200 km).
     */
    private static final int RADIUS_METERS = 200000;

    /**
     * Explicit point; while it is null, each load falls back to the device location.
     */
    private Location location;
    private OrderLocationService service;
    private ArrayAdapter<String> adapter;
    private TextView titleView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (OrderLocationService) ((LocalBinder<?>) binder).getService();
            loadStores();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** The point to list the stores around. */
    public void setLocation(Location location) {
        this.location = location;
        // Before onCreateView the adapter is null, so the load waits until the view is created,
        // which then uses the stored location.
        if (adapter != null) {
            loadStores();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are in pixels.
        layout.setPadding(32, 32, 32, 32);
        titleView = new TextView(requireContext());
        layout.addView(titleView);
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        layout.addView(list);
        loadStores();
        return layout;
    }

    private void loadStores() {
        Location point = location != null ? location : LocationUtil.getInstance().getCurrentLocation();
        // Clears old rows before any outcome, so a missing point or a pending bind leaves the list
        // empty.
        adapter.clear();
        if (point == null) {
            // With no point at all, only the empty message is shown and no request is made.
            titleView.setText(R.string.stores_tab_empty);
        } else if (service == null) {
            // Once bound, the connection callback re-enters loadStores, which then takes the
            // request branch.
            requireContext().bindService(new Intent(getContext(), OrderLocationService.class), connection,
                    Context.BIND_AUTO_CREATE);
        } else {
            Paging paging = new Paging();
            // Asks for the first page, sized by the brand's per-page store count.
            paging.setCount(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLocationStoreCountPerPage());
            paging.setCurrentPage(0);
            try {
                service.setOrderLocationListener(this);
                service.getOrderLocations(new StoresRequest(paging, point, RADIUS_METERS, false, false, false));
            } catch (IncentivioException e) {
                // Synchronous failures reuse the error callback, so the title shows the error
                // text.
                onOrderLocationError(e);
            }
        }
    }

    @Override
    public void onOrderLocationSuccess(StoresResponse storesResponse) {
        // Rows are rebuilt from the response. The title shows the empty text when no store came
        // back and the list title otherwise.
        adapter.clear();
        for (Store store : storesResponse.getStores()) {
            // The row string receives the store title and the store's distance divided by 1000.
            adapter.add(getString(R.string.stores_tab_row, store.getStoreTitle(), store.getDistance() / 1000));
        }
        titleView.setText(adapter.isEmpty() ? R.string.stores_tab_empty : R.string.stores_tab_title);
    }

    @Override
    public void onOrderLocationError(IncentivioException error) {
        // The error text replaces the title; the list stays as loadStores left it, which is empty.
        titleView.setText(error.getErrorDescription(getContext()));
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
