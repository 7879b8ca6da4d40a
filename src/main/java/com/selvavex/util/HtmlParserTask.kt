/*
 * Turns a shared link into a one-day user note dated today. In the background, fetchTitle
 * downloads the page, finds its first <title> and decodes HTML entities in it. doInBackground then
 * falls back to the link text when that fails, builds the note through
 * EventEntity.getUserManualEventFrom and inserts it through the DAO. onPostExecute runs onDone on
 * the main thread afterwards, whether or not the insert happened.
 */
package com.selvavex.util

import android.content.Context
import android.os.AsyncTask
import androidx.core.text.HtmlCompat
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import org.threeten.bp.LocalDateTime
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

/**
 * Turns a shared link into a note for today: the page's <title> (or the link itself when the page
 * can't be read or has no title) is stored the way MainActivity stores shared text. onDone runs on
 * the main thread afterwards.
 */
class HtmlParserTask(
    private val url: String,
    context: Context,
    private val onDone: () -> Unit
) : AsyncTask<Void?, Void?, Unit>() {
    /**
     * Only the application context is kept, so a task outliving its screen doesn't hold that
     * screen.
     */
    private val appContext: Context = context.applicationContext

    override fun doInBackground(vararg params: Void?) {
        // The note is dated and timed when the work runs, not when the task is created.
        val title = fetchTitle() ?: url
        val dt = LocalDateTime.now()
        val today = dt.toLocalDate()
        val note = EventEntity.getUserManualEventFrom(
            title, today, today, dt.toLocalTime(), null, 0, null, null
        )
        // If any step of the chain is null, the note is silently dropped and onDone still runs.
        DBHelper.getInstance(appContext)?.db?.eventDAO()?.insert(note)
    }

    override fun onPostExecute(result: Unit?) {
        onDone()
    }

    private fun fetchTitle(): String? {
        return try {
            val link = if (url.contains("://")) url else "http://$url"
            val connection = URL(link).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Example: "text/html; charset=ISO-8859-1" gives "ISO-8859-1", and a header
                // without charset gives UTF-8. An unknown name makes Charset.forName throw, which
                // the outer catch turns into null.
                val charsetName = connection.contentType
                    ?.substringAfter("charset=", "")?.trim()?.takeIf { it.isNotEmpty() } ?: "UTF-8"
                val page = connection.inputStream.bufferedReader(Charset.forName(charsetName)).use { it.readText() }
                // Only the first <title> counts. An empty title after decoding and trimming
                // becomes null, so the link is used instead.
                TITLE_REGEX.find(page)?.groupValues?.get(1)
                    ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim() }
                    ?.takeIf { it.isNotEmpty() }
            } finally {
                // Runs even when reading fails, so the connection is released before the exception
                // reaches the catch.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Any failure, e.g. a malformed URL, a timeout or an HTTP error status, means no
            // title.
            null
        }
    }

    companion object {
        private val TITLE_REGEX =
            Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    }
}
