/*
 * Shared base for the order tabs. It holds the chosen Store, wraps BaseFragment's progress dialog,
 * relays host events, and runs the store availability check. checkOrderAvailability records the
 * address and starts the progress signal. It then either binds OrderLocationService, whose
 * connection callback sends the request, or reuses the bound service at once. Replies come back
 * through availabilityListener, which ends the progress signal and either calls the empty hook
 * onCheckAvailabilityReceived or shows an error alert.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

/**
 * Base of the order tabs: the order's store, progress dialogs, the availability check of the store
 * for an address (reported through {@link #onOrderTimeProgressListener} and
 * {@link #onCheckAvailabilityReceived}), the broadcast that the order details changed, and the
 * back key and address-sheet events that the host passes on.
 */
public class OrdersBaseFragment extends BaseFragment {

    /** How the order is fulfilled. */
    public enum OrderType {
        ORDER_TYPE_PICKUP, ORDER_TYPE_DELIVERY
    }

    /** Broadcast (local) when the tab changed the order's details. */
    public static final String ACTION_ORDER_DETAILS_CHANGED = "com.ce.android.base.app.ORDER_DETAILS_CHANGED";

    /**
     * The store that every availability check is sent for; while it is null,
     * checkOrderAvailability does nothing.
     */
    private Store store;
    /**
     * Run by onCloseAddressBottomSheet; when it is null, that event is ignored.
     */
    private Runnable closeAddressBottomSheetListener;
    /**
     * Set by the connection callback. Non-null means bound, and checkOrderAvailability and
     * onDestroy use that to choose between binding and reusing, or between unbinding and skipping.
     */
    private OrderLocationService availabilityService;
    /**
     * The address of the latest check, kept so requestAvailability can still use it after the
     * asynchronous bind completes.
     */
    private Address availabilityAddress;

    /**
     * Both outcomes first end the progress signal started in checkOrderAvailability. Errors are
     * not passed to a hook; they are shown as an alert with the exception's description.
     */
    private final OrderAvailabilityListener availabilityListener = new OrderAvailabilityListener() {
        @Override
        public void onOrderAvailabilitySuccess(OrderAvailabilityResponse response) {
            onOrderTimeProgressListener(false);
            onCheckAvailabilityReceived(response);
        }

        @Override
        public void onOrderAvailabilityError(IncentivioException error) {
            onOrderTimeProgressListener(false);
            CommonUtils.displayAlertDialog(getParentFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getContext()));
        }
    };

    private final ServiceConnection availabilityConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            availabilityService = (OrderLocationService) ((LocalBinder<?>) service).getService();
            // The first check after binding is sent from here, because checkOrderAvailability has
            // already returned before the bind completes.
            requestAvailability();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            availabilityService = null;
        }
    };

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getStoreTitle() {
        return store == null ? null : store.getStoreTitle();
    }

    public String getStoreImage() {
        return store == null ? null : store.getImage();
    }

    /** The signed-in user's session, or null for a guest. */
    public String getToken() {
        return IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession();
    }

    public void showProgressDialogBaseFrag(String message) {
        showCustomProgressDialog(message);
    }

    public void stopProgressDialogBaseFrag() {
        closeCustomProgressDialog();
    }

    /**
     * Asks whether the store can take the order for the address. The preset and order ids name the
     * order to the ordering server; the stand-in's check needs only the store and the address.
     */
    public void checkOrderAvailability(Address address, String presetOrderConfigId, String orderId) {
        // Without a store or an attached context there is nothing to ask, and no progress signal
        // is started.
        if (store == null || getContext() == null) {
            return;
        }
        availabilityAddress = address;
        onOrderTimeProgressListener(true);
        // The first call binds the service; later calls reuse the bound service and request
        // directly.
        if (availabilityService == null) {
            requireContext().bindService(new Intent(getContext(), OrderLocationService.class), availabilityConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            requestAvailability();
        }
    }

    private void requestAvailability() {
        try {
            // The listener is set again before each request so that the reply reaches this
            // fragment.
            availabilityService.setOrderAvailabilityListener(availabilityListener);
            availabilityService.checkOrderAvailability(store.getStoreId(), availabilityAddress);
        } catch (IncentivioException e) {
            // A synchronous failure goes through the same error path, so the progress signal still
            // ends and the alert still shows.
            availabilityListener.onOrderAvailabilityError(e);
        }
    }

    /** The availability check started (true) or ended (false). */
    public void onOrderTimeProgressListener(boolean isShowProgress) {
    }

    public void onCheckAvailabilityReceived(OrderAvailabilityResponse response) {
    }

    /** Tells the host that the order's details changed. */
    public void sendBroadcast() {
        if (getContext() != null) {
            // Sent through LocalBroadcastManager, so only receivers registered there in this
            // process get it; nothing is sent while the fragment is detached.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_ORDER_DETAILS_CHANGED));
        }
    }

    /** The host's back key, before the host goes back. */
    public void onBackPressed() {
    }

    public void setCloseAddressBottomSheetListener(Runnable listener) {
        closeAddressBottomSheetListener = listener;
    }

    /** The host closed its address view (the store tab around the delivery point). */
    public void onCloseAddressBottomSheet() {
        // Forwards the host's event to whatever listener the subclass registered.
        if (closeAddressBottomSheetListener != null) {
            closeAddressBottomSheetListener.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a connection that has delivered the service is unbound; the field is then cleared
        // so nothing uses the released service.
        if (availabilityService != null) {
            requireContext().unbindService(availabilityConnection);
            availabilityService = null;
        }
    }
}
