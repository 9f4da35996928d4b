/*
 * Reads the gift card amounts, the reCAPTCHA settings and the place client type from the
 * application singleton on every call. Each answer therefore reflects the config and brand the
 * application holds at that moment.
 */
package com.ce.android.base.app.util.brand;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.domain.appconfig.Recaptcha;

import java.util.List;

/**
 * Values of the app config and the brand that screens read directly.
 */
public final class AppConfigs {
    private AppConfigs() {
    }

    /**
     * The gift card amounts of the config. Callers read them as the type they show; the dialog
     * that takes them shows any element by its value.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getGiftCardValues() {
        // The cast is unchecked: a wrong element type fails only where an element is used as T,
        // not here.
        return (List<T>) IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getGiftCardValues();
    }

    public static Recaptcha getRecaptcha() {
        return IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getRecaptcha();
    }

    public static IBrandProperties.PlaceClientType getPlaceClientType() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlaceClientType();
    }
}
