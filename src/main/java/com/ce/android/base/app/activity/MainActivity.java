/*
 * The launcher reads the signed-in user from the application's cache, which the application filled
 * in its own onCreate, and builds the milestone fragment from the user's points and tier. It also
 * wires three buttons to other screens. The gift card screen is opened with the default-card extra
 * set to true.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.MilestoneFragment;
import com.ce.sdk.domain.user.UserDetailsResponse;

/**
 * The launcher: the loyalty milestones of the signed-in user, and a button for each of the gift
 * card, scan and pay, and delivery ordering screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it again would build a new one.
        if (savedInstanceState == null) {
            UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance()
                    .getSimpleCacheManager().get("user_details_cache");
            getSupportFragmentManager().beginTransaction().replace(R.id.milestone_container,
                    MilestoneFragment.newInstance(user.getLoyaltyPoints(), user.getLoyaltyTier(), false)).commit();
        }
        findViewById(R.id.btn_scan_and_pay).setOnClickListener(v -> startActivity(new Intent(this, ScanToPayActivity.class)));
        findViewById(R.id.btn_gift_card).setOnClickListener(v -> startActivity(new Intent(this, GiftCardViewActivity.class)
                .putExtra(GiftCardViewActivity.EXTRA_KEY_IS_DEFAULT_CARD, true)));
        findViewById(R.id.btn_delivery).setOnClickListener(v -> startActivity(new Intent(this, OrdersTabActivity.class)));
    }
}
