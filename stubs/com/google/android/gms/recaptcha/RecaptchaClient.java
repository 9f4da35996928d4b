package com.google.android.gms.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for the Play Services reCAPTCHA client (not served here): no challenge is shown and no
 * server is asked; init hands back a handle for the site key and execute a fresh token for it,
 * through completed tasks whose listeners run on the main thread.
 */
public class RecaptchaClient {
    public Task<RecaptchaHandle> init(String siteKey) {
        return Tasks.forResult(new RecaptchaHandle(siteKey));
    }

    /**
     * Always succeeds with a locally made token; the real client asks Google's servers and can
     * fail.
     */
    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        return Tasks.forResult(new RecaptchaResultData(handle.getSiteKey() + "." + action.getActionType().name + "."
                + UUID.randomUUID()));
    }

    public Task<Boolean> close(RecaptchaHandle handle) {
        return Tasks.forResult(true);
    }
}
