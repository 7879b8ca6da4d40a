package com.selvavex

import kotlinx.coroutines.delay

import org.threeten.bp.LocalDate

// Jumps to the current month, then selects today after a short delay
internal suspend fun MainActivity.selectTodayAfterDelay() {
    // Read once, so the month jumped to and the day selected always agree.
    val today = LocalDate.now()
    jumpToMonth(today.monthValue, today.year)
    delay(300)
    selectDate(today)
}
