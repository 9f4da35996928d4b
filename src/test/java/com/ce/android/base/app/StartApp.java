/*
 * Runs the app inside a Robolectric test as a scripted driver rather than a check: it opens one
 * activity, replays the steps from the input property, and reports the final screen as text and
 * PNG pictures. A stack of activity controllers tracks the screens. A screen is pushed when a step
 * starts an activity and popped when it finishes. After every open and every step, settle drains
 * the main looper, so queued work and network replies land before the next step looks for views.
 */
package com.ce.android.base.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.delivery.DataFileGeocoder;
import com.ce.sdk.standin.GeocodingStandInServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric, the way the README says: the launcher activity, or the one named
 * by -Dactivity, then the steps of -Dinput (comma-separated: a view id to tap, a list's row too,
 * id#2 for the second view with that id, id=text to type, or back). A screen that a step opens is
 * followed. At the end it prints the texts on the screen and saves target/screen.png (and
 * target/screen-dialog.png when a dialog is up).
 * Run: mvn -B -q test -Dtest=StartApp [-Dactivity=.activity.GiftCardViewActivity] [-Dinput=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = DataFileGeocoder.class)
public class StartApp {
    /**
     * Used both to build full class names from names that start with a dot and to look up view ids
     * by name. The qualifiers above make the screen 411 by 891 dp at xhdpi, so a picture of the
     * whole window is about 822 by 1782 pixels.
     */
    private static final String PACKAGE = "com.ce.android.base.app";

    /**
     * The top is the screen that steps act on; popping the last one leaves the deque empty, which
     * deliverResult checks for.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // background work (AsyncTask) runs at once, so that the picture shows what it made
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Started before the first activity, so calls to the address in the mapbox_base_url
        // resource reach GeocodingStandInServer from the first screen on.
        GeocodingStandInServer.start(RuntimeEnvironment.getApplication().getString(R.string.mapbox_base_url));
        // as on Android, an unbind calls no onServiceDisconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        String name = System.getProperty("activity", ".activity.MainActivity");
        // A name that starts with a dot is relative to the package: .activity.GiftCardViewActivity
        // becomes com.ce.android.base.app.activity.GiftCardViewActivity.
        open(new Intent().setClassName(PACKAGE, name.startsWith(".") ? PACKAGE + name : name));
        String input = System.getProperty("input", "");
        // An empty input splits into one empty string, which isBlank skips.
        for (String step : input.split(",")) {
            if (!step.isBlank()) {
                perform(step.trim());
            }
        }
        Activity activity = screens.peek().get();
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("-- dialog:");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "target/screen-dialog.png");
            System.out.println("-- under the dialog:");
        }
        printTexts(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- last toast: " + ShadowToast.getTextOfLatestToast());
        }
        save(activity.getWindow().getDecorView(), "target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // The class comes from the component's name, so an intent for an unknown class throws
        // ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    private void perform(String step) throws ClassNotFoundException {
        Activity activity = screens.peek().get();
        // back closes a showing dialog first and reaches onBackPressed only when none is up, as a
        // device back press would.
        if (step.equals("back")) {
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.dismiss();
            } else {
                activity.onBackPressed();
            }
        } else {
            // A limit of two keeps any later = in the typed text: note=a=b types a=b into the note
            // field.
            String[] parts = step.split("=", 2);
            View view = find(parts[0]);
            if (view == null) {
                throw new IllegalArgumentException("no view with id " + parts[0] + " on the screen");
            }
            // Typing needs the view to be an EditText, or the cast throws ClassCastException.
            if (parts.length == 2) {
                ((EditText) view).setText(parts[1]);
            } else if (view.getParent() instanceof AdapterView) {
                // A row inside a list is clicked through the list, so the list's item click
                // listener gets the row's position and id as on a real tap.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        settle();
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A step that finished the screen without starting another closes it fully, hands its
        // result down, and then checks again for a started screen, since handling the result may
        // start one.
        if ((started == null || started.getComponent() == null) && activity.isFinishing()) {
            screens.pop().pause().stop().destroy();
            deliverResult(activity);
            settle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        // Intents without a component, such as implicit ones, are not followed.
        if (started != null && started.getComponent() != null) {
            open(started);
        }
    }

    /** Hands a finished screen's result to the screen below, when that one started it for a result. */
    private void deliverResult(Activity finished) {
        if (screens.isEmpty()) {
            return;
        }
        ShadowActivity below = shadowOf(screens.peek().get());
        ShadowActivity.IntentForResult request = below.peekNextStartedActivityForResult();
        // Only a pending request for this exact activity is answered;
        // getNextStartedActivityForResult then removes it, so it is never answered twice.
        if (request != null && finished.getComponentName().equals(request.intent.getComponent())) {
            below.getNextStartedActivityForResult();
            below.callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** The view of that id (id#2: the second one), in the dialog that is up, else on the screen. */
    private View find(String idName) {
        String[] idAndCount = idName.split("#", 2);
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idAndCount[0], "id", PACKAGE);
        List<View> views = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            // Dialog views are gathered before the screen's, so a plain id prefers the dialog and
            // id#2 may reach the screen beneath it.
            collect(dialog.getWindow().getDecorView(), id, views);
        }
        collect(screens.peek().get().getWindow().getDecorView(), id, views);
        // The count after # starts at one: row#2 gives views.get(1), and a count beyond the
        // matches gives null.
        int count = idAndCount.length == 2 ? Integer.parseInt(idAndCount[1]) : 1;
        return views.size() < count ? null : views.get(count - 1);
    }

    /**
     * Visits depth-first in child order, so matches are numbered as they appear in the layout
     * tree.
     */
    private static void collect(View view, int id, List<View> views) {
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
    }

    /**
     * Returns the last dialog in the shown list that is still showing, passing over dialogs
     * dismissed since they were shown.
     */
    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** Runs what the screen has queued, including replies of the stand-ins and background work. */
    private static void settle() {
        // Thirty rounds, each idling 200 ms of main looper time and sleeping 20 ms of real time.
        // That makes 6 s of scheduled work in all, plus 0.6 s in which other threads, such as a
        // server reply, can post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so returning here skips all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // An empty field shows its hint in parentheses, so empty input fields still appear in
            // the listing.
            if (text.isEmpty() && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                // The bracketed id name is the one a step uses to reach that view.
                String id = view.getId() == View.NO_ID ? "" : "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                System.out.println(id + text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, String path) throws IOException {
        // A view not yet laid out has zero size, and createBitmap would throw on it, so no picture
        // is written.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + file.getAbsolutePath());
    }
}
