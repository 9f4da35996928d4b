package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Stand-in for the SDK's gift card purchase service (the SDK is not available here), working on the
 * {@link StandInServer}'s "giftCards": adding value credits the named wallet card with the amount
 * paid; adding an existing card (payment type CARD_NOT_PRESENT) moves an issued card, found by its
 * number and PIN, into the user's wallet; otherwise a new card holding the amount is issued into
 * the wallet.
 */
public class GiftCardPurchaseService extends StandInService {
    private final Random random = new Random();
    private GiftCardPurchaseListener listener;

    public void setGiftCardPurchaseListener(GiftCardPurchaseListener listener) {
        this.listener = listener;
    }

    public void purchaseGiftCard(GiftCardPurchaseRequest request, String captchaToken) throws IncentivioException {
        GiftCardPurchaseListener replyTo = listener;
        try {
            JsonObject card = request.getCardIdentifier() != null ? addValue(request)
                    : "CARD_NOT_PRESENT".equals(request.getPaymentType()) ? addExistingCard(request) : issueCard(request);
            GiftCardResponse giftCard = server().read(card, GiftCardResponse.class);
            StandInServer.reply(() -> replyTo.onGiftCardPurchaseSuccess(giftCard));
        } catch (IncentivioException e) {
            StandInServer.reply(() -> replyTo.onGiftCardPurchaseError(e));
        }
    }

    private JsonObject addValue(GiftCardPurchaseRequest request) throws IncentivioException {
        checkPayment(request);
        for (JsonObject card : GiftCardService.walletCards(server())) {
            if (request.getCardIdentifier().equals(card.get("paymentInstrumentId").getAsString())) {
                double balance = Double.parseDouble(card.get("balance").getAsString()) + request.getAmount();
                card.addProperty("balance", String.format(Locale.US, "%.2f", balance));
                return card;
            }
        }
        throw new IncentivioException("GIFT_CARD_NOT_FOUND", "This gift card is not in your wallet.");
    }

    private JsonObject addExistingCard(GiftCardPurchaseRequest request) throws IncentivioException {
        for (JsonElement element : server().list("giftCards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("cardIdentifier").getAsString().equals(request.getPaymentToken())
                    && card.get("securityCode").getAsString().equals(request.getCardSecurityCode())
                    && card.get("owner").isJsonNull()) {
                putInWallet(card, request.isDefault());
                return card;
            }
        }
        throw new IncentivioException("INVALID_GIFT_CARD", "The card number or PIN is not valid.");
    }

    private JsonObject issueCard(GiftCardPurchaseRequest request) throws IncentivioException {
        checkPayment(request);
        JsonObject card = new JsonObject();
        card.addProperty("paymentInstrumentId", "gc-" + (server().list("giftCards").size() + 1));
        card.addProperty("cardIdentifier", String.format(Locale.US, "600649%010d", random.nextInt(Integer.MAX_VALUE)));
        card.addProperty("securityCode", String.format(Locale.US, "%04d", random.nextInt(10000)));
        card.addProperty("balance", String.format(Locale.US, "%.2f", request.getAmount()));
        card.add("owner", null);
        card.addProperty("nickname", "");
        server().list("giftCards").add(card);
        putInWallet(card, request.isDefault());
        return card;
    }

    private void checkPayment(GiftCardPurchaseRequest request) throws IncentivioException {
        if (request.getAmount() <= 0) {
            throw new IncentivioException("INVALID_AMOUNT", "Choose an amount to pay.");
        }
        if (request.getPaymentToken() == null || request.getPaymentToken().isEmpty()) {
            throw new IncentivioException("PAYMENT_DECLINED", "The payment was declined.");
        }
    }

    /** The user's first card, or one asked to be the default, becomes the default card. */
    private void putInWallet(JsonObject card, boolean isDefault) {
        List<JsonObject> wallet = GiftCardService.walletCards(server());
        card.addProperty("owner", server().getUserId());
        card.addProperty("isDefault", false);
        if (isDefault || wallet.isEmpty()) {
            GiftCardService.makeDefault(server(), card.get("paymentInstrumentId").getAsString());
        }
    }
}
