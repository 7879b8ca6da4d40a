/*
 * Inflates the main layout through its generated binding class, checking that the calendar
 * library's view and the linked resources resolve together. It touches no activity or stored data.
 */
package com.selvavex

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import com.kizitonwose.calendarview.CalendarView
import com.selvavex.databinding.ActivityMainBinding
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The libraries' classes, the aapt-linked resources and the given binding classes meet. */
@RunWith(RobolectricTestRunner::class)
class PipelineTest {
    @Test
    fun mainLayoutInflatesThroughItsBinding() {
        // The application is wrapped in the app theme, because AppCompat and Material widgets in
        // the layout need theme attributes when inflated.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(context))
        assertTrue(binding.calendarView is CalendarView)
        assertTrue(binding.root.findViewById<android.view.View>(R.id.listEvents) != null)
    }
}
