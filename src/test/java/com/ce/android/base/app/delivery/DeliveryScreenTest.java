/*
 * A test that the plain launcher flow fills the delivery screen from the single saved address: its
 * closest store with that store's image, the address, and ASAP with the store's preparation
 * minutes.
 */
package com.ce.android.base.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryScreenTest extends DeliveryTestBase {

    /** The single saved address is taken, its closest store shown and ASAP set. */
    @Test
    public void launcherOpensDeliveryTabWithDeliveringStore() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        assertEquals("Downtown", text(activity.getWindow().getDecorView(), R.id.text_store_title));
        assertEquals("1200 Rue Sainte-Catherine, Montreal, CA", text(activity.getWindow().getDecorView(), R.id.delivery_address_edit));
        assertEquals("ASAP (30 MIN)", text(activity.getWindow().getDecorView(), R.id.order_delivery_time_edit_text));
        ImageView image = activity.findViewById(R.id.image_view_store);
        // isShown also requires every ancestor to be visible, and the drawable check shows that an
        // image was actually loaded.
        assertTrue(image.isShown() && image.getDrawable() != null);
    }
}
