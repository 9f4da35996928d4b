package com.ce.android.base.app.giftcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the gift card tests share: starting screens as the app does, and reading them. */
abstract class GiftCardTestBase {
    /**
     * The request of the last openForResult call; returnResult reuses its code, so a second
     * openForResult before returnResult replaces it.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void runBackgroundWorkAtOnce() {
        // AsyncTasks then run on the calling thread as soon as they are executed, so idling the
        // main looper is enough to settle a screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gift card screen as the launcher's gift card button opens it. */
    static GiftCardViewActivity openFromLauncher() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_gift_card).performClick();
        return open(shadowOf(main).getNextStartedActivity(), GiftCardViewActivity.class);
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails at once if the intent targets a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that caller started for a result. */
    <T extends Activity> T openForResult(Activity caller, Class<T> type) {
        request = shadowOf(caller).getNextStartedActivityForResult();
        return open(request.intent, type);
    }

    /** Hands the result of the screen opened last by openForResult back to its caller. */
    void returnResult(Activity caller, Activity started) {
        // Uses the code of the request that started the screen, together with the result code and
        // data that the screen set before finishing.
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // The latest dialog may already be dismissed; its message text is still readable.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static JsonObject serverCard(String paymentInstrumentId) {
        for (JsonElement card : StandInServer.get().list("giftCards")) {
            if (card.getAsJsonObject().get("paymentInstrumentId").getAsString().equals(paymentInstrumentId)) {
                return card.getAsJsonObject();
            }
        }
        // Null when no card has that id; callers reading a field from it then throw.
        return null;
    }
}
