/*
 * Declares one method through which an App instance gets its dependencies.
 */
package com.selvavex;

public interface App_GeneratedInjector {
  void injectApp(App application);
}
