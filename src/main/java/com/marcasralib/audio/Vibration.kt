/*
 * Gives a 5 ms vibration when the vibrate setting is on. The setting is read from the default
 * SharedPreferences on every call, so a change on the settings screen applies to the next call at
 * once.
 */
package com.marcasralib.audio

import android.content.Context
import android.os.Vibrator
import androidx.preference.PreferenceManager

class Vibration(private val context: Context) {
    /** A short pulse, when the vibrate setting is on. */
    fun vibrate() {
        // A missing key counts as off, so nothing vibrates until the user turns the setting on.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("check_box_preference_vibrate", false)) {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(5)
        }
    }
}
