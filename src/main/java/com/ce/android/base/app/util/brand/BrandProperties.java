/*
 * Supplies the fixed brand answers behind IBrandProperties: constant flags, asset page links,
 * loyalty milestone points and fonts, and paging and delivery settings. Every method returns a
 * literal except getPlaceClientType, which reads a string resource on each call. A test can
 * subclass it and override single answers, as DeliveryAddressTest does for the place client type.
 */
package com.ce.android.base.app.util.brand;

import android.graphics.Typeface;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * The brand this app is built for. Its values are fixed here; a brand changes them in this class.
 */
public class BrandProperties implements IBrandProperties {

    @Override
    public boolean isGiftCardScreenHeaderInTitleFont() {
        return true;
    }

    @Override
    public boolean isSendAGiftCardHorizontalViewEnabled() {
        return false;
    }

    @Override
    public boolean isCamelCaseInActionBarTextEnabled() {
        return false;
    }

    @Override
    public String getSendGiftCardUrl() {
        return "file:///android_asset/send_gift_card.html";
    }

    @Override
    public boolean hideGiftCardCloseButton() {
        return false;
    }

    @Override
    public int[] loyaltyMileStones() {
        // A new array is built on each call, so a caller that changes it cannot change later
        // answers; the points rise in steps of 250 up to 1000.
        return new int[]{250, 500, 750, 1000};
    }

    @Override
    public Typeface getLoyaltyMileStonesFontStyle() {
        // Typeface.DEFAULT and DEFAULT_BOLD are the platform's shared system faces, so no font
        // file needs loading.
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getLoyaltyMileStonesPointFontStyle() {
        return Typeface.DEFAULT_BOLD;
    }

    @Override
    public Typeface getLoyaltyMileDescriptionFontStyle() {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getLoyaltyMileTireFontStyle() {
        return Typeface.DEFAULT_BOLD;
    }

    @Override
    public AppTextViewDisplayType getMileStoneTextDisplayType() {
        return AppTextViewDisplayType.UPPER_CASE;
    }

    @Override
    public boolean isMileStoneLoyaltyButtonEnable() {
        return true;
    }

    @Override
    public String loyaltyMileStoneDescriptionURL() {
        return "file:///android_asset/loyalty_tiers.html";
    }

    @Override
    public boolean isPointsDescriptionTextDisabled() {
        return false;
    }

    @Override
    public boolean showOffersInScanToPay() {
        return true;
    }

    @Override
    public boolean addDummyGiftCard() {
        return true;
    }

    @Override
    public boolean showHeadsUpInScanToPay() {
        return true;
    }

    @Override
    public double refillPromptAmount() {
        // A plain double with no currency attached.
        return 10.0;
    }

    @Override
    public boolean isBottomSheetButtonUpperCase() {
        return true;
    }

    @Override
    public boolean isSaveDeliveryAddressesEnabled() {
        return true;
    }

    @Override
    public boolean isOrderScreenSelectedTimeUpperCaseEnable() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerTimeAmPmUpperCaseEnable() {
        return true;
    }

    @Override
    public boolean isSuiteNoRequired() {
        return false;
    }

    @Override
    public boolean isDefaultPickup() {
        return false;
    }

    @Override
    public boolean isAppSupportsBoldText() {
        return true;
    }

    @Override
    public boolean hideBrowseMenu() {
        return false;
    }

    @Override
    public boolean isLocationTitleUppercase() {
        return false;
    }

    @Override
    public boolean shouldApplicationGenerateAvailableTimeSlots() {
        return false;
    }

    @Override
    public int getLocationStoreCountPerPage() {
        return 20;
    }

    @Override
    public boolean supportCustomCatalogConfigs() {
        return false;
    }

    @Override
    public PlaceClientType getPlaceClientType() {
        // valueOf needs the resource to hold a constant's exact name, GOOGLE_GEO_CODE or MAP_BOX;
        // any other text, including a difference in case, throws IllegalArgumentException.
        return PlaceClientType.valueOf(IncentivioAplication.getContext().getString(R.string.place_client_type));
    }
}
