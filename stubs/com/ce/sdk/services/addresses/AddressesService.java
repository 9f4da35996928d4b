package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's saved-address service (the SDK is not available here): the signed-in
 * user's delivery addresses in the {@link StandInServer}'s "addresses", each with its owner.
 */
public class AddressesService extends StandInService {
    private AddressesListener addressesListener;
    private AddressActionsListener addressActionsListener;

    public void setAddressesListener(AddressesListener addressesListener) {
        this.addressesListener = addressesListener;
    }

    public void setAddressActionsListener(AddressActionsListener addressActionsListener) {
        this.addressActionsListener = addressActionsListener;
    }

    /** Replies with the user's addresses, oldest first. */
    public void getAddressList() throws IncentivioException {
        AddressesListener listener = addressesListener;
        String userId = server().getUserId();
        List<Address> addresses = new ArrayList<>();
        for (JsonElement element : server().list("addresses")) {
            if (userId.equals(element.getAsJsonObject().get("owner").getAsString())) {
                addresses.add(server().read(element, Address.class));
            }
        }
        AddressListResponse response = new AddressListResponse(addresses);
        StandInServer.reply(() -> listener.onAddressListServiceSuccess(response));
    }

    /** Saves the address for the user under a new id. */
    public void addNewAddress(Address address) throws IncentivioException {
        AddressActionsListener listener = addressActionsListener;
        JsonArray addresses = server().list("addresses");
        JsonObject saved = server().toJson(address).getAsJsonObject();
        saved.addProperty("addressId", "addr-" + (addresses.size() + 1));
        saved.addProperty("owner", server().getUserId());
        addresses.add(saved);
        StandInServer.reply(listener::onAddAddressSuccess);
    }
}
