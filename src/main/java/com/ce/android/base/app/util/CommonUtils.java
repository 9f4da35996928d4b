/*
 * Gathers static helpers used across screens: view styling and accessibility, alert display
 * through CustomAlertDialog, string formatting, screen transitions, and a few order and store
 * checks. Most work only on their arguments. The setting checks read boolean resources through the
 * application context, and the ASAP duration reads the shared OrderManager, so those results
 * follow whatever state those hold at the time of the call.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.sdk.domain.appcontent.Offer;
import com.ce.sdk.domain.stores.Store;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers that the screens share: text styles, alerts, formatting and screen transitions.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static void setTextViewStyle(Context context, TextView textView, TextViewUtils.TextViewTypes type) {
        if (textView == null) {
            return;
        }
        // The size is in sp, so it grows with the user's font scale, and the typeface is reset to
        // the default family, replacing any family the layout set.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, type.textSizeSp);
        textView.setTypeface(Typeface.DEFAULT, type.bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline, as
        // does a network that exists but is not yet connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Shows the app's alert with a Retry button where the type allows one. */
    public static void displayAlertDialog(FragmentManager fragmentManager,
                                          CustomAlertDialog.CustomAlertDialogListener listener,
                                          CustomAlertDialog.CustomAlertDialogType dialogType, String message) {
        // Retry is asked for by default, but the dialog still leaves it out for CUSTOM_ERROR
        // alerts.
        displayAlertDialog(fragmentManager, listener, dialogType, message, true);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager,
                                          CustomAlertDialog.CustomAlertDialogListener listener,
                                          CustomAlertDialog.CustomAlertDialogType dialogType, String message,
                                          boolean showRetry) {
        // With no manager, or one already destroyed, the alert is skipped silently, since a
        // destroyed manager cannot run a new transaction.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        // commitAllowingStateLoss lets the alert be added after the activity's state was saved
        // instead of throwing, at the cost that it can be lost on restore; TAG lets the manager
        // find it.
        fragmentManager.beginTransaction()
                .add(CustomAlertDialog.newInstance(listener, dialogType, message, showRetry), CustomAlertDialog.TAG)
                .commitAllowingStateLoss();
    }

    /** Splits a card number into groups of four, for example "6006 4912 3456 7890". */
    public static String getFormattedCardNo(String cardIdentifier, String separator) {
        StringBuilder formatted = new StringBuilder();
        // Steps through in fours and puts the separator before every group but the first; the last
        // group may be short, so "1234567890" with " " gives "1234 5678 90", and an empty
        // identifier gives "".
        for (int i = 0; i < cardIdentifier.length(); i += 4) {
            if (i > 0) {
                formatted.append(separator);
            }
            formatted.append(cardIdentifier, i, Math.min(i + 4, cardIdentifier.length()));
        }
        return formatted.toString();
    }

    public static boolean isStringEmpty(String text) {
        // Trimming first makes a string of only spaces count as empty, like null.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The position of the device language in the supported languages, as an index into a list of
     * listSize localized entries; the first entry when the language is not supported.
     */
    public static int getIndexForLocalization(List<String> languagesSupported, int listSize) {
        // indexOf matches the language code exactly, such as "fr"; with ["en", "fr"] a French
        // device gives 1, but with listSize 1 that index has no entry and 0 is used. A null list
        // also gives 0.
        int index = languagesSupported == null ? -1
                : languagesSupported.indexOf(Locale.getDefault().getLanguage());
        return index < 0 || index >= listSize ? 0 : index;
    }

    public static boolean isUpperCaseTitlesEnabled() {
        return getSetting(R.bool.upper_case_titles);
    }

    public static boolean isGiftCardTitleLowerCaseEnabled() {
        return getSetting(R.bool.gift_card_title_lower_case);
    }

    public static boolean isGiftCardTitleUpperCaseEnabled() {
        return getSetting(R.bool.gift_card_title_upper_case);
    }

    /**
     * Read through the application context on every call, so the value follows the resource
     * qualifiers of the current configuration.
     */
    private static boolean getSetting(int id) {
        return IncentivioAplication.getContext().getResources().getBoolean(id);
    }

    /** The text as screens show it: trimmed, and empty for none. */
    public static String getFormattedText(String text) {
        return text == null ? "" : text.trim();
    }

    /** "gift CARDS" becomes "Gift Cards". */
    public static String convertToCamelCase(String text) {
        StringBuilder result = new StringBuilder();
        boolean startOfWord = true;
        // Each character is upper-cased when it starts the text or follows whitespace, and
        // lower-cased otherwise; in "gift CARDS" the g and C are raised and ARDS lowered, and runs
        // of spaces stay as they are.
        for (char c : text.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static void makeScreenBackTransitionAnimation(Activity activity) {
        // Android applies the override to the transition just started or finished, so this is
        // called right after startActivity or finish.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void makeScreenUpTransitionAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 10dp at density 1.5 is 15px, and 3dp at 1.5 is 4.5, which
        // rounds to 5.
        return Math.round(DisplayUtils.pxFromDp(context, dp));
    }

    public static void setContentDescriptionForView(View view, String description, Context context) {
        view.setContentDescription(description);
    }

    /** Shows fullText with the first occurrence of boldPart in bold. */
    public static void setBoldTextWithSpan(TextView textView, String fullText, String boldPart) {
        SpannableString text = new SpannableString(fullText);
        // Only the first match is bolded, and text without a match is shown plain; an empty
        // boldPart matches at 0 with a zero-length span, so nothing shows bold.
        int start = fullText.indexOf(boldPart);
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    /** Has the screen reader read out the text. */
    public static void announceScreensAccessibility(Activity activity, String text) {
        activity.getWindow().getDecorView().announceForAccessibility(text);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs the window token of the focused view; with no focus there is no token, so
        // the call is skipped.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The list item of one of the user's offers: an OFFER item with the offer's status, unless a
     * non-null item type or status is given in their place.
     */
    public static MessageArrayAdaptor.AppContentArrayItem getSelectedOffer(MessageArrayAdaptor.AppContentItemType itemType,
                                                                           String itemStatus, Offer offer) {
        return new MessageArrayAdaptor.AppContentArrayItem(
                itemType != null ? itemType : MessageArrayAdaptor.AppContentItemType.OFFER,
                offer.getDistributedOfferId(), offer.getOfferId(), itemStatus != null ? itemStatus : offer.getStatus(),
                offer.isEligible(), offer.getTitle(), offer.getDescription(), offer.getRedemptionStartDate(),
                offer.getRedemptionEndDate());
    }

    /** The expected wait of an ASAP order, " (N min)" from the order's preparation time; empty without one. */
    public static String getFormattedAsapDuration(Context context, boolean isPickup) {
        // Reads the preparation time from the shared OrderManager: 15 gives " (15 min)", and 0,
        // the default until set, gives empty text. The leading space lets the result follow a
        // label directly.
        int minutes = OrderManager.getOrderManagerInstance().getPrepTime();
        return minutes > 0 ? " (" + minutes + " min)" : "";
    }

    /** The intent of the place search screen, starting from the text typed so far. */
    public static Intent startAutocompleteActivity(Activity activity, AutoCompleteTextView autoCompleteTextView) {
        // The listed fields decide what the returned Place carries: ID, name, address and
        // coordinates. OVERLAY shows the search over the current screen. Only the intent is built
        // here; the caller starts it and reads the result.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        return new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .setInitialQuery(autoCompleteTextView == null ? "" : autoCompleteTextView.getText().toString())
                .build(activity);
    }

    /** The session is no longer valid: the screen closes. */
    public static void goToBackOnAuthFailed(Activity activity, FragmentManager fragmentManager) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Gives a screen's main layout the surface colour. */
    public static void setupSurface(View view, Activity activity) {
        view.setBackgroundResource(R.color.delivery_surface);
    }

    /** Has the screen reader read the description instead of the field's hint. */
    public static void setContentDescriptionWithOutHint(View view, String description, Context context) {
        view.setContentDescription(description);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /** Whether the store still takes orders today: it has opening times and has not closed yet. */
    public static boolean isAvailableStore(Activity activity, Store store) {
        // The close time is compared with the current time in epoch milliseconds, and timings are
        // read only when configured; with the store closing at 22:00 today, 21:30 gives true and
        // 22:00 gives false.
        return store.isTimingsConfigured()
                && Calendar.getInstance().getTimeInMillis() < store.getTimings().getCloseTime();
    }

    /** The store's order value message in the language, or in the first language it has. */
    public static CharSequence getOrderMinMaxDisplayInfoMessage(Map<String, String> displayMessage, String languageCode,
                                                                boolean bold) {
        // An exact key match wins; otherwise the first value in the map's iteration order is used,
        // which for a hash map follows no set order. The map must hold at least one entry, and
        // bold covers the whole message.
        String message = displayMessage.get(languageCode);
        if (message == null) {
            message = displayMessage.values().iterator().next();
        }
        SpannableString text = new SpannableString(message);
        if (bold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** The day of a {@link Calendar#DAY_OF_WEEK}, for example "MONDAY". */
    public static String getDayOfTheWeek(int dayOfWeek) {
        // Calendar counts SUNDAY as 1 through SATURDAY as 7, while DayOfWeek counts MONDAY as 1
        // through SUNDAY as 7. Sunday is therefore mapped to 7 and every other day shifts down by
        // one, so Calendar.MONDAY (2) gives DayOfWeek.of(1), "MONDAY". Values outside 1 to 7 make
        // DayOfWeek.of throw.
        return DayOfWeek.of(dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1).name();
    }
}
