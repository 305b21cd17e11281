/*
 * Dependency injection factory for CacheSyncService that keeps one Provider per constructor
 * argument. Each get call asks every provider for a value and builds a new service, so the factory
 * keeps no instance of its own. create is a static shortcut to the constructor.
 */
package com.renrivik.api;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheSyncService_Factory implements Factory<CacheSyncService> {
    /**
     * Providers are held rather than values so that each get obtains its instances at construction
     * time.
     */
    private final Provider<HttpApi> apiProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<RenriVikApplication> appProvider;
    private final Provider<ThreadHelper> threadHelperProvider;
    private final Provider<RoomRepository> roomRepositoryProvider;
    private final Provider<RenriVikXmppService> xmppServiceProvider;

    public CacheSyncService_Factory(Provider<HttpApi> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<RenriVikXmppService> xmppServiceProvider) {
        this.apiProvider = apiProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.appProvider = appProvider;
        this.threadHelperProvider = threadHelperProvider;
        this.roomRepositoryProvider = roomRepositoryProvider;
        this.xmppServiceProvider = xmppServiceProvider;
    }

    @Override
    public CacheSyncService get() {
        // Argument order matches the CacheSyncService constructor: api, user repository,
        // application, thread helper, room repository, XMPP service.
        return new CacheSyncService(apiProvider.get(), userRepositoryProvider.get(), appProvider.get(), threadHelperProvider.get(), roomRepositoryProvider.get(), xmppServiceProvider.get());
    }

    /**
     * Returns the factory typed as Factory, taking the providers in the same order as the
     * constructor.
     */
    public static Factory<CacheSyncService> create(Provider<HttpApi> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RenriVikApplication> appProvider, Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<RenriVikXmppService> xmppServiceProvider) {
      return new CacheSyncService_Factory(apiProvider, userRepositoryProvider, appProvider, threadHelperProvider, roomRepositoryProvider, xmppServiceProvider);
    }
};
