package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's gift card service (the SDK is not available here): the signed-in user's
 * wallet of gift cards on the {@link StandInServer} ("giftCards" whose owner is the user).
 */
public class GiftCardService extends StandInService {
    private GiftCardListener listener;

    public void setGiftCardListener(GiftCardListener listener) {
        this.listener = listener;
    }

    /**
     * Replies with the wallet card of that payment instrument id, or the default card for null; a
     * card marked "inactive" is refused with ERROR_DUE_TO_INACTIVE_CARD.
     */
    public void getMyGiftCard(String cardId) throws IncentivioException {
        JsonObject found = null;
        for (JsonObject card : walletCards(server())) {
            if (cardId == null ? card.get("isDefault").getAsBoolean()
                    : cardId.equals(card.get("paymentInstrumentId").getAsString())) {
                found = card;
            }
        }
        GiftCardListener replyTo = listener;
        if (found != null && found.has("inactive") && found.get("inactive").getAsBoolean()) {
            IncentivioException error = new IncentivioException("ERROR_DUE_TO_INACTIVE_CARD",
                    "This gift card is inactive and can't be shown. Choose another card.");
            StandInServer.reply(() -> replyTo.onGiftCardError(error));
            return;
        }
        GiftCardResponse giftCard = found == null ? null : server().read(found, GiftCardResponse.class);
        StandInServer.reply(() -> replyTo.onGiftCardSuccess(giftCard));
    }

    /** The user's gift cards, answered in-process. */
    public List<GiftCardResponse> getMyGiftCards() {
        List<GiftCardResponse> cards = new ArrayList<>();
        for (JsonObject card : walletCards(server())) {
            cards.add(server().read(card, GiftCardResponse.class));
        }
        return cards;
    }

    /** Makes that wallet card the user's default gift card. */
    public void setDefaultGiftCard(String paymentInstrumentId) {
        makeDefault(server(), paymentInstrumentId);
    }

    static List<JsonObject> walletCards(StandInServer server) {
        return server.ownedByUser("giftCards");
    }

    static void makeDefault(StandInServer server, String paymentInstrumentId) {
        for (JsonObject card : walletCards(server)) {
            card.addProperty("isDefault", paymentInstrumentId.equals(card.get("paymentInstrumentId").getAsString()));
        }
    }
}
