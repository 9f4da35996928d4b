package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the SDK's order offers service (the SDK is not available here), working on the
 * {@link StandInServer}: the user's order offers ("orderOffers"), split into those that apply to
 * the order as it is and those that need an item in it, and the one offer applied to the user's
 * next payment ("appliedOrderOffer"), which the list reports too.
 */
public class OrderOffersService extends StandInService {
    private OrderOffersListener listener;

    public void setOrderOffersListener(OrderOffersListener listener) {
        this.listener = listener;
    }

    public void getOrderOffers() {
        OrderOffersResponse response = new OrderOffersResponse();
        JsonElement applied = server().data().get("appliedOrderOffer");
        for (JsonElement element : server().list("orderOffers")) {
            OrderOffer offer = server().read(element, OrderOffer.class);
            if (applied != null && applied.getAsString().equals(offer.getOfferId())) {
                response.setAppliedOffer(offer);
            }
            if (element.getAsJsonObject().get("itemRequired").getAsBoolean()) {
                response.getItemRequiredOffers().add(offer);
            } else {
                response.getApplicableOffers().add(offer);
            }
        }
        OrderOffersListener replyTo = listener;
        StandInServer.reply(() -> replyTo.onOrderOffersSuccess(response));
    }

    /** Applies the offer to the next payment, in place of any offer applied before. */
    public void applyOrderOffer(String offerId) {
        OrderOffersListener replyTo = listener;
        for (JsonElement element : server().list("orderOffers")) {
            if (element.getAsJsonObject().get("offerId").getAsString().equals(offerId)) {
                server().data().addProperty("appliedOrderOffer", offerId);
                OrderOffer offer = server().read(element, OrderOffer.class);
                StandInServer.reply(() -> replyTo.onApplyOrderOfferSuccess(offer));
                return;
            }
        }
        IncentivioException error = new IncentivioException("OFFER_NOT_FOUND", "This offer is not available.");
        StandInServer.reply(() -> replyTo.onApplyOrderOfferError(error));
    }

    public void removeOrderOffer() {
        OrderOffersListener replyTo = listener;
        JsonObject data = server().data();
        if (data.remove("appliedOrderOffer") == null) {
            IncentivioException error = new IncentivioException("NO_APPLIED_OFFER", "No offer is applied.");
            StandInServer.reply(() -> replyTo.onRemoveOrderOfferError(error));
            return;
        }
        StandInServer.reply(replyTo::onRemoveOrderOfferSuccess);
    }
}
