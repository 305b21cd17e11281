/*
 * Sets CodePresenter's three injected fields for Dagger: the message repository and the io and
 * main schedulers. injectMembers fills all three at once, and each static inject method sets one
 * field from the provider it is given.
 */
package com.renrivik.codeview;

import com.renrivik.repositories.MessageRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class CodePresenter_MembersInjector implements MembersInjector<CodePresenter> {
  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  public CodePresenter_MembersInjector(
      Provider<MessageRepository> msgRepoProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider) {
    this.msgRepoProvider = msgRepoProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
  }

  public static MembersInjector<CodePresenter> create(
      Provider<MessageRepository> msgRepoProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider) {
    return new CodePresenter_MembersInjector(
        msgRepoProvider, ioSchedulerProvider, mainSchedulerProvider);
  }

  @Override
  public void injectMembers(CodePresenter instance) {
    // A null target is rejected with a descriptive NullPointerException before any provider is
    // called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked once per injection; the two Scheduler providers differ only in which
    // field they fill.
    instance.msgRepo = msgRepoProvider.get();
    instance.ioScheduler = ioSchedulerProvider.get();
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check instance for null.
   */
  public static void injectMsgRepo(
      CodePresenter instance, Provider<MessageRepository> msgRepoProvider) {
    instance.msgRepo = msgRepoProvider.get();
  }

  public static void injectIoScheduler(
      CodePresenter instance, Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(
      CodePresenter instance, Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }
}
