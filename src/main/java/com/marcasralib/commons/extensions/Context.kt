/*
 * Gives any Context typed access to the flashlight's two settings through the config extension,
 * and a one-line short toast from a string resource. Both getters read SharedPreferences on every
 * access, so no value is cached and a change made on the settings screen shows at the next read.
 */
package com.marcasralib.commons.extensions

import android.content.Context
import android.widget.Toast
import androidx.preference.PreferenceManager

/** The flashlight's own settings, kept in the default SharedPreferences. */
class Config(context: Context) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /** Off: a running stroboscope stops each time the main screen returns. */
    val stroboscope get() = prefs.getBoolean(STROBOSCOPE, true)

    /** On: the light goes on when the app starts. */
    val turnFlashlightOn get() = prefs.getBoolean(TURN_FLASHLIGHT_ON, false)

    companion object {
        // These keys are the ones the settings screen writes, so a rename has to happen in both
        // places.
        const val STROBOSCOPE = "stroboscope"
        const val TURN_FLASHLIGHT_ON = "turn_flashlight_on"
    }
}

/**
 * Every access builds a new Config, which is cheap because it holds only the preferences handle.
 */
val Context.config get() = Config(this)

fun Context.toast(id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
