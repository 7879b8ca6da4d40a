/*
 * Shows a full-screen summary of upcoming events split into five sections (today, tomorrow, in two
 * days, next week, next month), with a banner ad, an interstitial ad shown on leaving, and
 * left/right arrows that page through each section's events. onCreate sets up the view model, ads,
 * toolbar and click listeners, then observes the events. The observer maps and filters them on a
 * background thread into eventWithTypeList. showEvents then scans that list's header rows to
 * compute start, last and current indices for each section. The arrow listeners read and move
 * those indices, so they are installed only after showEvents has computed them.
 */
package com.selvavex.activity

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.selvavex.R
import com.selvavex.databinding.ActivityFullScreenDialogBinding
import com.selvavex.datastore.AppDataStoreUseCase
import com.selvavex.datastore.AppStore
import com.selvavex.util.AdmobHelper
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.EventWithType
import com.selvavex.util.FormatUtils
import com.selvavex.util.NetworkUtils
import com.selvavex.util.applyBinding
import com.selvavex.util.filterEvents
import com.selvavex.util.setEventText
import com.selvavex.util.toEventWithViewType
import com.selvavex.viewmodel.EventViewModel

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implements the interstitial load callback so the loading progress indicator is hidden once the
 * ad loads, fails, or needs no loading.
 */
class FullScreenDialogActivity : AppCompatActivity(), AdmobHelper.InterstitialLoadCallback {

    private val binding by lazy {
        ActivityFullScreenDialogBinding.inflate(layoutInflater)
    }

    private val appDataStoreUseCase by lazy {
        AppDataStoreUseCase(AppStore(this@FullScreenDialogActivity))
    }

    private var vmEvents: EventViewModel? = null
    private var admobHelper: AdmobHelper? = null

    /**
     * A flat list of header rows (viewType 2) each followed by its section's events; all section
     * indices below point into it. Each emission from the observer appends to it.
     */
    private val eventWithTypeList = ArrayList<EventWithType>()

    private val isSubscribed by lazy {
        CustomizationHelper.getSubStatus(this@FullScreenDialogActivity)
    }

    /**
     * Each section keeps three indices: start is the first row after its header (inclusive), last
     * is the next header's index or the list size (exclusive), and position is the row currently
     * shown. For example, [Today header, A, B, Tomorrow header, C] gives today start 1, last 3,
     * position 1.
     */
    private var todayTextStartPosition = 0
    private var todayTextLastPosition = 0
    private var todayTextPosition = 0

    private var tomorrowTextStartPosition = 0
    private var tomorrowTextLastPosition = 0
    private var tomorrowTextPosition = 0

    private var in2DaysTextStartPosition = 0
    private var in2DaysTextLastPosition = 0
    private var in2DaysTextPosition = 0

    private var nextWeekTextStartPosition = 0
    private var nextWeekTextLastPosition = 0
    private var nextWeekTextPosition = 0

    private var nextMonthTextStartPosition = 0
    private var nextMonthTextLastPosition = 0
    private var nextMonthTextPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        vmEvents = ViewModelProviders.of(this@FullScreenDialogActivity)
            .get(EventViewModel::class.java)
        setupAdMobHelper()
        setupToolbar()
        setupClickListeners()
        getEvents()
        checkNetworkAvailability()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun checkNetworkAvailability() {
        // The calendar button is disabled while airplane mode is on or no network is reported.
        val isAirplaneModeOn = Settings.System.getInt(
            contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) != 0
        if (isAirplaneModeOn || !NetworkUtils.isNetworkConnected(this@FullScreenDialogActivity)) {
            binding.goToCalendarBtn.isEnabled = false
        }

        // After 4000 ms the ad helper is set up again and the button is re-enabled, whatever the
        // connectivity is at that point.
        Handler()
            .postDelayed({
                setupAdMobHelper()
                binding.goToCalendarBtn.isEnabled = true
            }, 4000)
    }


    /**
     * Each arrow moves its section's position only within [start, last), then shows that row; a
     * press at either end does nothing. With start 1 and last 3 at position 2, the right arrow
     * checks 3 < 3, which fails, so the position stays at 2.
     */
    private fun initArrowsListener() {
        binding.applyBinding {
            todayLeftArrow.setOnClickListener {
                if (todayTextPosition - 1 >= todayTextStartPosition) {
                    todayTextPosition -= 1
                    setEventText(todayTitle, eventWithTypeList[todayTextPosition])
                }
            }

            todayRightArrow.setOnClickListener {
                if (todayTextPosition + 1 < todayTextLastPosition) {
                    todayTextPosition += 1
                    setEventText(todayTitle, eventWithTypeList[todayTextPosition])
                }
            }

            tomorrowLeftArrow.setOnClickListener {
                if (tomorrowTextPosition - 1 >= tomorrowTextStartPosition) {
                    tomorrowTextPosition -= 1
                    setEventText(tomorrowTitle, eventWithTypeList[tomorrowTextPosition])
                }
            }

            tomorrowRightArrow.setOnClickListener {
                if (tomorrowTextPosition + 1 < tomorrowTextLastPosition) {
                    tomorrowTextPosition += 1
                    setEventText(tomorrowTitle, eventWithTypeList[tomorrowTextPosition])
                }
            }

            inTwoDaysLeftArrow.setOnClickListener {
                if (in2DaysTextPosition - 1 >= in2DaysTextStartPosition) {
                    in2DaysTextPosition -= 1
                    setEventText(inTwoDaysTitle, eventWithTypeList[in2DaysTextPosition])
                }
            }

            inTwoDaysRightArrow.setOnClickListener {
                if (in2DaysTextPosition + 1 < in2DaysTextLastPosition) {
                    in2DaysTextPosition += 1
                    setEventText(inTwoDaysTitle, eventWithTypeList[in2DaysTextPosition])
                }
            }

            nextWeekLeftArrow.setOnClickListener {
                if (nextWeekTextPosition - 1 >= nextWeekTextStartPosition) {
                    nextWeekTextPosition -= 1
                    setEventText(nextWeekTitle, eventWithTypeList[nextWeekTextPosition])
                }
            }

            nextWeekRightArrow.setOnClickListener {
                if (nextWeekTextPosition + 1 < nextWeekTextLastPosition) {
                    nextWeekTextPosition += 1
                    setEventText(nextWeekTitle, eventWithTypeList[nextWeekTextPosition])
                }
            }

            nextMonthLeftArrow.setOnClickListener {
                if (nextMonthTextPosition - 1 >= nextMonthTextStartPosition) {
                    nextMonthTextPosition -= 1
                    setEventText(nextMonthTitle, eventWithTypeList[nextMonthTextPosition])
                }
            }

            nextMonthRightArrow.setOnClickListener {
                if (nextMonthTextPosition + 1 < nextMonthTextLastPosition) {
                    nextMonthTextPosition += 1
                    setEventText(nextMonthTitle, eventWithTypeList[nextMonthTextPosition])
                }
            }
        }
    }

    /**
     * Hides both arrows when the section has a single row or when the shown title equals the
     * no-event placeholder text, and centers the placeholder title. INVISIBLE keeps the arrows'
     * layout space.
     */
    private fun setArrowsVisibility(
        eventTitle: String,
        rightArrowIcon: ImageView,
        leftArrowIcon: ImageView,
        title: TextView,
        isSingleEvent: Boolean
    ) {
        val isNotEvent = eventTitle == getString(R.string.is_not_event_text)

        val visibility = if (isNotEvent || isSingleEvent) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        rightArrowIcon.visibility = visibility
        leftArrowIcon.visibility = visibility

        if (isNotEvent) title.gravity = Gravity.CENTER
    }

    // Ads are reloaded only when at least two hours have passed since the stored date
    private fun checkTimeForLoadAds(): Boolean {
        val lastTimeStr: String
        val currentTime = LocalDateTime.now()

        lastTimeStr = appDataStoreUseCase.lastDate

        // When no date is stored yet, the current time is saved and ads are not reloaded on this
        // first run.
        if (lastTimeStr.isEmpty()) {
            appDataStoreUseCase.updateLastDate(LocalDateTime.now().toString())
            return false
        }

        val lastTime = LocalDateTime.parse(lastTimeStr)

        // toHours truncates, so 1 h 59 min gives 1 and returns false.
        val duration = Duration.between(lastTime, currentTime)
        val hoursPassed = duration.toHours()

        return hoursPassed >= 2
    }

    private fun setupAdMobHelper() {
        // checkTimeForLoadAds has to run before the date is overwritten on the next line;
        // otherwise it would always compare against the time just written. Because this method
        // writes the date on every call, the delayed second call about four seconds later sees
        // roughly zero hours.
        admobHelper = AdmobHelper.getInstance(
            this@FullScreenDialogActivity,
            checkTimeForLoadAds()
        )
        appDataStoreUseCase.updateLastDate(LocalDateTime.now().toString())
        showBannerAd()
        // An interstitial load is requested only when none is already loaded; its outcome comes
        // back through this activity's callback methods.
        if (admobHelper != null && !admobHelper!!.isInterstitialAdsLoaded()) {
            admobHelper?.loadInterstitialAds(this@FullScreenDialogActivity, this)
        }
    }

    private fun showBannerAd() {
        binding.applyBinding {
            // The container is emptied before the banner is added. A View can have only one
            // parent, so the banner is first detached from any parent it already has.
            dialogBannerAdsView.removeAllViews()
            val width = getBannerWidth()
            val adView = admobHelper?.getBannerViewForFullScreen(width, this@FullScreenDialogActivity)
            adView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                dialogBannerAdsView.addView(it)
            }
        }
    }

    /**
     * Returns the banner width in dp. It uses the container width if the container has been laid
     * out, otherwise the screen width. For example, 1080 px at density 2.75 gives 392.
     */
    private fun getBannerWidth(): Int {
        val width: Float
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val dialogBannerWidth = binding.dialogBannerAdsView.width
        width = if (dialogBannerWidth.toFloat() == 0F) {
            outMetrics.widthPixels.toFloat()
        } else dialogBannerWidth.toFloat()

        return (width / density).toInt()
    }

    /**
     * The observer fires on the main thread. Mapping and filtering run on a new Thread, and the UI
     * update is posted back with runOnUiThread. showEvents runs only if the list is non-empty,
     * since it indexes into the list directly.
     */
    private fun getEvents() {
        val date = LocalDate.now()
        val eventsLiveData = vmEvents?.getEventsForFullScreenDialog(date)
        eventsLiveData?.observe(this@FullScreenDialogActivity, { events ->
            Thread {
                eventWithTypeList.addAll(
                    events.map { eventEntity ->
                        eventEntity.toEventWithViewType(date, this@FullScreenDialogActivity)
                    }.filterEvents(this@FullScreenDialogActivity)
                )
                Log.i(TAG, "getEvents: ${eventWithTypeList.size}")
                runOnUiThread {
                    Log.i(TAG, "getEvents: UiThread -> ${eventWithTypeList.size}")
                    if (eventWithTypeList.isNotEmpty()) showEvents()
                }
            }.start()
        })
    }

    private fun showEvents() {
        binding.applyBinding {

            // Each header row starts its own section at i + 1 and closes the previous section at
            // i. The section bounds are therefore right only when the headers appear in the order
            // today, tomorrow, in two days, next week, next month.
            for (i in eventWithTypeList.indices) {
                if (eventWithTypeList[i].viewType == 2) {
                    val title = eventWithTypeList[i].title
                    if (title == getString(R.string.today_without_emoji)) {
                        todayTextStartPosition = i + 1
                        todayTextPosition = todayTextStartPosition
                    } else if (title == getString(R.string.tomorrow_without_emoji)) {
                        todayTextLastPosition = i
                        tomorrowTextStartPosition = i + 1
                        tomorrowTextPosition = tomorrowTextStartPosition
                    } else if (title == getString(R.string.in_two_days)) {
                        tomorrowTextLastPosition = i
                        in2DaysTextStartPosition = i + 1
                        in2DaysTextPosition = in2DaysTextStartPosition
                    } else if (title == getString(R.string.next_week)) {
                        in2DaysTextLastPosition = i
                        nextWeekTextStartPosition = i + 1
                        nextWeekTextPosition = nextWeekTextStartPosition
                    } else if (title == getString(R.string.next_month)) {
                        nextWeekTextLastPosition = i
                        nextMonthTextStartPosition = i + 1
                        nextMonthTextPosition = nextMonthTextStartPosition
                    }
                }
            }
            // Next month is the last section, so it runs to the end of the list.
            nextMonthTextLastPosition = eventWithTypeList.size

            setEventText(todayTitle, eventWithTypeList[todayTextPosition])
            setEventText(tomorrowTitle, eventWithTypeList[tomorrowTextPosition])
            setEventText(inTwoDaysTitle, eventWithTypeList[in2DaysTextPosition])
            setEventText(nextWeekTitle, eventWithTypeList[nextWeekTextPosition])
            setEventText(nextMonthTitle, eventWithTypeList[nextMonthTextPosition])

            // A section counts as a single event when last minus start is 1, meaning exactly one
            // row sits between its header and the next one.
            setArrowsVisibility(
                eventWithTypeList[todayTextPosition].title!!,
                todayRightArrow,
                todayLeftArrow,
                todayTitle,
                todayTextLastPosition - todayTextStartPosition == 1
            )

            setArrowsVisibility(
                eventWithTypeList[tomorrowTextPosition].title!!,
                tomorrowRightArrow,
                tomorrowLeftArrow,
                tomorrowTitle,
                tomorrowTextLastPosition - tomorrowTextStartPosition == 1
            )

            setArrowsVisibility(
                eventWithTypeList[in2DaysTextPosition].title!!,
                inTwoDaysRightArrow,
                inTwoDaysLeftArrow,
                inTwoDaysTitle,
                in2DaysTextLastPosition - in2DaysTextStartPosition == 1
            )

            setArrowsVisibility(
                eventWithTypeList[nextWeekTextPosition].title!!,
                nextWeekRightArrow,
                nextWeekLeftArrow,
                nextWeekTitle,
                nextWeekTextLastPosition - nextWeekTextStartPosition == 1
            )

            setArrowsVisibility(
                eventWithTypeList[nextMonthTextPosition].title!!,
                nextMonthRightArrow,
                nextMonthLeftArrow,
                nextMonthTitle,
                nextMonthTextLastPosition - nextMonthTextStartPosition == 1
            )
            // Listeners are attached only now, once the indices they depend on are set.
            initArrowsListener()
        }
    }

    /**
     * All three views lead to the same action: show the interstitial ad and close.
     */
    private fun setupClickListeners() {
        binding.applyBinding {
            goToCalendarBtn.setOnClickListener {
                showInterstitialAds()
            }
            toolbarTitle.setOnClickListener {
                showInterstitialAds()
            }
            calendarIcon.setOnClickListener {
                showInterstitialAds()
            }
        }
    }

    private fun showInterstitialAds() {
        // While the interstitial progress indicator is still visible, a tap returns early without
        // closing. Otherwise the ad is shown, the go-button flag is stored, and the activity
        // finishes.
        if (binding.interstitialProgress.visibility != View.VISIBLE) {
            admobHelper?.showInterstitialAdFromFullScreenDialogActivity(this@FullScreenDialogActivity)
            appDataStoreUseCase.isGoButtonClicked = true
        } else {
            return
        }
        finish()
    }

    private fun setupToolbar() {
        binding.applyBinding {
            toolbarFullScreenDialog.setBackgroundColor(
                CustomizationHelper.getBackgroundColor(this@FullScreenDialogActivity)
            )

            // The day name uses the full weekday pattern "EEEE" and the date uses the shared
            // toolbar pattern, both formatted in the locale from Constants.currentCountry.
            val curLocale = Constants.currentCountry
            val currentDate = LocalDate.now()
            val dayOfWeek = currentDate
                .format(DateTimeFormatter.ofPattern("EEEE", curLocale))
            val currentDateString = currentDate.format(
                DateTimeFormatter
                    .ofPattern(FormatUtils.getToolbarDateFormatPattern(), curLocale)
            )

            // Portrait mode builds the title from a string resource; landscape mode joins the day
            // name and date with a comma on one line.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                toolbarTitle.text = getString(
                    R.string.dialog_toolbar_text,
                    FormatUtils.firstLetterUpperCase(dayOfWeek),
                    currentDateString
                )
            } else {
                toolbarTitle.text = "${FormatUtils.firstLetterUpperCase(dayOfWeek)}, $currentDateString"
            }
        }
    }

    /**
     * super is not called, so the default back handling does not run from this override. The
     * callback registered here is created disabled and has an empty body.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.addCallback(
            this@FullScreenDialogActivity,
            object : OnBackPressedCallback(false) {
                override fun handleOnBackPressed() {
                }
            })
    }

    /**
     * All three load outcomes hide the progress indicator, which is what lets showInterstitialAds
     * proceed on the next tap.
     */
    override fun onSuccessLoad() {
        binding.interstitialProgress.hide()
    }

    override fun onErrorLoad() {
        binding.interstitialProgress.hide()
    }

    override fun adNotNeedLoading() {
        binding.interstitialProgress.hide()
    }

    companion object {
        /**
         * Log tag used by the event-loading messages.
         */
        const val TAG = "FullScreenActivity_LOG"
    }
}
