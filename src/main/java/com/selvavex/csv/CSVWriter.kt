package com.selvavex.csv

import java.io.Closeable
import java.io.Writer

/**
 * Writes rows of comma-separated values. Every value is quoted and inner quotes are doubled, so
 * commas, quotes and line breaks survive a round trip through CSVReader.
 */
class CSVWriter(private val writer: Writer) : Closeable {

    fun writeNext(line: Array<String>) {
        writer.write(line.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" })
        writer.write("\n")
    }

    override fun close() {
        writer.flush()
        writer.close()
    }
}
