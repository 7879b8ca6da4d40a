/*
 * Subscription upsell screen that shows the subscription price, terms and privacy links, and a
 * button that starts a purchase through PlayBillingClient. In onCreate it registers itself as the
 * CustomizationListener of a CustomizationHelper and loads an interstitial ad, and onDestroy
 * unregisters it. Of all the callbacks, only onSubStatusChanged acts, and it closes the screen
 * once the status turns true. Both the close button and back try to show the interstitial and then
 * finish. Text and listeners are bound in onStart, so they are bound again each time the screen
 * becomes visible.
 */
package com.selvavex.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.selvavex.R
import com.selvavex.databinding.ActivityRemoveAdsBinding
import com.selvavex.util.AdmobHelper
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.CustomizationListener
import com.selvavex.util.PlayBillingClient
import com.selvavex.util.makeClickable
import org.threeten.bp.DayOfWeek

class RemoveAdsActivity : AppCompatActivity(),
    CustomizationListener {

    private var _binding: ActivityRemoveAdsBinding? = null
    /**
     * requireNotNull throws IllegalArgumentException if the binding is read before onCreate or
     * after onDestroy.
     */
    private val binding get() = requireNotNull(_binding)
    private var admobHelper: AdmobHelper? = null
    private var mCustomizationHelper: CustomizationHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityRemoveAdsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mCustomizationHelper = CustomizationHelper(this, this)
        mCustomizationHelper?.registerPrefListener()
        setupAdmob()
    }

    private fun setupAdmob() {
        admobHelper = AdmobHelper.getInstance(this, true)
        admobHelper?.loadInterstitialAds(this)
    }

    override fun onStart() {
        super.onStart()
        initUi(binding)
        initListener(binding)
    }

    override fun onDestroy() {
        super.onDestroy()
        mCustomizationHelper?.unregisterPrefListener()
        _binding = null
    }

    private fun initUi(binding: ActivityRemoveAdsBinding) {
        Log.d("PRICE_TAG", formatPrice("2.19,00"))
        Log.d("PRICE_TAG", formatPrice("2 019,00"))
        Log.d("PRICE_TAG", formatPrice("2,19.00"))
        // The same trimmed price fills both the monthly_price template and priceSub.
        val formatPrice = formatPrice(PlayBillingClient.getSubPrice())
        val titleTemplate = getString(R.string.monthly_price, formatPrice)
        binding.apply {
            price.text = titleTemplate
            priceSub.text = formatPrice
        }
    }

    // Cuts the price at the last separator when it contains both "." and ","
    private fun formatPrice(price: String): String {
        // Uses the first index of each sign: "2,19.00" has comma 1 and dot 4, so it is cut at 4 to
        // "2,19"; "2.19,00" becomes "2.19"; "2 019,00" has no dot and is returned unchanged.
        return try {
            val dotIndex = price.indexOf(".")
            val commaIndex = price.indexOf(",")
            if (dotIndex != -1 && commaIndex != -1) {
                price.substring(0, Math.max(dotIndex, commaIndex))
            } else price
        } catch (e: Exception) {
            price
        }
    }

    private fun initListener(binding: ActivityRemoveAdsBinding) {
        bindTermAndPolicy(binding)
        binding.closeBtn.setOnClickListener {
            showInterstitialAds()
        }
        // The callback is always enabled, so back presses go through the ad path instead of the
        // default finish.
        onBackPressedDispatcher.addCallback(object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showInterstitialAds()
            }
        })
        binding.continueBtn.setOnClickListener {
            // If getInstance returns null, the tap does nothing; otherwise the callback shows the
            // billing client's message as a long toast.
            PlayBillingClient.getInstance(application)?.buySubscription(this) {
                Toast.makeText(this@RemoveAdsActivity, it, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun bindTermAndPolicy(binding: ActivityRemoveAdsBinding) {
        val privacyPolicyTxt = getString(R.string.privacy_policy)
        val termOfUseTxt = getString(R.string.term_of_use)
        val termAndPolicyTxt = getString(R.string.term_and_policy)
        // The terms text is the first format argument and the privacy text the second;
        // makeClickable then finds each phrase inside fullTxt to attach its click action.
        val fullTxt = String.format(termAndPolicyTxt, termOfUseTxt, privacyPolicyTxt)
        val spannable = SpannableStringBuilder(fullTxt)

        spannable.makeClickable(privacyPolicyTxt, fullTxt, ContextCompat.getColor(this, R.color.black)) {
            startActivity(Intent(this@RemoveAdsActivity, PrivacyPolicyActivity::class.java))
        }

        spannable.makeClickable(termOfUseTxt, fullTxt, ContextCompat.getColor(this, R.color.black)) {
            // Terms open in a Custom Tab at a fixed web address, while the privacy link stays
            // inside the app.
            CustomTabsIntent.Builder().build()
                .launchUrl(this, Uri.parse("https://terms.example/"))
        }

        binding.termsAndPolicy.apply {
            text = spannable
            // LinkMovementMethod is needed for the clickable spans to receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun showInterstitialAds() {
        // finish() runs right after the show call, without waiting for the ad to close.
        admobHelper?.showInterstitialAd(this@RemoveAdsActivity)
        finish()
    }

    override fun onSubStatusChanged(status: Boolean) {
        // A false status is ignored; only a change to true closes the screen.
        if (status) {
            finish()
        }
    }

    override fun onThemeChanged() {
        // Do nothing
    }

    override fun onTimeFormatChanged() {
        // Do nothing
    }

    override fun onShowWeekNumberChanged(state: Boolean) {
        // Do nothing
    }

    override fun onFirstWeekDayChanged(day: DayOfWeek) {
        // Do nothing
    }

    override fun onEventColorChanged(color: Int) {
        // Do nothing
    }

    override fun onBackgroundColorChanged(color: Int) {
        // Do nothing
    }

    override fun onTextColorChanged(color: Int) {
        // Do nothing
    }

    override fun onRewardWatchedStatusChanged(status: Boolean) {
        // Do nothing
    }

    override fun onTextFontChanged(fontName: String?) {
        // Do nothing
    }

    override fun onAdmobPrefsChanged() {
        // Do nothing
    }

    override fun onBackgroundImageChanged(image: Uri?) {
        // Do nothing
    }
}
