package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SDK's gift card purchase request (not available here). Without a card
 * identifier it buys a new card, or with payment type CARD_NOT_PRESENT adds an existing card
 * (payment token = its number, security code = its PIN); with a card identifier it adds value to
 * that wallet card.
 */
public class GiftCardPurchaseRequest implements Parcelable {
    private String cardIdentifier;
    private String clientId;
    private String userId;
    private String locationId;
    private String merchantId;
    private String paymentToken;
    private String cardSecurityCode;
    private String paymentType;
    private String sourceType;
    private boolean isDefault;
    private String lastFour;
    private double amount;

    public GiftCardPurchaseRequest() {
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    private GiftCardPurchaseRequest(Parcel in) {
        cardIdentifier = in.readString();
        clientId = in.readString();
        userId = in.readString();
        locationId = in.readString();
        merchantId = in.readString();
        paymentToken = in.readString();
        cardSecurityCode = in.readString();
        paymentType = in.readString();
        sourceType = in.readString();
        isDefault = in.readInt() == 1;
        lastFour = in.readString();
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardIdentifier);
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(locationId);
        dest.writeString(merchantId);
        dest.writeString(paymentToken);
        dest.writeString(cardSecurityCode);
        dest.writeString(paymentType);
        dest.writeString(sourceType);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeString(lastFour);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftCardPurchaseRequest> CREATOR = new Creator<GiftCardPurchaseRequest>() {
        @Override
        public GiftCardPurchaseRequest createFromParcel(Parcel in) {
            return new GiftCardPurchaseRequest(in);
        }

        @Override
        public GiftCardPurchaseRequest[] newArray(int size) {
            return new GiftCardPurchaseRequest[size];
        }
    };
}
