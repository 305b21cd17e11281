/*
 * Sticky event holding a FlagResponse from the http model for receivers to read.
 */
package com.renrivik.events;

import com.renrivik.http.model.FlagResponse;

public class FlagStickyEvent extends StickyEvent {
    private final FlagResponse flagResponse;

    public FlagStickyEvent(FlagResponse flagResponse) {
        this.flagResponse = flagResponse;
    }

    public FlagResponse getFlagResponse() {
        return flagResponse;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name before flagResponse.
        return new StringBuilder(getClass().getSimpleName() + "{")
                .append("flagResponse=").append(flagResponse)
                .append('}')
                .toString();
    }
}
