/*
 * Checks MainActivity2, the screen-light activity, under Robolectric: full-screen, awake and white
 * at start, brightness set by its bar, the colour picker and the brighter bulb tint, hiding the
 * controls on a tap, the banner's consent handling and the palette's sound and vibration settings.
 * Each test builds a fresh activity through start(), and settings are written to the default
 * SharedPreferences that the activity reads.
 */
package com.talsavia.flashlightlneon

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import androidx.preference.PreferenceManager
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ScreenLightTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    private fun start() = Robolectric.buildActivity(MainActivity2::class.java).setup().get()

    // job 12
    @Test
    fun opensFullScreenOnWhiteAndTheBarSetsTheBrightness() {
        val activity = start()
        val flags = activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(Color.WHITE, (activity.findViewById<View>(R.id.relativeLayout2).background as ColorDrawable).color)
        // Brightness starts at 0.5, the middle of the 0 to 1 range that window brightness uses.
        assertEquals(0.5f, activity.window.attributes.screenBrightness)

        val bar = activity.findViewById<SeekBar>(R.id.seekBar1)
        bar.progress = 35
        // Progress 35 maps to 35 / 100 = 0.35.
        assertEquals(0.35f, activity.window.attributes.screenBrightness)
        bar.progress = 4
        // Progress 4 would give 0.04 by the same rule but reads 0.10, so small values are raised
        // to that level.
        assertEquals(0.10f, activity.window.attributes.screenBrightness)
    }

    // job 13
    @Test
    fun paletteOpensThePickerAndTheColourTintsTheBulbBrighter() {
        val activity = start()
        activity.findViewById<View>(R.id.imageButtonPalette).performClick()
        // idle lets the dialog fragment's transaction run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ColorPickerDialog })

        // The picker callback receives the dialog id and the chosen colour.
        activity.onColorSelected(0, Color.argb(255, 200, 100, 10))
        assertEquals(Color.argb(255, 200, 100, 10), (activity.findViewById<View>(R.id.relativeLayout2).background as ColorDrawable).color)
        // The bulb filter is the chosen colour with each channel times 1.3, capped at 255: 200
        // becomes 255, 100 becomes 130 and 10 becomes 13.
        assertEquals(PorterDuffColorFilter(Color.argb(255, 255, 130, 13), PorterDuff.Mode.SRC_ATOP),
            activity.findViewById<ImageView>(R.id.bluebulb).colorFilter)
        // Alpha is kept and black stays black, since 0 times 1.3 is 0.
        assertEquals(Color.argb(128, 0, 0, 0), MainActivity2.manipulateColor(Color.argb(128, 0, 0, 0), 1.3f))
    }

    // job 14
    @Test
    fun tappingTheScreenHidesAndShowsTheControls() {
        val activity = start()
        val controls = listOf(R.id.seekBar1, R.id.imageView1, R.id.imageView2, R.id.imageButtonPalette, R.id.adView_main2)
            .map { activity.findViewById<View>(it) }
        // A tap on the background switches every control between INVISIBLE and VISIBLE.
        activity.findViewById<View>(R.id.relativeLayout2).performClick()
        controls.forEach { assertEquals(View.INVISIBLE, it.visibility) }
        activity.findViewById<View>(R.id.relativeLayout2).performClick()
        controls.forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    // job 15
    @Test
    fun bannerFollowsTheConsentAndBackLeaves() {
        // Reads the npa extra of the banner's last request; null when there are no AdMobAdapter
        // extras.
        fun npa(activity: MainActivity2) = activity.findViewById<AdView>(R.id.adView_main2).lastRequest
            .getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
        // With no stored consent the banner asks for non-personalised ads.
        assertEquals("1", npa(start()))
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        val activity = start()
        // PERSONALIZED consent removes the npa extra.
        assertNull(npa(activity))

        activity.onBackPressed()
        // Back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    // job 16
    @Test
    fun paletteVibratesWithTheVibrateSettingAndPlaysWithTheSoundSetting() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val activity = start()
        val palette = activity.findViewById<View>(R.id.imageButtonPalette)

        prefs.edit().putBoolean("check_box_preference_sound", true).commit()
        // Sound on and vibrate off: one pingponghit clip and no vibration.
        palette.performClick()
        assertFalse(vibrator.isVibrating)
        assertEquals(listOf(R.raw.pingponghit), players.map { it.sourceResId })

        prefs.edit().putBoolean("check_box_preference_sound", false).putBoolean("check_box_preference_vibrate", true).commit()
        palette.performClick()
        // With the settings swapped the palette vibrates and plays nothing more, so the count
        // stays 1.
        assertTrue(vibrator.isVibrating)
        assertEquals(1, players.size)
    }
}
