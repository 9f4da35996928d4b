package com.ce.sdk.domain.appcontent;

import com.ce.sdk.domain.Paging;

/**
 * Stand-in for the SDK's app content request (not available outside the SDK): the language of the
 * texts and the page asked for.
 */
public class AppContentRequest {
    private final String languageCode;
    private final Paging paging;

    public AppContentRequest(String languageCode, Paging paging) {
        this.languageCode = languageCode;
        this.paging = paging;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Paging getPaging() {
        return paging;
    }
}
