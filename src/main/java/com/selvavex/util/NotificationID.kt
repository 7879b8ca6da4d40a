package com.selvavex.util

import java.util.concurrent.atomic.AtomicInteger

class NotificationID {
    companion object {
        private val counter = AtomicInteger(0)

        fun getID(): Int {
            return counter.incrementAndGet()
        }
    }
}
