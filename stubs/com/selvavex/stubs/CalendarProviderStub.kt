// Stand-in for the device calendar provider (authority "com.android.calendar", CalendarContract):
// in-memory tables named by the first path segment ("calendars", "events"), filled by insert() and
// read by query(), which honours the projection and the selections the import services pass
// ("(col >= ?) AND (col <= ?) AND col NOT IN (?,?)", also =, !=, <, >, IN). No canned rows.
// Like the real provider, query() needs READ_CALENDAR, and getInt/getLong on text that is no
// number give 0, as SQLite's cursor does (e.g. an RRULE read by position). Sort order is not applied.
package com.selvavex.stubs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

class CalendarProviderStub : ContentProvider() {

    private val tables = HashMap<String, MutableList<MutableMap<String, Any?>>>()

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val rows = tables.getOrPut(table(uri)) { ArrayList() }
        val row = HashMap<String, Any?>()
        values?.keySet()?.forEach { row[it.lowercase()] = values.get(it) }
        val id = (row[ID] as? Number)?.toLong()
            ?: ((rows.maxOfOrNull { (it[ID] as Number).toLong() } ?: 0L) + 1)
        row[ID] = id
        rows.add(row)
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        if (context?.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Permission Denial: requires " + Manifest.permission.READ_CALENDAR)
        }
        val rows = tables[table(uri)].orEmpty()
        val columns = projection ?: rows.flatMap { it.keys }.distinct().toTypedArray()
        val cursor = SqliteLikeCursor(columns)
        for (row in rows) {
            if (matches(row, selection, selectionArgs)) cursor.addRow(columns.map { row[it.lowercase()] })
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    private fun table(uri: Uri) = uri.pathSegments.firstOrNull() ?: ""

    /** Terms joined by AND; each consumes its '?' arguments in order. */
    private fun matches(row: Map<String, Any?>, selection: String?, args: Array<String>?): Boolean {
        if (selection.isNullOrBlank()) return true
        val queue = ArrayDeque(args.orEmpty().toList())
        return selection.split(AND).map { test(row, it.trim().removeSurrounding("(", ")").trim(), queue) }.all { it }
    }

    private fun test(row: Map<String, Any?>, term: String, args: ArrayDeque<String>): Boolean {
        COMPARISON.matchEntire(term)?.let { m ->
            val (column, op) = m.destructured
            val arg = args.removeFirst()
            val value = row[column.lowercase()] ?: return false
            val c = compare(value, arg)
            return when (op) {
                ">=" -> c >= 0
                "<=" -> c <= 0
                ">" -> c > 0
                "<" -> c < 0
                "=" -> c == 0
                else -> c != 0
            }
        }
        IN_LIST.matchEntire(term)?.let { m ->
            val (column, not, marks) = m.destructured
            val list = List(marks.count { it == '?' }) { args.removeFirst() }
            val value = row[column.lowercase()] ?: return false
            return list.any { compare(value, it) == 0 } != not.isNotBlank()
        }
        throw IllegalArgumentException("CalendarProviderStub: unsupported selection term: $term")
    }

    private fun compare(value: Any, arg: String): Int {
        val a = value.toString().toDoubleOrNull()
        val b = arg.toDoubleOrNull()
        return if (a != null && b != null) a.compareTo(b) else value.toString().compareTo(arg)
    }

    private class SqliteLikeCursor(columns: Array<String>) : MatrixCursor(columns) {
        override fun getLong(column: Int): Long =
            getString(column)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0L

        override fun getInt(column: Int): Int = getLong(column).toInt()
    }

    private companion object {
        const val ID = BaseColumns._ID
        val AND = Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)
        val COMPARISON = Regex("(\\w+)\\s*(>=|<=|!=|<>|=|>|<)\\s*\\?")
        val IN_LIST = Regex("(\\w+)\\s+(NOT\\s+)?IN\\s*\\(([?,\\s]*)\\)", RegexOption.IGNORE_CASE)
    }
}
