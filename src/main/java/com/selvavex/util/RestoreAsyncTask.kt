/*
 * Imports events from a CSV backup into the local event table on a background thread, then reports
 * the outcome to an optional callback. doInBackground opens the URI read-only and checks the width
 * of the header row. It turns every later row into an EventEntity and merges each one into the
 * database through the DAO. onPostExecute passes the result to the callback on the main thread.
 * The result is an error text, or null when no error was recorded.
 */
package com.selvavex.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask

import com.selvavex.csv.CSVReader
import com.selvavex.database.DBHelper
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity

import java.io.BufferedReader
import java.io.FileInputStream

class RestoreAsyncTask(
    private val uri: Uri,
    private val mCallback: RestoreCallback?,
    context: Context
) : AsyncTask<Void, Void, String>() {
    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Receives null after a restore that recorded no error, otherwise the text that doInBackground
     * returned.
     */
    interface RestoreCallback {
        fun onRestoreFinished(error: String?)
    }

    /**
     * Looked up once when the task is built; every database call below goes through it with safe
     * calls.
     */
    private val dao: EventDAO? = DBHelper.getInstance(context)?.db?.eventDAO()

    override fun doInBackground(vararg params: Void?): String? {
        var error: String? = null

        try {
            val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.use {
                    val fileDescriptor = parcelFileDescriptor.fileDescriptor
                    FileInputStream(fileDescriptor).use { fileInputStream ->
                        val buffer = BufferedReader(fileInputStream.reader(Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
                        val reader = CSVReader(buffer)
                        var singleRecord: Array<String>? = reader.readNext()
                        // Only the header's width is checked: 14 or 15 fields pass, while a
                        // 13-field header ends the task with "Wrong format" and writes nothing.
                        // Rows after the header are left to EventEntity.from, and any row it
                        // returns null for is dropped.
                        if (singleRecord == null || (singleRecord.size != 15
                                    && singleRecord.size != 14)
                        ) {
                            error = "Wrong format"
                        } else {
                            val events: MutableList<EventEntity> = arrayListOf()
                            var lineCount = 0
                            while (singleRecord != null) {
                                // The first line is the header
                                if (lineCount > 0) {
                                    EventEntity.from(singleRecord)?.let { events.add(it) }
                                }
                                singleRecord = reader.readNext()
                                lineCount++
                            }
                            // Merge rule per backup row: a row with no id, or whose id matches no
                            // stored row, is inserted. A stored holiday event keeps its own data
                            // but takes the backup's deleted flag. A stored row with another title
                            // stays as it is, and the backup row is inserted with a null id, so
                            // both are kept. A stored row with the same title is left untouched.
                            events.forEach { eventFromBackup ->
                                val id = eventFromBackup.event_id

                                if (id != null) {
                                    val eventsInDb = dao?.getEventById(id)

                                    if (eventsInDb == null) {
                                        dao?.insert(eventFromBackup)
                                    } else if (eventsInDb.isEmpty()) {
                                        dao?.insert(eventFromBackup)
                                    } else if (eventsInDb.first().isHolidayEvent) {
                                        eventsInDb.first().is_deleted = eventFromBackup.is_deleted
                                        dao?.insert(eventsInDb.first())
                                    } else if (eventsInDb.first().title != eventFromBackup.title) {
                                        eventFromBackup.event_id = null
                                        dao?.insert(eventFromBackup)
                                    }
                                } else {
                                    dao?.insert(eventFromBackup)
                                }
                            }
                        }
                        reader.close()
                    }
                }
            }
        } catch (exception: Exception) {
            // Any exception from opening, reading or inserting ends the task with its message, or
            // with its string form when the message is null; rows inserted before the failure stay
            // in the table.
            error = exception.message ?: exception.toString()
        }

        return error
    }

    override fun onPostExecute(error: String?) {
        mCallback?.onRestoreFinished(error)
    }
}
