package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.appcontent.Offer;
import com.ce.sdk.standin.StandInServer;
import com.ce.sdk.standin.StandInService;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's app content service (the SDK is not available here): the user's offers
 * from the {@link com.ce.sdk.standin.StandInServer}.
 */
public class AppContentService extends StandInService {
    private AppContentListener appContentListener;
    private AppOffersListener appOffersListener;

    public void setAppContentListener(AppContentListener appContentListener) {
        this.appContentListener = appContentListener;
    }

    public void setAppOffersListener(AppOffersListener appOffersListener) {
        this.appOffersListener = appOffersListener;
    }

    /**
     * Replies to the offers listener with the page of the user's offers that the request's paging
     * asks for (count offers a page, pages counted from 1), and that paging. fromServer asks the
     * SDK to skip its cache; the stand-in has none, so it always reads the store.
     */
    public void getAppOffers(AppContentRequest request, Boolean fromServer) {
        JsonArray offers = server().list("offers");
        Paging paging = request.getPaging();
        int from = Math.min(offers.size(), (paging.getCurrentPage() - 1) * paging.getCount());
        int to = Math.min(offers.size(), from + paging.getCount());
        List<Offer> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            page.add(server().read(offers.get(i), Offer.class));
        }
        Paging replyPaging = new Paging();
        replyPaging.setCount(paging.getCount());
        replyPaging.setCurrentPage(paging.getCurrentPage());
        AppOffersResponse response = new AppOffersResponse(page, replyPaging);
        AppOffersListener listener = appOffersListener;
        StandInServer.reply(() -> listener.onAppOffersServiceSuccess(response));
    }
}
