/*
 * Hosts the scan-and-pay fragment as that fragment's status listener, and binds OrderOffersService
 * with this activity as the service's listener. Offers are requested only once the QR codes have
 * loaded and the service is connected, whichever happens last. Each result updates the cached
 * response and the applied offer, then goes to the ScanToPayOfferStatusListener. That listener
 * must be set through setScanToPayOfferStatusListener before any result arrives. The keyboard
 * state is worked out from the window's visible frame on every layout pass.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ScanAndPayFragment;
import com.ce.android.base.app.util.scantopayinterfaces.ScanToPayOfferStatusListener;
import com.ce.android.base.app.util.scantopayinterfaces.ScanToPayStatusListener;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan and pay: hosts {@link ScanAndPayFragment}. Once the card QR codes have loaded it loads the
 * user's order offers for the offers banner, with the one already applied; a tap on the banner
 * lists them, and picking one applies it to the payment (or removes the applied one). It tells the
 * fragment when the keyboard opens or closes, through the local "soft_keyboard_event" broadcast.
 */
public class ScanToPayActivity extends RootActivity implements ScanToPayStatusListener, OrderOffersListener {
    private boolean refillBottomSheetPopped;
    private ScanToPayOfferStatusListener scanToPayOfferStatusListener;
    private OrderOffersService orderOffersService;
    /**
     * Null until offers first load; onClickOfferBanner reads it, so banner taps depend on the
     * offers having loaded.
     */
    private OrderOffersResponse offersResponse;
    /**
     * Taken from the response, then updated by apply and remove; the remove button appears only
     * while it is non-null.
     */
    private OrderOffer selectedOrderOffer;
    /**
     * Records that the QR codes have loaded, so a connection that arrives later still requests the
     * offers.
     */
    private boolean offersWanted;
    /**
     * The last keyboard state sent, so a broadcast goes out only on a change.
     */
    private boolean keyboardOpen;

    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOffersService = (OrderOffersService) ((LocalBinder<?>) service).getService();
            // The listener is set before any request, so every result reaches this activity.
            orderOffersService.setOrderOffersListener(ScanToPayActivity.this);
            if (offersWanted) {
                orderOffersService.getOrderOffers();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_pay);
        setTitle(R.string.main_scan_and_pay);
        // Reuses a restored fragment; the status listener is set again in both cases.
        ScanAndPayFragment fragment = (ScanAndPayFragment) getSupportFragmentManager().findFragmentById(R.id.scan_to_pay_container);
        if (fragment == null) {
            fragment = ScanAndPayFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.scan_to_pay_container, fragment).commit();
        }
        fragment.setScanToPayStatusListener(this);
        bindService(new Intent(this, OrderOffersService.class), orderOffersServiceConnection, BIND_AUTO_CREATE);

        View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int screenHeight = content.getRootView().getHeight();
            // The keyboard counts as open when the part of the root view below the visible frame
            // is more than a quarter of the root's height. For example, with a 2000 px root, a
            // visible bottom of 1200 leaves 800 > 500 and counts as open, while a bottom of 1950
            // leaves 50 and counts as closed.
            boolean open = screenHeight - visible.bottom > screenHeight / 4;
            // This check keeps the broadcast to changes only, not every layout pass.
            if (open != keyboardOpen) {
                keyboardOpen = open;
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("soft_keyboard_event").putExtra("is_open", open));
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(orderOffersServiceConnection);
        super.onDestroy();
    }

    public boolean isRefillBottomSheetPopped() {
        return refillBottomSheetPopped;
    }

    public void setRefillBottomSheetPopped(boolean refillBottomSheetPopped) {
        this.refillBottomSheetPopped = refillBottomSheetPopped;
    }

    public void setScanToPayOfferStatusListener(ScanToPayOfferStatusListener scanToPayOfferStatusListener) {
        this.scanToPayOfferStatusListener = scanToPayOfferStatusListener;
    }

    public OrderOffersResponse getOffersResponse() {
        return offersResponse;
    }

    public OrderOffer getSelectedOrderOffer() {
        return selectedOrderOffer;
    }

    /** Takes the applied offer off the payment. */
    public void onRemoveAppliedOffer() {
        // The outcome comes back through onRemoveOrderOfferSuccess or onRemoveOrderOfferError.
        orderOffersService.removeOrderOffer();
    }

    @Override
    public void onScanToPayQRLoadCompleted() {
        // The flag is set before the null check, so if the service connects later,
        // onServiceConnected makes the request instead.
        offersWanted = true;
        if (orderOffersService != null) {
            orderOffersService.getOrderOffers();
        }
    }

    @Override
    public void onClickOfferBanner() {
        // Applicable offers come first, then item-required ones, and the dialog's index points
        // into this combined list. For example, with 2 applicable and 1 item-required offer, index
        // 2 is the item-required one.
        List<OrderOffer> offers = new ArrayList<>(offersResponse.getApplicableOffers());
        offers.addAll(offersResponse.getItemRequiredOffers());
        String[] titles = new String[offers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = offers.get(i).getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.scan_to_pay_offers_title)
                .setItems(titles, (dialog, which) -> orderOffersService.applyOrderOffer(offers.get(which).getOfferId()));
        // The remove button is offered only while an offer is applied.
        if (selectedOrderOffer != null) {
            builder.setNegativeButton(R.string.scan_to_pay_remove_offer, (dialog, which) -> onRemoveAppliedOffer());
        }
        builder.show();
    }

    @Override
    public void onOrderOffersSuccess(OrderOffersResponse response) {
        offersResponse = response;
        // The applied offer in the response replaces any earlier local selection.
        selectedOrderOffer = response.getAppliedOffer();
        scanToPayOfferStatusListener.onOfferLoadIsCompleted(response);
    }

    @Override
    public void onOrderOffersError(IncentivioException error) {
        scanToPayOfferStatusListener.onFailedToLoadOffers();
    }

    @Override
    public void onApplyOrderOfferSuccess(OrderOffer offer) {
        // The newly applied offer becomes the selection, so the banner dialog offers its removal
        // next time.
        selectedOrderOffer = offer;
        scanToPayOfferStatusListener.onOfferIsAppliedSuccessfully();
    }

    @Override
    public void onApplyOrderOfferError(IncentivioException error) {
        scanToPayOfferStatusListener.onFailedToApplyOffer();
    }

    @Override
    public void onRemoveOrderOfferSuccess() {
        selectedOrderOffer = null;
        scanToPayOfferStatusListener.onOfferSuccessfullyRemove();
    }

    @Override
    public void onRemoveOrderOfferError(IncentivioException error) {
        scanToPayOfferStatusListener.onFailedToRemoveOffer();
    }
}
