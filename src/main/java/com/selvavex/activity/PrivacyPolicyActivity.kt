/*
 * Opens a static privacy-policy screen: the stored theme is applied before the layout is inflated,
 * and the toolbar takes the user's chosen background color.
 */
package com.selvavex.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.selvavex.R
import com.selvavex.util.CustomizationHelper

/**
 * Shows the privacy policy text under a toolbar whose up arrow closes the screen.
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate but before setContentView, so the inflated views already use
        // the chosen theme.
        setTheme(CustomizationHelper.getCurrentThemeResId(this))
        setContentView(R.layout.activity_privacy_policy)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Safe-call because findViewById returns null when the layout has no view with that id.
        toolbar?.setBackgroundColor(CustomizationHelper.getBackgroundColor(this))
        supportActionBar?.setTitle(R.string.privacy_policy)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tvPrivacyPolicy)?.setText(R.string.privacy_policy_text)
    }
}
