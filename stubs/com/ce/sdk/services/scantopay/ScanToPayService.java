package com.ce.sdk.services.scantopay;

import com.ce.sdk.domain.scantopay.ExtendedAttributes;
import com.ce.sdk.domain.scantopay.PaymentInstrument;
import com.ce.sdk.domain.scantopay.ScanToPayCardListResponse;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the SDK's scan-to-pay service (the SDK is not available here), working on the
 * {@link StandInServer}: the user's wallet gift cards ("giftCards") and saved bank cards
 * ("paymentCards") as payment instruments, each with a scan-to-pay token made of the user, the
 * instrument and the tip in thousandths, so the QR code changes with the tip. When the gratuity
 * service takes a new tip, the bound service sends its listener the list again with that tip.
 */
public class ScanToPayService extends StandInService {
    private static ScanToPayService bound;
    private ScanToPayListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        bound = this;
    }

    @Override
    public void onDestroy() {
        if (bound == this) {
            bound = null;
        }
        super.onDestroy();
    }

    public void setScanToPayListener(ScanToPayListener listener) {
        this.listener = listener;
    }

    public void getScanToPayList(int gratuity) {
        List<PaymentInstrument> instruments = new ArrayList<>();
        for (JsonObject card : server().ownedByUser("giftCards")) {
            String id = card.get("paymentInstrumentId").getAsString();
            String number = card.get("cardIdentifier").getAsString();
            instruments.add(new PaymentInstrument("Gift Card", number, 0, 0,
                    new ExtendedAttributes(card.get("balance").getAsString(), number, token(id, gratuity), number),
                    null, card.get("isDefault").getAsBoolean(), null, card.get("nickname").getAsString(),
                    null, null, id, "Gift Card", null));
        }
        for (JsonObject card : server().ownedByUser("paymentCards")) {
            String id = card.get("paymentInstrumentId").getAsString();
            JsonElement holder = card.get("cardHolderName");
            instruments.add(new PaymentInstrument(card.get("cardType").getAsString(), null,
                    card.get("expirationMonth").getAsInt(), card.get("expirationYear").getAsInt(),
                    new ExtendedAttributes(null, null, token(id, gratuity), null),
                    null, card.get("isDefault").getAsBoolean(), card.get("lastFour").getAsString(),
                    card.get("nickname").getAsString(), holder.isJsonNull() ? null : holder.getAsString(),
                    null, id, "CREDIT_CARD", null));
        }
        ScanToPayCardListResponse response = new ScanToPayCardListResponse(instruments);
        ScanToPayListener replyTo = listener;
        StandInServer.reply(() -> replyTo.onRetrieveScanToPayListSuccess(response));
    }

    /** Called by the gratuity service: the bound service's listener gets the list with the new tip. */
    static void gratuityChanged(int gratuity) {
        if (bound != null && bound.listener != null) {
            bound.getScanToPayList(gratuity);
        }
    }

    private String token(String paymentInstrumentId, int gratuity) {
        return String.format(Locale.US, "STP:%s:%s:%d", server().getUserId(), paymentInstrumentId, gratuity);
    }
}
