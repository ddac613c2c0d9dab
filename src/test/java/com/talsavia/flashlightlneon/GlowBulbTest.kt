package com.talsavia.flashlightlneon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlowBulbTest {
    // job 17
    @Test
    fun tappingABulbFadesItInAndTheOtherOut() {
        val activity = Robolectric.buildActivity(glowbulb::class.java).setup().get()
        val blue = activity.findViewById<ImageView>(R.id.bluebulb)
        val green = activity.findViewById<ImageView>(R.id.greenbulb)

        green.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, blue.alpha)
        assertEquals(1f, green.alpha)
        assertEquals(activity.getColor(R.color.colorAccent), green.imageTintList!!.defaultColor)

        blue.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, blue.alpha)
        assertEquals(0f, green.alpha)
    }

    // job 18
    @Test
    fun changeDrawableColorTintsTheReturnedDrawable() {
        val icon = GradientDrawable().apply { setColor(Color.WHITE); setBounds(0, 0, 4, 4) }
        val tinted = glowbulb.changeDrawableColor(icon, Color.RED)
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        tinted.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(2, 2))
    }
}
