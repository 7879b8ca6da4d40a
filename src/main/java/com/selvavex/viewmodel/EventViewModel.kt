/*
 * Gives screens the app's events from the Room DAO. Month and all-events LiveData are remembered
 * in observedLists, so clearPreviousObservers can detach one owner's observers from all of them
 * before new ones are handed out. getEventsForMonth also records the month that
 * getAllEventsForCurrentMonth later reads synchronously.
 */
package com.selvavex.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.selvavex.database.DBHelper
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

class EventViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One DAO from the DBHelper singleton serves every query of this view model.
     */
    private val dao: EventDAO = DBHelper.getInstance(application).getDB().eventDAO()

    // The month last asked for through getEventsForMonth, and the lists handed out for it.
    private var currentMonth: YearMonth = YearMonth.now()
    private val observedLists = ArrayList<LiveData<MutableList<EventEntity>>>()

    fun getEventsForMonth(yearMonth: YearMonth): LiveData<MutableList<EventEntity>> {
        currentMonth = yearMonth
        // Each call adds a new LiveData to the list, even for a month already asked for, until
        // clearPreviousObservers empties it.
        return dao.getAllForPeriod(yearMonth.atDay(1), yearMonth.atEndOfMonth()).also { observedLists.add(it) }
    }

    fun getAllEvents(): LiveData<MutableList<EventEntity>> = dao.getAll().also { observedLists.add(it) }

    /**
     * Not added to observedLists, so clearPreviousObservers doesn't touch its observers.
     */
    fun getUserEvents(): LiveData<MutableList<EventEntity>> = dao.getUserEvent()

    /**
     * Passes today and the dates 1, 2, 7 and 30 days ahead. For 10 March that is 10, 11, 12 and 17
     * March and 9 April.
     */
    fun getEventsForFullScreenDialog(date: LocalDate): LiveData<MutableList<EventEntity>> =
        dao.getEventsForSelectedDays(date, date.plusDays(1), date.plusDays(2), date.plusDays(7), date.plusDays(30))

    /**
     * Uses the month from the last getEventsForMonth call, or the month at creation if there was
     * none, and blocks until the query returns.
     */
    fun getAllEventsForCurrentMonth(): List<EventEntity>? =
        dao.getAllForPeriodSync(currentMonth.atDay(1), currentMonth.atEndOfMonth())

    /**
     * Removes the owner's observers from the month and all-events lists handed out before.
     */
    fun clearPreviousObservers(owner: LifecycleOwner) {
        // Removes only this owner's observers. Other owners keep theirs, though the list is
        // cleared for all.
        observedLists.forEach { it.removeObservers(owner) }
        observedLists.clear()
    }
}
