/*
 * Drives MainActivity under Robolectric against a shadow CameraManager. A test may add camera 0
 * with a flash, starts the activity, works its controls and reads the shadow torch mode, window
 * flags, label colours, toasts, started intents and ad requests. Main-looper time is advanced by
 * hand, so the stroboscope's delayed blinks can be timed to the millisecond. The steady-light
 * state sits in a static that outlives each activity, so it is cleared before every test.
 */
package com.talsavia.flashlightlneon

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.marcasralib.common.activities.SettingsActivity
import com.marcasralib.common.activities.Share
import com.marcasralib.common.activities.aboutTo
import com.marcasralib.flashlight.helpers.MyCameraImpl
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val cameraManager = app.getSystemService(CameraManager::class.java)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun resetLight() {
        // MyCameraImpl keeps this in its companion, so a light left on by one test would otherwise
        // carry into the next.
        MyCameraImpl.isFlashlightOn = false
    }

    private fun addFlashCamera() {
        // Camera 0 reports a flash unit, which is the only thing MyCameraImpl's lookup selects on.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", characteristics)
        // Gives camera 0 a recorded torch mode of off before the activity starts, so torch() has a
        // value to read.
        cameraManager.setTorchMode("0", false)
    }

    private fun torch() = shadowOf(cameraManager).getTorchMode("0")

    /**
     * Keeps the controller so a test can later pause, resume or destroy the same activity; idle
     * then runs what onCreate and onResume posted.
     */
    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        return activity
    }

    /**
     * Runs every main-looper task due within ms; with 0 it runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Milliseconds until the torch next changes. */
    private fun nextBlink(): Int {
        val before = torch()
        // Steps 1 ms at a time and returns the step at which the torch first differs; -1 means no
        // change within 2 seconds, as with a steady light.
        for (ms in 1..2000) {
            idle(1)
            if (torch() != before) return ms
        }
        return -1
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * True while the window keeps the screen awake.
     */
    private fun keepsScreenOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /**
     * Index of the label drawn in the highlight colour, 0 for the SOS label up to 10 for the last;
     * -1 when no label has it.
     */
    private fun highlighted() = listOf(R.id.text_sos, R.id.text_one, R.id.text_two, R.id.text_three, R.id.text_four,
        R.id.text_five, R.id.text_six, R.id.text_seven, R.id.text_eight, R.id.text_nine, R.id.text_ten)
        .indexOfFirst { view<TextView>(it).currentTextColor == 0xFFFF00FF.toInt() }

    /**
     * Reads the main layout's background, which has to be a ColorDrawable for the cast to work.
     */
    private fun backgroundColor() = (view<View>(R.id.linearLayoutMain).background as android.graphics.drawable.ColorDrawable).color

    // job 1
    @Test
    fun startsOnTheMainScreenWithItsControlsAndHidesTheStatusBar() {
        addFlashCamera()
        start()
        for (id in listOf(R.id.switch_button, R.id.stroboscope_btn, R.id.stroboscope_bar, R.id.bright_display_btn,
                R.id.settings_display_btn, R.id.adView_container, R.id.text_sos, R.id.text_ten)) {
            assertEquals(View.VISIBLE, view<View>(id).visibility)
        }
        // The status bar is hidden by default.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // commit writes at once; pause and resume make the activity read the setting again.
        prefs.edit().putBoolean("check_box_preference_hide_statusbar", false).commit()
        controller.pause().resume()
        assertFalse(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    // job 2
    @Test
    fun switchTurnsTheTorchOnAndOff() {
        addFlashCamera()
        start()
        val switch = view<SwitchButton>(R.id.switch_button)
        switch.toggle(false)
        // idle lets the switch listener and any posted work run.
        idle()
        assertTrue(torch())
        assertTrue(keepsScreenOn())
        // The background is background1 while lit and background1Dark while off.
        assertEquals(app.getColor(R.color.background1), backgroundColor())

        switch.toggle(false)
        idle()
        assertFalse(torch())
        assertFalse(keepsScreenOn())
        assertEquals(app.getColor(R.color.background1Dark), backgroundColor())

        // switching on while the stroboscope blinks gives a steady light
        view<View>(R.id.stroboscope_btn).performClick()
        idle()
        switch.toggle(false)
        idle()
        assertTrue(torch())
        // -1 means the torch stayed on for 2 seconds, so the stroboscope stopped.
        assertEquals(-1, nextBlink())
        // No speed label stays highlighted once the steady light takes over.
        assertEquals(-1, highlighted())
    }

    // job 3
    @Test
    fun withoutACameraTheCameraErrorShows() {
        // No camera was added, so the lookup finds no flash and the error toast shows at start.
        start()
        assertEquals(app.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast())
        // Clears the toast record so the next check sees only a new toast.
        ShadowToast.reset()
        view<SwitchButton>(R.id.switch_button).toggle(false)
        idle()
        assertEquals(app.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast())
        // A failed switch-on does not keep the screen awake.
        assertFalse(keepsScreenOn())
    }

    // job 4
    @Test
    fun stroboscopeButtonBlinksAtTheBarsDelayAndStops() {
        addFlashCamera()
        start()
        val switch = view<SwitchButton>(R.id.switch_button)
        switch.toggle(false)
        idle()
        view<View>(R.id.stroboscope_btn).performClick()
        idle()
        // Starting the stroboscope turns the steady light off and unchecks the switch.
        assertFalse(switch.isChecked)
        // The first blink runs during idle and turns the torch on.
        assertTrue(torch())
        // Label 5 matches the bar's middle position.
        assertEquals(5, highlighted())
        // the bar starts in the middle: 1070 - 535 + 30 = 565 ms
        nextBlink()
        assertEquals(565, nextBlink())
        assertEquals(565, nextBlink())

        view<View>(R.id.stroboscope_btn).performClick()
        // Two seconds with no blink leave the torch off and no label highlighted.
        idle(2000)
        assertFalse(torch())
        assertEquals(-1, highlighted())
    }

    // job 4, before Android 7
    @Test
    fun beforeNougatTheStroboscopeAsksForTheCamera() {
        addFlashCamera()
        start()
        // Makes isNougatPlus return false for the rest of this test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            view<View>(R.id.stroboscope_btn).performClick()
            idle()
            // Below Nougat the stroboscope asks for the camera permission instead of blinking.
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
            activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            // A denial shows the permission toast and leaves the torch off.
            assertEquals(app.getString(R.string.camera_permission), ShadowToast.getTextOfLatestToast())
            assertFalse(torch())

            view<View>(R.id.stroboscope_btn).performClick()
            // A grant lets the stroboscope start, so the torch goes on.
            activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            idle()
            assertTrue(torch())
        } finally {
            // finally restores SDK_INT even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    // job 5
    @Test
    fun barSetsTheDelayStartsTheStroboscopeAndHighlightsItsRange() {
        addFlashCamera()
        start()
        val bar = view<SeekBar>(R.id.stroboscope_bar)
        // Moving the bar both sets the delay and starts the stroboscope.
        bar.progress = 0
        idle()
        assertTrue(torch())
        // Progress 0 highlights the first label.
        assertEquals(0, highlighted())
        // At progress 0 the delay is 1070 - 0 + 30 = 1100 ms.
        assertEquals(1100, nextBlink())

        // 1070 - 1070 + 30 = 30 ms, from the next blink on
        bar.progress = bar.max
        assertEquals(10, highlighted())
        // The blink already queued still waits 1100 ms; the 30 ms delay applies after it.
        assertEquals(1100, nextBlink())
        assertEquals(30, nextBlink())

        // a delay between two ranges keeps the last highlight
        bar.progress = bar.max - 50
        assertEquals(10, highlighted())
    }

    // job 6
    @Test
    fun startUpSettingsTurnTheLightOnAndStopTheStroboscope() {
        addFlashCamera()
        // check_box_preference_onStart lights the torch at start and shows the switch checked.
        prefs.edit().putBoolean("check_box_preference_onStart", true).commit()
        start()
        assertTrue(torch())
        assertTrue(view<SwitchButton>(R.id.switch_button).isChecked)
        // Each part ends by destroying the activity so the next start() builds a fresh one.
        controller.pause().stop().destroy()

        // turn_flashlight_on alone also lights the torch at start.
        prefs.edit().putBoolean("check_box_preference_onStart", false).putBoolean("turn_flashlight_on", true).commit()
        start()
        assertTrue(torch())
        controller.pause().stop().destroy()
        // Destroying the activity turns the torch off.
        assertFalse(torch())

        prefs.edit().putBoolean("turn_flashlight_on", false).commit()
        start()
        view<View>(R.id.stroboscope_btn).performClick()
        idle()
        // With the stroboscope setting on, a pause and resume leave the blinking running at 565
        // ms.
        controller.pause().resume()
        nextBlink()
        assertEquals(565, nextBlink())
        prefs.edit().putBoolean("stroboscope", false).commit()
        // With that setting off, a resume stops the blinking, and after 2 seconds the torch is
        // off.
        controller.pause().resume()
        idle(2000)
        assertFalse(torch())
    }

    // jobs 7 and 8
    @Test
    fun buttonsOpenTheScreenLightAndTheSettings() {
        start()
        view<View>(R.id.bright_display_btn).performClick()
        // Each started intent names its target by class name.
        assertEquals(MainActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        view<View>(R.id.settings_display_btn).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The options item with id settings opens the same screen as the button.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // job 9
    @Test
    fun menuOpensAboutAndShareAndInTheEuRevokesConsent() {
        start()
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        // With the default region the menu has no revoke-consent item.
        assertNull(menu.findItem(R.id.action_gdpr_revoke_consent))
        activity.onOptionsItemSelected(menu.findItem(R.id.about))
        assertEquals(aboutTo::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onOptionsItemSelected(menu.findItem(R.id.share))
        assertEquals(Share::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A German network country with PERSONALIZED consent makes the rebuilt menu offer the
        // revoke item.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        start()
        val item = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }.findItem(R.id.action_gdpr_revoke_consent)
        activity.onOptionsItemSelected(item)
        // Revoking resets the status to UNKNOWN and confirms it with a toast.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).consentStatus)
        assertEquals("Your consent to use your data has been revoked.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The banner is the first child the activity adds to adView_container.
     */
    private fun banner() = view<FrameLayout>(R.id.adView_container).getChildAt(0) as AdView

    /**
     * The npa extra the last ad request carries for AdMobAdapter; null when the request has no
     * such extras.
     */
    private fun npa() = banner().lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    // job 10
    @Test
    fun bannerFollowsTheRegionAndTheConsentStatus() {
        start()
        // With the default region the request carries no npa extra.
        assertNull(npa())

        // With no network country, the device's locale tells the region.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        Locale.setDefault(Locale.GERMANY)
        try { start() } finally { Locale.setDefault(Locale.US) }
        // NON_PERSONALIZED consent in an EU region adds npa 1.
        assertEquals("1", npa())

        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("fr")
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        start()
        assertEquals("1", npa())

        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        start()
        // PERSONALIZED consent drops the npa extra.
        assertNull(npa())

        ConsentInformation.getInstance(app).reset()
        start()
        // After a reset no ad is requested until the user chooses.
        assertNull(banner().lastRequest)
        // Item 1 of the dialog is the non-personalised choice, which stores that status and loads
        // the banner with npa 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        assertEquals("1", npa())

        // A form that fails stores no personalised consent.
        ConsentInformation.getInstance(app).reset()
        start()
        // The form and its listener are read from private fields so a load error can be raised by
        // hand.
        val form = ReflectionHelpers.getField<com.google.ads.consent.ConsentForm>(activity, "consentForm")
        ReflectionHelpers.getField<com.google.ads.consent.ConsentFormListener>(form, "listener").onConsentFormError("offline")
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
    }

    // job 11
    @Test
    fun controlsPlayTheirSoundsAndVibrateOnlyWhenSet() {
        addFlashCamera()
        val players = mutableListOf<ShadowMediaPlayer>()
        // Any media info lets every MediaPlayer.create succeed, and the create listener records
        // each player in creation order.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        start()
        val controls = listOf<() -> Unit>(
            { view<SwitchButton>(R.id.switch_button).toggle(false) },
            { view<SwitchButton>(R.id.switch_button).toggle(false) },
            { view<View>(R.id.stroboscope_btn).performClick() },
            { view<SeekBar>(R.id.stroboscope_bar).run { progress = if (progress == 0) max else 0 } },
            { view<View>(R.id.settings_display_btn).performClick() },
            { view<View>(R.id.bright_display_btn).performClick() })
        for (control in controls) {
            control()
            idle()
            // With both settings off no control vibrates or plays a sound.
            assertFalse(vibrator.isVibrating)
        }
        assertEquals(0, players.size)

        prefs.edit().putBoolean("check_box_preference_sound", true).putBoolean("check_box_preference_vibrate", true).commit()
        for (control in controls) {
            control()
            // Checked right after the control, before looper time moves on.
            assertTrue(vibrator.isVibrating)
            idle(100)
        }
        // One clip per control in list order: switch on, switch off, then the stroboscope button,
        // the bar, settings and the screen-light button.
        assertEquals(listOf(R.raw.switch_plastic_on, R.raw.switch_plastic_off, R.raw.button_pressed,
            R.raw.seekbar_switch_click, R.raw.pingponghit, R.raw.button2_pressed), players.map { it.sourceResId })
    }
}
