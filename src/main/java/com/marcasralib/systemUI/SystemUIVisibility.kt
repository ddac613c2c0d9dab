/*
 * Hides or shows the status bar of one window by setting or clearing FLAG_FULLSCREEN; calls can be
 * repeated and affect that window only.
 */
package com.marcasralib.systemUI

import android.view.Window
import android.view.WindowManager

class SystemUIVisibility(private val window: Window) {
    fun hideStatusBar() = window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    fun showStatusBar() = window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
