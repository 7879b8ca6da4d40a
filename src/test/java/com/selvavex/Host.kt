package com.selvavex

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.datastore.preferences.core.edit
import com.selvavex.database.DBHelper
import com.selvavex.datastore.dataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * What a device does at a process start and Robolectric leaves out: creates the content providers
 * that the merged manifest declares (the androidx.startup initializers for WorkManager and the
 * process lifecycle among them).
 */
object Host {
    /**
     * Robolectric makes a new application for every test, but the app's DataStore and database
     * singletons and MainActivity's month outlive it: empty them, as on a fresh install.
     */
    fun freshInstall() {
        val app = RuntimeEnvironment.getApplication()
        MainActivity.selectedMonth = null
        runBlocking { app.dataStore.edit { it.clear() } }
        DBHelper.getInstance(app).db.clearAllTables()
    }

    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<ContentProvider>
            Robolectric.setupContentProvider(type, provider.authority)
        }
    }

    /** Runs the main looper until the condition holds; work started off the main thread lands in time. */
    fun waitFor(describe: () -> Any? = { null }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time: ${describe()}" }
            Thread.sleep(20)
        }
    }
}
