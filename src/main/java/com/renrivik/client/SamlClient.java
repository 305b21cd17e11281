/*
 * Reduces the auth service's list of login mechanisms for a domain to that domain's SAML setting,
 * and finishes an identity provider transaction by id. Both calls turn the service's observable
 * into a Single and substitute a default when nothing is emitted.
 */
package com.renrivik.client;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;
import com.renrivik.http.service.AuthMechanismsService;

import java.util.List;

import rx.Single;
import rx.functions.Func1;

public class SamlClient {

  private AuthMechanismsService authService;

  public SamlClient(AuthMechanismsService authService) {
    this.authService = authService;
  }

  public Single<AuthMechanism.Value> getSamlGroupSetting(String domain) {
    return authService.getMechanisms(domain)
        .map(new Func1<List<List<AuthMechanism>>, List<AuthMechanism>>() {
          @Override
          public List<AuthMechanism> call(List<List<AuthMechanism>> listList) {
            // Only the first inner list is read and the rest are ignored; an empty outer list
            // makes get(0) throw.
            return listList.get(0);
          }
        })
        .flatMapIterable(new Func1<List<AuthMechanism>, Iterable<AuthMechanism>>() {
          @Override
          public Iterable<AuthMechanism> call(List<AuthMechanism> authMechanisms) {
            return authMechanisms;
          }
        })
        .filter(new Func1<AuthMechanism, Boolean>() {
          @Override
          public Boolean call(AuthMechanism authMechanism) {
            return authMechanism.method == AuthMechanism.Method.SAML;
          }
        })
        .map(new Func1<AuthMechanism, AuthMechanism.Value>() {
          @Override
          public AuthMechanism.Value call(AuthMechanism authMechanism) {
            return authMechanism.value;
          }
        })
        .defaultIfEmpty(AuthMechanism.Value.DISABLED)
        .toSingle();
  }

  public Single<IDPTransactionResult> finishIDPTransaction(String transactionId) {
    // An empty response becomes a newly constructed IDPTransactionResult rather than an error.
    return authService.finishIDPTransaction(transactionId)
        .defaultIfEmpty(new IDPTransactionResult())
        .toSingle();
  }

}
