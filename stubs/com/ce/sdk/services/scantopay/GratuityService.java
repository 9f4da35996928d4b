package com.ce.sdk.services.scantopay;

import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;

/**
 * Stand-in for the SDK's gratuity service (the SDK is not available here): keeps the user's tip for
 * the next scan-to-pay payment on the {@link StandInServer} ("gratuity", in thousandths), and has
 * the scan-to-pay service send the cards again with their tokens for that tip. The listener is read
 * when the reply arrives, as the app may set it just after asking.
 */
public class GratuityService extends StandInService {
    private GratuityListener listener;

    public void setGratuityListenerListener(GratuityListener listener) {
        this.listener = listener;
    }

    public void updateTipAmount(int gratuity) {
        server().data().addProperty("gratuity", gratuity);
        StandInServer.reply(() -> listener.onSuccessFullGratuityUpdate());
        ScanToPayService.gratuityChanged(gratuity);
    }
}
