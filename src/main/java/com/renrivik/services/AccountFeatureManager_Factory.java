/*
 * A single shared factory whose get() builds a fresh AccountFeatureManager on every call instead
 * of reusing one.
 */
package com.renrivik.services;

import dagger.internal.Factory;

public enum AccountFeatureManager_Factory implements Factory<AccountFeatureManager> {
    INSTANCE;

    @Override
    public AccountFeatureManager get() {
        return new AccountFeatureManager();
    }

    public static Factory<AccountFeatureManager> create() {
        return INSTANCE;
    }
}
