/*
 * Callbacks from an order tab to its host; the menu and easy-order paths carry the same order
 * type, address and requested time, while browsing the menu carries nothing.
 */
package com.ce.android.base.app.interfaces;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;

import java.util.Calendar;

/**
 * What an order tab hands to its host: the order to continue with (type, address and requested
 * time, null for as soon as possible), or browsing the menu instead.
 */
public interface OrdersFragmentListener {
    void onOrderMenuClicked(OrdersBaseFragment.OrderType orderType, Address address, Calendar requestedTime);

    void onEasyOrderContinue(OrdersBaseFragment.OrderType orderType, Address address, Calendar requestedTime);

    void onBrowseMenuClicked();
}
