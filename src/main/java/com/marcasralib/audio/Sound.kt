/*
 * Plays six fixed raw-resource clips, one per method. Every call opens its own new MediaPlayer, so
 * quick repeated calls overlap instead of cutting each other off. Nothing is kept between calls,
 * so the class holds no state of its own.
 */
package com.marcasralib.audio

import android.content.Context
import android.media.MediaPlayer
import com.marcasralib.R

/** Short feedback sounds from res/raw; each player is released when its sound ends. */
class Sound(context: Context) {
    /**
     * Each player is opened with the context passed to this call.
     */
    fun playSound_button_pressed(context: Context) = play(context, R.raw.button_pressed)

    fun playSound_button2_pressed(context: Context) = play(context, R.raw.button2_pressed)

    fun playSound_pingponghit(context: Context) = play(context, R.raw.pingponghit)

    fun playSound_switch_plastic_on(context: Context) = play(context, R.raw.switch_plastic_on)

    fun playSound_switch_plastic_off(context: Context) = play(context, R.raw.switch_plastic_off)

    fun playSound_seekbar_switch_click(context: Context) = play(context, R.raw.seekbar_switch_click)

    private fun play(context: Context, resId: Int) {
        // create returns null when the sound can't be opened
        val player = MediaPlayer.create(context, resId) ?: return
        // The listener is set before start, so the release is in place however short the clip is.
        player.setOnCompletionListener { it.release() }
        player.start()
    }
}
