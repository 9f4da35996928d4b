/*
 * Tests for what the delivery screen's buttons do in the plain launcher flow (no extras). Continue
 * hands the order to OrderManager and closes, and the order-option sheet sets an option and its
 * required information. Continue's checks on time and suite show their alert messages, browsing
 * the menu ends on the host, and the location row switches to the stores tab and back. The tests
 * drive the screen through the base class's openFromLauncher, click and settle, and read alerts
 * with dialog() and alert().
 */
package com.ce.android.base.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.BrandProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrderTest extends DeliveryTestBase {

    /**
     * Continue hands the order type, address and time to the host, which keeps it and closes;
     * the screen is then destroyed.
     */
    @Test
    public void continueHandsOrderToHost() {
        // An empty Intent adds no extras, so this is the launcher's default flow: the single saved
        // address, its closest store and ASAP.
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.order_delivery_continue_button);
        assertTrue(activity.isFinishing());
        OrderManager order = OrderManager.getOrderManagerInstance();
        assertEquals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY, order.getOrderType());
        assertEquals("1200 Rue Sainte-Catherine", order.getAddress().getStreet1());
        // A null delivery time is how ASAP is handed on; the toast spells it out as "ASAP".
        assertNull(order.getDeliveryTime());
        assertEquals("Delivery to 1200 Rue Sainte-Catherine, Montreal, CA, ASAP", ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle on the controller that openFromLauncher kept. settle then
        // lets any work posted during teardown run inside this test.
        screen.pause().stop().destroy();
        settle();
    }

    /** The option sheet changes the option; its required information is asked for, then kept. */
    @Test
    public void chosenOptionAndItsInformationAreKept() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.layout_order_options);
        RecyclerView rows = dialog().findViewById(R.id.recycler_view_order_option);
        // A RecyclerView creates its view holders only during layout, so without measure and
        // layout the next lookup returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Position 1 is the second option. Its title shows as "HAND IT TO ME" and it is stored
        // under the name HAND_TO_ME.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog().findViewById(R.id.btn_order_option_apply).performClick();
        settle();
        View screen = activity.getWindow().getDecorView();
        assertEquals("HAND IT TO ME", text(screen, R.id.orderOptionsTxtSelection));
        EditText information = activity.findViewById(R.id.orderOptionsEditText);
        assertEquals("Phone number*", information.getHint().toString());
        click(activity, R.id.order_delivery_continue_button);
        assertEquals("Please enter a phone number for the driver.", alert());
        // Dismissed so that, after the second continue, no stale alert is left showing.
        dialog().dismiss();
        information.setText("514-555-0100");
        click(activity, R.id.order_delivery_continue_button);
        assertTrue(activity.isFinishing());
        assertEquals("HAND_TO_ME", OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName());
        assertEquals("514-555-0100", OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getInformation());
    }

    /** Continue without a time, or without the suite the brand requires, shows the code's messages. */
    @Test
    public void continueChecksTimeAndSuite() {
        store("store-1").addProperty("deliveryAsapSupported", false);
        ReflectionHelpers.setField(IncentivioAplication.getIncentivioAplicationInstance(), "brand", new BrandProperties() {
            @Override
            public boolean isSuiteNoRequired() {
                return true;
            }
        });
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.order_delivery_continue_button);
        assertEquals("Please choose a Delivery time.", alert());
        dialog().dismiss();
        ((EditText) activity.findViewById(R.id.order_delivery_apt_or_suite_edit_text)).setText("");
        click(activity, R.id.order_delivery_continue_button);
        assertEquals("Please enter your apartment or suite number.", alert());
        assertTrue(!activity.isFinishing());
    }

    /** Browsing the menu ends on the host's answer. */
    @Test
    public void browseMenuEndsOnHost() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.order_delivery_browse_menu_button);
        assertTrue(activity.isFinishing());
    }

    /** The location row opens the store tab around the delivery point; back on delivery, the address stays. */
    @Test
    public void locationRowOpensStoreTab() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.layout_delivery_location);
        // Tab index 1 is the stores tab; SELECTED_TAB_ID is a static field of the activity.
        assertEquals(1, OrdersTabActivity.SELECTED_TAB_ID);
        // The list is the second child of the stores fragment's root view.
        ListView stores = (ListView) ((android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("stores_tab").getView()).getChildAt(1);
        assertEquals(3, stores.getCount());
        // Entries are "name, distance" strings, nearest first, measured from the delivery address.
        assertEquals("Downtown, 0.3 km", stores.getItemAtPosition(0));
        assertEquals("Plateau, 2.8 km", stores.getItemAtPosition(1));
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.orders_tab_layout)).getTabAt(0).select();
        settle();
        assertEquals("1200 Rue Sainte-Catherine, Montreal, CA", text(activity.getWindow().getDecorView(), R.id.delivery_address_edit));
        assertEquals("Downtown", text(activity.getWindow().getDecorView(), R.id.text_store_title));
    }
}
