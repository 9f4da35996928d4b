/*
 * newInstance stores the tier name and a page URL in the arguments bundle, and onCreateView reads
 * them back. It fills the title and loads the page into a WebView. Because the values live in the
 * arguments, a recreated sheet shows the same tier and page.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The user's loyalty tier and the brand's page that describes the tiers.
 */
public class LoyaltyTierDetailsBottomSheet extends BottomSheetDialogFragment {
    private static final String ARG_TIER = "tier";
    private static final String ARG_URL = "url";

    public static LoyaltyTierDetailsBottomSheet newInstance(String tier, String url) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TIER, tier);
        arguments.putString(ARG_URL, url);
        LoyaltyTierDetailsBottomSheet sheet = new LoyaltyTierDetailsBottomSheet();
        sheet.setArguments(arguments);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_loyalty_tier, container, false);
        ((TextView) view.findViewById(R.id.tier_title)).setText(
                getString(R.string.loyalty_tier_title, requireArguments().getString(ARG_TIER)));
        ((WebView) view.findViewById(R.id.tier_description)).loadUrl(requireArguments().getString(ARG_URL));
        return view;
    }
}
