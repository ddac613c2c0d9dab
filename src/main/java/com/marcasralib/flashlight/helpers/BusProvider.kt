/*
 * Holds a single Otto Bus for the process; posters and subscribers meet only when they all go
 * through getInstance.
 */
package com.marcasralib.flashlight.helpers

import com.squareup.otto.Bus

/** The app's one event bus; Otto checks that events are posted on the main thread. */
object BusProvider {
    private val bus = Bus()

    fun getInstance() = bus
}
