package com.ce.sdk.services.appcontent;

import com.ce.sdk.standin.StandInService;

/**
 * Stand-in for the SDK's app content service (the SDK is not available here): the user's offers
 * from the {@link com.ce.sdk.standin.StandInServer}.
 */
public class AppContentService extends StandInService {
}
