/*
 * Carries whether the app has come to the foreground or gone to the background; post(), inherited
 * from Event, sends it to the shared static bus.
 */
package com.renrivik.events;

public class AppVisibilityChangeEvent extends Event {

   private boolean foregrounded;

    public AppVisibilityChangeEvent(boolean foregrounded) {
        this.foregrounded = foregrounded;
    }

    public boolean isForegrounded() {
        return foregrounded;
    }

    /**
     * Equality uses only the flag, so any two instances with the same value compare equal, and
     * hashCode maps true to 1 and false to 0 to match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        AppVisibilityChangeEvent event = (AppVisibilityChangeEvent) o;

        return foregrounded == event.foregrounded;

    }

    @Override
    public int hashCode() {
        return foregrounded ? 1 : 0;
    }

    @Override
    public String toString() {
        return "AppVisibilityChangeEvent{" +
                "foregrounded=" + foregrounded +
                '}';
    }
}
