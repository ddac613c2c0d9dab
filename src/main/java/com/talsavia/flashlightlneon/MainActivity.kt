/*
 * Drives a flashlight screen: a switch turns the camera flash on and off, and a button and a seek
 * bar start a stroboscope and set its blink delay. A banner ad is loaded after a consent check.
 * The camera object is built in onStart from the seek bar's current position and released in
 * onDestroy, so onCreate must set up the views first, and every listener that reaches the camera
 * assumes onStart has already run. Flash state changes and camera errors arrive through an Otto
 * bus that is registered between onStart and onStop, where they set or clear the keep-screen-on
 * flag. Ads take one of two paths: outside the listed European countries they are requested
 * personalised at once, while inside them the stored consent status decides, and a consent form is
 * shown when that status is unknown. Vibration, sounds and status bar visibility are gated by
 * default shared preferences, read again on each use.
 */
package com.talsavia.flashlightlneon

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.marcasralib.audio.Sound
import com.marcasralib.audio.Vibration
import com.marcasralib.common.activities.SettingsActivity
import com.marcasralib.common.activities.Share
import com.marcasralib.common.activities.aboutTo
import com.marcasralib.commons.extensions.config
import com.marcasralib.commons.extensions.toast
import com.marcasralib.flashlight.helpers.BusProvider
import com.marcasralib.flashlight.helpers.Events
import com.marcasralib.flashlight.helpers.MyCameraImpl
import com.marcasralib.flashlight.helpers.isNougatPlus
import com.marcasralib.systemUI.SystemUIVisibility
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import com.suke.widget.SwitchButton

import java.net.URL
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private val GENERIC_PERM_HANDLER = 100

    /**
     * True from the moment handlePermission asks the system until onRequestPermissionsResult
     * arrives, whatever the answer was.
     */
    var isAskingPermissions = false

    val TAG = "MainActivity"
    var fromStrobo = false

    // seekbar min value for repeat every ms
    private val MIN_STROBO_DELAY = 30
    // seekbar max value for repeat every ms
    private val MAX_STROBO_DELAY = 1100

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    // vibration
    private var VIBRATION_MILSECONDS: Long = 5

    private lateinit var mBus: Bus
    /**
     * Null from creation until onStart calls setupCameraImpl, and null again after onDestroy; the
     * click, switch and seek bar handlers dereference it with !!, so they depend on onStart having
     * run first.
     */
    private var mCameraImpl: MyCameraImpl? = null

    /**
     * Callback waiting for the outcome of the current permission request; handlePermission clears
     * it before each new request, so only the latest caller is answered.
     */
    var actionOnPermission: ((granted: Boolean) -> Unit)? = null

    var switchButton: SwitchButton? = null
    var stroboscope_bar: SeekBar? = null
    var stroboscope_btn: ImageView? = null
    var linearLayoutMain: LinearLayout? = null

    private lateinit var settings_display_btn: ImageView

    private lateinit var bright_display_btn: ImageView

    // ads
    private var mAdView : AdView? = null
    private var adContainerView : FrameLayout? = null
    /**
     * Whether the last ad request was personalised; loadAds writes it and it is carried across
     * recreation through the saved state bundle.
     */
    private var mShowPersonlAds = true
    private val SHOW_PERSONAL_ADS_KEY = "show.personal.ads.key"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_final)

        // no action bar
        supportActionBar?.hide()

        // Shared bus instance; events reach the @Subscribe methods only while it is registered in
        // onStart and not yet unregistered in onStop.
        mBus = BusProvider.getInstance()

        // The switch listener only touches the camera and the strobe views when it fires, so it
        // can be attached before those exist.
        switchButtonInit()

        linearLayoutMain = findViewById(R.id.linearLayoutMain)

        bright_display_btn = findViewById(R.id.bright_display_btn)
        bright_display_btn.setOnClickListener {
            vibrate()
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_sound", false)) {
                Sound(this).playSound_button2_pressed(this)
            }
            startActivity(Intent(applicationContext, MainActivity2::class.java))
        }

        // Must run in onCreate, because setupCameraImpl in onStart reads the seek bar's max and
        // progress to set the first blink delay.
        setupStroboscope()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // outside the EU ads are initialized right away
        if (!isEuUser(this)) {
            MobileAds.initialize(this) {}
        }

        // On recreation the saved flag is restored; with a missing key getBoolean returns false.
        if (savedInstanceState != null) {
            mShowPersonlAds = savedInstanceState.getBoolean(SHOW_PERSONAL_ADS_KEY)
        }

        mAdView = findViewById(R.id.adView_Main)

        settings_display_btn = findViewById(R.id.settings_display_btn)
        settings_display_btn.setOnClickListener {
            vibrate()
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_sound", false)) {
                Sound(this).playSound_pingponghit(this)
            }
            launchSettings()
        }

        adContainerView = findViewById(R.id.adView_container)
        // The view found by id is replaced by an AdView built here and added to the ad container;
        // getAdSize measures that container and loadAds configures and loads this new view.
        mAdView = AdView(this)
        adContainerView!!.addView(mAdView)

        mAdView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Called after the ad unit id is set, because any branch of the consent check may end in
        // loadAds, which loads this view.
        checkAdConsent()
    }

    override fun onResume() {
        super.onResume()
        // Reaches the camera with !!, which relies on onStart having created it; onStart always
        // precedes onResume.
        mCameraImpl!!.handleCameraSetup()
        // Syncs only the keep-screen-on flag with the flash state; the switch's checked state is
        // not updated here.
        checkState(MyCameraImpl.isFlashlightOn)

        // When the stored config has the stroboscope disabled, any strobe that is still running is
        // stopped on every resume.
        if (!config.stroboscope) {
            mCameraImpl!!.stopStroboscope()
        }

        // hide statusbar
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_hide_statusbar", true)) {
            SystemUIVisibility(window).hideStatusBar()
        }
        else {
            SystemUIVisibility(window).showStatusBar()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so bus events are not delivered while the
        // activity is stopped.
        mBus.register(this)

        // The camera is released only in onDestroy, so this block, including the optional flash on
        // start, runs once per activity instance and not on every return from the background.
        if (mCameraImpl == null) {
            setupCameraImpl()

            // toggle flashlight when start
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_onStart", false)) {
                // Turns the flash on through the camera directly, then flips the switch so that
                // its position matches.
                mCameraImpl!!.toggleFlashlight()
                switchButton!!.toggle()
            }

            // if flashlight is on, show the stroboscope as off
            if (mCameraImpl!!.isFlashlightOn) {
                stroboscope_btn!!.setBackgroundResource(R.drawable.ic8_lighthouse_off_80)
                stroboscope_bar_textColor_off()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves per-pause state; the helper is called on every pause.
        storeStateVariables()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the register call in onStart.
        mBus.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera and nulls the field, so a later onStart on a new instance builds a
        // fresh one.
        releaseCamera()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Users in the listed countries get a menu with a consent revoke item; everyone else gets
        // the plain menu.
        if (isEuUser(this)) {
            menuInflater.inflate(R.menu.menu_gdpr, menu)
        } else {
            menuInflater.inflate(R.menu.menu, menu)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.about -> launchAbout()
            R.id.action_gdpr_revoke_consent -> revokeConsent()
            R.id.settings -> launchSettings()
            R.id.share -> launchShare()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Resets the stored ad consent and informs the user.
     */
    private fun revokeConsent() {
        ConsentInformation.getInstance(this).reset()
        Toast.makeText(this, "Your consent to use your data has been revoked.", Toast.LENGTH_LONG).show()
    }

    private fun launchSettings() {
        startActivity(Intent(applicationContext, SettingsActivity::class.java))
    }

    private fun launchAbout() {
        startActivity(Intent(applicationContext, aboutTo::class.java))
    }

    private fun launchShare() {
        startActivity(Intent(applicationContext, Share::class.java))
    }

    private fun setupCameraImpl() {
        // Delay in ms = max - progress + MIN_STROBO_DELAY; with the bar at its initial middle,
        // 1070 - 535 + 30 = 565 ms.
        mCameraImpl = MyCameraImpl.newInstance(this)
        // the new camera blinks at the bar's current delay
        mCameraImpl!!.setStroboFrequency(stroboscope_bar!!.max - stroboscope_bar!!.progress + MIN_STROBO_DELAY)

        // Turns the flash on right away when the stored config asks for it.
        if (config.turnFlashlightOn) {
            mCameraImpl!!.enableFlashlight()
        }
    }

    private fun releaseCamera() {
        // Safe when no camera exists yet; afterwards onStart will create a new one.
        mCameraImpl?.releaseCamera()
        mCameraImpl = null
    }

    /**
     * Bus callback for flash state changes; it only adjusts the keep-screen-on flag through
     * checkState.
     */
    @Subscribe
    fun stateChangedEvent(event: Events.StateChanged) {
        checkState(event.isEnabled)
    }

    /**
     * Controls only the window's keep-screen-on flag; the LED itself is switched elsewhere through
     * mCameraImpl.
     */
    private fun checkState(isEnabled: Boolean) {
        if (isEnabled) {
            enableFlashlight()
        } else {
            disableFlashlight()
        }
    }

    private fun enableFlashlight() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun disableFlashlight() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Subscribe
    fun cameraUnavailable(event: Events.CameraUnavailable) {
        // Shows an error toast and lets the screen sleep again; the switch and strobe views are
        // left as they are.
        toast(R.string.camera_error)
        disableFlashlight()
    }

    /**
     * Runs the callback at once with true when the permission is already held; otherwise stores it
     * and asks the system, and onRequestPermissionsResult answers it later with the user's choice.
     */
    fun handlePermission(permissionId: Int, callback: (granted: Boolean) -> Unit) {
        actionOnPermission = null
        if (hasPermission(this, permissionId)) {
            callback(true)
        } else {
            isAskingPermissions = true
            actionOnPermission = callback
            // Asks for exactly one permission, so only grantResults[0] is read when the answer
            // arrives.
            ActivityCompat.requestPermissions(this, arrayOf(getPermissionString(this, permissionId)), GENERIC_PERM_HANDLER)
        }
    }

    /**
     * The callback runs only for this activity's request code and only when grantResults is
     * non-empty; Android returns an empty array when the request is interrupted, and then the
     * stored callback is never called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        isAskingPermissions = false
        if (requestCode == GENERIC_PERM_HANDLER && grantResults.isNotEmpty()) {
            actionOnPermission?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    /**
     * Maps the numeric id through getPermissionString before asking ContextCompat.
     */
    fun hasPermission(context: Context, permId:Int): Boolean {
        return ContextCompat.checkSelfPermission(context, getPermissionString(context, permId)) == PackageManager.PERMISSION_GRANTED
    }

    // return permission as string
    // 1: read storage
    // 2: write storage
    // 3: camera
    fun getPermissionString(context:Context, id: Int) = when (id) {
        1 -> Manifest.permission.READ_EXTERNAL_STORAGE
        2 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        3 -> Manifest.permission.CAMERA
        else -> ""
    }

    // vibrate if enabled in shared preferences
    fun vibrate() {
        // The preference is read on each tap, so a change in settings takes effect without a
        // restart; the pulse lasts VIBRATION_MILSECONDS, 5 ms.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_vibrate", false)) {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            v.vibrate(VIBRATION_MILSECONDS)
        }
    }

    // play sound if enabled in shared preferences
    fun sound_pingponghit() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_sound", false)) {
            Sound(this).playSound_pingponghit(this)
        }
    }
    /**
     * Outside the listed countries ads load personalised at once; inside them the consent SDK is
     * queried and its status picks personalised ads, non-personalised ads or the consent form.
     */
    private fun checkAdConsent() {
        // GDPR check
        if (isEuUser(this)) {
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(arrayOf("pub-XXXXXXXXXXXXXXXX"), object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> loadAds(true)
                        ConsentStatus.NON_PERSONALIZED -> loadAds(false)
                        // With UNKNOWN status no ad is loaded until the form closes with a choice.
                        ConsentStatus.UNKNOWN -> displayConsentForm()
                        else -> {}
                    }
                    Log.d(TAG, "onConsentInfoUpdated, Consent Status = ${consentStatus.name}")
                }

                // On failure nothing else happens, so no ad is requested for this activity
                // instance.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    // User's consent status failed to update.
                    Log.d(TAG, "onFailedToUpdateConsentInfo - $errorDescription")
                }
            })
        } else {
            // Non-listed countries already had MobileAds initialised in onCreate.
            loadAds(true)
        }
    }

    /**
     * Computes an adaptive anchored banner size from the container width converted to dp.
     */
    private fun getAdSize(): AdSize? {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Width is 0 until the container has been laid out, which is usually the case when this
        // runs during onCreate.
        var adWidthPixels = adContainerView!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Pixels to dp: a 1080 px width at density 2.625 gives 1080 / 2.625 = 411.4, truncated to
        // 411 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Builds a personalised or non-personalised request, attaches a logging listener, sizes the
     * banner and loads it into mAdView.
     */
    private fun loadAds(showPersonlAds: Boolean) {
        // EU users get ads initialized only after the consent check
        if (isEuUser(this)) {
            MobileAds.initialize(this) {}
        }

        // Records the choice so that onSaveInstanceState can store it.
        mShowPersonlAds = showPersonlAds
        val adRequest = if (showPersonlAds) {
            AdRequest.Builder().build()
        } else {
            // request non-personalized ads
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, getNonPersonalizedAdsBundle())
                .build()
        }

        // The listener only logs; a failed load is not retried.
        mAdView!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d(TAG, "onAdClosed Banner Ad")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                Log.d(TAG, "onAdFailedToLoad Banner Ad")
            }
        }

        // The size is worked out before loading, because an AdView needs a size before loadAd.
        val adSize = getAdSize()

        if (adSize != null) {
            mAdView!!.setAdSize(adSize)
        }

        mAdView!!.loadAd(adRequest)
    }

    /**
     * AdMob reads the "npa" extra set to "1" as a request for non-personalised ads.
     */
    private fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        extras.putString("npa", "1")
        return extras
    }

    /**
     * Held in a field so the listener's onConsentFormLoaded can call show on the same form once
     * loading finishes.
     */
    @Suppress("DEPRECATION")
    private var consentForm : ConsentForm? = null

    /**
     * Loads the consent form and shows it once it is loaded.
     */
    @Suppress("DEPRECATION")
    private fun displayConsentForm() {
        // The form offers both the personalised and the non-personalised option; it is assigned to
        // the field before load is called, so the loaded callback finds it.
        consentForm = ConsentForm.Builder(this, URL("https://privacy.example/policy.html"))
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    super.onConsentFormLoaded()
                    Log.d(TAG, "Requesting Consent: onConsentFormLoaded")
                    // consent form loaded successfully.
                    consentForm?.show()
                }

                override fun onConsentFormOpened() {
                    super.onConsentFormOpened()
                    Log.d(TAG, "Requesting Consent: onConsentFormOpened")
                }

                // An ad-free choice returns without loading any ad; every other outcome loads ads.
                override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                    super.onConsentFormClosed(consentStatus, userPrefersAdFree)

                    Log.d(TAG, "Requesting Consent: onConsentFormClosed")

                    if (userPrefersAdFree == true) {
                        Log.d(TAG, "Requesting Consent: User prefers AdFree")
                        return
                    } else {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed. Consent Status = $consentStatus")
                        // Only NON_PERSONALIZED gives non-personalised ads; PERSONALIZED, UNKNOWN
                        // and a null status all load personalised ads.
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> loadAds(true)
                            ConsentStatus.NON_PERSONALIZED -> loadAds(false)
                            ConsentStatus.UNKNOWN -> loadAds(true)
                            else -> loadAds(true)
                        }
                    }
                }

                override fun onConsentFormError(errorDescription: String?) {
                    // Consent form error.
                    super.onConsentFormError(errorDescription)
                    // No ad is loaded from this callback; only the stored consent status changes,
                    // to non-personalised, as the user gave no consent.
                    ConsentInformation.getInstance(this@MainActivity).consentStatus = ConsentStatus.NON_PERSONALIZED
                    Log.d(TAG, "Requesting Consent: onConsentFormError. $errorDescription")
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()

        // Loading is asynchronous; show is deferred to onConsentFormLoaded.
        consentForm!!.load()
    }

    /**
     * Stores the ads flag in outState so onCreate can read it back.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putBoolean(SHOW_PERSONAL_ADS_KEY, mShowPersonlAds)
    }

    /**
     * Uses the network country code and falls back to the device locale's country; for example
     * "de" is uppercased to "DE" and matches. The list holds the EU members plus GB, CH, NO, IS
     * and LI.
     */
    @SuppressLint("MissingPermission")
    fun isEuUser(context: Context): Boolean {
        val networkCountryIso = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso

        // Falls back to the device locale's country when the telephony value is null or empty.
        val countryCode = networkCountryIso.takeUnless { it.isNullOrEmpty() } ?: Locale.getDefault().country
        return listOf("BE", "GR", "LT", "PT", "BG", "ES", "LU", "RO", "CZ", "FR", "HU", "SI", "DK", "HR", "MT", "SK", "DE", "IT", "NL", "FI", "EE", "CY", "AT", "SE", "IE", "LV", "PL", "GB", "CH", "NO", "IS", "LI").contains(countryCode.uppercase())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Wires the flash switch: checking it turns the LED on, shows the strobe button as off and
     * clears the delay labels; unchecking turns the LED off and darkens the background.
     */
    fun switchButtonInit() {
        switchButton = findViewById(R.id.switch_button)
        switchButton!!.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // Preferences are read again on every change, so settings edits apply right away.
                val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)

                if (prefs.getBoolean("check_box_preference_vibrate", false)) {
                    val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                    v.vibrate(VIBRATION_MILSECONDS)
                }

                val switch_sound_on_off = prefs.getBoolean("check_box_preference_sound", false)

                if (isChecked) {
                    if (switch_sound_on_off) {
                        Sound(this@MainActivity).playSound_switch_plastic_on(this@MainActivity)
                    }

                    // Turning the flash on leaves the strobe state in mCameraImpl alone; only the
                    // strobe button icon and labels are reset here.
                    mCameraImpl!!.enableFlashlight()

                    stroboscope_btn!!.setBackgroundResource(R.drawable.ic8_lighthouse_off_80);
                    stroboscope_bar_textColor_off()
                    linearLayoutMain?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.background1))
                } else {
                    if (switch_sound_on_off) {
                        Sound(this@MainActivity).playSound_switch_plastic_off(this@MainActivity)
                    }

                    mCameraImpl!!.disableFlashlight()
                    linearLayoutMain?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.background1Dark))
                }

                fromStrobo = false
            }
        })
    }

    // handle button press for switching stroboscope on/off
    private fun setupStroboscope() {
        // The button toggles the strobe. Its icon, labels and background are set from the state
        // before the toggle, then toggleStroboscope flips the camera state.
        stroboscope_btn = findViewById(R.id.stroboscope_btn)
        stroboscope_btn!!.setOnClickListener{
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_sound", false)) {
                Sound(this).playSound_button_pressed(this)
            }
            vibrate()

            // Strobe running: the UI is switched to off before the toggle stops it.
            if (mCameraImpl!!.isStroboscopeOn) {
                stroboscope_btn!!.setBackgroundResource(R.drawable.ic8_lighthouse_off_80)
                stroboscope_bar_textColor_off()
                linearLayoutMain?.setBackgroundColor(ContextCompat.getColor(this, R.color.background1Dark))
            } else {
                stroboscope_btn!!.setBackgroundResource(R.drawable.ic8_lighthouse_on_80)

                // Starting the strobe unchecks the flash switch if it is checked, so the switch
                // does not show the steady flash as on.
                if (switchButton!!.isChecked) {
                    switchButton!!.toggle(true)
                }

                stroboscope_bar_textColor_on()
                linearLayoutMain?.setBackgroundColor(ContextCompat.getColor(this, R.color.background1))
            }

            // On pre-Nougat devices this may only ask for camera permission and toggle later,
            // after the UI has already changed.
            toggleStroboscope()
        }

        // range index of the last highlighted delay; the initial progress lies in range 5
        var prev_value = 5

        // get seekbar
        stroboscope_bar = findViewById(R.id.stroboscope_bar)
        // set maximum value
        stroboscope_bar!!.max = MAX_STROBO_DELAY - MIN_STROBO_DELAY
        // set the middle as progress
        stroboscope_bar!!.progress = (stroboscope_bar!!.max / 2)
        // The listener is attached after max and progress are set, so those calls do not fire
        // onProgressChanged while mCameraImpl is still null in onCreate.
        stroboscope_bar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Bar left = slow, right = fast: progress 0 gives 1070 - 0 + 30 = 1100 ms, and
                // progress 1070 gives 30 ms.
                val repeatEveryMS = stroboscope_bar!!.max - progress + MIN_STROBO_DELAY
                mCameraImpl?.setStroboFrequency(repeatEveryMS)

                // Moving the bar while the strobe is off starts it, with the same UI changes as
                // the strobe button.
                if (!mCameraImpl!!.isStroboscopeOn) {
                    stroboscope_btn!!.setBackgroundResource(R.drawable.ic8_lighthouse_on_80)

                    if (switchButton!!.isChecked) {
                        switchButton!!.toggle(true)
                    }

                    stroboscope_bar_textColor_on()
                    toggleStroboscope()
                    linearLayoutMain?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.background1))
                }
                val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                // Each delay range maps to one label index, from 0 for the slowest (the SOS label)
                // to 10 for the fastest. prev_value makes the click sound and vibration fire only
                // on entering a new range. A delay between ranges, for example 1000 ms, changes
                // neither the highlight nor prev_value.
                if (repeatEveryMS >= 1040 && prev_value != 0) {
                    stroboscope_bar_textColor(0)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 0
                } else if (repeatEveryMS in 950..970 && prev_value != 1) {
                    stroboscope_bar_textColor(1)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 1
                } else if (repeatEveryMS in 810..870 && prev_value != 2) {
                    stroboscope_bar_textColor(2)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 2
                } else if (repeatEveryMS in 710..800 && prev_value != 3) {
                    stroboscope_bar_textColor(3)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 3
                } else if (repeatEveryMS in 610..700 && prev_value != 4) {
                    stroboscope_bar_textColor(4)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 4
                } else if (repeatEveryMS in 510..600 && prev_value != 5) {
                    stroboscope_bar_textColor(5)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 5
                } else if (repeatEveryMS in 410..500 && prev_value != 6) {
                    stroboscope_bar_textColor(6)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 6
                } else if (repeatEveryMS in 310..400 && prev_value != 7) {
                    stroboscope_bar_textColor(7)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 7
                } else if (repeatEveryMS in 210..300 && prev_value != 8) {
                    stroboscope_bar_textColor(8)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 8
                } else if (repeatEveryMS in 110..200 && prev_value != 9) {
                    stroboscope_bar_textColor(9)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 9
                } else if (repeatEveryMS <= 70 && prev_value != 10) {
                    stroboscope_bar_textColor(10)
                    if (prefs.getBoolean("check_box_preference_sound", false)) {
                        Sound(this@MainActivity).playSound_seekbar_switch_click(this@MainActivity)
                    }
                    Vibration(this@MainActivity).vibrate()

                    prev_value = 10
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Resets all eleven labels to the off color, then paints label i magenta; an i outside 0..10
     * leaves every label off.
     */
    @SuppressLint("ResourceAsColor")
    private fun stroboscope_bar_textColor(i: Int) {
        // handle SOS text
        var txt = findViewById<TextView>(R.id.text_sos)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 1 text
        txt = findViewById(R.id.text_one)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 2 text
        txt = findViewById(R.id.text_two)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 3 text
        txt = findViewById(R.id.text_three)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 4 text
        txt = findViewById(R.id.text_four)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 5 text
        txt = findViewById(R.id.text_five)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 6 text
        txt = findViewById(R.id.text_six)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 7 text
        txt = findViewById(R.id.text_seven)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 8 text
        txt = findViewById(R.id.text_eight)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 9 text
        txt = findViewById(R.id.text_nine)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        // handle 10 text
        txt = findViewById(R.id.text_ten)
        txt.setTextColor(ContextCompat.getColor(this, R.color.number_off))

        Log.i("seekbar - int: ", i.toString())

        // check "i" and change color of SOS and number value
        when (i) {
            // Index 0 is the SOS label and 1 to 10 are the numbered labels, matching the ranges in
            // the seek bar listener.
            0 -> {
                txt = findViewById(R.id.text_sos)
                txt.setTextColor(Color.MAGENTA)
            }
            1 -> {
                txt = findViewById(R.id.text_one)
                txt.setTextColor(Color.MAGENTA)
            }
            2 -> {
                txt = findViewById(R.id.text_two)
                txt.setTextColor(Color.MAGENTA)
            }
            3 -> {
                txt = findViewById(R.id.text_three)
                txt.setTextColor(Color.MAGENTA)
            }
            4 -> {
                txt = findViewById(R.id.text_four)
                txt.setTextColor(Color.MAGENTA)
            }
            5 -> {
                txt = findViewById(R.id.text_five)
                txt.setTextColor(Color.MAGENTA)
            }
            6 -> {
                txt = findViewById(R.id.text_six)
                txt.setTextColor(Color.MAGENTA)
            }
            7 -> {
                txt = findViewById(R.id.text_seven)
                txt.setTextColor(Color.MAGENTA)
            }
            8 -> {
                txt = findViewById(R.id.text_eight)
                txt.setTextColor(Color.MAGENTA)
            }
            9 -> {
                txt = findViewById(R.id.text_nine)
                txt.setTextColor(Color.MAGENTA)
            }
            10 -> {
                txt = findViewById(R.id.text_ten)
                txt.setTextColor(Color.MAGENTA)
            }
        }
    }

    // update all textviews to off
    @SuppressLint("ResourceAsColor")
    private fun stroboscope_bar_textColor_off(){
        // Used when the flash switch takes over or the strobe stops, so no delay label stays
        // highlighted.
        findViewById<TextView>(R.id.text_sos).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_one).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_two).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_three).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_four).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_five).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_six).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_seven).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_eight).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_nine).setTextColor(ContextCompat.getColor(this, R.color.number_off))
        findViewById<TextView>(R.id.text_ten).setTextColor(ContextCompat.getColor(this, R.color.number_off))
    }

    // update current textview to ON
    @SuppressLint("ResourceAsColor")
    private fun stroboscope_bar_textColor_on(){
        // Recomputes the delay from the bar with the same formula as onProgressChanged and
        // highlights its range.
        val progress = stroboscope_bar!!.progress
        val repeatEveryMS = stroboscope_bar!!.max - progress + MIN_STROBO_DELAY

        // call stroboscope_bar_textColor ON depending on if statement
        if (repeatEveryMS >= 1040) {
            stroboscope_bar_textColor(0)
        }
        if (repeatEveryMS in 950..970) {
            stroboscope_bar_textColor(1)
        }
        if (repeatEveryMS in 810..870) {
            stroboscope_bar_textColor(2)
        }
        if (repeatEveryMS in 710..800) {
            stroboscope_bar_textColor(3)
        }
        if (repeatEveryMS in 610..700) {
            stroboscope_bar_textColor(4)
        }
        if (repeatEveryMS in 510..600) {
            stroboscope_bar_textColor(5)
        }
        if (repeatEveryMS in 410..500) {
            stroboscope_bar_textColor(6)
        }
        if (repeatEveryMS in 310..400) {
            stroboscope_bar_textColor(7)
        }
        if (repeatEveryMS in 210..300) {
            stroboscope_bar_textColor(8)
        }
        if (repeatEveryMS in 110..200) {
            stroboscope_bar_textColor(9)
        }
        if (repeatEveryMS <= 70) {
            stroboscope_bar_textColor(10)
        }
    }

   // check for permission and toggle stroboscope on/off
    private fun toggleStroboscope() {
        // From Nougat on the camera is toggled directly; on older versions camera permission (id
        // 3) is checked or requested first, and a refusal only shows a toast.
        if (isNougatPlus()) {
            cameraPermissionGranted()
        } else {
            // 3: camera permission
            handlePermission(3) {
                if (it) {
                    cameraPermissionGranted()
                } else {
                    toast(R.string.camera_permission)
                }
            }
        }
    }

    /**
     * Flips the strobe inside mCameraImpl; it is called directly or from the permission callback.
     */
    private fun cameraPermissionGranted() {
        mCameraImpl!!.toggleStroboscope()
    }

    private fun storeStateVariables() {
    }
}
