/*
 * Settings screen for the app's look, alarm sound, week start, calendar import and backup or
 * restore. Pickers write choices through CustomizationHelper's static setters, and the helper
 * instance registered in onCreate calls back into this activity's CustomizationListener methods,
 * which repaint the matching rows; initValues calls the same methods once to show the stored
 * values. Activity-result launchers held as fields handle the photo, backup and restore documents
 * and the calendar permission. Dialog listeners are fields as well, so onCreate can reattach them
 * by fragment tag after recreation.
 */
package com.selvavex.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.selvavex.R
import com.selvavex.database.DBHelper
import com.selvavex.databinding.ActivitySettingsBinding
import com.selvavex.dialog.PickRingtoneDialog
import com.selvavex.dialog.PickSettingsDialog
import com.selvavex.dialog.ThemeDialog
import com.selvavex.dialog.TimeFormatDialog
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.sync.BirthdayImportService
import com.selvavex.sync.CalendarImportService
import com.selvavex.util.AdmobHelper
import com.selvavex.util.BackupAsyncTask
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.CustomizationListener
import com.selvavex.util.FormatUtils
import com.selvavex.util.RestoreAsyncTask
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

/**
 * The settings screen. Every value goes through CustomizationHelper's setters; the rows here are
 * refreshed through the same CustomizationListener callbacks that reach the other open screens.
 */
class SettingsActivity : AppCompatActivity(), CustomizationListener {

    /**
     * Assigned in onCreate before any listener or callback can reach it.
     */
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Holds the preference registration; onDestroy unregisters it so callbacks stop once the
     * activity is gone.
     */
    private var mCustomizationHelper: CustomizationHelper? = null

    /**
     * Row order in the font picker; the chosen row index maps back to the family name stored by
     * setFontPref.
     */
    private val fonts = arrayListOf(
        "sans-serif", "serif", "monospace", "sans-serif-condensed", "sans-serif-light", "casual", "cursive"
    )
    /**
     * Only these two days are offered; a stored day not in this list gives indexOf -1 for the
     * highlighted row.
     */
    private val weekStarts = listOf(DayOfWeek.MONDAY, DayOfWeek.SUNDAY)
    /**
     * Parallel to colors: picker row i shows colorNames[i] and stores colors[i], so both lists
     * must keep the same length and order.
     */
    private val colorNames = listOf(
        R.string.color_black, R.string.color_white, R.string.color_blue, R.string.color_red,
        R.string.color_green, R.string.color_orange, R.string.color_purple, R.string.color_grey
    )
    /**
     * ARGB ints; for example, row 2 shows the blue label and stores 0xFF3F51B5.
     */
    private val colors = listOf(
        Color.BLACK, Color.WHITE, 0xFF3F51B5.toInt(), 0xFFD32F2F.toInt(),
        0xFF388E3C.toInt(), 0xFFF57C00.toInt(), 0xFF7B1FA2.toInt(), Color.GRAY
    )

    /**
     * OpenDocument gives null when the picker is cancelled, and then nothing is stored.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            try {
                // A persistable grant keeps read access to the picked image across restarts; if
                // the provider refuses one, the exception is ignored and the URI is stored anyway.
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
            }
            CustomizationHelper.setBackgroundImage(uri, this)
        }
        // Runs on both pick and cancel: the tap has already turned the switch on, so a cancel with
        // no stored image turns it back off.
        binding.switchCalendarPhoto.isChecked = CustomizationHelper.getBackgroundImage(this) != null
    }

    /**
     * CreateDocument suggests BACKUP_FILE_NAME; a cancelled save returns null and nothing runs.
     */
    private val createBackup = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        uri ?: return@registerForActivityResult
        BackupAsyncTask(uri, object : BackupAsyncTask.BackupCallback {
            override fun onBackupFinished(error: String?) {
                showResult(error, R.string.backup_done)
            }
        }, this).execute()
    }

    /**
     * Any file type is accepted in the picker; only a restore that reports no error starts
     * AlarmSchedulerService.
     */
    private val openBackup = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@registerForActivityResult
        RestoreAsyncTask(uri, object : RestoreAsyncTask.RestoreCallback {
            override fun onRestoreFinished(error: String?) {
                showResult(error, R.string.restore_done)
                if (error == null) AlarmSchedulerService.startService(this@SettingsActivity)
            }
        }, this).execute()
    }

    /**
     * On denial the switch goes back off through setImportSwitch, so the unsync branch of the
     * switch listener does not fire.
     */
    private val calendarPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startImport()
            } else {
                setImportSwitch(false)
                Toast.makeText(this, R.string.calendar_permission_denied, Toast.LENGTH_LONG).show()
            }
        }

    /**
     * Kept as a field so onCreate can hand this same object to a font dialog retained across
     * recreation.
     */
    private val fontListener = object : PickSettingsDialog.OnClickListener {
        override fun onSubmit(selected: Int) {
            // Font mode reports -1 when the dialog closes without a choice.
            if (selected in fonts.indices) CustomizationHelper.setFontPref(fonts[selected], applicationContext)
        }
    }

    /**
     * Indexes into weekStarts; any index outside it, such as -1, leaves the stored day unchanged.
     */
    private val weekStartListener = object : PickSettingsDialog.OnClickListener {
        override fun onSubmit(selected: Int) {
            if (selected in weekStarts.indices) {
                CustomizationHelper.setFirstDayOfWeek(weekStarts[selected], applicationContext)
            }
        }
    }

    /**
     * Each one maps the picked row through colors and passes the ARGB int to its own setter.
     */
    private val eventColorListener = colorListener { CustomizationHelper.setEventColor(it, applicationContext) }
    private val backgroundColorListener = colorListener { CustomizationHelper.setBackgroundColor(it, applicationContext) }
    private val textColorListener = colorListener { CustomizationHelper.setFontColor(it, applicationContext) }

    /**
     * The row's label is set here from the dialog's title, as none of the CustomizationListener
     * methods below reports sound changes.
     */
    private val ringtoneListener = object : PickRingtoneDialog.OnClickListener {
        override fun onSubmit(ringtone: Uri, title: String) {
            CustomizationHelper.setAlarmSound(ringtone, applicationContext)
            binding.tvAlarmSound.text = title
        }
    }

    /**
     * Shared builder for the three color listeners; an out-of-range index never reaches the
     * setter.
     */
    private fun colorListener(setter: (Int) -> Unit) = object : PickSettingsDialog.OnClickListener {
        override fun onSubmit(selected: Int) {
            if (selected in colors.indices) setter(colors[selected])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before inflation, so the binding's views use the chosen theme.
        setTheme(CustomizationHelper.getCurrentThemeResId(this))
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This activity serves as both context and listener; registration here is paired with the
        // unregister in onDestroy.
        mCustomizationHelper = CustomizationHelper(this, this)
        mCustomizationHelper?.registerPrefListener()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // Retained dialogs get this activity's listeners back after a configuration change.
        val pickerListeners = mapOf(
            TAG_FONT to fontListener, TAG_WEEK_START to weekStartListener,
            TAG_EVENT_COLOR to eventColorListener, TAG_BG_COLOR to backgroundColorListener,
            TAG_TEXT_COLOR to textColorListener
        )
        // Tags with no dialog currently shown give null and are skipped.
        pickerListeners.forEach { (tag, listener) ->
            (supportFragmentManager.findFragmentByTag(tag) as? PickSettingsDialog)?.setListener(listener)
        }
        (supportFragmentManager.findFragmentByTag(TAG_RINGTONE) as? PickRingtoneDialog)?.setListener(ringtoneListener)

        // initValues fills the rows from stored values, then initListeners hooks up the clicks.
        initValues()
        initListeners()
        setupBanner()
    }

    override fun onDestroy() {
        mCustomizationHelper?.unregisterPrefListener()
        super.onDestroy()
    }

    /**
     * Reuses the listener callbacks, so the first display and later live updates go through the
     * same code.
     */
    private fun initValues() {
        onBackgroundColorChanged(CustomizationHelper.getBackgroundColor(this))
        onTextColorChanged(CustomizationHelper.getFontColor(this))
        onEventColorChanged(CustomizationHelper.getEventColor(this))
        onTextFontChanged(CustomizationHelper.getFontPref(this))
        onFirstWeekDayChanged(CustomizationHelper.getFirstDayOfWeek(this))
        onTimeFormatChanged()
        // The swatch is white for THEME_WHITE and black for any other theme.
        binding.themeColor.setBackgroundColor(
            if (CustomizationHelper.getTheme(this) == CustomizationHelper.THEME_WHITE) Color.WHITE else Color.BLACK
        )
        binding.switchCalendarPhoto.isChecked = CustomizationHelper.getBackgroundImage(this) != null
        binding.tvAlarmSound.text = getSoundTitle(CustomizationHelper.getAlarmSound(this))
        onSubStatusChanged(CustomizationHelper.getSubStatus(this))
        // Runs a database query off the main thread; the switch state arrives later through
        // setImportSwitch.
        initImportSwitch()
    }

    private fun initListeners() {
        initImportSwitchListener()
        binding.apply {
            itemTheme.setOnClickListener {
                ThemeDialog.getInstance().show(supportFragmentManager, ThemeDialog::class.java.name)
            }
            btnTimeFormat.setOnClickListener {
                TimeFormatDialog.getInstance().show(supportFragmentManager, TimeFormatDialog::class.java.name)
            }
            btnFonts.setOnClickListener {
                // The current font's index is highlighted; a stored font missing from fonts gives
                // -1.
                PickSettingsDialog.getInstance(fontListener, getString(R.string.font), fonts, true).apply {
                    setSelectedItem(fonts.indexOf(CustomizationHelper.getFontPref(this@SettingsActivity)))
                }.show(supportFragmentManager, TAG_FONT)
            }
            btnWeekStart.setOnClickListener {
                // Built in weekStarts order, so the picked index maps straight back to a
                // DayOfWeek.
                val names = ArrayList(weekStarts.map { dayName(it) })
                PickSettingsDialog.getInstance(weekStartListener, getString(R.string.week_start), names, false).apply {
                    setSelectedItem(weekStarts.indexOf(CustomizationHelper.getFirstDayOfWeek(this@SettingsActivity)))
                }.show(supportFragmentManager, TAG_WEEK_START)
            }
            itemEventColor.setOnClickListener {
                showColorPicker(R.string.event_color, eventColorListener, TAG_EVENT_COLOR,
                    CustomizationHelper.getEventColor(this@SettingsActivity))
            }
            itemBgColor.setOnClickListener {
                showColorPicker(R.string.background_color, backgroundColorListener, TAG_BG_COLOR,
                    CustomizationHelper.getBackgroundColor(this@SettingsActivity))
            }
            itemTextColor.setOnClickListener {
                showColorPicker(R.string.text_color, textColorListener, TAG_TEXT_COLOR,
                    CustomizationHelper.getFontColor(this@SettingsActivity))
            }
            // A click fires after the switch has toggled, so isChecked is already the new state:
            // on opens the image picker, off clears the stored image.
            switchCalendarPhoto.setOnClickListener {
                if (switchCalendarPhoto.isChecked) {
                    pickPhoto.launch(arrayOf("image/*"))
                } else {
                    CustomizationHelper.setBackgroundImage(null, this@SettingsActivity)
                }
            }
            btnAlarmSound.setOnClickListener {
                PickRingtoneDialog.getInstance(ringtoneListener).show(supportFragmentManager, TAG_RINGTONE)
            }
            btnBackup.setOnClickListener { createBackup.launch(BACKUP_FILE_NAME) }
            btnRestore.setOnClickListener { openBackup.launch(arrayOf("*/*")) }
            btnPrivacyPolicy.setOnClickListener {
                startActivity(Intent(this@SettingsActivity, PrivacyPolicyActivity::class.java))
            }
            btnRateUs.setOnClickListener { rateUs() }
            btnSubscription.setOnClickListener {
                startActivity(Intent(this@SettingsActivity, RemoveAdsActivity::class.java))
            }
        }
    }

    /**
     * Highlights the row whose color equals current exactly; a color not in colors gives -1.
     */
    private fun showColorPicker(titleRes: Int, listener: PickSettingsDialog.OnClickListener, tag: String, current: Int) {
        val names = ArrayList(colorNames.map { getString(it) })
        PickSettingsDialog.getInstance(listener, getString(titleRes), names, false).apply {
            setSelectedItem(colors.indexOf(current))
        }.show(supportFragmentManager, tag)
    }

    /**
     * Starts both import services; the switch listener stops the same pair with startUnsync.
     */
    private fun startImport() {
        CalendarImportService.startSync(this)
        BirthdayImportService.startSync(this)
    }

    /**
     * The switch shows on while imported Google or birthday events are stored.
     */
    private fun initImportSwitch() {
        // The DAO query runs on a worker thread, and the switch is changed back on the UI thread
        // through runOnUiThread.
        Thread {
            // A null anywhere in the chain counts as not imported, and a null event_id counts as
            // 0, which is outside the range; ids 60000 and 79999 turn the switch on, 80000 does
            // not.
            val imported = DBHelper.getInstance(this)?.db?.eventDAO()?.getAllUserEvents()
                ?.any { (it.event_id ?: 0L) in 60000L..79999L } ?: false
            runOnUiThread { setImportSwitch(imported) }
        }.start()
    }

    private fun setImportSwitch(checked: Boolean) {
        // The listener is detached meanwhile, so this change starts no import.
        binding.switchGoogleAndBirthdayEvents.setOnCheckedChangeListener(null)
        binding.switchGoogleAndBirthdayEvents.isChecked = checked
        // Reattached afterwards so later taps still start or stop the import.
        initImportSwitchListener()
    }

    /**
     * Off stops both imports; on imports right away when READ_CALENDAR is already granted,
     * otherwise asks for it and lets calendarPermission finish the job.
     */
    private fun initImportSwitchListener() {
        binding.switchGoogleAndBirthdayEvents.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                CalendarImportService.startUnsync(this)
                BirthdayImportService.startUnsync(this)
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
            ) {
                startImport()
            } else {
                calendarPermission.launch(Manifest.permission.READ_CALENDAR)
            }
        }
    }

    /**
     * The market: link opens a store app; when no activity handles it, ActivityNotFoundException
     * falls through to the web page.
     */
    private fun rateUs() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    /**
     * A non-null error text is shown as is; null means success and shows the done string.
     */
    private fun showResult(error: String?, doneRes: Int) {
        Toast.makeText(this, error ?: getString(doneRes), Toast.LENGTH_LONG).show()
    }

    private fun setupBanner() {
        binding.adBannerContainer.removeAllViews()
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        // Screen width in dp, as the banner size needs; 1080 px at density 2.75 gives 392.
        val width = (outMetrics.widthPixels / outMetrics.density).toInt()
        AdmobHelper.getInstance(this)?.getBannerView(width, this)?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            binding.adBannerContainer.addView(adView)
        }
    }

    /**
     * Full localized name for Constants.currentCountry, with the first letter raised, since some
     * locales return lowercase day names.
     */
    private fun dayName(day: DayOfWeek): String =
        FormatUtils.firstLetterUpperCase(day.getDisplayName(TextStyle.FULL, Constants.currentCountry))

    private fun getSoundTitle(uri: Uri?): String {
        // Null or the default sound URI shows the app's own sound name; otherwise the ringtone
        // title is used, or the URI text when RingtoneManager returns null.
        if (uri == null || uri.toString() == CustomizationHelper.DEFAULT_ALARM_SOUND) {
            return getString(R.string.anthem_name)
        }
        return RingtoneManager.getRingtone(this, uri)?.getTitle(this) ?: uri.toString()
    }

    override fun onThemeChanged() {
        // Recreating runs onCreate again, which applies the new theme through setTheme.
        recreate()
    }

    override fun onTimeFormatChanged() {
        // Only the exact pattern "HH:mm" shows the 24-hour label; any other pattern shows AM/PM.
        binding.tvTimeFormat.setText(
            if (CustomizationHelper.getTimeFormat(this) == "HH:mm") R.string.time_format_24h
            else R.string.time_format_ampm
        )
    }

    /**
     * This screen shows no week-number row, so there is nothing to refresh.
     */
    override fun onShowWeekNumberChanged(state: Boolean) {}

    override fun onFirstWeekDayChanged(day: DayOfWeek) {
        binding.tvWeekStart.text = dayName(day)
    }

    override fun onEventColorChanged(color: Int) {
        binding.viewEventColor.setBackgroundColor(CustomizationHelper.getEventColor(this))
    }

    override fun onBackgroundColorChanged(color: Int) {
        // The toolbar follows the background color along with the swatch.
        binding.toolbar.setBackgroundColor(color)
        binding.viewBgColor.setBackgroundColor(color)
    }

    override fun onTextColorChanged(color: Int) {
        binding.viewTextColor.setBackgroundColor(color)
    }

    override fun onRewardWatchedStatusChanged(status: Boolean) {}

    override fun onAdmobPrefsChanged() {}

    /**
     * True means subscribed: the subscription button and its underline are hidden, and any banner
     * is cleared.
     */
    override fun onSubStatusChanged(status: Boolean) {
        binding.btnSubscription.isVisible = !status
        binding.subsUnderLine.isVisible = !status
        if (status) binding.adBannerContainer.removeAllViews()
    }

    override fun onBackgroundImageChanged(image: Uri?) {
        binding.switchCalendarPhoto.isChecked = image != null
    }

    override fun onTextFontChanged(fontName: String?) {
        // Typeface.create with a null family name gives the default family.
        binding.btnFonts.typeface = Typeface.create(fontName, Typeface.NORMAL)
    }

    /**
     * Each dialog gets its own tag so onCreate can find and rewire exactly that dialog after
     * recreation.
     */
    companion object {
        private const val TAG_FONT = "SettingsActivity.font"
        private const val TAG_WEEK_START = "SettingsActivity.weekStart"
        private const val TAG_EVENT_COLOR = "SettingsActivity.eventColor"
        private const val TAG_BG_COLOR = "SettingsActivity.bgColor"
        private const val TAG_TEXT_COLOR = "SettingsActivity.textColor"
        private const val TAG_RINGTONE = "SettingsActivity.ringtone"
        private const val BACKUP_FILE_NAME = "events_backup.csv"

        /**
         * Convenience launcher for callers outside this screen.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
