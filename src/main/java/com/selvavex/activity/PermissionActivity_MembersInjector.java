/*
 * Fills a PermissionActivity's consentHelper field from a Provider. create and the constructor
 * only keep the provider. Each injectMembers call asks the provider for a value with get() and
 * hands it to injectConsentHelper, which assigns the field directly.
 */
package com.selvavex.activity;

import com.selvavex.util.ConsentHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PermissionActivity_MembersInjector implements MembersInjector<PermissionActivity> {
  private final Provider<ConsentHelper> consentHelperProvider;

  public PermissionActivity_MembersInjector(Provider<ConsentHelper> consentHelperProvider) {
    this.consentHelperProvider = consentHelperProvider;
  }

  public static MembersInjector<PermissionActivity> create(
      Provider<ConsentHelper> consentHelperProvider) {
    return new PermissionActivity_MembersInjector(consentHelperProvider);
  }

  @Override
  public void injectMembers(PermissionActivity instance) {
    injectConsentHelper(instance, consentHelperProvider.get());
  }

  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public static void injectConsentHelper(PermissionActivity instance, ConsentHelper consentHelper) {
    // Assigns the field directly, so the field cannot be private in PermissionActivity, and a null
    // helper is stored as given with no check.
    instance.consentHelper = consentHelper;
  }
}
