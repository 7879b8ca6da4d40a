/*
 * Turns one event, kept in a field, into plain text, shows it as the dialog message and, on OK,
 * sends that same text through an ACTION_SEND chooser. The text is built once per dialog creation,
 * so the message and the shared text match.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import com.selvavex.util.FormatUtils
import org.threeten.bp.format.DateTimeFormatter

/**
 * Shows the event as text and, on OK, hands that text to the system share sheet.
 */
class SendEventDialog : BaseDialogFragment() {
    private var mEvent: EventEntity? = null

    companion object {
        fun getInstance(event: EventEntity): SendEventDialog {
            val fragment = SendEventDialog()
            fragment.mEvent = event
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)
        val text = getEventText(ctx)
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.send_event)
            .setMessage(text)
            .setPositiveButton(R.string.ok) { _, _ ->
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.putExtra(Intent.EXTRA_TEXT, text)
                sendIntent.type = "text/plain"
                ctx.startActivity(Intent.createChooser(sendIntent, ctx.getText(R.string.share_via)))
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
    }

    private fun getEventText(ctx: Context): String {
        // With no event set, both the message and the shared text are empty.
        val event = mEvent ?: return ""
        val builder = StringBuilder(event.title ?: "")
        // The date goes on its own line as the day without a leading zero, the full month name and
        // a four-digit year, in the locale from Constants.currentCountry.
        event.start_date?.let {
            builder.append("\n")
                .append(it.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Constants.currentCountry)))
        }
        // The time follows after a comma; with no start date it ends up on the title's line.
        event.event_time?.let {
            builder.append(", ").append(FormatUtils.getFormattedTime(it, ctx))
        }
        return builder.toString()
    }
}
