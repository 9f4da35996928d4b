package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the SDK's service of the offers given to the user (the SDK is not available here):
 * changes an offer's status in the {@link com.ce.sdk.standin.StandInServer}.
 */
public class DistributedOfferService extends StandInService {

    /** Sets the status of the user's offer with the request's distributed offer id. */
    public void updateDistributedOfferStatus(DistributedOfferStatusUpdateRequest request) {
        for (JsonElement element : server().list("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.get("distributedOfferId").getAsString().equals(request.getDistributedOfferId())) {
                offer.addProperty("status", request.getStatus());
            }
        }
    }
}
