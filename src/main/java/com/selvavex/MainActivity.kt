/*
 * Hosts the main screen: a scrollable month calendar with a list of the selected day's events
 * below it, plus the toolbar menu, ad banner, permission prompts and background job setup. In
 * onCreate it reattaches listeners to dialogs restored from saved state, inflates the layout,
 * wires up the calendar and list, and observes the current month's events through EventViewModel.
 * Each observed list is turned into a date-to-events map on a background thread and handed to the
 * CustomizedDayBinder; updateEventsList filters the same map by mSelectedDate. Create, edit and
 * delete dialogs write to the database on plain threads and then start AlarmSchedulerService on
 * the UI thread. State shared across callbacks is mSelectedDate, mDataMap, mEditEventPosition, the
 * 25-month window in mStartMonth/mEndMonth and the companion's selectedMonth.
 */
package com.selvavex

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TypefaceSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selvavex.activity.EventsActivity
import com.selvavex.activity.FullScreenDialogActivity
import com.selvavex.activity.GetStartActivity
import com.selvavex.activity.MoreAppsActivity
import com.selvavex.activity.RemoveAdsActivity
import com.selvavex.activity.SettingsActivity
import com.selvavex.adapter.EventsAdapter
import com.selvavex.calendar.CustomizedDayBinder
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.databinding.ActivityMainBinding
import com.selvavex.datastore.AppDataStoreUseCase
import com.selvavex.datastore.AppStore
import com.selvavex.dialog.ConfirmEditEventDialog
import com.selvavex.dialog.CreateEventDialog
import com.selvavex.dialog.DeleteEventDialog
import com.selvavex.dialog.EditEventDialog
import com.selvavex.dialog.ExitDialog
import com.selvavex.dialog.MonthPickerDialog
import com.selvavex.dialog.SendEventDialog
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.sync.CheckAlarmWorker
import com.selvavex.sync.ScheduleAlarmsWorker
import com.selvavex.sync.StartSyncService
import com.selvavex.sync.StartSyncServiceOnBothServerDown
import com.selvavex.util.AdmobHelper
import com.selvavex.util.ConsentHelper
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.CustomizationListener
import com.selvavex.util.FormatUtils
import com.selvavex.util.HtmlParserTask
import com.selvavex.util.PlayBillingClient
import com.selvavex.util.StickDailyEventStatusService
import com.selvavex.util.canDrawOverOtherApps
import com.selvavex.util.canPostNotification
import com.selvavex.util.createPermissionRequirementDialog
import com.selvavex.util.showReviewDialog
import com.selvavex.viewmodel.EventViewModel
import com.selvavex.widget.CalendarWidget
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.ump.FormError
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarMonth
import dagger.hilt.android.AndroidEntryPoint
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

/**
 * Acts as the CustomizationListener, so preference changes reported by CustomizationHelper arrive
 * in the on*Changed overrides below. As AdmobHelper.LoadAdCallback, onSuccess records each
 * successful ad showing in the data store.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), CustomizationListener, AdmobHelper.LoadAdCallback {

    /**
     * Held in a field so that onCreate can hand the same listener to a MonthPickerDialog the
     * FragmentManager restored after recreation.
     */
    private val mpfListener: MonthPickerDialog.OnClickListener =
        object : MonthPickerDialog.OnClickListener {
            override fun onSubmit(month: Int, year: Int) {
                jumpToMonth(month, year)
            }
        }
    /**
     * Looks up the event by mEditEventPosition, which onEditEvent stored before showing the
     * confirm dialog. The value -1 means no row was chosen, and in that case nothing opens.
     */
    private val confirmEditEventListener: ConfirmEditEventDialog.OnClickListener =
        object : ConfirmEditEventDialog.OnClickListener {
            override fun onSubmit(updateAll: Boolean) {
                if (mAdapter != null && mEditEventPosition > -1) {
                    mAdapter?.let {
                        val event = it.getEvent(mEditEventPosition)
                        if (event != null) {
                            showEditDialog(event, updateAll)
                        }
                    }
                }
            }
        }
    /**
     * Assigned in onCreate from ViewModelProviders and null before that, which is why every use
     * goes through a safe call.
     */
    var vmEvents: EventViewModel? = null

    @Inject
    lateinit var consentHelper: ConsentHelper
    private var mAdmobHelper: AdmobHelper? = null
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. Whatever the settings screen returns, the permission flow moves on
     * to the overlay check.
     */
    private val pushNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkDisplayOverAppsPermission()
        }
    var mCustomizationHelper: CustomizationHelper? = null
    /**
     * Only logs when consent gathering finishes; ad setup does not wait for it.
     */
    private val consentListener = object : ConsentHelper.OnConsentGatheringCompleteListener {
        override fun consentGatheringComplete() {
            Log.d(TAG, "consent gathering complete")
        }
    }
    /**
     * Maps each date to every event whose start..end range covers that date. buildMap rebuilds it
     * for each observed month, and the day binder and updateEventsList read it.
     */
    var mDataMap: HashMap<LocalDate, ArrayList<EventEntity>>? = null
    var mAdapter: EventsAdapter? = null
    var mBannerContainer: FrameLayout? = null
    var mCalendarBgView: View? = null
    var mCalendarImageBg: ImageView? = null
    var mCalendarView: CalendarView? = null
    var mMonthTitle: TextView? = null
    var mEventsList: RecyclerView? = null
    var mBtnPrev: ImageButton? = null
    var mBtnNext: ImageButton? = null
    var mToolbar: Toolbar? = null
    var mEditEventsMenuItem: MenuItem? = null
    var mRemoveAdsMenuItem: MenuItem? = null
    var mShowWeekNumberMenuItem: MenuItem? = null
    /**
     * Row index of the event last tapped for edit or delete, with -1 meaning none.
     * onSaveInstanceState saves it only when it is 0 or more.
     */
    private var mEditEventPosition = -1
    /**
     * onResume compares this with the current date to notice that the day changed while the
     * activity was in the background.
     */
    var mToday: LocalDate = LocalDate.now()
    /**
     * Both window bounds are lateinit and first set in setupCalendar, so jumpToMonth,
     * changeMonthArrayIfNeeded and onFirstWeekDayChanged must only run after it.
     */
    lateinit var mStartMonth: YearMonth
    lateinit var mEndMonth: YearMonth
    var mSelectedDate: LocalDate? = null
    /**
     * Set in onCreate from the stored version code and used once there to decide whether to run
     * the permission prompts.
     */
    private var isFreshlyInstalledOrUpgraded = false
    /**
     * Set by checkShowAddEventDialog and consumed in onResume, so the create dialog opens only
     * once the views are ready.
     */
    private var needToShowAddEventDialog = false

    /**
     * Lazy, so the AppStore is created from this activity on first use, which is the first line of
     * onCreate after super.
     */
    private val appDataStoreUseCase: AppDataStoreUseCase by lazy {
        AppDataStoreUseCase(AppStore(this))
    }
    private var _binding: ActivityMainBinding? = null
    /**
     * Throws if it is read before onCreate inflates the layout.
     */
    private val binding: ActivityMainBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val splashScreen = installSplashScreen()
        val lastStoredVersionCode = appDataStoreUseCase.getVersionCode()
        // A missing stored version code, or any value other than "1", counts as a fresh install or
        // an upgrade. After the permission prompts, "1" is written so later launches skip them.
        isFreshlyInstalledOrUpgraded = lastStoredVersionCode.isEmpty() || lastStoredVersionCode != "1"

        // Removes the splash view as soon as its exit animation would start, so no exit animation
        // is played.
        splashScreen.setOnExitAnimationListener { splashScreenView ->
            splashScreenView.remove()
        }

        // Runs before saved state is read, so a selectedDate restored from the bundle overrides
        // one that came with the intent.
        handleSendAction(intent)
        // The FragmentManager re-creates dialog fragments after recreation but does not restore
        // the listener objects set on them, so each dialog is found by its tag and given its
        // listener again.
        if (savedInstanceState != null) {
            val monthPickerDialog =
                supportFragmentManager.findFragmentByTag(MonthPickerDialog::class.java.name)
            monthPickerDialog?.let {
                (it as MonthPickerDialog).setListener(mpfListener)
            }
            val confirmEditEventFragment =
                supportFragmentManager.findFragmentByTag(ConfirmEditEventDialog::class.java.name)
            confirmEditEventFragment?.let {
                (it as ConfirmEditEventDialog).setListener(confirmEditEventListener)
            }
            if (savedInstanceState.containsKey("editEventPosition")) {
                mEditEventPosition = savedInstanceState.getInt("editEventPosition")
            }
            val deleteFragment =
                supportFragmentManager.findFragmentByTag(DeleteEventDialog::class.java.name)
            deleteFragment?.let {
                (it as DeleteEventDialog).setListener(confirmDeleteListener)
            }
            // The create and edit dialogs share the CreateEventDialog tag.
            when (val eventFragment = supportFragmentManager.findFragmentByTag(CreateEventDialog::class.java.name)) {
                is CreateEventDialog -> eventFragment.setListener(createEventListener)
                is EditEventDialog -> eventFragment.setListener(editEventListener)
            }
            // Read with ISO_LOCAL_DATE, the same formatter onSaveInstanceState writes with.
            if (savedInstanceState.containsKey("selectedDate")) {
                mSelectedDate = LocalDate.parse(
                    savedInstanceState.getString("selectedDate"),
                    DateTimeFormatter.ISO_LOCAL_DATE
                )
            }
        }
        // The theme is set before the layout is inflated so that the inflated views pick up the
        // user's chosen theme.
        setTheme(CustomizationHelper.getCurrentThemeResId(this))
        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On the very first launch the flag is cleared, the onboarding screen opens and this
        // activity finishes. finish() does not return from onCreate, so the setup below still runs
        // for this instance.
        if (appDataStoreUseCase.isFirstLaunch()) {
            appDataStoreUseCase.updateIsFirstLaunch()
            startActivity(Intent(this, GetStartActivity::class.java))
            finish()
        } else {
            // Consent is requested only for users without a subscription, and only while the
            // stored consent-dialog flag is set.
            if (!CustomizationHelper.getSubStatus(this)) {
                if (appDataStoreUseCase.getConsentDialogShow()) {
                    consentHelper.requestInfo(this, consentListener)
                }
            }
        }

        // The order below matters: the view model and views must exist before setupCalendar and
        // setupEventsList use them, and setupCalendar assigns the window fields that later calls
        // read.
        vmEvents = ViewModelProviders.of(this).get(EventViewModel::class.java)
        setupSystemProcesses()
        ScheduleAlarmsWorker.enqueueAlarmScheduleRequest(this)
        mCustomizationHelper = CustomizationHelper(this, this)
        mCustomizationHelper?.registerPrefListener()
        mToolbar = findViewById(R.id.toolbar)
        mBtnPrev = findViewById(R.id.btnPrev)
        mBtnNext = findViewById(R.id.btnNext)
        mMonthTitle = findViewById(R.id.tvMonth)
        mCalendarBgView = findViewById(R.id.viewCalendarBg)
        mCalendarImageBg = findViewById(R.id.imageCalendarBg)
        mCalendarView = findViewById(R.id.calendarView)
        mEventsList = findViewById(R.id.listEvents)
        mBannerContainer = findViewById(R.id.adBannerContainer)
        setupToolbar()
        setupWeekDaysHeader()
        setupCalendar()
        setupEventsList()
        // Starts observing the current month. Afterwards the month scroll listener re-observes
        // whichever month is shown.
        val yearMonth = YearMonth.of(LocalDate.now().year, LocalDate.now().monthValue)
        observeEvents(yearMonth)

        // Forces onCreateOptionsMenu, which also starts observing user events for the Edit item's
        // visibility.
        invalidateOptionsMenu()
        setupAlarmCheckWorker()

        checkInAppReviewDay()
        setupAdmobHelper()
        // Prompts for notification and overlay permissions once per install or upgrade, then
        // stores the version code.
        if (isFreshlyInstalledOrUpgraded) {
            checkPostNotificationAndDisplayOverAppsPermissions()
            appDataStoreUseCase.updateVersionCode("1")
        }

        // Tapping the toolbar runs selectTodayAfterDelay in lifecycleScope, so that coroutine is
        // cancelled when the activity is destroyed.
        binding.toolbar.setOnClickListener {
            lifecycleScope.launch {
                selectTodayAfterDelay()
            }
        }
        // Only sets a flag here; the dialog itself is opened in onResume.
        checkShowAddEventDialog(intent)
        StickDailyEventStatusService.startService(this)
    }

    /**
     * Handles a plain-text share by saving it as a note. Independently, it reads a selectedDate
     * extra in yyyy-MM-dd form, which LocalDate.parse expects by default.
     */
    private fun handleSendAction(intent: Intent?) {
        if (intent != null) {
            if (Intent.ACTION_SEND == intent.action && "text/plain" == intent.type) {
                val extra = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (extra != null) {
                    // Gets the database and billing singletons before the note is written, with
                    // exceptions only printed.
                    init()
                    addNote(extra)
                }
            }
        }
        if (intent != null) {
            val selectedDateValue = intent.extras?.getString("selectedDate")
            if (selectedDateValue != null) {
                mSelectedDate = LocalDate.parse(selectedDateValue)
            }
        }
    }

    /**
     * Because startActivity in the companion uses SINGLE_TOP with CLEAR_TOP, an existing instance
     * receives new intents here rather than in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleSendAction(intent)
        checkShowAddEventDialog(intent)
    }

    /**
     * Only StickDailyEventStatusService.ACTION_CREATE_EVENT sets the flag; other actions leave it
     * unchanged.
     */
    private fun checkShowAddEventDialog(intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                StickDailyEventStatusService.ACTION_CREATE_EVENT -> {
                    needToShowAddEventDialog = true
                }
            }
        }
    }

    /**
     * Returns true when at least two whole hours have passed since the stored timestamp. toHours
     * truncates, so 1 h 59 min gives 1 and the result is false. With no stored value it stores the
     * current time and returns false.
     */
    private fun checkTimeForLaunchDialog(): Boolean {
        val lastResumeTime = LocalDateTime.now()
        val lastDateString = appDataStoreUseCase.getLastDate()
        if (lastDateString.isEmpty()) {
            val lastResumeDateString = LocalDateTime.now().toString()
            appDataStoreUseCase.updateLastDate(lastResumeDateString)
            return false
        } else {
            val prevResumeTime = LocalDateTime.parse(lastDateString)
            val duration = Duration.between(prevResumeTime, lastResumeTime)
            val hours = duration.toHours()
            return hours >= 2
        }
    }

    private fun showFullScreenDialog() {
        val intent = Intent(this, FullScreenDialogActivity::class.java)
        startActivity(intent)
    }

    /**
     * On the first launch it schedules the review prompt seven days ahead. On later launches, once
     * today reaches or passes the stored day, it shows the review dialog and moves the day to 37
     * days after today. For example, a prompt shown on day 10 is next due on day 47.
     */
    private fun checkInAppReviewDay() {
        if (appDataStoreUseCase.isAppFirstLaunch()) {
            Log.i(TAG, "checkInAppReviewDay: FIRST")
            appDataStoreUseCase.updateFirstLaunch()
            val nextReviewDay = LocalDate.now().plusDays(7)
            val nextReviewDayString = nextReviewDay.toString()
            appDataStoreUseCase.updateLastReviewDay(nextReviewDayString)
        } else {
            Log.i(TAG, "checkInAppReviewDay: OTHER")
            // The stored day must parse as an ISO date; the first-launch branch is what first
            // writes it.
            val lastReviewDay = LocalDate.parse(appDataStoreUseCase.getLastReviewDay())
            val today = LocalDate.now()
            if (today.isEqual(lastReviewDay) || today.isAfter(lastReviewDay)) {
                showReviewDialog(applicationContext)
                val nextReviewDay = today.plusDays(37)
                val nextReviewDayString = nextReviewDay.toString()
                appDataStoreUseCase.updateLastReviewDay(nextReviewDayString)
            }
        }
    }

    private fun setupAdmobHelper() {
        mAdmobHelper = AdmobHelper.getInstance(this)
        mAdmobHelper?.setLoadAdCallback(this)
    }

    /**
     * Clears the container and reattaches the banner the helper returns. The view is detached from
     * any previous parent first, because adding a view that still has a parent throws
     * IllegalStateException.
     */
    private fun setupBannerView() {
        mBannerContainer?.removeAllViews()
        val width = getBannerWidth()
        val mAdView = mAdmobHelper?.getBannerView(width, this)
        if (mAdView != null) {
            val parentView = mAdView.parent
            if (parentView != null) {
                if (parentView is ViewGroup) {
                    parentView.removeView(mAdView)
                }
            }
            mBannerContainer?.addView(mAdView)
        }
    }

    /**
     * Returns the banner width in dp: the container's pixel width, or the screen width while the
     * container has not been laid out and reports 0, divided by the density. For example, 1080 px
     * at density 2.625 gives 411 dp.
     */
    private fun getBannerWidth(): Int {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = mBannerContainer?.width?.toFloat()

        val adWidth = (adWidthPixels?.takeIf { it != 0f } ?: outMetrics.widthPixels.toFloat()) / density
        return adWidth.toInt()
    }

    override fun onDestroy() {
        mCustomizationHelper?.unregisterPrefListener()
        super.onDestroy()
    }

    /**
     * Once a last date is stored, the full-screen dialog opens when two hours have passed or the
     * go button was not clicked. The clicked flag is reset to false before it opens.
     */
    override fun onResume() {
        super.onResume()
        if (appDataStoreUseCase.getLastDate().isNotEmpty()) {
            if (checkTimeForLaunchDialog() || !appDataStoreUseCase.isGoButtonClicked()) {
                appDataStoreUseCase.setGoButtonClicked(false)
                showFullScreenDialog()
            }
        } else {
            val lastResumeDateString = LocalDateTime.now().toString()
            appDataStoreUseCase.updateLastDate(lastResumeDateString)
        }

        val playBillingClient = PlayBillingClient.getInstance(this.application)
        playBillingClient?.checkSubscriptionStatus()
        val today = LocalDate.now()
        // If the date changed while paused, it refreshes the title, rebuilds the calendar and
        // redraws yesterday's and today's cells, then refreshes the home widget. Otherwise it
        // scrolls back to the remembered month.
        if (mToday != today) {
            updateToolbarTitle()
            setupCalendar()
            updateTodayOnCalendar()
            mToday = today
            CalendarWidget.notifyWidgetDataChanged(this)
        } else {
            selectedMonth?.let {
                mCalendarView?.scrollToMonth(it)
            }
        }
        // The banner is rebuilt on every resume, sized from the container's current width.
        setupBannerView()
        // Opens the create dialog requested by an ACTION_CREATE_EVENT intent, then clears the
        // request so it opens only once.
        if (needToShowAddEventDialog) {
            addEvent()
            needToShowAddEventDialog = false
        }
    }

    /**
     * Shows the Edit menu item only while user events exist. It is called from
     * onCreateOptionsMenu, so mEditEventsMenuItem is already set when the observer fires.
     */
    private fun observeUserEvent() {
        val userEventObserver = Observer<List<EventEntity>> { events ->
            mEditEventsMenuItem?.isVisible = !events.isNullOrEmpty()
        }
        vmEvents?.getUserEvents()?.observe(this, userEventObserver)
    }

    /**
     * Drops observers of the previously shown month first, so only the displayed month feeds
     * mDataMap. The map is built on a new thread, and the binder, the month redraw and the
     * reselection run back on the UI thread.
     */
    private fun observeEvents(yearMonth: YearMonth) {
        vmEvents?.clearPreviousObservers(this)
        vmEvents?.getEventsForMonth(yearMonth)?.observe(this, Observer { events ->
            Thread {
                if (events != null) {
                    mDataMap = buildMap(events)
                } else {
                    // A null result empties the existing map in place rather than replacing it.
                    mDataMap?.clear()
                }

                runOnUiThread {
                    (mCalendarView?.dayBinder as CustomizedDayBinder).setDataMap(mDataMap)
                    mCalendarView?.notifyMonthChanged(yearMonth)
                    // Reapplies the current selection so the events list reflects the newly loaded
                    // data.
                    selectDate(mSelectedDate)
                    StickDailyEventStatusService.startService(this@MainActivity)
                }
            }.start()
        })
    }

    /**
     * Expands each event across every day from start_date to end_date, both ends included. An
     * event from the 3rd to the 5th is added to the lists for the 3rd, 4th and 5th, and the same
     * entity object appears in all three. Events with a null date, or with an end before the
     * start, are skipped.
     */
    private fun buildMap(entityList: List<EventEntity>): HashMap<LocalDate, ArrayList<EventEntity>> {
        val dataMap: HashMap<LocalDate, ArrayList<EventEntity>> = HashMap()
        entityList.forEach { entity ->
            val startDate = entity.start_date
            val finishDate = entity.end_date
            if (startDate != null && finishDate != null) {
                if (startDate == finishDate || finishDate.isAfter(startDate)) {
                    var date: LocalDate = startDate
                    while (date == finishDate || date.isBefore(finishDate)) {
                        // Creates the day's list the first time a date is seen, then appends the
                        // event to it.
                        if (dataMap.contains(date)) {
                            val list = dataMap[date]
                            list?.add(entity)
                        } else {
                            dataMap[date] = ArrayList()
                            val list = dataMap[date]
                            list?.add(entity)
                        }
                        date = date.plusDays(1)
                    }
                }
            }
        }
        return dataMap
    }

    /**
     * Sets the visibility of the Remove Ads and Edit items, then wraps every item title in a
     * TypefaceSpan using the preferred font. The title!! assumes each item in main_menu has a
     * title.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        mRemoveAdsMenuItem = menu?.findItem(R.id.actionRemoveAds)
        mRemoveAdsMenuItem?.isVisible = !CustomizationHelper.getSubStatus(this)
        mEditEventsMenuItem = menu?.findItem(R.id.actionEdit)
        mEditEventsMenuItem?.isVisible = false
        observeUserEvent()
        mShowWeekNumberMenuItem = menu?.findItem(R.id.actionShowWeekNumber)
        updateMenuItemTitle()
        val fontPref = CustomizationHelper.getFontPref(this)
        if (menu != null) {
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                val s = SpannableString(menuItem.title)
                val font = TypefaceSpan(fontPref)
                s.setSpan(font, 0, menuItem.title!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                menuItem.title = s
            }
        }
        return true
    }

    /**
     * Hides the More Apps item every time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.actionMoreApps)
        item?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returning true marks the item as handled; unknown ids return false so the default handling
     * applies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.optionsMenu -> {
                true
            }
            R.id.actionAdd -> {
                addEvent()
                true
            }
            R.id.actionEdit -> {
                EventsActivity.startActivity(this)
                true
            }
            R.id.actionMoreApps -> {
                MoreAppsActivity.startActivity(this)
                true
            }
            R.id.actionRemoveAds -> {
                startActivity(Intent(this, RemoveAdsActivity::class.java))
                true
            }
            R.id.actionSearch -> {
                MonthPickerDialog.getInstance(mpfListener)
                    .show(supportFragmentManager, MonthPickerDialog::class.java.name)
                true
            }
            R.id.actionSettings -> {
                SettingsActivity.startActivity(this)
                true
            }
            R.id.actionShare -> {
                shareAppLink()
                true
            }
            R.id.actionShowWeekNumber -> {
                // Flips the stored week-number preference and swaps the item's icon to match the
                // new value.
                val showWeekNumberPref = CustomizationHelper.getShowWeekNumber(this)
                CustomizationHelper.setShowWeekNumber(!showWeekNumberPref, this)
                updateMenuItemTitle()
                true
            }
            else -> false
        }
    }

    /**
     * Writes the same keys, in the same ISO date format, that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mEditEventPosition > -1) {
            outState.putInt("editEventPosition", mEditEventPosition)
        }
        if (mSelectedDate != null) {
            val lastDateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
            val lastDateValue = mSelectedDate?.format(lastDateFormatter)
            outState.putString("selectedDate", lastDateValue)
        }
    }

    /**
     * The exit dialog appears only when the preference asks for it, the user has no subscription,
     * no reward is active and banners are enabled; in every other case back works normally. The
     * banner is hidden while the dialog is open and shown again when it is dismissed.
     */
    override fun onBackPressed() {
        val needToShowExitDialog = CustomizationHelper.shouldShowExitDialog(this)
        val rewardWatchedStatus = CustomizationHelper.isRewardActive(this)
        val isBannerAdsEnabled = CustomizationHelper.isBannerEnabled(this)
        val isSubscribedUser = CustomizationHelper.getSubStatus(this)
        if (!needToShowExitDialog || isSubscribedUser || rewardWatchedStatus || !isBannerAdsEnabled ) {
            super.onBackPressed()
        } else {
            changeVisibilityAdBanner(false)
            val exitDialog = ExitDialog.getInstance(object : ExitDialog.ExitDialogListener {
                override fun onDismiss() {
                    changeVisibilityAdBanner(true)
                }
            })
            exitDialog.show(supportFragmentManager, ExitDialog::class.java.name)
        }
    }

    /**
     * Builds a rounded-rectangle drawable in the given color. The eight radii are an x and y
     * radius for each of the four corners, all 3 px.
     */
    private fun getRippleMask(color: Int): ShapeDrawable {
        val outerRadii = FloatArray(8)
        Arrays.fill(outerRadii, 3f)
        val r = RoundRectShape(outerRadii, null, null)
        val shapeDrawable = ShapeDrawable(r)
        shapeDrawable.paint.color = color
        return shapeDrawable
    }

    /**
     * Shows a rewarded ad only when asked; earning the reward stores the watched status through
     * CustomizationHelper.
     */
    private fun handleRewardedAd(watchVideoAd: Boolean) {
        if (watchVideoAd) {
            mAdmobHelper?.showRewardedAd(this, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(item: RewardItem) {
                    Log.d(TAG, "User earned a reward!")
                    CustomizationHelper.setRewardWatched(this@MainActivity)
                }
            })
        }
    }

    /**
     * Runs on a new thread and uses the row stored in mEditEventPosition. Holiday events are
     * deleted by id and title and the list is refreshed; otherwise deleteAll removes the whole
     * series by repeat_event_id, or a single event is deleted. Alarms are rescheduled on the UI
     * thread in every case.
     */
    private val confirmDeleteListener: DeleteEventDialog.OnClickListener =
        object : DeleteEventDialog.OnClickListener {
            override fun onSubmit(deleteAll: Boolean) {
                Thread {
                    if (mAdapter != null && mEditEventPosition > -1) {
                        mAdapter?.let {
                            val event = it.getEvent(mEditEventPosition)
                            if (event != null) {
                                // This check comes before deleteAll, so the user's all-or-one
                                // choice has no effect on holiday events.
                                if (event.isHolidayEvent()) {
                                    DBHelper.getInstance(this@MainActivity)
                                        ?.db?.eventDAO()?.deleteAdminEvent(
                                            event.event_id!!, event.title
                                        )
                                    runOnUiThread {
                                        updateEventsList()
                                    }
                                }else if (deleteAll) {
                                    val repeatEventId = event.repeat_event_id
                                    // A series delete with no repeat_event_id deletes nothing.
                                    if (repeatEventId != null) {
                                        DBHelper.getInstance(this@MainActivity)
                                            ?.db?.eventDAO()
                                            ?.deleteAllRecurringEventsBy(repeatEventId)
                                    }
                                } else {
                                    DBHelper.getInstance(this@MainActivity)
                                        ?.db?.eventDAO()?.deleteSingleEvent(event)
                                }
                            }
                        }
                    }
                    runOnUiThread {
                        AlarmSchedulerService.startService(this@MainActivity)
                    }
                }.start()
            }
        }

    /**
     * Starts the subscription purchase and shows any message the billing client reports in a long
     * toast.
     */
    private fun handleRemoveAds(removeAds: Boolean) {
        if (removeAds) {
            val playBillingClient = PlayBillingClient.getInstance(this.application)
            playBillingClient?.buySubscription(this) { message ->
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Enqueues the sync work, starts the widget update alarm and refreshes the widget. A second
     * sync request is enqueued only while admin events have not been fetched.
     */
    private fun setupSystemProcesses() {
        StartSyncService.enqueueUpdateWorkRequest(this.applicationContext)

        AlarmSchedulerService.startWidgetUpdateAlarm(this)
        CalendarWidget.notifyWidgetDataChanged(this)
        if (!CustomizationHelper.getFetchAdminEventsStatus(this)) {
            StartSyncServiceOnBothServerDown.enqueueUpdateWorkRequest(this)
        }
    }

    private fun setupToolbar() {
        // The action bar must be set before updateToolbarTitle, which writes through
        // supportActionBar.
        setSupportActionBar(mToolbar)
        updateToolbarTitle()
        mToolbar?.setBackgroundColor(CustomizationHelper.getBackgroundColor(this))
        updateToolbarFont()
    }

    /**
     * Applies the preferred color and font to the toolbar's TextView children, which hold the
     * title and subtitle. Only children that exist at the time of the call are changed.
     */
    private fun updateToolbarFont() {
        val textColor = CustomizationHelper.getFontColor(this)
        mToolbar?.setTitleTextColor(textColor)
        mToolbar?.setSubtitleTextColor(textColor)
        val fontPref = CustomizationHelper.getFontPref(this)
        val typeface = Typeface.create(fontPref, Typeface.NORMAL)
        mToolbar?.let {
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                if (child is TextView) {
                    child.typeface = typeface
                }
            }
        }
    }

    /**
     * In portrait the day name is the title and the date the subtitle. In landscape both go into
     * the title, as day name, a comma and the date, and the subtitle is cleared.
     */
    private fun updateToolbarTitle() {
        val locale = Constants.getCurrentCountry()
        val now = LocalDate.now()
        val dayName = now.format(DateTimeFormatter.ofPattern("EEEE", locale))
        val dateString = now.format(
            DateTimeFormatter.ofPattern(
                FormatUtils.getToolbarDateFormatPattern(),
                locale
            )
        )
        if ((this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            supportActionBar?.title = FormatUtils.firstLetterUpperCase(dayName)
            supportActionBar?.subtitle = dateString
        } else {
            supportActionBar?.title = FormatUtils.firstLetterUpperCase(dayName) + ", " + dateString
            supportActionBar?.subtitle = ""
        }
    }

    /**
     * Builds seven short day labels in the current locale. A Monday preference gives a
     * Monday-first order, and any other preference gives a Sunday-first order.
     */
    private fun setupWeekDaysHeader() {
        val firstDayOfWeek = CustomizationHelper.getFirstDayOfWeek(this)
        val titles = ArrayList<String>(7)
        val locale = Constants.getCurrentCountry()
        if (firstDayOfWeek == DayOfWeek.MONDAY) {
            titles.add(
                0,
                DayOfWeek.MONDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                1,
                DayOfWeek.TUESDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                2,
                DayOfWeek.WEDNESDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                3,
                DayOfWeek.THURSDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                4,
                DayOfWeek.FRIDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                5,
                DayOfWeek.SATURDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                6,
                DayOfWeek.SUNDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
        } else {
            titles.add(
                0,
                DayOfWeek.SUNDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                1,
                DayOfWeek.MONDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                2,
                DayOfWeek.TUESDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                3,
                DayOfWeek.WEDNESDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                4,
                DayOfWeek.THURSDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                5,
                DayOfWeek.FRIDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
            titles.add(
                6,
                DayOfWeek.SATURDAY.getDisplayName(
                    TextStyle.SHORT, locale
                ).let { FormatUtils.firstLetterUpperCase(it) })
        }
        binding.day1Title.text = titles[0]
        binding.day2Title.text = titles[1]
        binding.day3Title.text = titles[2]
        binding.day4Title.text = titles[3]
        binding.day5Title.text = titles[4]
        binding.day6Title.text = titles[5]
        binding.day7Title.text = titles[6]
        setWeekDaysHeaderTextColor(CustomizationHelper.getFontColor(this))
    }

    /**
     * Applies one color to all seven header labels.
     */
    private fun setWeekDaysHeaderTextColor(color: Int) {
        binding.day1Title.setTextColor(color)
        binding.day2Title.setTextColor(color)
        binding.day3Title.setTextColor(color)
        binding.day4Title.setTextColor(color)
        binding.day5Title.setTextColor(color)
        binding.day6Title.setTextColor(color)
        binding.day7Title.setTextColor(color)
    }

    /**
     * Creates a new binder around the current mDataMap; tapping a day routes to selectDate.
     */
    private fun getDefaultDayBinder(): CustomizedDayBinder {
        return CustomizedDayBinder(
            this,
            mDataMap,
            object : CustomizedDayBinder.OnSelectDateListener {
                override fun onSelectDate(date: LocalDate) {
                    selectDate(date)
                }
            })
    }

    /**
     * The window spans 12 months on each side of the centre, 25 months in all; centred on month M
     * it runs from M-12 to M+12. The centre is the companion's selectedMonth when one is
     * remembered, otherwise the current month.
     */
    private fun setupCalendar() {
        // FIRST get user preferred day of the week
        val firstDayOfWeekPref: DayOfWeek = CustomizationHelper.getFirstDayOfWeek(this)
        // SECOND get binder and set it right away
        val dayBinder = getDefaultDayBinder()
        mCalendarView?.dayBinder = dayBinder
        // THIRD initialize from current month, if has not selected yet
        val currentMonth = selectedMonth ?: YearMonth.now()
        mStartMonth = currentMonth.minusMonths(12)
        mEndMonth = currentMonth.plusMonths(12)
        // FOURTH initialize from current month
        mCalendarView?.setup(mStartMonth, mEndMonth, firstDayOfWeekPref)
        selectedMonth = currentMonth
        mCalendarView?.scrollToMonth(currentMonth)
        // FIFTH set up month header and add listeners
        updateMonthHeaderText(currentMonth)

        mCalendarBgView?.setBackgroundColor(CustomizationHelper.getBackgroundColor(this))

        setCalendarImageBg()

        // On every settled month it records the month, updates the header, re-centres the window
        // when an edge month is reached, observes that month's events and clears the day
        // selection.
        mCalendarView?.monthScrollListener = { calendarMonth ->
            selectedMonth = calendarMonth.yearMonth
            updateMonthHeaderText(calendarMonth.yearMonth)
            changeMonthArrayIfNeeded(calendarMonth)
            observeEvents(calendarMonth.yearMonth)
            selectDate(null)
        }
        // Prev and next step relative to the first visible month; selectedMonth is updated before
        // the smooth scroll starts.
        mBtnPrev?.setOnClickListener {
            val targetMonth = mCalendarView?.findFirstVisibleMonth()?.yearMonth?.minusMonths(1)
            if (targetMonth != null) {
                selectedMonth = targetMonth
                mCalendarView?.smoothScrollToMonth(targetMonth)
            }
        }
        mBtnNext?.setOnClickListener {
            val targetMonth = mCalendarView?.findFirstVisibleMonth()?.yearMonth?.plusMonths(1)
            if (targetMonth != null) {
                selectedMonth = targetMonth
                mCalendarView?.smoothScrollToMonth(targetMonth)
            }
        }
    }

    /**
     * Loads the chosen background image with Glide and a center crop; with no image it clears the
     * view.
     */
    private fun setCalendarImageBg() {
        val fileUri = CustomizationHelper.getBackgroundImage(this)
        if (fileUri != null && mCalendarImageBg != null) {
            val options = RequestOptions.centerCropTransform()
            Glide.with(this).setDefaultRequestOptions(options)
                .load(fileUri)
                .into(mCalendarImageBg as ImageView)
        } else {
            mCalendarImageBg?.setImageBitmap(null)
        }
    }

    /**
     * Also set again on a create dialog restored from saved state.
     */
    private val createEventListener = object : CreateEventDialog.OnClickListener {
        // Expands the submitted event into its recurrences and inserts them all on a new thread,
        // then reschedules alarms on the UI thread. The permission check runs right away, without
        // waiting for the insert.
        override fun onSubmit(event: EventEntity) {
            Thread {
                val events: List<EventEntity> =
                    EventEntity.getRecurringEventsFrom(event)

                val db = DBHelper.getInstance(this@MainActivity)?.db

                db?.eventDAO()?.insertAll(events.toList())

                runOnUiThread {
                    AlarmSchedulerService.startService(this@MainActivity)
                }
            }.start()
            checkPostNotificationAndDisplayOverAppsPermissions()
        }

        // Shows the banner again that addEvent hid.
        override fun onDismiss() {
            changeVisibilityAdBanner(true)
        }
    }

    /**
     * Pre-fills the dialog with the selected date, which may be null, and hides the banner until
     * the dialog is dismissed.
     */
    private fun addEvent() {
        CreateEventDialog.getInstance(mSelectedDate, createEventListener)
            .show(supportFragmentManager, CreateEventDialog::class.java.name)
        changeVisibilityAdBanner(false)
    }

    /**
     * The notification prompt is shown at most once, because the flag is stored as soon as it is
     * shown. Both of its buttons eventually lead to the overlay check: the negative one through
     * the secondary dialog, the settings one through the launcher's result.
     */
    private fun checkPostNotificationAndDisplayOverAppsPermissions() {
        // Check if the permission is already granted or if the notification has already been displayed
        if (!canPostNotification() && !appDataStoreUseCase.isNotificationDisplayed()) {
            // If the notification permission is not granted and the dialog is shown for the first time
            createPermissionRequirementDialog(
                R.string.app_name,
                R.string.message_post_notification,
                R.string.don_t_show_again,
                R.string.settings,
                {
                    // Show secondary permission dialog for notifications
                    secondaryPermissionRequirementDialogForPostNotification()
                },
                {
                    // Open system notification settings
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    pushNotificationPermissionLauncher.launch(intent)
                }
            ).show()
            appDataStoreUseCase.setIsNotificationDisplayed(true)
        } else {
            checkDisplayOverAppsPermission()
        }
    }

    /**
     * A follow-up dialog after the user declines: declining again moves on to the overlay check,
     * and accepting reopens the notification settings.
     */
    private fun secondaryPermissionRequirementDialogForPostNotification() {
        val secondaryDialog = createPermissionRequirementDialog(
            R.string.app_name,
            R.string.message_on_dismissed_post_notification,
            R.string.don_t_want_post_notification,
            R.string.want_post_notification,
            {
                // Check display over apps permission after dismissal
                checkDisplayOverAppsPermission()
            },
            {
                // Open system notification settings again
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                pushNotificationPermissionLauncher.launch(intent)
            }
        )
        secondaryDialog.show()
    }

    /**
     * Like the notification prompt, it is shown at most once. Before the overlay settings screen
     * opens, App records that this flow was launched.
     */
    private fun checkDisplayOverAppsPermission() {
        if (!canDrawOverOtherApps() && !appDataStoreUseCase.isOverAppsPermissionDisplayed()) {
            createPermissionRequirementDialog(
                R.string.app_name,
                R.string.over_other_apps_permission,
                R.string.don_t_show_again,
                R.string.settings,
                {
                    // Show secondary permission dialog for alarms
                    secondaryPermissionRequirementDialogForAlarm()
                },
                {
                    // Open system overlay permission settings
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    App.setDisplayOverAppsPermissionFlowWasLaunched(true)
                    startActivity(intent)
                }
            ).show()
            appDataStoreUseCase.setIsOverAppsPermissionDisplayed(true)
        }
    }

    /**
     * Follow-up after the overlay prompt is declined; its negative button does nothing.
     */
    private fun secondaryPermissionRequirementDialogForAlarm() {
        val secondaryDialog = createPermissionRequirementDialog(
            R.string.app_name,
            R.string.message_on_dismissed_alarm,
            R.string.don_t_need_alarm,
            R.string.need_alarm,
            { },
            {
                // Open system overlay permission settings again
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                App.setDisplayOverAppsPermissionFlowWasLaunched(true)
                startActivity(intent)
            }
        )
        secondaryDialog.show()
    }


    /**
     * GONE rather than INVISIBLE, so the layout reclaims the banner's space while it is hidden.
     */
    private fun changeVisibilityAdBanner(isVisible: Boolean) {
        mBannerContainer?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Reaching the first or last month re-centres the window on that month. With a window from
     * M-12 to M+12, arriving at M+12 resets it to M to M+24.
     */
    private fun changeMonthArrayIfNeeded(calendarMonth: CalendarMonth) {
        if (calendarMonth.yearMonth == mStartMonth || calendarMonth.yearMonth == mEndMonth) {
            resetupCalendar(calendarMonth.yearMonth)
        }
    }

    /**
     * Redraws the cells for the old and the new today so the highlight moves.
     */
    private fun updateTodayOnCalendar() {
        val prev = mToday
        mToday = LocalDate.now()
        mCalendarView?.notifyDateChanged(prev)
        mCalendarView?.notifyDateChanged(mToday)
    }

    /**
     * The edit and delete callbacks store the row position first, because the confirm, edit and
     * delete listeners read the event back from the adapter by that position.
     */
    private fun setupEventsList() {
        mAdapter = EventsAdapter(object : EventsAdapter.OnEventClickListener {
            override fun onEditEvent(event: EventEntity?, position: Int) {
                if (event != null) {
                    mEditEventPosition = position
                    // Events with both bi-weekly days set skip the confirm dialog and always edit
                    // the whole series.
                    if (event.biWeeklyFirstDay != null && event.biWeeklySecondDay != null) {
                        showEditDialog(event, true)
                    } else {
                        // Tells the confirm dialog whether the event recurs, and the chosen
                        // updateAll comes back through confirmEditEventListener.
                        ConfirmEditEventDialog.getInstance(event.isRecurring(), confirmEditEventListener)
                            .show(supportFragmentManager, ConfirmEditEventDialog::class.java.name)
                    }
                }
            }

            override fun onSendEvent(event: EventEntity?, position: Int) {
                if (event != null) {
                    SendEventDialog.getInstance(event)
                        .show(supportFragmentManager, SendEventDialog::class.java.name)
                }
            }

            override fun onDeleteEvent(event: EventEntity?, position: Int) {
                if (event != null) {
                    mEditEventPosition = position
                    DeleteEventDialog.getInstance(event.isRecurring(), confirmDeleteListener)
                        .show(supportFragmentManager, DeleteEventDialog::class.java.name)
                }
            }

        })

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mEventsList?.layoutManager = layoutManager
        mEventsList?.adapter = mAdapter
        updateEventsList()
    }

    /**
     * Also set again on an edit dialog restored from saved state.
     */
    private val editEventListener = object : EditEventDialog.OnClickListener {
        override fun onSubmit(event: EventEntity, updateAll: Boolean) {
            updateEvents(event, updateAll)
            checkPostNotificationAndDisplayOverAppsPermissions()
        }

        override fun onDismiss() {
            changeVisibilityAdBanner(true)
        }
    }

    /**
     * Shown under the CreateEventDialog tag, which is the tag onCreate searches when it reattaches
     * editEventListener.
     */
    private fun showEditDialog(event: EventEntity, updateAll: Boolean) {
        EditEventDialog(event, updateAll, editEventListener).show(supportFragmentManager, CreateEventDialog::class.java.name)
        changeVisibilityAdBanner(false)
    }

    /**
     * On a new thread. A single edit deletes the row and reinserts the event with a null event_id
     * so the database assigns a new one. A series edit deletes the group and inserts recurrences
     * regenerated from the edited event, but only when repeat_event_id is set. Alarms are then
     * rescheduled on the UI thread.
     */
    private fun updateEvents(mEvent: EventEntity, updateAll: Boolean) {
        Thread {
            val db = DBHelper.getInstance(this)?.db
            if (!updateAll) {
                db?.eventDAO()?.deleteSingleEvent(mEvent)
                mEvent.event_id = null
                db?.eventDAO()?.insert(mEvent)
            } else {
                val rrGroupId = mEvent.repeat_event_id
                if (rrGroupId != null) {
                    db?.eventDAO()?.deleteAllRecurringEventsBy(rrGroupId)
                    mEvent.event_id = null
                    val list = EventEntity.getRecurringEventsFrom(mEvent)
                    db?.eventDAO()?.insertAll(list)
                }
            }
            Log.d("threads","events were updated")
            runOnUiThread {
                Log.d("threads","scheduling alarms on UI thread...")
                AlarmSchedulerService.startService(this)
            }
        }.start()
        Log.d("threads", "update event thread started")
    }

    /**
     * With a selected date it lists that date's entries from mDataMap; otherwise it uses the view
     * model's events for the current month. The result is sorted with the event time comparator
     * and copied into a new list for the adapter.
     */
    private fun updateEventsList() {
        val list: List<EventEntity>? = if (mSelectedDate != null) {
            mDataMap?.let {
                it[mSelectedDate]
            }
        } else {
            vmEvents?.getAllEventsForCurrentMonth()
        }
        if (list != null) {
            val oList = list.sortedWith(EventEntity.getEventTimeComparator())
            val nList = ArrayList<EventEntity>()
            nList.addAll(oList)
            if (mAdapter != null) {
                mAdapter?.setEvents(nList)
            } else {
                mAdapter?.resetEvents()
            }
        } else {
            mAdapter?.resetEvents()
        }
    }

    /**
     * Passing null clears the selection. The cells for the previous and the new date are redrawn,
     * and any exception from the binder cast or the calendar is printed and ignored. The list is
     * refreshed in every case.
     */
    fun selectDate(date: LocalDate?) {
        try {
            val prevDate = mSelectedDate
            mSelectedDate = date
            val dayBinder: CustomizedDayBinder? =
                mCalendarView?.let {
                    it.dayBinder as CustomizedDayBinder
                }
            dayBinder?.setSelectedDate(mSelectedDate)
            if (prevDate != null) {
                mCalendarView?.notifyDateChanged(prevDate)
            }
            mSelectedDate?.let {
                mCalendarView?.notifyDateChanged(it)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        updateEventsList()
    }

    /**
     * The icon depends on the stored preference: the off icon while week numbers are shown, the on
     * icon otherwise.
     */
    private fun updateMenuItemTitle() {
        val showWeekNumberPref = CustomizationHelper.getShowWeekNumber(this)
        if (showWeekNumberPref) {
            mShowWeekNumberMenuItem?.setIcon(R.drawable.ic_weeknumber_off)
        } else {
            mShowWeekNumberMenuItem?.setIcon(R.drawable.ic_weeknumber_on)
        }
    }

    /**
     * Capitalises the first letter of the combined month name and year.
     */
    private fun updateMonthHeaderText(currentMonth: YearMonth) {
        val monthName = FormatUtils.getMonthName(currentMonth.month)
        val year = currentMonth.year.toString()
        mMonthTitle?.text = FormatUtils.firstLetterUpperCase("$monthName $year")
    }

    /**
     * The month must be 1 to 12, or YearMonth.of throws. A target outside the current window
     * re-centres the window on it; otherwise the calendar just scrolls there.
     */
    fun jumpToMonth(month: Int, year: Int) {
        val yearMonth: YearMonth = YearMonth.of(year, month)
        selectedMonth = yearMonth
        if (yearMonth.isAfter(mEndMonth) || yearMonth.isBefore(mStartMonth)) {
            resetupCalendar(yearMonth)
        } else {
            mCalendarView?.scrollToMonth(yearMonth)
        }
    }

    /**
     * The window fields are updated only after setup succeeds, so a failed setup leaves the old
     * bounds in place.
     */
    private fun resetupCalendar(centeredMonth: YearMonth) {
        val startMonth = centeredMonth.minusMonths(12)
        val endMonth = centeredMonth.plusMonths(12)
        val firstDayOfWeekPref = CustomizationHelper.getFirstDayOfWeek(this)
        try {
            mCalendarView?.setup(startMonth, endMonth, firstDayOfWeekPref)
            mStartMonth = startMonth
            mEndMonth = endMonth
            mCalendarView?.scrollToMonth(centeredMonth)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shares the app name and store link as plain text through the system chooser.
     */
    private fun shareAppLink() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        val shareString = this.getString(R.string.app_name) +
                "\nhttps://play.google.com/store/apps/details?id=com.selvavex"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.share_via)))
    }

    /**
     * Blank text is ignored after trimming. Text that fully matches a web URL is handed to
     * HtmlParserTask, whose callback selects today; any other text is saved as a plain note.
     */
    private fun addNote(text: String) {
        val finalText = text.trim()
        if (finalText == "") {
            return
        }
        if (Patterns.WEB_URL.matcher(finalText).matches()) {
            val htmlParserTask = HtmlParserTask(finalText, this) {
                selectDate(LocalDate.now())
            }
            htmlParserTask.execute()
        } else {
            addNoteAsText(finalText)
        }
    }

    /**
     * Stores the note as a user event dated today on a new thread, then selects today on the main
     * looper 1000 ms later so the list reloads with the new row.
     */
    private fun addNoteAsText(eventNotes: String) {
        Thread {
            val dt = LocalDateTime.now()
            val calendar = dt.toLocalDate()
            val createdDate = dt.toLocalDate()
            val createdTime = dt.toLocalTime()
            val userEvent = EventEntity.getUserManualEventFrom(
                eventNotes,
                calendar,
                createdDate,
                createdTime,
                null,
                0,
                null,
                null
            )
            DBHelper.getInstance(this)?.db?.eventDAO()?.insert(userEvent)
            Handler(Looper.getMainLooper()).postDelayed({
                selectDate(LocalDate.now())
            }, 1000)
        }.start()
    }

    /**
     * Only the toolbar and the calendar background take the background color.
     */
    override fun onBackgroundColorChanged(color: Int) {
        mToolbar?.setBackgroundColor(color)
        mCalendarBgView?.setBackgroundColor(color)
    }

    override fun onBackgroundImageChanged(image: Uri?) {
        Log.d(TAG, "bg image changed to ${image.toString()}")
        setCalendarImageBg()
    }

    /**
     * Installs a fresh binder carrying the new color, then recolors the headers and the toolbar
     * text.
     */
    override fun onTextColorChanged(color: Int) {
        val dayBinder = getDefaultDayBinder()
        dayBinder.setFontColor(color)
        mCalendarView?.dayBinder = dayBinder
        setWeekDaysHeaderTextColor(color)
        updateToolbarFont()
    }

    /**
     * Recreates the activity, since fonts are applied while the screen is being built, such as the
     * menu spans and the toolbar typeface.
     */
    override fun onTextFontChanged(fontName: String) {
        recreate()
    }

    /**
     * Installs a fresh binder with the new week-number setting.
     */
    override fun onShowWeekNumberChanged(state: Boolean) {
        val dayBinder = getDefaultDayBinder()
        dayBinder.setShowWeekNumber(state)
        mCalendarView?.dayBinder = dayBinder
    }

    /**
     * Re-runs setup with the same window but the new first weekday, then rebuilds the header
     * labels and the binder to match.
     */
    override fun onFirstWeekDayChanged(day: DayOfWeek) {
        mCalendarView?.setup(mStartMonth, mEndMonth, day)
        setupWeekDaysHeader()
        val dayBinder = getDefaultDayBinder()
        dayBinder.setWeekStart(day)
        mCalendarView?.dayBinder = dayBinder
    }

    override fun onEventColorChanged(color: Int) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Refreshes the ad preferences, and when a reward is active removes the banner container from
     * the layout.
     */
    override fun onRewardWatchedStatusChanged(status: Boolean) {
        mAdmobHelper?.updateAdmobPrefs(this)
        if (status) removeAds()
    }

    override fun onAdmobPrefsChanged() {
        mAdmobHelper?.updateAdmobPrefs(this)
    }

    /**
     * Hides Remove Ads for subscribers; on subscribing it sets the ad helper up again and rebuilds
     * the banner.
     */
    override fun onSubStatusChanged(status: Boolean) {
        mRemoveAdsMenuItem?.isVisible = !status
        if (status) {
            setupAdmobHelper()
            setupBannerView()
        }
    }

    override fun onTimeFormatChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun onThemeChanged() {
    }

    /**
     * Empties the banner container and detaches it from mainLinearLayout; mBannerContainer still
     * points at the detached view afterwards.
     */
    private fun removeAds() {
        mBannerContainer?.let {
            it.removeAllViews()
            val parentView = findViewById<LinearLayout>(R.id.mainLinearLayout)
            parentView.removeView(it)
        }
    }

    /**
     * Touches the database and billing singletons so they exist before a shared note is saved;
     * exceptions are printed only.
     */
    private fun init() {
        try {
            DBHelper.getInstance(this)
            PlayBillingClient.getInstance(this.application)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The first run is delayed until the next local midnight, then repeats every 4 hours with a
     * 300000 ms (5 minute) flex window. At 22:30 the delay is 5,400,000 ms. KEEP leaves an already
     * enqueued schedule unchanged, so this delay applies only to the first enqueue.
     */
    private fun setupAlarmCheckWorker() {
        val mWorkManager = WorkManager.getInstance(this)
        val midnight = LocalDateTime.now()
            .plusDays(1)
            .withHour(0)
            .withMinute(0)
            .withSecond(0)
            .atZone(ZoneId.systemDefault())

        val currentTime = LocalDateTime.now().atZone(ZoneId.systemDefault())
        val initialDelay = midnight.toInstant().toEpochMilli() - currentTime.toInstant().toEpochMilli()

        val workRequest = PeriodicWorkRequest.Builder(
            CheckAlarmWorker::class.java,
            4,
            TimeUnit.HOURS,
            300000,
            TimeUnit.MILLISECONDS)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .addTag("worker_alarm_checker_tag")
            .build()

        mWorkManager.enqueueUniquePeriodicWork(
            "worker_alarm_checker_tag",
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    /**
     * Calls the default back handling directly, skipping the exit-dialog check in onBackPressed.
     */
    fun minimizeApp() {
        super.onBackPressed()
    }

    companion object {

        const val TAG = "MainActivity_LOG_TAG"

        /**
         * Lives in the companion, so the remembered month survives recreation of the activity
         * within the same process and is shared by all instances.
         */
        var selectedMonth: YearMonth? = null

        /**
         * NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses
         * an existing instance, which then receives the intent in onNewIntent.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /**
     * Records in the data store that an ad was shown successfully.
     */
    override fun onSuccess() {
        appDataStoreUseCase.successAdShowing()
    }
}
