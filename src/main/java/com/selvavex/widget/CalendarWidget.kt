package com.selvavex.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class CalendarWidget : AppWidgetProvider() {
    /**
     * Fires when the first instance is placed. The ids are looked up here because this callback
     * receives none.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.d("CalendarWidget", "onEnabled")
        if (context != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, CalendarWidget::class.java))
            updateWidget(context, appWidgetManager, ids)
        }
    }

    /**
     * Also reached through the broadcast sent by notifyWidgetDataChanged, so that path rebuilds
     * the header as well as the list.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        Log.d("CalendarWidget", "onUpdate")
        updateWidget(context, appWidgetManager, appWidgetIds)
        if (context != null) {
            // Make sure the widget update alarm is running
            AlarmSchedulerService.startWidgetUpdateAlarm(context)
        }
    }

    private fun updateWidget(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        if (appWidgetIds != null) {
            for (id in appWidgetIds) {
                // Create an Intent to launch MainActivity
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The request code and intent are the same for every widget, so all instances
                // share one PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or
                // later.
                val pendingIntent = PendingIntent.getActivity(context, 777, intent, PendingIntent.FLAG_IMMUTABLE)

                // Get the layout for the App Widget and attach an on-click listener to the widget root
                val views = RemoteViews("com.selvavex", R.layout.widget_layout)
                views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)

                // Set up the collection
                val serviceIntent = Intent(context, CalendarWidgetService::class.java)
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                // When intents are compared, the extras are ignored, so we need to embed the extras
                // into the data so that the extras will not be ignored.
                serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
                views.setRemoteAdapter(R.id.listEvents, serviceIntent)

                // Set text for the widget header
                views.setTextViewText(R.id.tvTodayText, LocalDate.now().format(DateTimeFormatter.ofPattern(FormatUtils.widgetDateFormatPattern, Constants.currentCountry)))
                // The date text above is fixed when the views are built and only advances when
                // this method runs again. The colors are reread on every pass.
                views.setTextColor(R.id.tvTodayText, CustomizationHelper.getFontColor(context))
                // setBackgroundColor is invoked by name on the TextView, so the string must match
                // the View method exactly.
                views.setInt(R.id.tvTodayText, "setBackgroundColor", CustomizationHelper.getBackgroundColor(context))

                // Instruct the widget manager to update the widget
                appWidgetManager?.updateAppWidget(id, views)
            }
            // Notify all widgets that their list data changed
            appWidgetManager?.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listEvents)
        }
    }

    companion object {
        fun notifyWidgetDataChanged(context: Context) {
            val widgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = widgetManager.getAppWidgetIds(ComponentName(context, CalendarWidget::class.java))
            // Makes each widget's list factory run onDataSetChanged, but does not rebuild the
            // header.
            widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listEvents)
            // Broadcast an update request to refresh the widgets
            val intent = Intent(context, CalendarWidget::class.java)
            // The explicit broadcast reaches only this provider and runs onUpdate for these ids,
            // which refreshes the header date and colors.
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(intent)
        }
    }
}
