/*
 * Writes every event returned by getAllUserEventsAndDeletedAdminEvents into the document at the
 * given Uri as UTF-8 CSV, on a background thread. The constructor fetches the DAO once,
 * doInBackground writes a header row and then one row per event, and onPostExecute hands the
 * result to the callback. That result is null on success or the exception message on failure.
 */
package com.selvavex.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.selvavex.csv.CSVWriter
import com.selvavex.database.DBHelper
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class BackupAsyncTask(
    private val uri: Uri,
    private val mCallback: BackupCallback?,
    context: Context
) : AsyncTask<Void?, Void?, String?>() {
    private val contentResolver: ContentResolver = context.contentResolver
    private var dao: EventDAO? = null

    init {
        val db = DBHelper.getInstance(context)
        dao = db?.DB?.eventDAO()
    }

    override fun doInBackground(vararg p0: Void?): String? {
        try {
            // If the resolver returns no descriptor, nothing is written and doInBackground still
            // returns null.
            val pfd = contentResolver.openFileDescriptor(uri, "w")
            pfd?.use {
                FileOutputStream(it.fileDescriptor).use { fileOutputStream ->
                    val csvWriter = CSVWriter(BufferedWriter(OutputStreamWriter(fileOutputStream, Charsets.UTF_8)))
                    csvWriter.writeNext(EventEntity.columnNames)
                    val userEvents = dao?.getAllUserEventsAndDeletedAdminEvents()
                    userEvents?.forEach { event ->
                        csvWriter.writeNext(event.backupArray)
                    }
                    // Closing the writer flushes the buffered rows before the streams close.
                    csvWriter.close()
                }
            }
        } catch (e: Exception) {
            return e.message
        }
        return null
    }

    override fun onPostExecute(s: String?) {
        mCallback?.onBackupFinished(s)
    }

    interface BackupCallback {
        fun onBackupFinished(error: String?)
    }
}
