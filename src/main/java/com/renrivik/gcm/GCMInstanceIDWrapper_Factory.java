/*
 * Enum-singleton Dagger factory; each get() returns a new GCMInstanceIDWrapper, which needs no
 * dependencies.
 */
package com.renrivik.gcm;

import dagger.internal.Factory;

public enum GCMInstanceIDWrapper_Factory implements Factory<GCMInstanceIDWrapper> {
    INSTANCE;

    @Override
    public GCMInstanceIDWrapper get() {
        return new GCMInstanceIDWrapper();
    }

    public static Factory<GCMInstanceIDWrapper> create() {
        return INSTANCE;
    }
}
