package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SDK's gift card (not available here): one card of the user's wallet, as the
 * stand-in server holds it.
 */
public class GiftCardResponse implements Parcelable {
    private String paymentInstrumentId;
    private String cardIdentifier;
    private String securityCode;
    private String balance;
    private boolean isDefault;

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getCardAccountBalance() {
        return balance;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentInstrumentId);
        dest.writeString(cardIdentifier);
        dest.writeString(securityCode);
        dest.writeString(balance);
        dest.writeInt(isDefault ? 1 : 0);
    }

    public static final Creator<GiftCardResponse> CREATOR = new Creator<GiftCardResponse>() {
        @Override
        public GiftCardResponse createFromParcel(Parcel in) {
            GiftCardResponse card = new GiftCardResponse();
            card.paymentInstrumentId = in.readString();
            card.cardIdentifier = in.readString();
            card.securityCode = in.readString();
            card.balance = in.readString();
            card.isDefault = in.readInt() == 1;
            return card;
        }

        @Override
        public GiftCardResponse[] newArray(int size) {
            return new GiftCardResponse[size];
        }
    };
}
