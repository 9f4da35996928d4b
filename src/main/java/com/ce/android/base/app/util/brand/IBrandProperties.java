/*
 * Declares every brand setting the screens ask for, grouped by feature: gift cards, loyalty
 * milestones, scan to pay and delivery ordering. Screens call these methods on the application's
 * brand object, and AppConfigs forwards getPlaceClientType from it.
 */
package com.ce.android.base.app.util.brand;

import android.graphics.Typeface;

/**
 * What a brand sets for the screens: texts, links, fonts, milestones and the switches that turn
 * parts of a screen on or off. The application creates one implementation, {@link BrandProperties}.
 */
public interface IBrandProperties {

    /** How the loyalty arc writes its texts. */
    enum AppTextViewDisplayType {
        UPPER_CASE, LOWER_CASE, CAMEL_CASE, AS_IS
    }

    /** Which places client the delivery address form uses. */
    enum PlaceClientType {
        GOOGLE_GEO_CODE, MAP_BOX
    }

    // Gift cards
    boolean isGiftCardScreenHeaderInTitleFont();

    boolean isSendAGiftCardHorizontalViewEnabled();

    boolean isCamelCaseInActionBarTextEnabled();

    String getSendGiftCardUrl();

    boolean hideGiftCardCloseButton();

    // Loyalty milestones
    int[] loyaltyMileStones();

    Typeface getLoyaltyMileStonesFontStyle();

    Typeface getLoyaltyMileStonesPointFontStyle();

    Typeface getLoyaltyMileDescriptionFontStyle();

    Typeface getLoyaltyMileTireFontStyle();

    AppTextViewDisplayType getMileStoneTextDisplayType();

    boolean isMileStoneLoyaltyButtonEnable();

    String loyaltyMileStoneDescriptionURL();

    boolean isPointsDescriptionTextDisabled();

    // Scan and pay
    boolean showOffersInScanToPay();

    boolean addDummyGiftCard();

    boolean showHeadsUpInScanToPay();

    /**
     * A plain amount with no currency; the shown implementation answers 10.0.
     */
    double refillPromptAmount();

    // Delivery ordering
    boolean isBottomSheetButtonUpperCase();

    boolean isSaveDeliveryAddressesEnabled();

    boolean isOrderScreenSelectedTimeUpperCaseEnable();

    boolean isOrderDetailsContainerTimeAmPmUpperCaseEnable();

    boolean isSuiteNoRequired();

    boolean isDefaultPickup();

    boolean isAppSupportsBoldText();

    boolean hideBrowseMenu();

    boolean isLocationTitleUppercase();

    boolean shouldApplicationGenerateAvailableTimeSlots();

    /**
     * A count of stores; the shown implementation answers 20.
     */
    int getLocationStoreCountPerPage();

    boolean supportCustomCatalogConfigs();

    /**
     * AppConfigs.getPlaceClientType reads this on each call, so a swapped brand object takes
     * effect at once. The delivery address form chooses between its two places clients by it.
     */
    PlaceClientType getPlaceClientType();
}
