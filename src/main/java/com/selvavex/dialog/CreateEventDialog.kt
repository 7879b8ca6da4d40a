/*
 * A dialog that collects a new event's title, start date, optional end date, time, alarm flag and
 * repeat interval, then builds an EventEntity and hands it to the caller's listener. getInstance
 * sets the listener and a preselected start date. onCreateView inflates a layout matching the
 * theme, sets defaults, wires the date and time pickers, the repeat spinner and the speech input,
 * and then restores any saved dates and time over those defaults. The fields startDate, endDate,
 * eventTime and mBiWeeklyDayPair are shared state: the pickers write them and formEvent reads
 * them. Pressing OK runs the exact-alarm permission check, then fieldsValid, then formEvent, and
 * only then dismisses and calls onSubmit.
 */
package com.selvavex.dialog

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.util.AdmobHelper
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.selvavex.util.canScheduleExactAlarms
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import kotlin.Pair
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * The interstitial callbacks are implemented so this dialog can be passed to loadInterstitialAds;
 * all three bodies are empty.
 */
class CreateEventDialog : BaseDialogFragment(), AdmobHelper.InterstitialLoadCallback {

    private var listener: OnClickListener? = null
    private var titleDialog: TextView? = null
    private var tvTime: TextView? = null
    private var inputEventName: EditText? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var endDateRow: TableRow? = null
    private var cbHasEndDate: AppCompatCheckBox? = null
    private var cbSetAlarm: AppCompatCheckBox? = null
    private var spAlarmPeriods: AppCompatSpinner? = null
    private var btnOK: AppCompatButton? = null
    private var btnCancel: AppCompatButton? = null
    /**
     * Stays null only until onCreateView runs, which falls back to today.
     */
    private var startDate: LocalDate? = null
    /**
     * onCreateView resets this to startDate. It becomes the event's end only while cbHasEndDate is
     * checked.
     */
    private var endDate: LocalDate? = null
    /**
     * Serves as the event's start time and, when cbSetAlarm is checked, also as the alarm time.
     */
    private var eventTime: LocalTime? = null
    /**
     * Set only by the BiWeeklySelectorDialog callback. It must hold both days when repeat position
     * 3 is selected.
     */
    private var mBiWeeklyDayPair: Pair<DayOfWeek?, DayOfWeek?>? = null

    /**
     * Values are written as ISO strings under keys that onCreateView reads back. A null field
     * writes no key, so on restore the default from onCreateView stays in place.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        startDate?.let {
            outState.putString("startDate", it.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        endDate?.let {
            outState.putString("endDate", it.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        eventTime?.let {
            outState.putString("eventTime", it.format(DateTimeFormatter.ISO_LOCAL_TIME))
        }
    }

    companion object {

        /**
         * selectedDate may be null; onCreateView then uses today as the start date.
         */
        fun getInstance(selectedDate: LocalDate?, listener: OnClickListener): CreateEventDialog {
            return CreateEventDialog().apply {
                this.listener = listener
                this.startDate = selectedDate
            }
        }
    }

    /**
     * Default values are set first and the savedInstanceState block runs near the end, so restored
     * values override today's date and the current time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutId = if (CustomizationHelper.getTheme(activity) == CustomizationHelper.THEME_BLACK) {
            R.layout.dialog_create_event
        } else {
            R.layout.dialog_create_event_white
        }
        val view = inflater.inflate(layoutId, container, false)

        // Initialize all views from the layout
        titleDialog = view.findViewById(R.id.titleDialog)
        inputEventName = view.findViewById(R.id.etEventName)
        tvStartDate = view.findViewById(R.id.tvStartDate)
        tvEndDate = view.findViewById(R.id.tvEndDate)
        endDateRow = view.findViewById(R.id.endDateRow)
        cbHasEndDate = view.findViewById(R.id.cbHasEndDate)
        tvTime = view.findViewById(R.id.tvTime)
        cbSetAlarm = view.findViewById(R.id.cbSetAlarm)
        spAlarmPeriods = view.findViewById(R.id.spAlarmPeriods)
        btnOK = view.findViewById(R.id.btnOK)
        btnCancel = view.findViewById(R.id.btnCancel)
        view.findViewById<TextView>(R.id.tv_time_label)?.text = "${getString(R.string.time)}:"

        // Setup Dialog Title and Ads
        titleDialog?.setText(R.string.create_event)
        // If no interstitial is loaded yet, a load is started with this dialog as the callback.
        // The OK handler receives this helper as an argument.
        val admobHelper = context?.let { AdmobHelper.getInstance(it, true) }
        if (admobHelper?.isInterstitialAdsLoaded() == false) {
            context?.let { admobHelper.loadInterstitialAds(it, this) }
        }

        // Setup Listeners
        inputEventName?.setOnTouchListener { touch_view, motionEvent ->
            // Let the focused field handle the touch instead of the scrolling parent
            if (inputEventName!!.hasFocus()) {
                // Stops the scrolling parent from intercepting moves while the focused field is
                // being edited. A scroll action hands interception back to the parent and consumes
                // the event.
                touch_view.parent.requestDisallowInterceptTouchEvent(true)
                when (motionEvent.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        touch_view.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false lets the EditText still handle the touch itself, for example to
            // place the cursor.
            false
        }
        val today = LocalDate.now()
        if (startDate == null) {
            startDate = today
        }
        // Each time the view is created, the end date is reset to the start date, giving a one-day
        // event by default.
        endDate = startDate
        // Keeps seconds and nanoseconds until the user picks a time with the picker.
        eventTime = LocalTime.now()

        // The pattern prints the day without padding, the abbreviated month text and the year with
        // at least three digits, so four-digit years print in full.
        tvStartDate?.text = startDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
        tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))

        tvTime?.text = FormatUtils.getFormattedTime(eventTime, activity)
        tvStartDate?.setOnClickListener {
            context?.let {
                val date = startDate ?: LocalDate.now()
                val year = date.year
                // DatePickerDialog uses months from 0 to 11. This subtracts 1, and the callback
                // adds 1 back before building the LocalDate.
                val month = date.monthValue - 1
                val day = date.dayOfMonth
                val datePickerDialog = DatePickerDialog(it, { _, ye, mo, dayOfMonth ->
                    val pickedDate = LocalDate.of(ye, mo + 1, dayOfMonth)
                    // The end date follows the new start date when it would otherwise fall before
                    // it, or when the two were equal, so a one-day event stays one day. Example:
                    // start and end are both the 10th and the 12th is picked, so both become the
                    // 12th. If the end was the 20th, it stays the 20th.
                    if ((endDate != null && endDate!!.isBefore(pickedDate)) ||
                        endDate == startDate
                    ) {
                        // adjust end date as well
                        endDate = pickedDate
                        tvEndDate?.text = pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                    }
                    // Assigned after the comparison above, because that check needs the old start
                    // date.
                    startDate = pickedDate
                    tvStartDate?.text = pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                }, year, month, day)
                datePickerDialog.show()
            }
        }
        tvEndDate?.setOnClickListener {
            context?.let { ctx ->
                val date: LocalDate = endDate ?: LocalDate.now()
                val year = date.year
                val month = date.monthValue - 1
                val day = date.dayOfMonth
                val datePickerDialog: DatePickerDialog = DatePickerDialog(ctx, { _, ye, mo, dayOfMonth ->
                    val pickedDate = LocalDate.of(ye, mo + 1, dayOfMonth)
                    endDate = pickedDate
                    tvEndDate?.text = pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                    // An end date after the start forces the repeat spinner back to position 0 and
                    // disables it, so a multi-day event cannot also repeat. The same rule appears
                    // in the checkbox listener and in the restore block.
                    if (endDate != null && endDate!!.isAfter(startDate)) {
                        spAlarmPeriods?.setSelection(0)
                        spAlarmPeriods?.isEnabled = false
                    } else {
                        spAlarmPeriods?.isEnabled = true
                    }
                }, year, month, day)

                // The end date cannot be earlier than the start date (or today when no start date is set)
                startDate?.let {
                    // minDate is in epoch milliseconds, so the start of that day in the system
                    // zone is converted from seconds by multiplying by 1000.
                    datePickerDialog.datePicker.minDate =
                        it.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000
                } ?: run {
                    datePickerDialog.datePicker.minDate =
                        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000
                }
                datePickerDialog.show()
            }
        }
        // INVISIBLE keeps the row's space in the layout. Unchecking does not clear endDate;
        // formEvent simply uses startDate as the end instead.
        cbHasEndDate?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tvEndDate?.visibility = View.VISIBLE
                tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                if (endDate != null && endDate!!.isAfter(startDate)) {
                    spAlarmPeriods?.setSelection(0)
                    spAlarmPeriods?.isEnabled = false
                } else {
                    spAlarmPeriods?.isEnabled = true
                }
            } else {
                tvEndDate?.visibility = View.INVISIBLE
                spAlarmPeriods?.isEnabled = true
            }
        }
        tvTime?.setOnClickListener {
            context?.let {
                val time = eventTime ?: LocalTime.now()
                // The 24-hour clock is used only when the stored format string is exactly "HH:mm";
                // any other value gives the 12-hour clock.
                val is24Hour = CustomizationHelper.getTimeFormat(activity) == "HH:mm"
                val picker = MaterialTimePicker.Builder()
                    .setTimeFormat(if (is24Hour) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
                    .setHour(time.hour)
                    .setMinute(time.minute)
                    .setTitleText("")
                    .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                    .build()
                // The picker is shown only while the fragment is attached. The listener is added
                // after show, which still works because the confirm click comes later.
                if (activity != null) {
                    picker.show(requireActivity().supportFragmentManager, "MaterialTimePickerTAG")
                }
                picker.addOnPositiveButtonClickListener {
                    // Create a new TIME object
                    val selectedTime: LocalTime = LocalTime.of(picker.hour, picker.minute)
                    eventTime = selectedTime
                    tvTime?.text = FormatUtils.getFormattedTime(selectedTime, activity)
                }
            }
        }
        context?.let {
            val itemLayoutId = if (CustomizationHelper.getTheme(it) == CustomizationHelper.THEME_BLACK) {
                R.layout.spinner_item
            } else {
                R.layout.spinner_item_white
            }
            // Spinner positions carry meaning elsewhere: position 0 shows the end-date row,
            // position 3 opens and requires the two-day selection, and formEvent stores the
            // position as the alarm interval.
            spAlarmPeriods?.adapter =
                ArrayAdapter(
                    it,
                    itemLayoutId,
                    R.id.textView,
                    resources.getStringArray(R.array.alarm_repeat_arrays)
                )
        }
        spAlarmPeriods?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Any position other than 0 hides the end-date row with GONE, which removes its space
            // from the layout.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        endDateRow?.visibility = View.VISIBLE
                    }
                    else -> {
                        endDateRow?.visibility = View.GONE
                    }
                }
                if (position == 3) {
                    // The selector opens on every selection of position 3, so picking position 3
                    // again replaces the stored day pair.
                    showBiWeeklyDialog()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        btnOK?.setOnClickListener {
            // Passes this fragment explicitly, so the helper reads and writes the dialog's fields
            // through that reference.
            onOkClicked(this@CreateEventDialog, admobHelper, it)
        }
        btnCancel?.setOnClickListener { dialog?.dismiss() }

        // Dialog Settings
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Makes the window background transparent, so only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))

        // Restore state after re-creation
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("startDate")) {
                val date = LocalDate.parse(savedInstanceState.getString("startDate"), DateTimeFormatter.ISO_LOCAL_DATE)
                startDate = date
                tvStartDate?.text = date.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                tvStartDate?.isEnabled = true
            }
            if (savedInstanceState.containsKey("endDate")) {
                val date = LocalDate.parse(savedInstanceState.getString("endDate"), DateTimeFormatter.ISO_LOCAL_DATE)
                endDate = date
                tvEndDate?.text = date.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                tvEndDate?.isEnabled = true
                if (endDate != null && endDate!!.isAfter(startDate)) {
                    spAlarmPeriods?.setSelection(0)
                    spAlarmPeriods?.isEnabled = false
                } else {
                    spAlarmPeriods?.isEnabled = true
                }
            }
            if (savedInstanceState.containsKey("eventTime")) {
                val localTime = LocalTime.parse(savedInstanceState.getString("eventTime"), DateTimeFormatter.ISO_LOCAL_TIME)
                eventTime = localTime
                tvTime?.text = FormatUtils.getFormattedTime(localTime, activity)
            }
        }

        // SPEECH TO TEXT
        val micImageView = view.findViewById<ImageView>(R.id.micImageView)
        micImageView.visibility = View.VISIBLE
        micImageView.setOnClickListener {
            // Asks for free-form recognition in the language from Constants.getCurrentCountry.
            // Request code 1034 must match the check in onActivityResult.
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Constants.getCurrentCountry())
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now!")
            // Start the activity, the Intent will be populated with the speech text
            try {
                startActivityForResult(intent, 1034)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Toast.makeText(requireContext(), getString(R.string.device_not_support_stt), Toast.LENGTH_LONG).show()
            }
        }

        return view
    }

    /**
     * Runs its checks in this order: exact-alarm permission, field validation, event building.
     * Each failed step returns early without dismissing the dialog. The permission check runs even
     * when no alarm is requested.
     */
    private fun onOkClicked(dialog: CreateEventDialog, admobHelper: AdmobHelper?, view: View) {
        val context = dialog.requireContext()
        if (context.canScheduleExactAlarms().not()) {
            AlertDialog.Builder(dialog.requireContext(), 0).setTitle(R.string.app_name)
                .setMessage(dialog.getString(R.string.enable_exact_alarm_permission))
                .setPositiveButton(R.string.ok) { di, i ->
                    val intent = Intent()
                    // Opens the system screen where the user can allow exact alarms; the user has
                    // to press OK again afterwards.
                    intent.action = ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                    dialog.startActivity(intent)
                }.create().show()
            return
        }

        if (dialog.fieldsValid().not()) {
            return
        }
        val event = dialog.formEvent()
        // formEvent returns null only when the title or the time is null. For example, a missing
        // EditText gives a null title, which passes fieldsValid and ends up here.
        if (event != null) {
            // The dialog is dismissed before onSubmit is called. onDismiss below notifies the
            // listener as well, so a submit also leads to an onDismiss call.
            dialog.dialog?.dismiss()
            dialog.listener?.onSubmit(event)
        } else {
            Toast.makeText(dialog.context, "Fill in all values", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Reapplies the same visibility rule as the checkbox listener each time the dialog resumes.
     */
    override fun onResume() {
        super.onResume()
        if (cbHasEndDate?.isChecked == true) {
            tvEndDate?.visibility = View.VISIBLE
        } else {
            tvEndDate?.visibility = View.INVISIBLE
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. A null title
     * counts as not empty here, because only a non-null empty string fails the first check.
     */
    private fun fieldsValid(): Boolean {
        val eventTitle = inputEventName?.text?.toString()?.trim()
        if (eventTitle?.isEmpty() == true) {
            Toast.makeText(context, R.string.event_name_empty, Toast.LENGTH_LONG).show()
            return false
        }

        if (startDate == null) {
            Toast.makeText(context, "Start date is not set", Toast.LENGTH_LONG).show()
            return false
        }

        if (cbHasEndDate?.isChecked == true && endDate == null) {
            Toast.makeText(context, "End date is not set", Toast.LENGTH_LONG).show()
            return false
        }

        // The alarm uses eventTime too, so this check and the next one both depend on the same
        // field.
        if (cbSetAlarm?.isChecked == true && eventTime == null) {
            Toast.makeText(context, "Alarm time is not set", Toast.LENGTH_LONG).show()
            return false
        }

        if (eventTime == null) {
            Toast.makeText(context, "Event time is not set", Toast.LENGTH_LONG).show()
            return false
        }

        // Repeat position 3 needs both days; if either is missing, the selector is reopened for
        // the user.
        if (spAlarmPeriods?.selectedItemPosition == 3 && (mBiWeeklyDayPair?.first == null
                || mBiWeeklyDayPair?.second == null)
        ) {
            Toast.makeText(context, R.string.biweekly_not_set, Toast.LENGTH_LONG).show()
            showBiWeeklyDialog()
            return false
        }

        return true
    }

    /**
     * The end date is endDate only when cbHasEndDate is checked, otherwise startDate. The alarm
     * time is eventTime only when cbSetAlarm is checked, otherwise null. The interval is the
     * spinner position, or 0 when there is no spinner. The stored day pair is passed even when
     * position 3 is not selected.
     */
    private fun formEvent(): EventEntity? {
        val eventTitle = inputEventName?.text?.toString()?.trim()
        val eventEndDate = if (cbHasEndDate?.isChecked == true) {
            endDate
        } else {
            startDate
        }
        val eventAlarmTime = if (cbSetAlarm?.isChecked == true) {
            eventTime
        } else {
            null
        }
        val eventAlarmInterval = spAlarmPeriods?.selectedItemPosition ?: 0

        val eventStartTime = eventTime
        if (eventTitle == null || eventStartTime == null) return null
        return EventEntity.getUserManualEventFrom(
            eventTitle,
            startDate,
            eventEndDate,
            eventStartTime,
            eventAlarmTime,
            eventAlarmInterval,
            mBiWeeklyDayPair?.first,
            mBiWeeklyDayPair?.second
        )
    }

    private fun showBiWeeklyDialog() {
        // Creates a new selector each time with null as its first argument. A null dayPair from
        // the callback clears any earlier selection.
        BiWeeklySelectorDialog.getInstance(null, object : BiWeeklySelectorDialog.OnClickListener {
            override fun onSelect(dayPair: Pair<DayOfWeek, DayOfWeek>?) {
                mBiWeeklyDayPair = dayPair
            }
        }).show(requireFragmentManager(), BiWeeklySelectorDialog::class.java.name)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for the speech request code with data is used; all other
        // results go straight to the superclass.
        if (requestCode == 1034 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Default return value for getStringArrayListExtra() is null:
            results?.let { setEventTitleOverSpeech(it[0]) } // Take index 0 for highest confidence match
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps any existing title and adds the recognized text on a new line. For example, an
     * existing "Buy" followed by spoken "milk" gives "Buy\nmilk".
     */
    private fun setEventTitleOverSpeech(recognizedText: String?) {
        val title = StringBuilder()
        if (inputEventName?.text.toString().isNotEmpty()) {
            title.append(inputEventName?.text.toString()).append("\n")
        }
        inputEventName?.setText(title.append(recognizedText).toString())
    }


    /**
     * Fires on every dismissal, whether from Cancel, a successful OK or any other way the dialog
     * is closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    /**
     * Replaces any listener set by getInstance.
     */
    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    /**
     * The load result is ignored, so the dialog behaves the same whether or not the interstitial
     * loads.
     */
    override fun onSuccessLoad() {

    }

    override fun onErrorLoad() {

    }

    /**
     * onSubmit receives the built event. onDismiss is called on every dismissal, including right
     * after a submit.
     */
    interface OnClickListener {
        fun onSubmit(event: EventEntity)
        fun onDismiss()
    }

    override fun adNotNeedLoading() {
    }
}
