/*
 * Fills the three package-private dependency fields of a FilesList from providers. injectMembers
 * rejects a null instance before touching any provider, then calls get once on each provider and
 * assigns the network scheduler, UI scheduler and URL resolver in that order. Whether repeated
 * injections share objects depends on the providers. The static inject helpers set one field each
 * from a given provider, and create builds an injector just as the constructor does.
 */
package com.renrivik.controls;

import com.renrivik.net.FileUrlResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class FilesList_MembersInjector implements MembersInjector<FilesList>
{
    private final Provider<Scheduler> networkSchedulerProvider;
    private final Provider<Scheduler> uiSchedulerProvider;
    private final Provider<FileUrlResolver> urlResolverProvider;

    public FilesList_MembersInjector(Provider<Scheduler> networkSchedulerProvider,
                                     Provider<Scheduler> uiSchedulerProvider,
                                     Provider<FileUrlResolver> urlResolverProvider)
    {
        this.networkSchedulerProvider = networkSchedulerProvider;
        this.uiSchedulerProvider = uiSchedulerProvider;
        this.urlResolverProvider = urlResolverProvider;
    }

    public static MembersInjector<FilesList> create(
            Provider<Scheduler> networkSchedulerProvider,
            Provider<Scheduler> uiSchedulerProvider,
            Provider<FileUrlResolver> urlResolverProvider)
    {
        return new FilesList_MembersInjector(
                networkSchedulerProvider, uiSchedulerProvider, urlResolverProvider);
    }

    @Override
    public void injectMembers(FilesList instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get is made on every injection; nothing is cached here.
        instance.networkScheduler = networkSchedulerProvider.get();
        instance.uiScheduler = uiSchedulerProvider.get();
        instance.urlResolver = urlResolverProvider.get();
    }

    public static void injectNetworkScheduler(
            FilesList instance, Provider<Scheduler> networkSchedulerProvider)
    {
        instance.networkScheduler = networkSchedulerProvider.get();
    }

    public static void injectUiScheduler(
            FilesList instance, Provider<Scheduler> uiSchedulerProvider)
    {
        instance.uiScheduler = uiSchedulerProvider.get();
    }

    public static void injectUrlResolver(
            FilesList instance, Provider<FileUrlResolver> urlResolverProvider)
    {
        instance.urlResolver = urlResolverProvider.get();
    }
}
