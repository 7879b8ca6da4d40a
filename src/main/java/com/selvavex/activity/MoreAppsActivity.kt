/*
 * Lists other apps from four parallel string-array resources and opens a tapped app's store page.
 * onCreate applies the theme from CustomizationHelper. It then sets up the toolbar with that
 * helper's background colour and font and attaches MoreAppsAdapter to the list. The adapter copies
 * titles, descriptions, icon names and package names once at construction, and each row reads all
 * four by the same index. Store links try the market scheme first and fall back to the web URL
 * when no app handles it.
 */
package com.selvavex.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.util.CustomizationHelper

class MoreAppsActivity : AppCompatActivity() {

    var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the inflated layout picks up the chosen theme.
        setTheme(CustomizationHelper.getCurrentThemeResId(this))

        setContentView(R.layout.activity_more_apps)

        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar()

        val recyclerView = findViewById<RecyclerView>(R.id.listApps)
        recyclerView?.layoutManager = LinearLayoutManager(this@MoreAppsActivity)
        recyclerView?.adapter = MoreAppsAdapter()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar?.setBackgroundColor(CustomizationHelper.getBackgroundColor(this))

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow behaves exactly like the back button.
        mToolbar?.setNavigationOnClickListener { onBackPressed() }

        updateToolbarFont()
    }

    private fun updateToolbarFont() {
        val font = CustomizationHelper.getFontPref(this)
        val typeface = Typeface.create(font, Typeface.NORMAL)
        // Only direct TextView children of the toolbar get the new typeface; nested views keep
        // theirs.
        val toolbar = mToolbar ?: return
        val childCount = toolbar.childCount
        // With no children the range 0..-1 is empty and nothing changes.
        for (pos in 0..childCount - 1) {
            val view = toolbar.getChildAt(pos)
            if (view is TextView) {
                view.typeface = typeface
            }
        }
    }

    /**
     * Opens this app's own listing; if no activity handles the market scheme, the browser URL is
     * tried instead.
     */
    private fun rateUs() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.selvavex")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.selvavex")
                )
            )
        }

    }

    /**
     * Rows pair entries from four lists by index, so the string arrays must stay in the same
     * order.
     */
    inner class MoreAppsAdapter : RecyclerView.Adapter<MoreAppsAdapter.ViewHolder>() {
        val titles = ArrayList<String>()
        val descs = ArrayList<String>()
        val icons = ArrayList<String>()
        val pkgs = ArrayList<String>()

        /**
         * If resources is null, a list stays empty and the matching field is simply left unset for
         * every row.
         */
        init {
            var array = resources?.getStringArray(R.array.more_apps_titles)
            array?.let {
                for (title in array) {
                    titles.add(title)
                }
            }

            array = resources?.getStringArray(R.array.more_apps_desc)
            array?.let {
                for (desc in array) {
                    descs.add(desc)
                }
            }

            array = resources?.getStringArray(R.array.more_apps_icon_names)
            array?.let {
                for (icon in array) {
                    icons.add(icon)
                }
            }

            array = resources?.getStringArray(R.array.more_apps_packages)
            array?.let {
                for (url in array) {
                    pkgs.add(url)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_more_apps, parent, false)
            return ViewHolder(view)
        }

        /**
         * The row count follows titles alone; the other lists may be shorter, which
         * onBindViewHolder guards with size checks.
         */
        override fun getItemCount(): Int = titles.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val pos = holder.adapterPosition
            // A null url makes the row's click do nothing, since the listener checks it first.
            holder.url = if (pos < pkgs.size) pkgs[pos] else null

            if (pos < titles.size) {
                holder.title?.text = titles[pos]
            }
            if (pos < descs.size) {
                holder.desc?.text = descs[pos]
            }

            // placeholder shown when no icon resource is found
            val colorDrawable = ColorDrawable(randomColor)
            if (pos < icons.size) {
                // getIdentifier returns 0 when no drawable has that name in com.selvavex, and the
                // placeholder is used instead.
                var id = resources?.getIdentifier(icons[pos], "drawable", "com.selvavex")
                if (id != null && id > 0) {
                    holder.icon?.setImageResource(id)
                } else {
                    holder.icon?.setImageDrawable(colorDrawable)
                }
            } else {
                holder.icon?.setImageDrawable(colorDrawable)
            }
        }

        /**
         * The click listener is set once but reads url at click time, so a recycled holder always
         * opens the package of its current row.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView?
            val desc: TextView?
            val icon: ImageView?
            var url: String? = null

            init {
                title = itemView.findViewById<TextView>(R.id.app_title)
                desc = itemView.findViewById<TextView>(R.id.app_description)
                icon = itemView.findViewById<ImageView>(R.id.app_logo)

                itemView.setOnClickListener {
                    if (url != null) {
                        // Market link first; if no app handles it, the web URL is started; any
                        // other exception is printed.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + url!!)
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + url!!)
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    companion object {

        /**
         * A null context does nothing.
         */
        fun startActivity(ctx: Context?) {
            ctx?.let { it.startActivity(Intent(it, MoreAppsActivity::class.java)) }
        }

        /**
         * Each read gives a new opaque colour; Math.random() is below 1, so each channel is 0–255,
         * e.g. 0.999 × 256 = 255.7 becomes 255.
         */
        private val randomColor: Int
            get() {
                return Color.argb(255, (Math.random() * 256).toInt(), (Math.random() * 256).toInt(), (Math.random() * 256).toInt())
            }
    }
}
