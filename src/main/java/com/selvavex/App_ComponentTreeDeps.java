/*
 * Empty final class with no members, fields or methods to run.
 */
package com.selvavex;

public final class App_ComponentTreeDeps { }
