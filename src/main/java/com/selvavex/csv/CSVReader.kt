package com.selvavex.csv

import java.io.Closeable
import java.io.Reader

/**
 * Reads rows written by CSVWriter (or any RFC 4180 file): quoted values may hold commas, doubled
 * quotes and line breaks. readNext() gives null at the end of the input.
 */
class CSVReader(private val reader: Reader) : Closeable {

    fun readNext(): Array<String>? {
        var c = reader.read()
        if (c == -1) return null
        val values = ArrayList<String>()
        val value = StringBuilder()
        var quoted = false
        while (c != -1) {
            val ch = c.toChar()
            if (quoted) {
                if (ch == '"') {
                    val next = reader.read()
                    if (next == '"'.code) value.append('"')
                    else {
                        quoted = false
                        c = next
                        continue
                    }
                } else value.append(ch)
            } else when (ch) {
                '"' -> quoted = true
                ',' -> {
                    values.add(value.toString())
                    value.setLength(0)
                }
                '\r' -> {}
                '\n' -> break
                else -> value.append(ch)
            }
            c = reader.read()
        }
        values.add(value.toString())
        return values.toTypedArray()
    }

    override fun close() {
        reader.close()
    }
}
