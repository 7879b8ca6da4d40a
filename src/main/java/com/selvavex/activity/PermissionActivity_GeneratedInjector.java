/*
 * Declares the single method that injects members into a PermissionActivity.
 */
package com.selvavex.activity;

public interface PermissionActivity_GeneratedInjector {
  void injectPermissionActivity(PermissionActivity permissionActivity);
}
