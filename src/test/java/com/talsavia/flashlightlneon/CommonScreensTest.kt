/*
 * Runs the shared settings, about and share screens under Robolectric and checks what the user
 * sees and what gets stored or sent. The settings test also starts MainActivity to show that
 * clearing the status-bar setting reaches the main screen.
 */
package com.talsavia.flashlightlneon

import android.content.Intent
import android.view.WindowManager
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.marcasralib.R as LibR
import com.marcasralib.common.activities.SettingsActivity
import com.marcasralib.common.activities.Share
import com.marcasralib.common.activities.aboutTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    // job 8
    @Test
    fun settingsShowEachSettingWithItsDefaultAndKeepAChange() {
        // setup() runs create through resume, so the fragment committed in onCreate is attached by
        // now.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // A fresh Robolectric app has no stored values, so each checkbox shows the default from
        // the preference XML.
        val defaults = mapOf("check_box_preference_sound" to false, "check_box_preference_vibrate" to false,
            "check_box_preference_hide_statusbar" to true, "check_box_preference_onStart" to false,
            "stroboscope" to true, "turn_flashlight_on" to false)
        for ((key, default) in defaults) {
            assertEquals(key, default, fragment.findPreference<CheckBoxPreference>(key)!!.isChecked)
        }

        // performClick flips the checkbox and stores the new value, as a tap would.
        fragment.findPreference<CheckBoxPreference>("check_box_preference_hide_statusbar")!!.performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("check_box_preference_hide_statusbar", true))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A zero FLAG_FULLSCREEN bit means the main screen left the status bar visible.
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    // job 9
    @Test
    fun aboutShowsTheNameAndVersionAndShareSendsAChooser() {
        val about = Robolectric.buildActivity(aboutTo::class.java).setup().get()
        val text = about.findViewById<TextView>(LibR.id.about_text).text.toString()
        // The version line has to contain 2.0, so this fails when versionName changes.
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.contains("2.0"))

        val share = Robolectric.buildActivity(Share::class.java).setup().get()
        // nextStartedActivity returns the intent handed to startActivity, here the chooser.
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the send intent as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.packageName))
        // isFinishing shows that finish() ran during onCreate.
        assertTrue(share.isFinishing)
    }
}
