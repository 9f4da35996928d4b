package com.ce.android.base.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Calendar;

/** The flows that the screen's extras select. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryFlowsTest extends DeliveryTestBase {

    static void selectStore(String storeId) {
        OrderManager.getOrderManagerInstance().setSelectedStore(StandInServer.get().read(store(storeId), Store.class));
    }

    /** Easy order: the preset's address and fixed time are locked, and continue hands them on. */
    @Test
    public void easyOrderKeepsPresetAddressAndTime() {
        Address address = new Address();
        address.setStreet1("350 Rue Sherbrooke");
        address.setStreet2("");
        address.setCity("Montreal");
        address.setState("QC");
        address.setPostalCode("H2X 1E3");
        address.setLat(45.512);
        address.setLon(-73.568);
        DeliveryInfo deliveryInfo = new DeliveryInfo();
        deliveryInfo.setDeliveryAddress(address);
        PresetOrderConfig preset = new PresetOrderConfig();
        preset.setPresetOrderConfigId("preset-1");
        preset.setOrderType("ORDER_TYPE_DELIVERY");
        preset.setDeliveryInfo(deliveryInfo);
        // FIXED modes for both date and time are what lock the time field (it is asserted disabled
        // below).
        preset.setDateSelectionMode("FIXED");
        preset.setTimeSelectionMode("FIXED");
        // Built from LocalDate.now() in the zone that the base class set, where it is around noon,
        // so 14:00 is still ahead and shows as "Today 2:00 PM".
        preset.setRequestedFulfillTime(LocalDate.now() + "T14:00:00");
        selectStore("store-1");
        // The flag alone is not enough: the preset travels under its own key as a second extra.
        OrdersTabActivity activity = openFromLauncher(new Intent().putExtra("is_easy_order", true).putExtra("easy_order_key", preset));
        View screen = activity.getWindow().getDecorView();
        assertEquals("350 Rue Sherbrooke, Montreal, QC, H2X 1E3", text(screen, R.id.delivery_address_edit));
        assertEquals("Today 2:00 PM", text(screen, R.id.order_delivery_time_edit_text));
        assertFalse(activity.findViewById(R.id.order_delivery_time_edit_text).isEnabled());
        click(activity, R.id.order_delivery_continue_button);
        assertTrue(activity.isFinishing());
        // HOUR_OF_DAY 14 is the preset's 14:00, handed to OrderManager unchanged.
        assertEquals(14, OrderManager.getOrderManagerInstance().getDeliveryTime().get(Calendar.HOUR_OF_DAY));
    }

    /** Reorder keeps its store and checks a new address against it. */
    @Test
    public void reorderChecksAddressAgainstItsStore() {
        selectStore("store-2");
        OrdersTabActivity activity = openFromLauncher(new Intent().putExtra("intent_extra_store_is_reorder", true));
        assertEquals("Plateau", text(activity.getWindow().getDecorView(), R.id.text_store_title));
        // Lac is expected to lie outside store-2's delivery area. The unchanged title afterwards
        // shows that a reorder does not switch to another store.
        DeliveryAddressTest.pickPlace(activity, "Lac");
        assertEquals("Sorry, this address is outside our delivery area.", alert());
        assertEquals("Plateau", text(activity.getWindow().getDecorView(), R.id.text_store_title));
    }

    /** Catering looks only among the catering stores. */
    @Test
    public void cateringTakesClosestCateringStore() {
        // No store is selected beforehand, so the store title comes only from the search among
        // catering stores.
        OrdersTabActivity activity = openFromLauncher(new Intent().putExtra("is_catering", true));
        DeliveryAddressTest.pickPlace(activity, "Saint-Laurent");
        assertEquals("Downtown", text(activity.getWindow().getDecorView(), R.id.text_store_title));
    }

    /** Changing a pickup time (default-pickup brands) hides browsing the menu. */
    @Test
    public void changePickupTimeHidesBrowse() {
        // Swaps the application's brand for one that differs only in isDefaultPickup. It must
        // happen before the screen opens, which reads the brand.
        ReflectionHelpers.setField(IncentivioAplication.getIncentivioAplicationInstance(), "brand", new BrandProperties() {
            @Override
            public boolean isDefaultPickup() {
                return true;
            }
        });
        OrdersTabActivity activity = openFromLauncher(new Intent().putExtra("intent_extra_change_pickup_time", true));
        // isShown is false if the button or any of its ancestors is hidden, so this holds however
        // the button is hidden.
        assertFalse(activity.findViewById(R.id.order_delivery_browse_menu_button).isShown());
    }

    /** Preparation error: the order's fulfil time shows and the time picker opens by itself. */
    @Test
    public void preparationErrorOpensTimePicker() {
        // Set before opening, because the screen shows this fulfil time as it starts.
        OrderManager.getOrderManagerInstance().setOrderFulfillTime("Today 3:00 PM");
        OrdersTabActivity activity = openFromLauncher(new Intent().putExtra("intent_extra_order_prep_error", true));
        assertEquals("Today 3:00 PM", text(activity.getWindow().getDecorView(), R.id.order_delivery_time_edit_text));
        // dialog() returns null when nothing shows, so this fails with an exception rather than an
        // assertion if the picker did not open.
        assertNotNull(dialog().findViewById(android.R.id.list));
    }
}
