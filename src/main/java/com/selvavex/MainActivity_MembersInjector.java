/*
 * Fills MainActivity's consentHelper field from a Provider each time injectMembers runs.
 */
package com.selvavex;

import com.selvavex.util.ConsentHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ConsentHelper> consentHelperProvider;

  public MainActivity_MembersInjector(Provider<ConsentHelper> consentHelperProvider) {
    this.consentHelperProvider = consentHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ConsentHelper> consentHelperProvider) {
    return new MainActivity_MembersInjector(consentHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is read on every call, so whether instances share one ConsentHelper depends on
    // that provider's scope.
    injectConsentHelper(instance, consentHelperProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance; the direct assignment needs
   * consentHelper to be visible in this package.
   */
  public static void injectConsentHelper(MainActivity instance, ConsentHelper consentHelper) {
    instance.consentHelper = consentHelper;
  }
}
