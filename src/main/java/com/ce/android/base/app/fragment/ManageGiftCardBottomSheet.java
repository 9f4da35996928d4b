/*
 * Shows one scan-to-pay card in a bottom sheet and lets the user make it the default gift card.
 * The card travels in the fragment arguments: newInstance writes it and onCreateView reads it
 * back. The sheet binds GiftCardService in onCreate and unbinds it in onDestroy, so
 * giftCardService is only filled between the connection callback and the unbind. The default
 * button calls the service, then asks the RefreshScanToPayListener to reload the list, then closes
 * the sheet.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.scantopayinterfaces.RefreshScanToPayListener;
import com.ce.sdk.domain.scantopay.PaymentInstrument;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DecimalFormat;

/**
 * Manages one of the user's gift cards: shows its number and balance, and makes it the user's
 * default gift card through the gift card service; the scan-to-pay list is then refreshed.
 */
public class ManageGiftCardBottomSheet extends BottomSheetDialogFragment {
    /**
     * Argument key that newInstance writes the card under and onCreateView reads it from.
     */
    private static final String CARD = "card";

    private RefreshScanToPayListener refreshScanToPayListener;
    private GiftCardService giftCardService;

    /**
     * The service arrives asynchronously after bindService, so giftCardService stays null until
     * onServiceConnected runs; a disconnect clears it again.
     */
    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            giftCardService = (GiftCardService) ((LocalBinder<?>) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            giftCardService = null;
        }
    };

    /**
     * The card goes into the argument Bundle rather than a field, so the fragment still has it
     * when the system recreates the fragment.
     */
    public static ManageGiftCardBottomSheet newInstance(PaymentInstrument card) {
        ManageGiftCardBottomSheet sheet = new ManageGiftCardBottomSheet();
        Bundle arguments = new Bundle();
        arguments.putSerializable(CARD, card);
        sheet.setArguments(arguments);
        return sheet;
    }

    public void setRefreshScanToPayListener(RefreshScanToPayListener refreshScanToPayListener) {
        this.refreshScanToPayListener = refreshScanToPayListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here pairs with the unbind in onDestroy; BIND_AUTO_CREATE starts the service if
        // it is not already running.
        requireContext().bindService(new Intent(requireContext(), GiftCardService.class), giftCardConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_manage_gift_card, container, false);
        // The card number is grouped by CommonUtils with spaces. The balance text is parsed as a
        // double and formatted with a dollar sign and two decimals, so "12.5" becomes "$12.50";
        // text that is not a number makes parseDouble throw.
        PaymentInstrument card = (PaymentInstrument) requireArguments().getSerializable(CARD);
        ((TextView) view.findViewById(R.id.manage_card_title)).setText(card.getNickname());
        ((TextView) view.findViewById(R.id.manage_card_number)).setText(getString(R.string.manage_card_number_label)
                + " " + CommonUtils.getFormattedCardNo(card.getExtendedAttributes().getGIFTCARDIDENTIFIER(), " "));
        ((TextView) view.findViewById(R.id.manage_card_balance)).setText(getString(R.string.scan_to_pay_balance_label)
                + " " + new DecimalFormat("$#0.00").format(Double.parseDouble(card.getExtendedAttributes().getGIFTCARDBALANCE())));
        Button defaultButton = view.findViewById(R.id.manage_card_default_button);
        // A card that is already the default gets a disabled button with different text, so the
        // click handler below only runs for other cards.
        if (card.isDefault()) {
            defaultButton.setEnabled(false);
            defaultButton.setText(R.string.manage_card_is_default);
        }
        // The order matters: set the default first, then refresh the list so it shows the new
        // default, then close the sheet.
        defaultButton.setOnClickListener(v -> {
            giftCardService.setDefaultGiftCard(card.getPaymentInstrumentId());
            refreshScanToPayListener.refreshTheList();
            dismiss();
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Unbinds before super.onDestroy while the context is still reachable, matching the bind
        // made in onCreate.
        requireContext().unbindService(giftCardConnection);
        super.onDestroy();
    }
}
