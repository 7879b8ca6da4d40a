/*
 * Links PermissionActivity to Hilt's dependency graph. onCreate calls inject(), which asks
 * componentManager() for the activity component, casts it to PermissionActivity_GeneratedInjector
 * and fills PermissionActivity's fields; the manager is created on first request only.
 * getDefaultViewModelProviderFactory wraps the platform factory with Hilt's activity factory.
 */
package com.selvavex.activity;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of PermissionActivity in the shape Hilt generates for an @AndroidEntryPoint activity: the
 * activity component comes from ActivityComponentManager, and PermissionActivity's fields are
 * injected once, before super.onCreate.
 */
public abstract class Hilt_PermissionActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the unlocked read in componentManager() sees a completely constructed manager
   * once another thread has stored it.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guard flag: inject() checks and sets it, so the fields are filled once per instance.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    inject();
    super.onCreate(savedInstanceState);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Subclasses may override this to supply another manager; it runs at most once per activity.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The outer check avoids locking on every call; the inner check, under the lock, keeps two
    // racing threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((PermissionActivity_GeneratedInjector) this.generatedComponent())
          .injectPermissionActivity(UnsafeCasts.<PermissionActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
