/*
 * Resolves the launcher activity from the manifest, drives it to visible with that same intent,
 * then draws its laid-out decor view into a PNG.
 */
package com.talsavia.flashlightlneon

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test (surefire leaves it out unless asked with -Dtest=StartApp): starts the
 * manifest's MAIN/LAUNCHER activity as the launcher does and writes its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity in this package answers MAIN/LAUNCHER.
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        // Makes the intent explicit, as a launcher's is.
        launch.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        // setup() creates, starts, resumes and shows the activity, which lays out the decor view;
        // without it, width and height stay 0 and createBitmap throws.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${info.name} resumed; its window is in ${file.absolutePath}")
    }
}
