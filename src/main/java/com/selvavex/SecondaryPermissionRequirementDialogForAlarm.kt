/*
 * A no-argument function object whose invocation does nothing.
 */
package com.selvavex

internal object SecondaryPermissionRequirementDialogForAlarm : () -> Unit {

    override fun invoke() {
    }
}
