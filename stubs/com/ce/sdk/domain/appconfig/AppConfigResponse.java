package com.ce.sdk.domain.appconfig;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's app config (not available outside the SDK), filled from the stand-in's
 * data file. The setters let a brand or a test change a value after loading.
 */
public class AppConfigResponse {
    private List<String> languagesSupported;
    private String loyaltyCardCodeType;
    private boolean loyaltyCard;
    private boolean hideLoyaltyScanCode;
    private GiftCard giftCard;
    private Recaptcha recaptcha;
    private ClientConfig clientConfig;
    private OrderTypeLabels orderTypeLabels;
    private CustomCatalog customCatalog;

    public List<String> getLanguagesSupported() {
        return languagesSupported;
    }

    public String getLoyaltyCardCodeType() {
        return loyaltyCardCodeType;
    }

    public void setLoyaltyCardCodeType(String loyaltyCardCodeType) {
        this.loyaltyCardCodeType = loyaltyCardCodeType;
    }

    public boolean isLoyaltyCard() {
        return loyaltyCard;
    }

    public void setLoyaltyCard(boolean loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public boolean isHideLoyaltyScanCode() {
        return hideLoyaltyScanCode;
    }

    public void setHideLoyaltyScanCode(boolean hideLoyaltyScanCode) {
        this.hideLoyaltyScanCode = hideLoyaltyScanCode;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }

    public Recaptcha getRecaptcha() {
        return recaptcha;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public OrderTypeLabels getOrderTypeLabels() {
        return orderTypeLabels;
    }

    public CustomCatalog getCustomCatalog() {
        return customCatalog;
    }

    /** The gift card settings. */
    public static class GiftCard {
        private boolean isActive;
        private boolean purchaseWithGiftCard;
        private boolean reloadGiftCard;
        private boolean purchaseNewGiftCard;
        private boolean addGiftCardToWallet;
        private boolean sendByEmailIsActive;
        private boolean hideQrCode;
        private List<String> giftCardHeader;
        private List<String> giftCardTitle;
        private List<String> cardDetails;
        private List<Object> giftCardValues;
        private double minAmount;
        private double maxAmount;
        private String defaultLocation;
        private String defaultMerchant;

        public boolean isIsActive() {
            return isActive;
        }

        public boolean isPurchaseWithGiftCard() {
            return purchaseWithGiftCard;
        }

        public void setPurchaseWithGiftCard(boolean purchaseWithGiftCard) {
            this.purchaseWithGiftCard = purchaseWithGiftCard;
        }

        public boolean isReloadGiftCard() {
            return reloadGiftCard;
        }

        public void setReloadGiftCard(boolean reloadGiftCard) {
            this.reloadGiftCard = reloadGiftCard;
        }

        public boolean isPurchaseNewGiftCard() {
            return purchaseNewGiftCard;
        }

        public boolean isAddGiftCardToWallet() {
            return addGiftCardToWallet;
        }

        public boolean isSendByEmailIsActive() {
            return sendByEmailIsActive;
        }

        public void setSendByEmailIsActive(boolean sendByEmailIsActive) {
            this.sendByEmailIsActive = sendByEmailIsActive;
        }

        public boolean isHideQrCode() {
            return hideQrCode;
        }

        public void setHideQrCode(boolean hideQrCode) {
            this.hideQrCode = hideQrCode;
        }

        public List<String> getGiftCardHeader() {
            return giftCardHeader;
        }

        public List<String> getGiftCardTitle() {
            return giftCardTitle;
        }

        public List<String> getCardDetails() {
            return cardDetails;
        }

        /** The amounts offered when buying or reloading a card. */
        public List<Object> getGiftCardValues() {
            return giftCardValues;
        }

        public double getMinAmount() {
            return minAmount;
        }

        public double getMaxAmount() {
            return maxAmount;
        }

        public String getDefaultLocation() {
            return defaultLocation;
        }

        public String getDefaultMerchant() {
            return defaultMerchant;
        }
    }

    /** Settings of the client app. */
    public static class ClientConfig {
        private ScanToPay scanToPay;

        public ScanToPay getScanToPay() {
            return scanToPay;
        }
    }

    /** Scan-to-pay settings: tipping and its presets. */
    public static class ScanToPay {
        private boolean tippingEnabled;
        private TipHeader tipHeader;
        private List<String> tipValues;

        public boolean getTippingEnabled() {
            return tippingEnabled;
        }

        public TipHeader getTipHeader() {
            return tipHeader;
        }

        public List<String> getTipValues() {
            return tipValues;
        }
    }

    /** The tip title per language. */
    public static class TipHeader {
        public String EN;
        public String FR;
        public String ES;
    }

    /** The order type names per language code. */
    public static class OrderTypeLabels {
        private Map<String, String> delivery;

        public Map<String, String> getDelivery() {
            return delivery;
        }
    }

    /** Whether the brand's custom catalog is on. */
    public static class CustomCatalog {
        private boolean isActive;

        public boolean isIsActive() {
            return isActive;
        }
    }
}
