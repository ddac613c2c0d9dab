/*
 * Checks the glowbulb activity: tapping one bulb fades it to full alpha and the other to zero, and
 * the static changeDrawableColor tints a drawable with a given colour.
 */
package com.talsavia.flashlightlneon

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlowBulbTest {
    // job 17
    @Test
    fun tappingABulbFadesItInAndTheOtherOut() {
        val activity = Robolectric.buildActivity(glowbulb::class.java).setup().get()
        val blue = activity.findViewById<ImageView>(R.id.bluebulb)
        val green = activity.findViewById<ImageView>(R.id.greenbulb)

        green.performClick()
        // One second of main-looper time lets both fade animations reach their end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, blue.alpha)
        assertEquals(1f, green.alpha)
        // The bulb that was tapped also takes the colorAccent tint.
        assertEquals(activity.getColor(R.color.colorAccent), green.imageTintList!!.defaultColor)

        // Tapping the other bulb reverses both fades.
        blue.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, blue.alpha)
        assertEquals(0f, green.alpha)
    }

    // job 18
    @Test
    fun changeDrawableColorTintsTheReturnedDrawable() {
        // A ColorDrawable that records the tint list instead of applying it, so the test can read
        // what changeDrawableColor passed in.
        val icon = object : ColorDrawable(Color.WHITE) {
            var tint: ColorStateList? = null

            override fun setTintList(tint: ColorStateList?) {
                this.tint = tint
            }
        }
        glowbulb.changeDrawableColor(icon, Color.RED)
        // The tint list's default colour is the colour passed to changeDrawableColor.
        assertEquals(Color.RED, icon.tint!!.defaultColor)
    }
}
