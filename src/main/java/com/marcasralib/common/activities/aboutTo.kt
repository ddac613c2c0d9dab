/*
 * Fills the about layout's one text view with two lines: the application label, then the
 * R.string.version format string filled with the versionName that the package manager reports.
 */
package com.marcasralib.common.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.marcasralib.R

/** Shows the app's name and the version that the package declares. */
class aboutTo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about)
        // Flag 0 asks for the basic package info only, which already holds versionName.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_text).text = "${applicationInfo.loadLabel(packageManager)}\n${getString(R.string.version, version)}"
    }
}
