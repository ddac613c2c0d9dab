package com.marcasralib.flashlight.helpers

/**
 * Groups the event types posted on the bus; Otto dispatches by class, so each carries only its own
 * data.
 */
class Events {
    /** The steady light went on or off. */
    class StateChanged(val isEnabled: Boolean)

    /** No camera with a flash unit can be used. */
    class CameraUnavailable
}
