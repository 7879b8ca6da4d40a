package com.selvavex.util

import java.util.concurrent.atomic.AtomicInteger

class NotificationID {
    companion object {
        private val counter = AtomicInteger(0)

        /** Property form of getID(): a new id on every read. */
        val ID: Int @JvmName("nextID") get() = getID()

        fun getID(): Int {
            return counter.incrementAndGet()
        }
    }
}
