package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

/**
 * A LogErrorAction that also reports the error via Sawyer.wtf in the case of an onError().
 */
public class CrashlyticsLogErrorAction extends LogErrorAction {

    public CrashlyticsLogErrorAction(final String tag, final String message) {
        super(tag, message);
    }

    public CrashlyticsLogErrorAction(final String tag, final String fmt, final Object... vars) {
        super(tag, fmt, vars);
    }

    /**
     * The base action runs first; the extra report uses a fixed tag, not the one passed in.
     */
    @Override public void call(Throwable throwable) {
        super.call(throwable);
        Sawyer.wtf("CrashlyticsLogError", throwable, "Got an unexpected onError()!");
    }
}
