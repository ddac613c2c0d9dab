/*
 * Hosts one preference fragment that inflates R.xml.preferences into the activity's content area.
 * The screen writes each change straight to the default SharedPreferences, where Vibration, Config
 * and the main screens read it.
 */
package com.marcasralib.common.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.marcasralib.R

/** The app's settings, each kept in the default SharedPreferences under the key that its readers use. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment it already had, so adding
        // one again here would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // A null rootKey shows the whole preference tree; a key selects the sub-screen with
            // that key.
            setPreferencesFromResource(R.xml.preferences, rootKey)
        }
    }
}
