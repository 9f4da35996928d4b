/*
 * Drives the delivery address form on OrdersTabActivity from start to finish. It covers typing and
 * picking a suggestion, the form's required-field checks, saving and reusing an address, an
 * address outside every delivery area, and the Google Places search path. The helpers click,
 * dialog, settle, text, alert and openFromLauncher come from DeliveryTestBase, and most tests
 * share pickPlace. The places come from the data that DataFileGeocoder and StandInServer serve.
 */
package com.ce.android.base.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.sdk.standin.StandInServer;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest extends DeliveryTestBase {

    /** Opens the address form, types, and picks the first suggestion of the geocoding stand-in. */
    static Dialog pickPlace(OrdersTabActivity activity, String typed) {
        // Tapping the address field opens the form as a dialog, which the next line takes as the
        // sheet.
        click(activity, R.id.delivery_address_edit);
        Dialog sheet = dialog();
        AutoCompleteTextView field = sheet.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        field.setText(typed);
        // Suggestions arrive asynchronously, so it settles up to 20 times until the first
        // suggestion contains the typed text; if none ever does, the call below still picks row 0.
        for (int i = 0; i < 20 && (field.getAdapter().getCount() == 0
                || !field.getAdapter().getItem(0).toString().contains(typed)); i++) {
            settle();
        }
        // The listener gets a null parent and view and position 0, which picks the first
        // suggestion without a laid-out dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        settle();
        return sheet;
    }

    /** A typed address is looked up, picked, applied, and its closest store shown. */
    @Test
    public void typedAddressIsPickedAndApplied() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        Dialog sheet = pickPlace(activity, "Sherbrooke");
        sheet.findViewById(R.id.btn_address_apply).performClick();
        settle();
        assertFalse(sheet.isShowing());
        View screen = activity.getWindow().getDecorView();
        assertEquals("350 Rue Sherbrooke, Montreal, QC H2X 1E3, CA", text(screen, R.id.delivery_address_edit).trim());
        // street1 holds the number alone, while the Google path below finds the street name in
        // street2.
        assertEquals("350", OrderManager.getOrderManagerInstance().getAddress().getStreet1());
        // The store shown is the one the app chose for the applied address.
        assertEquals("Downtown", text(screen, R.id.text_store_title));
    }

    /** The form asks for the street number and postal code that the place lacks, and refuses an empty address. */
    @Test
    public void formChecksStreetNumberPostalCodeAndEmptyAddress() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        Dialog sheet = pickPlace(activity, "Queen");
        EditText streetNo = sheet.findViewById(R.id.edit_street_no);
        EditText postalCode = sheet.findViewById(R.id.edit_postal_code);
        // The Queen place has no number or postal code, so both extra fields appear.
        assertTrue(streetNo.isShown() && postalCode.isShown());
        // Each apply reports only the first missing field, in the order street number, postal
        // code, address, so the fields are filled one at a time.
        sheet.findViewById(R.id.btn_address_apply).performClick();
        assertEquals("Street number is required", streetNo.getError().toString());
        streetNo.setText("55");
        sheet.findViewById(R.id.btn_address_apply).performClick();
        assertEquals("Postal code is required", postalCode.getError().toString());
        postalCode.setText("H2Y 1A1");
        AutoCompleteTextView field = sheet.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        String picked = field.getText().toString();
        // The picked text is kept so it can be restored after the empty case is checked.
        field.setText("");
        sheet.findViewById(R.id.btn_address_apply).performClick();
        assertEquals("Address is required", field.getError().toString());
        assertTrue(sheet.isShowing());
        field.setText(picked);
        sheet.findViewById(R.id.btn_address_apply).performClick();
        settle();
        // The typed number 55 leads the shown address.
        assertEquals("55 Rue Queen, Montreal, QC, CA", text(activity.getWindow().getDecorView(), R.id.delivery_address_edit));
    }

    /** A saved address comes back in the saved list, and a saved address can be chosen. */
    @Test
    public void savedAddressIsKeptAndChosen() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        Dialog sheet = pickPlace(activity, "Sherbrooke");
        // Tapping the save row before applying is what stores the address.
        sheet.findViewById(R.id.save_delivery_address_layout).performClick();
        sheet.findViewById(R.id.btn_address_apply).performClick();
        settle();
        click(activity, R.id.order_delivery_continue_button);
        // Continue closes the screen, and the server's address list then holds two entries.
        assertTrue(activity.isFinishing());
        assertEquals(2, StandInServer.get().list("addresses").size());

        OrdersTabActivity again = openFromLauncher(new Intent());
        click(again, R.id.saved_addresses_text_view);
        RecyclerView rows = dialog().findViewById(R.id.recycler_view_whereto);
        // Measuring and laying out makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Position 1 is the second of the three rows.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog().findViewById(R.id.btn_whereto_apply).performClick();
        settle();
        View screen = again.getWindow().getDecorView();
        assertEquals("1200 Rue Sainte-Catherine, Montreal, CA", text(screen, R.id.delivery_address_edit));
        // The chosen saved address brings its suite, 4B, into its own field.
        assertEquals("4B", text(screen, R.id.order_delivery_apt_or_suite_edit_text));
        assertEquals("Downtown", text(screen, R.id.text_store_title));
    }

    /** A place that no store delivers to is refused with the out-of-range message. */
    @Test
    public void placeOutOfEveryDeliveryRadiusIsRefused() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        pickPlace(activity, "Lac");
        // The refusal comes right after the pick, with no apply, and the address field stays
        // empty.
        assertEquals("Sorry, this address is outside our delivery area.", alert());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.delivery_address_edit));
    }

    /** Google Places path: the place search screen returns a place, which the Geocoder decodes. */
    @Test
    @Config(shadows = DataFileGeocoder.class)
    public void googlePlacesPathReturnsPickedPlace() {
        // The brand field is swapped by reflection so that AppConfigs.getPlaceClientType answers
        // GOOGLE_GEO_CODE. Robolectric builds a new application for each test, so other tests keep
        // the resource's choice.
        ReflectionHelpers.setField(IncentivioAplication.getIncentivioAplicationInstance(), "brand", new BrandProperties() {
            @Override
            public PlaceClientType getPlaceClientType() {
                return PlaceClientType.GOOGLE_GEO_CODE;
            }
        });
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.delivery_address_edit);
        // On this path, tapping the field starts the place search screen for a result instead of
        // showing suggestions.
        dialog().findViewById(R.id.order_delivery_address_auto_complete_text_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The search screen is built from the recorded request intent, since Robolectric does not
        // start started activities by itself.
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(android.R.id.edit)).setText("Sherbrooke");
        ListView list = search.findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        // The result is handed back by hand with the request's intent, by which the activity
        // matches it to its pending request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
        assertEquals("350 Rue Sherbrooke, Montreal, QC H2X 1E3, CA",
                text(dialog().getWindow().getDecorView(), R.id.order_delivery_address_auto_complete_text_view));
        // On this path the street name lands in street2.
        assertEquals("Rue Sherbrooke", OrderManager.getOrderManagerInstance().getAddress().getStreet2());
        dialog().findViewById(R.id.btn_address_apply).performClick();
        settle();
        assertEquals("Downtown", text(activity.getWindow().getDecorView(), R.id.text_store_title));
    }
}
