/*
 * Sets up the shared OrderManager from the intent (the easy-order flag, the preset and its time
 * selection mode) before it creates the delivery tab, so the tab sees them on its first load. The
 * delivery fragment stays added for the screen's whole life, and the store fragment is added when
 * it is first needed. Switching tabs hides one fragment and shows the other instead of replacing
 * it, so both keep their state. The delivery tab calls back through OrdersFragmentListener and the
 * public methods here. The fee line follows the delivering store and the
 * ACTION_ORDER_DETAILS_CHANGED local broadcast, registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.interfaces.OrdersFragmentListener;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

/**
 * The ordering screen: a delivery tab (the delivery address, store, time and option) and a store
 * tab listing the stores around the delivery point. Its intent's extras are the delivery tab's
 * arguments (reorder, catering, easy order with its preset, change of pickup time, preparation
 * error). The order that the delivery tab hands over is kept in {@link OrderManager}, and the
 * screen goes back to where it was opened from; so does browsing the menu, which is not part of
 * this app.
 */
public class OrdersTabActivity extends RootActivity implements OrdersFragmentListener {
    /** The tab to show: 0 delivery, 1 stores. */
    public static int SELECTED_TAB_ID = 0;

    /**
     * The delivery tag lets onCreate find the restored delivery fragment after recreation instead
     * of adding a second one.
     */
    private static final String DELIVERY_TAG = "delivery_tab";
    private static final String STORES_TAG = "stores_tab";

    /**
     * Non-null once onCreate has run; showTab and onBackPressed rely on that.
     */
    private OrdersDeliveryFragment deliveryFragment;
    /**
     * Null until the store tab is first opened, either by a tab tap or through openStoreTabView.
     */
    private StoresTabFragment storesTabFragment;
    private TabLayout tabLayout;
    private TextView deliveryFeeTextView;
    /**
     * Null until setOrderDeliveryStore is called; the fee line stays hidden while it is null.
     */
    private Store orderDeliveryStore;
    /**
     * Set by the delivery tab and reported through isLocationManuallyChanged.
     */
    private boolean deliveryLocationChangedViaAddressSelection;

    /**
     * Any change to the order details redraws the fee line from the current delivering store.
     */
    private final BroadcastReceiver orderDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDeliveryFee();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_tab);
        // Places is initialised only for the Google geocode client, and only once per process,
        // because isInitialized is checked first.
        if (AppConfigs.getPlaceClientType() == IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE && !Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        }
        Bundle extras = getIntent().getExtras();
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // The extras are null when the screen is started without any, for example from
        // MainActivity. In that case the order is not an easy order and the preset is null.
        PresetOrderConfig preset = extras == null ? null : extras.getParcelable("easy_order_key");
        orderManager.setEasyOrder(extras != null && extras.getBoolean("is_easy_order"));
        orderManager.setPresetOrderConfig(preset);
        // The mode is cleared when there is no preset, so an earlier easy order's mode does not
        // linger in the shared manager.
        orderManager.setTimeSelectionMode(preset == null ? null : preset.getTimeSelectionMode());
        deliveryFeeTextView = findViewById(R.id.delivery_fee_text_view);
        // After recreation the fragment manager has already restored the fragment with its
        // arguments, so only a new one gets the extras and the store.
        deliveryFragment = (OrdersDeliveryFragment) getSupportFragmentManager().findFragmentByTag(DELIVERY_TAG);
        if (deliveryFragment == null) {
            deliveryFragment = new OrdersDeliveryFragment();
            deliveryFragment.setArguments(extras);
            deliveryFragment.setStore(orderManager.getSelectedStore());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.orders_tab_container, deliveryFragment, DELIVERY_TAG).commitNow();
        }
        // Set on both a new and a restored fragment, so the callbacks always reach this activity.
        deliveryFragment.setOrdersFragmentListener(this);
        // Reset because the first tab, delivery, is the one selected below. The static field
        // outlives any one screen.
        SELECTED_TAB_ID = 0;
        tabLayout = findViewById(R.id.orders_tab_layout);
        // TabLayout selects the first tab added to an empty layout. Because the listener is
        // attached afterwards, showTab does not run at start, and the delivery fragment stays
        // visible as it was added.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.orders_tab_delivery));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.orders_tab_stores));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(orderDetailsReceiver,
                new IntentFilter(OrdersBaseFragment.ACTION_ORDER_DETAILS_CHANGED));
    }

    private void showTab(int position) {
        // Computed before anything changes. It is true only when moving to the delivery tab while
        // the store fragment is visible. For example, it is true when stores are shown and the
        // user taps delivery, and false when no store fragment exists yet.
        boolean backFromStores = position == 0 && storesTabFragment != null && !storesTabFragment.isHidden();
        SELECTED_TAB_ID = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == 1) {
            if (storesTabFragment == null) {
                storesTabFragment = new StoresTabFragment();
                // The first time, the store fragment is added and shown in the same transaction.
                transaction.add(R.id.orders_tab_container, storesTabFragment, STORES_TAG);
            }
            transaction.hide(deliveryFragment).show(storesTabFragment);
        } else {
            transaction.show(deliveryFragment);
            if (storesTabFragment != null) {
                transaction.hide(storesTabFragment);
            }
        }
        // Committed at once, so the delivery fragment is visible again before
        // onCloseAddressBottomSheet runs.
        transaction.commitNow();
        if (backFromStores) {
            deliveryFragment.onCloseAddressBottomSheet();
        }
    }

    /** Shows the store tab ({@link #SELECTED_TAB_ID}) around the location. */
    public void openStoreTabView(Activity activity, Location location) {
        // The store fragment is added hidden, so setLocation has a fragment to receive the
        // location before any tab switch.
        if (storesTabFragment == null) {
            storesTabFragment = new StoresTabFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.orders_tab_container, storesTabFragment, STORES_TAG).hide(storesTabFragment).commitNow();
        }
        storesTabFragment.setLocation(location);
        // onTabSelected, and so showTab, runs only when this tab differs from the current one.
        // Reselecting the current tab reaches onTabReselected, which does nothing. To switch to
        // stores, SELECTED_TAB_ID must already be 1.
        tabLayout.selectTab(tabLayout.getTabAt(SELECTED_TAB_ID));
    }

    /** The store that delivers the order. */
    public void setOrderDeliveryStore(Store store) {
        orderDeliveryStore = store;
        // With no store the preparation time is 0; the fee line is refreshed in the same call.
        OrderManager.getOrderManagerInstance().setPrepTime(store == null ? 0 : store.getDeliveryProcessingTime());
        refreshDeliveryFee();
    }

    /** Shows the delivery fee of the delivering store. */
    public void refreshDeliveryFee() {
        // The fee line stays hidden until a delivering store is known.
        if (orderDeliveryStore == null) {
            deliveryFeeTextView.setVisibility(View.GONE);
        } else {
            deliveryFeeTextView.setText(getString(R.string.delivery_fee_text, orderDeliveryStore.getStoreTitle(),
                    orderDeliveryStore.getDeliveryFee()));
            deliveryFeeTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setDeliveryLocationChangedViaAddressSelection(boolean changed) {
        deliveryLocationChangedViaAddressSelection = changed;
    }

    /**
     * Whether the delivery location was already chosen: changed here through an address, or set
     * before the tab opened (an easy order's preset, or the order's earlier address).
     */
    public boolean isLocationManuallyChanged() {
        // True if either source holds. For example, a fresh order with no address chosen here and
        // no delivery point in OrderManager gives false.
        return deliveryLocationChangedViaAddressSelection || OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null;
    }

    /** The menu's catalog is not part of this app, so there is nothing to wait for. */
    public boolean isCatalogLoadingDone() {
        return true;
    }

    public void showProgressDialogOrderTab(String message) {
        // Lets the delivery tab show the dialog that RootActivity provides.
        showCustomProgressDialog(message);
    }

    @Override
    public void onOrderMenuClicked(OrdersBaseFragment.OrderType orderType, Address address, Calendar requestedTime) {
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        // The order type, the address and the time go into the shared OrderManager, where the
        // opening screen finds them after this screen finishes.
        orderManager.setOrderType(orderType);
        orderManager.setAddress(address);
        orderManager.setDeliveryTime(requestedTime);
        // A null requested time means as soon as possible; any other time is shown the way the
        // time picker shows it.
        String time = requestedTime == null ? getString(R.string.time_picker_item_as_soon_as_possible_text)
                : TimePickerFragment.getItemDisplayTitle(requestedTime, this);
        Toast.makeText(this, getString(R.string.order_set_message, orderManager.getFullAddress(), time),
                Toast.LENGTH_LONG).show();
        // Finishing returns to the screen that opened the ordering screen.
        finish();
    }

    @Override
    public void onEasyOrderContinue(OrdersBaseFragment.OrderType orderType, Address address, Calendar requestedTime) {
        // An easy order continues exactly like a normal one.
        onOrderMenuClicked(orderType, address, requestedTime);
    }

    @Override
    public void onBrowseMenuClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The delivery fragment reacts first. The screen then always goes back, because super is
        // called regardless and no fragment transaction here is added to the back stack.
        deliveryFragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderDetailsReceiver);
        super.onDestroy();
    }
}
