/*
 * Launches MainActivity through Robolectric and checks that startup filled the application
 * singleton. It asserts that the milestone view exists, that the app config gives the gift card
 * default location, and that the cache and session hold the signed-in user.
 */
package com.ce.android.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.sdk.domain.user.UserDetailsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsWithConfigAndSignedInUser() {
        // setup runs create, start and resume, so everything the launcher loads at startup is in
        // place before the asserts; the try closes the controller afterwards.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
            assertNotNull(controller.get().findViewById(R.id.milestone_container));
            assertEquals("store-1", app.getAppConfigs().getGiftCard().getDefaultLocation());
            UserDetailsResponse user = (UserDetailsResponse) app.getSimpleCacheManager().get("user_details_cache");
            assertEquals("user-1001", user.getUserId());
            assertEquals("session-1001", app.getAuthenticationSession());
        }
    }
}
