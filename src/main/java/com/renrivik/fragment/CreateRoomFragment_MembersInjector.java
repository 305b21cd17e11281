/*
 * Sets the two injected fields of CreateRoomFragment, api and rooms, from their providers.
 * injectMembers takes one value from each provider per call and refuses a null fragment with a
 * NullPointerException. create builds an injector from the two providers, and injectApi and
 * injectRooms each set a single field.
 */
package com.renrivik.fragment;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateRoomFragment_MembersInjector implements MembersInjector<CreateRoomFragment> {
  private final Provider<HttpApi> apiProvider;

  private final Provider<RoomRepository> roomsProvider;

  public CreateRoomFragment_MembersInjector(Provider<HttpApi> apiProvider, Provider<RoomRepository> roomsProvider) {
    this.apiProvider = apiProvider;
    this.roomsProvider = roomsProvider;
  }

  @Override
  public void injectMembers(CreateRoomFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether fragments share one instance depends on the
    // provider's scope.
    instance.api = apiProvider.get();
    instance.rooms = roomsProvider.get();
  }

  public static MembersInjector<CreateRoomFragment> create(Provider<HttpApi> apiProvider, Provider<RoomRepository> roomsProvider) {
    return new CreateRoomFragment_MembersInjector(apiProvider, roomsProvider);
  }

  public static void injectApi(CreateRoomFragment instance, Provider<HttpApi> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectRooms(CreateRoomFragment instance, Provider<RoomRepository> roomsProvider) {
    instance.rooms = roomsProvider.get();
  }
}
