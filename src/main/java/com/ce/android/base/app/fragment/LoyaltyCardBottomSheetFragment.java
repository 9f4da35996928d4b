/*
 * Reads the loyalty card number from the user details cached under user_details_cache. The number
 * is shown through CommonUtils with a space separator, and the scan code is drawn from it. encode
 * asks the ZXing MultiFormatWriter for a bit matrix of the chosen format and size, then copies it
 * pixel by pixel into a black-on-white bitmap. A WriterException hides the code image but leaves
 * the number showing.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * The signed-in user's loyalty card: its number, and its code to scan at the counter (a QR code or
 * a CODE_128 barcode, by the app config's loyaltyCardCodeType), or the number alone when the app
 * config hides the scan code.
 */
public class LoyaltyCardBottomSheetFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_loyalty_card, container, false);
        IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
        AppConfigResponse appConfig = app.getAppConfigs();
        // Cast straight to UserDetailsResponse, so the cache must already hold the user details.
        // If the entry is missing, the getLoyaltyCardNumber call throws NullPointerException.
        String cardNumber = ((UserDetailsResponse) app.getSimpleCacheManager().get("user_details_cache"))
                .getLoyaltyCardNumber();
        TextView number = view.findViewById(R.id.loyalty_card_number);
        number.setText(CommonUtils.getFormattedCardNo(cardNumber, " "));
        CommonUtils.setTextViewStyle(getContext(), number, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE);
        ImageView code = view.findViewById(R.id.loyalty_card_code);
        try {
            // Hiding takes precedence: when it is set, the code type is never read.
            if (appConfig.isHideLoyaltyScanCode()) {
                code.setVisibility(View.GONE);
            } else if ("QRCODE".equalsIgnoreCase(appConfig.getLoyaltyCardCodeType())) {
                // The sizes are pixel dimensions requested from the writer: a square for the QR
                // code, a wide, short strip for the linear barcode.
                code.setImageBitmap(encode(cardNumber, BarcodeFormat.QR_CODE, 600, 600));
            } else {
                code.setImageBitmap(encode(cardNumber, BarcodeFormat.CODE_128, 900, 250));
            }
        } catch (WriterException e) {
            code.setVisibility(View.GONE);
        }
        return view;
    }

    private static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The pixel array and the bitmap use the matrix's own width and height, not the requested
        // ones, so whatever size the writer returns is drawn one to one.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: in a 600-wide matrix, pixel (2, 1) lands at 1 * 600 + 2 = 602.
                // A set bit is drawn black and a clear one white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // Builds the bitmap in ARGB_8888 from the filled pixel array.
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
