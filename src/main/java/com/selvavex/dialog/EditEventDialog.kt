/*
 * Edits an existing event in a dialog fragment and returns the edited copy to a listener. The
 * constructor copies the event into mEvent and seeds the working startDate, endDate and eventTime
 * fields. The date and time pickers change those fields, and the widgets mirror them. onCreateView
 * inflates a theme-dependent layout, fills it from mEvent, wires the pickers, the repeat spinner
 * and speech input, and re-applies values kept by onSaveInstanceState. When updateAll is set, a
 * background thread reads the recurring series and widens the dates to it. OK checks the
 * exact-alarm permission and fieldsValid, then formEvent writes the working fields into mEvent for
 * onSubmit.
 */
package com.selvavex.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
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
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import com.selvavex.R
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.selvavex.util.canScheduleExactAlarms
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * listener gets onSubmit after a valid OK press and onDismiss whenever the dialog closes. It is
 * not written to the saved state, so after re-creation nothing is notified until setListener runs.
 */
class EditEventDialog(event: EventEntity, updateAll: Boolean, private var listener: OnClickListener?) :
    BaseDialogFragment() {

    /**
     * Used when the framework re-creates the dialog from saved state; onCreateView then takes the
     * event back from that state and the host activity sets the listener again.
     */
    constructor() : this(EventEntity(null, null, null, null, false, null, null, 0, null, null, null, null, false, null, false, null, null, false), false, null)

    /**
     * These view references are set in onCreateView and are null before it. Code reaches them
     * through safe calls, apart from listeners that can only fire once the view exists.
     */
    private var titleDialog: TextView? = null
    private var inputEventName: EditText? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var cbHasEndDate: AppCompatCheckBox? = null
    private var endDateRow: TableRow? = null
    private var tvTime: TextView? = null
    private var cbSetAlarm: AppCompatCheckBox? = null
    private var spAlarmPeriods: AppCompatSpinner? = null
    private var btnOK: AppCompatButton? = null
    private var btnCancel: AppCompatButton? = null
    /**
     * These are the working values the pickers edit. formEvent copies them into mEvent only when
     * OK is pressed, so until then mEvent keeps the dates it was given or loaded.
     */
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null
    private var eventTime: LocalTime? = null
    /**
     * This is the object formEvent fills and onSubmit receives. It also goes whole into the saved
     * state.
     */
    private var mEvent: EventEntity = event.copy()
    /**
     * This flag is handed back with onSubmit. When true, onCreateView loads the series dates and
     * locks the date views and spinner until that load finishes.
     */
    private var mUpdateAll: Boolean = updateAll
    /**
     * Holds the two days of a bi-weekly repeat. fieldsValid requires both days whenever the
     * spinner sits at position 3.
     */
    private var mBiWeeklyDayPair: Pair<DayOfWeek, DayOfWeek>? = null

    /**
     * init runs after the property initializers, so mEvent is already the copy here. onCreateView
     * reads these fields again, because mEvent may be replaced from saved state.
     */
    init {
        startDate = mEvent.start_date
        endDate = mEvent.end_date
        eventTime = mEvent.event_time
    }

    /**
     * Dates and time are stored as ISO strings under separate keys, and only when non-null.
     * onCreateView tests each key with containsKey, so a null field falls back to the value in
     * mEvent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        startDate?.let {
            outState.putString("startDate", it.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        endDate?.let {
            outState.putString("endDate", it.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        // Serialize the updateAll flag
        outState.putBoolean("updateAll", mUpdateAll)
        // Picker choices not yet applied by formEvent are absent from this object; they travel
        // only in the separate date and time keys.
        outState.putSerializable("event", mEvent)
        eventTime?.let {
            outState.putString("eventTime", it.format(DateTimeFormatter.ISO_LOCAL_TIME))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // THEME_BLACK selects dialog_create_event; any other theme gets the white variant. The
        // spinner items follow the same rule below.
        val layoutResId =
            if (CustomizationHelper.getTheme(activity) == CustomizationHelper.THEME_BLACK) R.layout.dialog_create_event
            else R.layout.dialog_create_event_white
        val view = inflater.inflate(layoutResId, container, false).also {
            titleDialog = it.findViewById(R.id.titleDialog)
            inputEventName = it.findViewById(R.id.etEventName)
            tvStartDate = it.findViewById(R.id.tvStartDate)
            tvEndDate = it.findViewById(R.id.tvEndDate)
            endDateRow = it.findViewById(R.id.endDateRow)
            cbHasEndDate = it.findViewById(R.id.cbHasEndDate)
            tvTime = it.findViewById(R.id.tvTime)
            cbSetAlarm = it.findViewById(R.id.cbSetAlarm)
            spAlarmPeriods = it.findViewById(R.id.spAlarmPeriods)
            btnOK = it.findViewById(R.id.btnOK)
            btnCancel = it.findViewById(R.id.btnCancel)

            it.findViewById<TextView>(R.id.tv_time_label)?.text = getString(R.string.time) + ":"

            titleDialog?.setText(R.string.edit_event)

            // Initialize the dates and the end date flag from the event
            (savedInstanceState?.getSerializable("event") as? EventEntity)?.let { mEvent = it }

            // mEvent may have just been swapped for the saved copy, so the working fields are
            // reloaded from it rather than trusting init.
            startDate = mEvent.start_date
            endDate = mEvent.end_date
            eventTime = mEvent.event_time
            // The box is checked only when the dates differ and the repeat position is 0. Start 3
            // May and end 5 May at position 0 gives checked; equal dates, or any non-zero
            // position, gives unchecked.
            cbHasEndDate?.isChecked = (startDate != endDate && mEvent.alarm_repeat_position == 0)

            // A non-zero repeat position hides the end-date row. The spinner listener applies the
            // same rule on every later selection.
            if (mEvent.alarm_repeat_position != 0) {
                endDateRow?.visibility = View.GONE
            }

            inputEventName?.setText(mEvent.title)
            tvStartDate?.text = this.startDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
            tvEndDate?.text = this.endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))

            // While the field has focus, the parent is told not to intercept touches, so drags
            // inside the field reach it. ACTION_SCROLL withdraws that request and is consumed.
            // Every other action returns false, so the EditText still handles it.
            inputEventName?.setOnTouchListener { v, event ->
                if (inputEventName!!.hasFocus()) {
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                    when (event?.action?.and(MotionEvent.ACTION_MASK)) {
                        MotionEvent.ACTION_SCROLL -> {
                            v?.parent?.requestDisallowInterceptTouchEvent(false)
                            return@setOnTouchListener true
                        }

                        else -> false
                    }
                } else {
                    false
                }
            }

            // The pair is built only when both days are present. If one is missing it stays null,
            // and fieldsValid blocks position 3 until the selector supplies both.
            if (mEvent.biWeeklyFirstDay != null && mEvent.biWeeklySecondDay != null) {
                mBiWeeklyDayPair = Pair(mEvent.biWeeklyFirstDay!!, mEvent.biWeeklySecondDay!!)
            }

            // Only ever checks the box; a false isAlarmSet leaves whatever state the layout gives.
            if (mEvent.isAlarmSet) {
                cbSetAlarm?.isChecked = true
            }

            // The alarm time is shown instead of the event time when both exist and differ. Event
            // 09:00 with alarm 08:30 shows 08:30. A null eventTime shows nothing, whatever the
            // alarm time.
            var shownTime = this.eventTime
            if (mEvent.alarm_time != null && shownTime != null) {
                if (this.eventTime != mEvent.alarm_time) shownTime = mEvent.alarm_time
            }

            tvTime?.text =
                FormatUtils.getFormattedTime(shownTime, activity)

            // Restore the updateAll flag
            if (savedInstanceState?.containsKey("updateAll") == true) {
                mUpdateAll = savedInstanceState.getBoolean("updateAll")
            }
            // The adapter is built only when a context is available. alarm_repeat_position is used
            // directly as an index into alarm_repeat_arrays.
            context?.let { ctx ->
                val layoutId =
                    if (CustomizationHelper.getTheme(ctx) == CustomizationHelper.THEME_BLACK) R.layout.spinner_item
                    else R.layout.spinner_item_white

                spAlarmPeriods?.adapter = ArrayAdapter<String>(
                    ctx, layoutId,
                    R.id.textView, resources.getStringArray(R.array.alarm_repeat_arrays)
                )
                spAlarmPeriods?.setSelection(mEvent.alarm_repeat_position)
            }
            // The date views and spinner are disabled while the series loads, so the user cannot
            // pick values the load would overwrite.
            if (mUpdateAll) {
                context?.let { ctx ->
                    tvStartDate?.isEnabled = false
                    tvEndDate?.isEnabled = false
                    spAlarmPeriods?.isEnabled = false
                    // The database query runs on a plain Thread. Widgets are touched only through
                    // runOnUiThread, and only when ctx is an Activity; otherwise the views stay
                    // disabled.
                    Thread {
                        // Load the dates of the whole recurring series
                        if (mEvent.repeat_event_id != null) {
                            val repItems: List<EventEntity>? =
                                DBHelper.getInstance(ctx)?.getDB()?.eventDAO()
                                    ?.getAllRecurringEventsBy(mEvent.repeat_event_id!!)
                            // With several items, the series runs from the first item's start to
                            // the last item's start, in the order the DAO returns them. Items
                            // starting 1, 8 and 15 March give start 1 March and end 15 March. A
                            // single item supplies its own dates and repeat position.
                            if (repItems != null && repItems.isNotEmpty()) {
                                if (repItems.size > 1) {
                                    val firstItem = repItems.first()
                                    val lastItem = repItems.last()
                                    val nextItem = repItems[1]

                                    mEvent.start_date = firstItem.start_date
                                    mEvent.end_date = lastItem.start_date
                                    firstItem.start_date?.until(nextItem.start_date)?.days
                                    firstItem.start_date?.until(nextItem.start_date)?.months
                                    firstItem.start_date?.until(nextItem.start_date)?.years
                                } else {
                                    val firstItem = repItems[0]
                                    mEvent.start_date = firstItem.start_date
                                    mEvent.end_date = firstItem.end_date
                                    mEvent.alarm_repeat_position = firstItem.alarm_repeat_position
                                }
                            }
                        }
                        // Dates restored from saved state are the user's and are kept.
                        if (savedInstanceState?.containsKey("startDate") != true) this.startDate = mEvent.start_date
                        // If end_date isn't set, use start_date
                        if (mEvent.end_date == null) mEvent.end_date = mEvent.start_date
                        // A repeating event keeps a single-day span. At position 2, a span of 1
                        // March to 15 March collapses to 1 March to 1 March.
                        if (mEvent.alarm_repeat_position != 0 && mEvent.end_date?.isAfter(
                                mEvent.start_date
                            ) == true
                        ) {
                            mEvent.end_date = mEvent.start_date
                        }
                        // Like the start date, a saved end date is left in place and the loaded
                        // one is ignored.
                        if (savedInstanceState?.containsKey("endDate") != true) this.endDate = mEvent.end_date

                        // if the context is an Activity, it's safe to run on the UI thread
                        if (ctx is Activity) {
                            ctx.runOnUiThread {
                                tvStartDate?.text =
                                    startDate?.format(
                                        DateTimeFormatter.ofPattern(
                                            "d-MMM-yyy"
                                        )
                                    )
                                tvEndDate?.text =
                                    endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))

                                // dates differ and the event doesn't repeat
                                val isEndDate =
                                    startDate != endDate && mEvent.alarm_repeat_position == 0
                                cbHasEndDate?.isChecked = isEndDate
                                // Running the checkbox handler here also sets the end-date view's
                                // visibility and the spinner's enabled state to match the loaded
                                // dates.
                                handleCbHasEndDateState(isEndDate)

                                tvStartDate?.isEnabled = true
                                tvEndDate?.isEnabled = true

                                // A span longer than one day cannot repeat: the spinner is forced
                                // to 0 and locked. Otherwise the event's own position is restored
                                // and the spinner unlocked. The end-date picker,
                                // handleCbHasEndDateState and saved-state restore apply the same
                                // rule.
                                if (endDate?.isAfter(startDate) == true) {
                                    spAlarmPeriods?.setSelection(0)
                                    spAlarmPeriods?.isEnabled = false
                                } else {
                                    spAlarmPeriods?.setSelection(mEvent.alarm_repeat_position)
                                    spAlarmPeriods?.isEnabled = true
                                }
                            }
                        }
                    }.start()
                }
            }

            // DatePickerDialog months are zero-based, hence the -1 when opening and the +1 when
            // reading. The end date follows the new start when it lies before it or equals the old
            // start. With start and end both 5th, picking 8th moves both. With end 10th, picking
            // 7th leaves the end alone, while picking 12th moves it. The spinner lock is not
            // re-evaluated here.
            tvStartDate?.setOnClickListener {
                context?.let { ctx ->
                    val date = startDate ?: LocalDate.now()
                    val dateSetListener =
                        OnDateSetListener { _, year, month, day ->
                            val pickedDate: LocalDate = LocalDate.of(year, month + 1, day)
                            val shouldUpdateEndDate =
                                (endDate?.isBefore(pickedDate) == true) || (endDate == startDate)
                            if (shouldUpdateEndDate) {
                                endDate = pickedDate
                                tvEndDate?.text =
                                    pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                            }
                            startDate = pickedDate
                            tvStartDate?.text =
                                pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                        }
                    DatePickerDialog(
                        ctx,
                        dateSetListener,
                        date.year,
                        date.monthValue - 1,
                        date.dayOfMonth
                    ).show()
                }
            }

            // The picker opens on the current end date, or today when none is set. The chosen date
            // decides whether the spinner stays usable.
            tvEndDate?.setOnClickListener {
                context?.let { ctx ->
                    val date = endDate ?: LocalDate.now()
                    val dateSetListener =
                        OnDateSetListener { _, year, month, day ->
                            val pickedDate: LocalDate = LocalDate.of(year, month + 1, day)
                            endDate = pickedDate
                            tvEndDate?.text =
                                pickedDate.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                            if (endDate?.isAfter(startDate) == true) {
                                spAlarmPeriods?.setSelection(0)
                                spAlarmPeriods?.isEnabled = false
                            } else spAlarmPeriods?.isEnabled = true
                        }

                    val datePickerDialog = DatePickerDialog(
                        ctx,
                        dateSetListener,
                        date.year,
                        date.monthValue - 1,
                        date.dayOfMonth
                    )
                    // minDate takes epoch milliseconds, so the start date's local midnight in
                    // seconds is multiplied by 1000. This keeps the end from being picked before
                    // the start, or before today when no start is set.
                    startDate?.let {
                        datePickerDialog.datePicker.minDate =
                            it.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000
                    } ?: run {
                        datePickerDialog.datePicker.minDate =
                            LocalDate.now().atStartOfDay(ZoneId.systemDefault())
                                .toEpochSecond() * 1000
                    }

                    datePickerDialog.show()
                }
            }
            cbHasEndDate?.setOnClickListener {
                // A null checkbox counts as unchecked.
                handleCbHasEndDateState(cbHasEndDate?.isChecked ?: false)
            }

            tvTime?.setOnClickListener {
                context?:return@setOnClickListener

                // Only a stored format of exactly "HH:mm" gives a 24-hour clock; any other value
                // gives 12-hour.
                val definedTimeFormat = CustomizationHelper.getTimeFormat(activity)
                // "HH:mm" is the only format treated as 24-hour.
                val clockFormat = if (definedTimeFormat == "HH:mm") TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H

                // Opens on the same time the label shows: the alarm time when it differs from the
                // event time, otherwise the event time, otherwise now.
                var alarmTime = eventTime ?: LocalTime.now()
                if (eventTime != null && mEvent.alarm_time != null){
                    if (eventTime != mEvent.alarm_time) alarmTime = mEvent.alarm_time!!
                }

                val picker = MaterialTimePicker.Builder()
                    .setTimeFormat(clockFormat)
                    .setHour(alarmTime.hour)
                    .setMinute(alarmTime.minute)
                    .setTitleText("")
                    .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                    .build()

                // The picker is shown only while the dialog is attached to an activity; otherwise
                // the click does nothing visible.
                if (activity != null) {
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        picker.show(
                            fragmentManager, "MaterialTimePickerTAG"
                        )
                    }
                }

                // Only eventTime changes here. formEvent later sets alarm_time to this same value
                // when the alarm box is checked.
                picker.addOnPositiveButtonClickListener {
                    eventTime = LocalTime.of(picker.hour,picker.minute)
                    tvTime?.text = FormatUtils.getFormattedTime(eventTime, activity)
                }
            }
            // The permission check comes before validation. When exact alarms are not allowed, an
            // alert offers the system screen for ACTION_REQUEST_SCHEDULE_EXACT_ALARM, and the
            // click returns without saving, so OK must be pressed again.
            btnOK?.setOnClickListener {
                // alarm permission check
                val context = requireContext()
                if (!context.canScheduleExactAlarms()) {
                    val builder = AlertDialog.Builder(requireContext())
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.enable_exact_alarm_permission))
                        .setPositiveButton(R.string.ok) { _,_->
                            Intent().apply {
                                action = ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                                startActivity(this)
                            }
                        }
                    val dialog = builder.create()
                    dialog.show()
                    return@setOnClickListener
                }
                // The dialog is dismissed before onSubmit, so the listener's onDismiss is
                // triggered by this dismissal as well.
                if (fieldsValid()) {
                    formEvent()?.let { newEvent ->
                        this.dialog?.dismiss()
                        listener?.onSubmit(newEvent,mUpdateAll)
                    } ?: run {
                        Toast.makeText(context, "Fill in all values", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Position 0 shows the end-date row and every other position hides it; hiding leaves
            // cbHasEndDate unchanged, and formEvent still reads it. Each selection of position 3
            // opens the bi-weekly selector again.
            spAlarmPeriods?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (position == 0) endDateRow?.visibility = View.VISIBLE
                    else endDateRow?.visibility = View.GONE

                    // position 3 is the bi-weekly repeat
                    if (position == 3) {
                        showBiWeeklyDialog()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // Cancel discards the edits; the listener still gets onDismiss through onDismiss.
            btnCancel?.setOnClickListener { this.dialog?.dismiss() }

            setStyle(STYLE_NO_TITLE, 0)
            this.dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent window background lets the inflated layout supply the dialog's
            // visible background.
            this.dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))

            // Saved values are applied last, after the values from mEvent, so the user's picks
            // win. Their views are re-enabled even when updateAll disabled them, and the
            // background thread skips keys found here.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("startDate")) {
                    startDate = LocalDate.parse(
                        savedInstanceState.getString("startDate"),
                        DateTimeFormatter.ISO_LOCAL_DATE
                    )
                    tvStartDate?.text =
                        startDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                    tvStartDate?.isEnabled = true
                }
                if (savedInstanceState.containsKey("endDate")) {
                    endDate = LocalDate.parse(
                        savedInstanceState.getString("endDate"),
                        DateTimeFormatter.ISO_LOCAL_DATE
                    )
                    tvEndDate?.text =
                        endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                    tvEndDate?.isEnabled = true
                    // The spinner is locked at 0 or unlocked by the same multi-day rule the
                    // pickers use.
                    if (endDate?.isAfter(startDate) == true) {
                        spAlarmPeriods?.setSelection(0)
                        spAlarmPeriods?.isEnabled = false
                    } else {
                        spAlarmPeriods?.isEnabled = true
                    }
                }

                // Without a saved time, eventTime keeps the event's own time and the label keeps
                // the value chosen above.
                if (savedInstanceState.containsKey("eventTime")) {
                    eventTime = LocalTime.parse(
                        savedInstanceState.getString("eventTime"),
                        DateTimeFormatter.ISO_LOCAL_TIME
                    )
                    tvTime?.text =
                        FormatUtils.getFormattedTime(eventTime,activity)
                }
            }
            // set mic button
            it.findViewById<ImageView>(R.id.micImageView).also { ib ->
                ib.visibility = View.VISIBLE
                // Requests free-form recognition in the language from Constants.currentCountry.
                // The result comes back in onActivityResult; when no activity can handle the
                // intent, a toast is shown instead.
                ib.setOnClickListener {
                    val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    speechRecognizerIntent.putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                    )
                    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Constants.currentCountry)
                    speechRecognizerIntent.putExtra(
                        RecognizerIntent.EXTRA_PROMPT,
                        "Speak now!"
                    )
                    try {
                        // 1034: speech-to-text request code
                        startActivityForResult(speechRecognizerIntent, 1034)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.device_not_support_stt),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }
        }
        return view
    }

    /**
     * tvEndDate visibility is set only here and in handleCbHasEndDateState, so each resume syncs
     * it with the checkbox.
     */
    override fun onResume() {
        // Puts the cursor after the last character of the title.
        super.onResume()

        // set pos to the end
        inputEventName?.let {
            it.setSelection(it.text.toString().length)
        }
        // The end date is shown only while the checkbox is checked; unchecked uses INVISIBLE, so
        // the row keeps its space.
        if (cbHasEndDate?.isChecked == true)
            tvEndDate?.visibility = View.VISIBLE
        else tvEndDate?.visibility = View.INVISIBLE
    }

    /**
     * Does not change endDate itself. When checked, it shows the current end date and allows
     * repeats only if the end is not after the start; when unchecked, it hides the date and always
     * allows repeats.
     */
    private fun handleCbHasEndDateState(isChecked: Boolean) {
        if (isChecked) {
            tvEndDate?.visibility = View.VISIBLE
            tvEndDate?.text =
                endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))

            if (endDate?.isAfter(startDate) == true) {
                spAlarmPeriods?.isEnabled = false
            } else spAlarmPeriods?.isEnabled = true
        } else {
            tvEndDate?.visibility = View.INVISIBLE
            spAlarmPeriods?.isEnabled = true
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears per press.
     * Name, start date, end date when checked, time, then the bi-weekly days. The last check also
     * reopens the selector.
     */
    private fun fieldsValid(): Boolean {
        if (inputEventName?.text?.toString()?.trim()?.isEmpty() == true) {
            Toast.makeText(context, R.string.event_name_empty, Toast.LENGTH_LONG).show()
            return false
        }
        if (startDate == null) {
            Toast.makeText(context, "Start date is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if ((cbHasEndDate?.isChecked == true && endDate == null)) {
            Toast.makeText(context, "End date is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if ((cbSetAlarm?.isChecked == true && eventTime == null)) {
            Toast.makeText(context, "Alarm time is not set", Toast.LENGTH_LONG).show()
            return false
        }

        if (eventTime == null) {
            Toast.makeText(context, "Event time is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if ((spAlarmPeriods?.selectedItemPosition == 3) && (mBiWeeklyDayPair == null || mBiWeeklyDayPair?.first == null || mBiWeeklyDayPair?.second == null)) {
            Toast.makeText(context, R.string.biweekly_not_set, Toast.LENGTH_LONG).show()
            showBiWeeklyDialog()
            return false
        }
        return true
    }

    /**
     * Runs for OK, Cancel and any other dismissal, so after a successful OK the listener gets
     * onSubmit and then onDismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    /**
     * Writes the working fields into mEvent and returns that same object. An unchecked end date
     * makes the event single-day: end equals start. The alarm box sets alarm_time to eventTime or
     * clears it, so a different earlier alarm time is replaced. A missing spinner gives repeat
     * position 0. The bi-weekly days are copied even when the position is not 3.
     */
    private fun formEvent(): EventEntity? {
        mEvent.title = inputEventName?.text?.toString()?.trim()

        mEvent.start_date = startDate
        if (cbHasEndDate?.isChecked == true) {
            mEvent.end_date = endDate
        } else {
            mEvent.end_date = startDate
        }

        mEvent.event_time = eventTime

        if (cbSetAlarm?.isChecked == true) {
            mEvent.alarm_time = eventTime
        } else {
            mEvent.alarm_time = null
        }
        mEvent.alarm_repeat_position = spAlarmPeriods?.selectedItemPosition ?: 0

        mEvent.biWeeklyFirstDay = mBiWeeklyDayPair?.first
        mEvent.biWeeklySecondDay = mBiWeeklyDayPair?.second

        return mEvent
    }

    /**
     * The selector opens with the current pair. onSelect replaces it outright, including with
     * null, which fieldsValid then rejects for position 3.
     */
    private fun showBiWeeklyDialog() {
        BiWeeklySelectorDialog.getInstance(
            mBiWeeklyDayPair,
            object : BiWeeklySelectorDialog.OnClickListener {
                override fun onSelect(dayPair: Pair<DayOfWeek, DayOfWeek>?) {
                    mBiWeeklyDayPair = dayPair
                }
            }
        ).show(requireFragmentManager(), BiWeeklySelectorDialog::class.java.name)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1034 with RESULT_OK and data is handled, and only the first result is
        // used.
        if (requestCode == 1034) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                result?.let {
                    setEventTitleOverSpeech(it[0])
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Recognized text is appended on a new line. A field holding "Buy milk" plus speech "call
     * home" becomes "Buy milk\ncall home"; an empty field receives just the recognized text.
     */
    private fun setEventTitleOverSpeech(recognizedText: String) {
        val stringBuilder = StringBuilder()

        if (inputEventName?.text.toString().isNotEmpty()) {
            stringBuilder.append(inputEventName?.text.toString())
            stringBuilder.append("\n")
        }
        stringBuilder.append(recognizedText)

        inputEventName?.setText(stringBuilder.toString())
    }

    /**
     * onSubmit receives the filled event together with the updateAll flag. onDismiss fires on
     * every close, after onSubmit when OK succeeded.
     */
    interface OnClickListener {
        fun onSubmit(event: EventEntity, updateAll: Boolean)
        fun onDismiss()
    }
}
