/*
 * Shows a list of calendar events, either every event or only those of a month picked in a dialog.
 * It uses an adapter with ads or an ad-free one, chosen by whether a reward is active or a
 * subscription is held. A row's edit or delete tap stores the row position in mEditEventPosition
 * and opens a dialog. When that dialog answers, its listener reads the event back from the same
 * position, so the position must be set before the dialog reports. Database writes run on plain
 * threads, and alarms are rescheduled on the UI thread afterwards. After recreation, the month,
 * edit position and scroll position come back from saved state, and restored dialogs are found by
 * tag and given this instance's listeners.
 */
package com.selvavex.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.adapter.EventAdapterNoAds
import com.selvavex.adapter.EventAdapterWithAds
import com.selvavex.adapter.EventsAdapter
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.dialog.ConfirmEditEventDialog
import com.selvavex.dialog.CreateEventDialog
import com.selvavex.dialog.DeleteEventDialog
import com.selvavex.dialog.EditEventDialog
import com.selvavex.dialog.MonthPickerDialog
import com.selvavex.dialog.RemoveAdsDialog
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.util.AdmobHelper
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.CustomizationListener
import com.selvavex.util.PlayBillingClient
import com.selvavex.viewmodel.EventViewModel
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class EventsActivity : AppCompatActivity(), CustomizationListener {
    /**
     * Null means no month was picked, and observeEvents then shows all events. It is set by the
     * month picker or restored in onCreate.
     */
    private var mSelectedMonth: YearMonth? = null
    /**
     * Which of these two adapters is built depends on reward and subscription status. The
     * observers, the time-format callback and the listeners use both through safe calls, so an
     * adapter that was never built is skipped.
     */
    private var mAdapter: EventAdapterWithAds? = null
    private var mAdapterNoAds: EventAdapterNoAds? = null
    private var mToolbar: Toolbar? = null
    private var mAdmobHelper: AdmobHelper? = null
    private var mEventsList: RecyclerView? = null
    private var mRemoveAdsMenuItem: MenuItem? = null
    private var mCustomizationHelper: CustomizationHelper? = null
    private var vmEvents: EventViewModel? = null

    /**
     * YearMonth.of throws DateTimeException for a month outside 1 to 12, so the picker must report
     * a month in that range. After the change, observeEvents subscribes again so the list follows
     * the new month.
     */
    val mpfListener: MonthPickerDialog.OnClickListener = object : MonthPickerDialog.OnClickListener {
        override fun onSubmit(month: Int, year: Int) {
            mSelectedMonth = YearMonth.of(year, month)
            observeEvents()
        }
    }

    /**
     * -1 means no row is selected. Otherwise it is an index into the active adapter that the
     * confirm and delete listeners use to fetch the event again. It is saved across recreation
     * only when it is 0 or more.
     */
    private var mEditEventPosition = -1
    /**
     * The status is read again when the dialog submits, and that decides which adapter is asked
     * for the event. If that adapter is null, the position is -1 or getEvent returns null, no edit
     * dialog opens.
     */
    private val confirmEditEventListener = object : ConfirmEditEventDialog.OnClickListener {
        override fun onSubmit(updateAll: Boolean) {
            val rewardWatched = CustomizationHelper.isRewardActive(this@EventsActivity)
            val hasSubscription = CustomizationHelper.getSubStatus(this@EventsActivity)

            if (rewardWatched || hasSubscription) {
                mAdapterNoAds?.let { adapter ->
                    if (mEditEventPosition > -1) {
                        adapter.getEvent(mEditEventPosition)?.let { event ->
                            // the choice made in the confirm dialog decides the update scope
                            EditEventDialog(event, updateAll, object : EditEventDialog.OnClickListener {
                                override fun onSubmit(event: EventEntity, all: Boolean) {
                                    updateEvents(event, updateAll)
                                }

                                override fun onDismiss() {}
                            }).show(supportFragmentManager, CreateEventDialog::class.java.name)
                        }
                    }
                }
            } else {
                mAdapter?.let { adapter ->
                    if (mEditEventPosition > -1) {
                        adapter.getEvent(mEditEventPosition)?.let { event ->
                            // the choice made in the confirm dialog decides the update scope
                            EditEventDialog(event, updateAll, object : EditEventDialog.OnClickListener {
                                override fun onSubmit(event: EventEntity, all: Boolean) {
                                    updateEvents(event, updateAll)
                                }

                                override fun onDismiss() {}
                            }).show(supportFragmentManager, CreateEventDialog::class.java.name)
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the first visible row saved in instance state, and -1 means no restore is pending.
     * observeEvents applies it once and then resets it to -1.
     */
    private var mScrollPosition = -1
    /**
     * Deletes the event at mEditEventPosition on a new thread, because the DAO calls block.
     * Holiday events are removed with deleteAdminEvent, which takes id and title and needs
     * event_id to be non-null. All other events are removed as a single entity.
     */
    private val deleteDialogListener = object : DeleteEventDialog.OnClickListener {
        override fun onSubmit(deleteAll: Boolean) {
            Thread {
                val context: Context = this@EventsActivity
                val rewardWatched = CustomizationHelper.isRewardActive(context)
                val hasSubscription = CustomizationHelper.getSubStatus(context)

                if (rewardWatched || hasSubscription) {
                    mAdapterNoAds?.let { adapter ->
                        if (mEditEventPosition > -1) {
                            adapter.getEvent(mEditEventPosition)?.let { event ->
                                if (event.isHolidayEvent()) {
                                    DBHelper.getInstance(context)?.db?.eventDAO()?.deleteAdminEvent(event.event_id!!, event.title)
                                } else {
                                    DBHelper.getInstance(context)?.db?.eventDAO()?.deleteSingleEvent(event)
                                }
                            }
                        }
                    }
                } else {
                    mAdapter?.let { adapter ->
                        if (mEditEventPosition > -1) {
                            adapter.getEvent(mEditEventPosition)?.let { event ->
                                if (event.isHolidayEvent()) {
                                    DBHelper.getInstance(context)?.db?.eventDAO()?.deleteAdminEvent(event.event_id!!, event.title)
                                } else {
                                    DBHelper.getInstance(context)?.db?.eventDAO()?.deleteSingleEvent(event)
                                }
                            }
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * The two choices are handled one after the other: the rewarded video is shown first if it was
     * asked for, and then the subscription purchase starts if that was asked for.
     */
    private val removeAdsListener = object : RemoveAdsDialog.OnClickListener{
        override fun onSubmit(removeAds: Boolean, watchVideoAd: Boolean) {
            handleRewardedAd(watchVideoAd)
            handleRemoveAds(removeAds)
        }
    }

    /**
     * Set again on an edit dialog restored from saved state.
     */
    private val editEventListener = object : EditEventDialog.OnClickListener {
        override fun onSubmit(event: EventEntity, updateAll: Boolean) {
            updateEvents(event, updateAll)
        }

        override fun onDismiss() {}
    }

    /**
     * This is used for bi-weekly events, which skip the confirm step. The dialog is shown under
     * the CreateEventDialog tag, which is the tag onCreate looks up to reattach editEventListener.
     */
    private fun showEditEventDialog(event: EventEntity, updateAll: Boolean) {
        val editEventDialog =
            EditEventDialog(
                event,
                updateAll,
                object : EditEventDialog.OnClickListener {
                    override fun onSubmit(event: EventEntity, updateAll: Boolean) {
                        updateEvents(event, updateAll)
                    }

                    override fun onDismiss() {}
                })
        editEventDialog.show(supportFragmentManager, CreateEventDialog::class.java.getName())
    }

    /**
     * Order matters here. The toolbar and list views are found first. Saved state is restored
     * before the adapter is set up, because setupNoAdsAdapter and observeEvents read
     * mScrollPosition and mSelectedMonth.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        // The preference listener registered here is unregistered in onDestroy. It feeds the
        // CustomizationListener callbacks further down.
        mCustomizationHelper = CustomizationHelper(this, this)
        mCustomizationHelper?.registerPrefListener()
        mAdmobHelper = AdmobHelper.getInstance(this)

        // The ViewModel outlives configuration changes, so the event queries are not rebuilt on
        // rotation.
        vmEvents = ViewModelProviders.of(this).get(EventViewModel::class.java)

        mToolbar = findViewById(R.id.toolbar)
        setupToolbar()
        mEventsList = findViewById(R.id.listEvents)

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedMonth") && savedInstanceState.containsKey("selectedYear")) {
                // onSaveInstanceState writes both keys together, so either both are present or
                // neither is. The month value is 1 to 12, as YearMonth.of needs.
                mSelectedMonth = YearMonth.of(savedInstanceState.getInt("selectedYear"), savedInstanceState.getInt("selectedMonth"))
            }

            // bind listeners to all dialogs' fragments
            val monthPickerFragment = supportFragmentManager.findFragmentByTag(MonthPickerDialog::class.java.name)
            // The fragment manager recreates a dialog that was open, and it is handed this
            // instance's listener so its result reaches the current activity.
            if (monthPickerFragment != null) {
                (monthPickerFragment as MonthPickerDialog).setListener(mpfListener)
            }

            val confirmEditEventFragment = supportFragmentManager.findFragmentByTag(ConfirmEditEventDialog::class.java.name)
            if (confirmEditEventFragment != null) {
                (confirmEditEventFragment as ConfirmEditEventDialog).setListener(confirmEditEventListener)
            }

            val deleteEventFragment = supportFragmentManager.findFragmentByTag(DeleteEventDialog::class.java.name)
            if (deleteEventFragment != null) {
                (deleteEventFragment as DeleteEventDialog).setListener(deleteDialogListener)
            }

            val removeAdsFragment = supportFragmentManager.findFragmentByTag(RemoveAdsDialog::class.java.name)
            if (removeAdsFragment != null) {
                (removeAdsFragment as RemoveAdsDialog).setListener(removeAdsListener)
            }

            // The edit dialog is shown under the CreateEventDialog tag.
            (supportFragmentManager.findFragmentByTag(CreateEventDialog::class.java.name) as? EditEventDialog)?.setListener(editEventListener)

            // The key is only written when the position was 0 or more, so a missing key leaves the
            // default -1.
            if (savedInstanceState.containsKey("editEventPosition")) {
                mEditEventPosition = savedInstanceState.getInt("editEventPosition")
            }

            if (savedInstanceState.containsKey("scrollPosition")) {
                mScrollPosition = savedInstanceState.getInt("scrollPosition")
            }
        }

        // The adapter is chosen once here. Later, onSubStatusChanged and
        // onRewardWatchedStatusChanged rebuild it through handleAdsSubStatus.
        val rewardWatched = CustomizationHelper.isRewardActive(this)
        val hasSubscription = CustomizationHelper.getSubStatus(this)

        if (rewardWatched || hasSubscription) {
            setupNoAdsAdapter()
        } else {
            setupAdsAdapter()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        mSelectedMonth?.run {
            outState.putInt("selectedMonth", monthValue)
            outState.putInt("selectedYear", year)
        }

        if (mEditEventPosition > -1) {
            outState.putInt("editEventPosition", mEditEventPosition)
        }

        // The cast holds because both setup methods install a LinearLayoutManager. The first
        // visible row is stored and later restored as mScrollPosition.
        mEventsList?.layoutManager?.run {
            outState.putInt("scrollPosition", (this as LinearLayoutManager).findFirstVisibleItemPosition())
        }
    }

    /**
     * Asks the billing client to check the subscription again each time the activity comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        (PlayBillingClient.getInstance(application))?.checkSubscriptionStatus()
    }

    override fun onDestroy() {
        mCustomizationHelper?.unregisterPrefListener()
        mAdapter?.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the reward-watched state each time the activity becomes visible.
        updateRewardedAdStatus()
    }

    private fun updateRewardedAdStatus() {
        CustomizationHelper.updateRewardWatchedStatus(this)
    }

    /**
     * Both row callbacks ignore a null event. Otherwise they record the position before opening a
     * dialog, which the dialog listeners depend on. No scroll happens here, because observeEvents
     * applies mScrollPosition once the first data arrives.
     */
    private fun setupAdsAdapter() {
        mAdapter = EventAdapterWithAds(this, object : EventsAdapter.OnEventClickListener {
            override fun onEditEvent(event: EventEntity?, position: Int) {
                event?.let { e ->
                    mEditEventPosition = position
                    editEvent(e)
                }
            }

            override fun onDeleteEvent(event: EventEntity?, position: Int) {
                event?.let { e ->
                    mEditEventPosition = position
                    deleteEvent(e)
                }
            }

            override fun onSendEvent(event: EventEntity?, position: Int) {}
        })
        mAdapter?.setOffset(5)
        mEventsList?.adapter = mAdapter
        mEventsList?.layoutManager = LinearLayoutManager(this)
        observeEvents()
    }

    /**
     * Unlike the ads path, this path scrolls right away to a restored position, and observeEvents
     * scrolls again after the data loads.
     */
    private fun setupNoAdsAdapter() {
        mAdapterNoAds = EventAdapterNoAds(this, object : EventsAdapter.OnEventClickListener {
            override fun onEditEvent(event: EventEntity?, position: Int) {
                event?.let { e ->
                    mEditEventPosition = position
                    editEvent(e)
                }
            }

            override fun onDeleteEvent(event: EventEntity?, position: Int) {
                event?.let { e ->
                    mEditEventPosition = position
                    deleteEvent(e)
                }
            }

            override fun onSendEvent(event: EventEntity?, position: Int) {}
        })
        mEventsList?.adapter = mAdapterNoAds
        mEventsList?.layoutManager = LinearLayoutManager(this)
        if (mScrollPosition > -1) {
            mEventsList?.layoutManager?.scrollToPosition(mScrollPosition)
        }
        observeEvents()
    }

    /**
     * The remove-ads item is hidden while a subscription is active. The same item is updated live
     * in onSubStatusChanged.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_events_menu, menu)
        mRemoveAdsMenuItem = menu?.findItem(R.id.actionRemoveAds)
        mRemoveAdsMenuItem?.isVisible = !CustomizationHelper.getSubStatus(this)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSearch -> {
                val monthPickerDialog = MonthPickerDialog.getInstance(mpfListener)
                monthPickerDialog.show(supportFragmentManager, MonthPickerDialog::class.java.name)
            }

            R.id.actionRemoveAds -> {
                RemoveAdsDialog.getInstance(removeAdsListener).show(supportFragmentManager, RemoveAdsDialog::class.java.name)
            }
        }

        // Returns true for every item, including ids not handled above. Up navigation goes through
        // the toolbar's navigation listener set in setupToolbar.
        return true
    }

    /**
     * The reward is recorded only when the user actually earns it in the ad callback, not when the
     * ad is shown.
     */
    private fun handleRewardedAd(watchVideoAd: Boolean) {
        if (watchVideoAd) {
            mAdmobHelper?.showRewardedAd(this, OnUserEarnedRewardListener { rewardItem: RewardItem ->
                Log.d("MainActivity_LOG_TAG", "User earned a reward!")
                CustomizationHelper.setRewardWatched(this@EventsActivity)
            })
        }
    }

    /**
     * Any purchase error text given back by the billing client is shown as a long toast.
     */
    private fun handleRemoveAds(removeAds: Boolean) {
        if (removeAds) {
            (PlayBillingClient.getInstance(application))?.buySubscription(this, { it ->
                // show error to user
                Toast.makeText(this@EventsActivity, it, Toast.LENGTH_LONG).show()
            })
        }
    }

    /**
     * When both bi-weekly days are set, the edit dialog opens straight away with updateAll true.
     * Any other event first asks whether to change this one event or every event in the series.
     */
    private fun editEvent(event: EventEntity) {
        if (event.biWeeklyFirstDay != null && event.biWeeklySecondDay != null) {
            showEditEventDialog(event, true)
        } else {
            val dialog = ConfirmEditEventDialog.getInstance(false, confirmEditEventListener)
            dialog.show(supportFragmentManager, ConfirmEditEventDialog::class.java.getName())
        }
    }

    /**
     * The event parameter is not passed on. The delete listener looks it up again through
     * mEditEventPosition, which the row callback has already set.
     */
    private fun deleteEvent(event: EventEntity) {
        val dialog = DeleteEventDialog.getInstance(false, deleteDialogListener)
        dialog.show(supportFragmentManager, DeleteEventDialog::class.java.getName())
    }

    private fun closeActivityAfterAd() {
        finish()
    }

    /**
     * The navigation button calls onBackPressed, so Up acts like Back. The font is applied after
     * setSupportActionBar, once the toolbar has its title view.
     */
    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar?.setBackgroundColor(CustomizationHelper.getBackgroundColor(this))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        updateToolbarFont()
    }

    /**
     * Only direct TextView children of the toolbar get the typeface, such as the title.
     */
    private fun updateToolbarFont() {
        val fontName = CustomizationHelper.getFontPref(this)
        val typeface = Typeface.create(fontName, Typeface.NORMAL)

        mToolbar?.let { toolbar ->
            for (i in 0 until toolbar.childCount) {
                val view = toolbar.getChildAt(i)
                if (view is TextView) {
                    view.typeface = typeface
                }
            }
        }
    }

    /**
     * Previous observers are cleared first, so after picking a new month the old month's LiveData
     * no longer writes into the adapters. Each emission is copied into a new list on a plain
     * thread and then handed to both adapters on the UI thread.
     */
    private fun observeEvents() {
        vmEvents?.clearPreviousObservers(this)

        mSelectedMonth?.let {
            vmEvents?.getEventsForMonth(it)?.observe(this, Observer { eventEntityList ->
                Thread {
                    val events = ArrayList<EventEntity?>()
                    eventEntityList?.let { it1 -> events.addAll(it1) }
                    runOnUiThread {
                        mAdapter?.setEvents(events)
                        mAdapterNoAds?.setEvents(events)
                        // The saved position is used once, so later data changes keep the scroll.
                        if (mScrollPosition > -1) {
                            mEventsList?.layoutManager?.scrollToPosition(mScrollPosition)
                            mScrollPosition = -1
                        }
                    }
                }.start()
            })
        } ?: run {
            // With no month selected, every event is observed. The empty-list handling and the
            // one-time scroll restore are the same as in the month branch.
            vmEvents?.getAllEvents()?.observe(this, Observer { eventEntities ->
                Thread {
                    val events = ArrayList<EventEntity?>()
                    eventEntities?.let { it1 -> events.addAll(it1) }
                    runOnUiThread {
                        mAdapter?.setEvents(events)
                        mAdapterNoAds?.setEvents(events)
                        if (mScrollPosition > -1) {
                            mEventsList?.layoutManager?.scrollToPosition(mScrollPosition)
                            mScrollPosition = -1
                        }
                    }
                }.start()
            })
        }
    }

    private fun showInterstitialAfterAddEditEvent() {
    }

    /**
     * For a single edit, the old row is deleted and the edited entity is inserted with event_id
     * cleared, so it is written as a new row. For a series edit, every row with the same
     * repeat_event_id is replaced by occurrences regenerated from the edited event. If
     * repeat_event_id is null, nothing is written, but alarms are still rescheduled.
     */
    fun updateEvents(event: EventEntity, updateAll: Boolean) {
        Thread(Runnable {
            val dao = DBHelper.getInstance(this@EventsActivity)?.db?.eventDAO()
            if (!updateAll) {
                dao?.deleteSingleEvent(event)
                event.event_id = null
                dao?.insert(event)
            } else {
                event.repeat_event_id?.let { repeatId ->
                    dao?.deleteAllRecurringEventsBy(repeatId)
                    event.event_id = null
                    val recurringEvents = EventEntity.getRecurringEventsFrom(event)
                    dao?.insertAll(recurringEvents)
                }
            }
            Log.d("threads", "events were updated")

            // The alarm service starts only after the writes above have finished, so it schedules
            // from the updated rows.
            runOnUiThread {
                Log.d("threads", "scheduling alarms on UI thread...")
                AlarmSchedulerService.startService(this@EventsActivity)
            }
        }).start()
    }

    override fun onAdmobPrefsChanged() {
        mAdmobHelper?.updateAdmobPrefs(this)
    }

    /**
     * Builds the adapter that matches the current reward and subscription status, attaches it to
     * the list and subscribes again to the events.
     */
    private fun handleAdsSubStatus() {
        val rewardWatched = CustomizationHelper.isRewardActive(this@EventsActivity)
        val hasSubscription = CustomizationHelper.getSubStatus(this@EventsActivity)

        if (rewardWatched || hasSubscription) {
            setupNoAdsAdapter()
        } else {
            setupAdsAdapter()
        }
    }

    /**
     * Keeps the remove-ads menu item in step with the subscription status and swaps the list
     * adapter to match.
     */
    override fun onSubStatusChanged(hasSubscription: Boolean) {
        mRemoveAdsMenuItem?.isVisible = !hasSubscription
        handleAdsSubStatus()
    }

    override fun onThemeChanged() {

    }

    /**
     * Only a redraw is needed, because the rows format their times when they are bound.
     */
    override fun onTimeFormatChanged() {
        mAdapter?.notifyDataSetChanged()
        mAdapterNoAds?.notifyDataSetChanged()
    }

    override fun onBackgroundColorChanged(color: Int) {
    }

    override fun onTextColorChanged(color: Int) {
    }

    override fun onEventColorChanged(color: Int) {
    }

    override fun onBackgroundImageChanged(imageUri: Uri?) {
    }

    override fun onFirstWeekDayChanged(firstDayOfWeek: DayOfWeek) {
    }

    override fun onTextFontChanged(fontName: String?) {
    }

    /**
     * Swaps between the ad and ad-free adapters when a reward starts or ends.
     */
    override fun onRewardWatchedStatusChanged(isWatched: Boolean) {
        handleAdsSubStatus()
    }

    override fun onShowWeekNumberChanged(isShow: Boolean) {
    }

    companion object {
        const val TAG = "EventsActivity"

        /**
         * Uses the caller's context as it is, with no extras or flags added to the intent.
         */
        fun startActivity(context: Context) {
            val starter = Intent(context, EventsActivity::class.java)
            context.startActivity(starter)
        }
    }
}

// The observers fill lists of nullable entries; these hand the adapters the non-null ones.
private fun EventAdapterWithAds.setEvents(events: ArrayList<EventEntity?>) =
    setEvents(ArrayList(events.filterNotNull()))

/**
 * Null entries are dropped and the rest are copied into a new ArrayList for the adapter.
 */
private fun EventAdapterNoAds.setEvents(events: ArrayList<EventEntity?>) =
    setEvents(ArrayList(events.filterNotNull()))
