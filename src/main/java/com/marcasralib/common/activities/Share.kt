/*
 * Builds a plain-text ACTION_SEND intent whose subject is the app's label and whose text names the
 * app and its package, wraps it in a chooser with no title, and finishes in onCreate so no screen
 * of its own is left open.
 */
package com.marcasralib.common.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Sends a share chooser with a text about the app, then closes. */
class Share : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = applicationInfo.loadLabel(packageManager)
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, "Try $name: https://play.google.com/store/apps/details?id=$packageName")
        // A null title lets the chooser use its default heading.
        startActivity(Intent.createChooser(send, null))
        finish()
    }
}
