/*
 * Keeps two torch modes apart: a steady light whose on state lives in the companion, so every
 * instance sees it, and a stroboscope owned by each instance that reschedules itself on the main
 * Looper. Every torch change goes through setTorch, which looks up and caches the flash camera id
 * and, on failure, posts CameraUnavailable and returns false so the caller leaves its own state
 * alone. Starting either mode stops the other first. Because the Handler uses the main Looper,
 * blinks and bus posts happen on the main thread.
 */
package com.marcasralib.flashlight.helpers

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper

/**
 * Drives the torch of the first camera with a flash unit through CameraManager: a steady light and
 * a stroboscope that blinks on the main thread. Changes of the steady light are posted on the bus.
 */
class MyCameraImpl private constructor(context: Context) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val bus = BusProvider.getInstance()
    private val handler = Handler(Looper.getMainLooper())
    private var cameraId: String? = null
    /**
     * Milliseconds between two torch changes while blinking; 1000 until setStroboFrequency is
     * called.
     */
    private var stroboFrequency = 1000L
    /**
     * The state the stroboscope last asked for; it is flipped before each change, so the first
     * blink turns the torch on.
     */
    private var isStroboTorchOn = false

    /**
     * Reads the shared companion flag, so a new instance reports a light that another instance
     * turned on.
     */
    val isFlashlightOn get() = Companion.isFlashlightOn

    var isStroboscopeOn = false
        private set

    companion object {
        /** The steady light's state, shared by every instance. */
        var isFlashlightOn = false

        fun newInstance(context: Context) = MyCameraImpl(context)
    }

    /**
     * Each run flips the torch and, when that works, queues itself again after stroboFrequency:
     * with 1000 ms the torch goes on at 0, off at 1000 and on at 2000. A failed change ends the
     * loop and clears both flags, so isStroboscopeOn reads false afterwards.
     */
    private val stroboRunnable = object : Runnable {
        override fun run() {
            isStroboTorchOn = !isStroboTorchOn
            if (setTorch(isStroboTorchOn)) {
                // The delay is read when the run is queued, so a new frequency applies only after
                // the blink already waiting.
                handler.postDelayed(this, stroboFrequency)
            } else {
                isStroboscopeOn = false
                isStroboTorchOn = false
            }
        }
    }

    /** Finds the camera with a flash unit; posts CameraUnavailable when there is none. */
    fun handleCameraSetup() {
        // Also fills the cached id, so later torch calls skip the search.
        if (findCamera() == null) {
            bus.post(Events.CameraUnavailable())
        }
    }

    private fun findCamera(): String? {
        if (cameraId == null) {
            // Takes the first id whose FLASH_INFO_AVAILABLE is true. A thrown error or no match
            // leaves the id null, and the next call searches again.
            cameraId = try {
                cameraManager.cameraIdList.firstOrNull {
                    cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }
            } catch (e: Exception) {
                null
            }
        }
        return cameraId
    }

    private fun setTorch(enabled: Boolean): Boolean {
        val id = findCamera()
        try {
            if (id != null) {
                cameraManager.setTorchMode(id, enabled)
                return true
            }
        } catch (e: Exception) {
            // Forgetting the id makes the next call search the camera list again.
            cameraId = null
        }
        // Reached both when no camera has a flash and when setTorchMode throws; every failed
        // change therefore also reports the camera as unavailable.
        bus.post(Events.CameraUnavailable())
        return false
    }

    fun toggleFlashlight() {
        if (isFlashlightOn) disableFlashlight() else enableFlashlight()
    }

    fun enableFlashlight() {
        // Stopping the stroboscope first keeps its queued run from flipping the torch off after
        // the steady light is on.
        stopStroboscope()
        if (setTorch(true)) {
            // The state and the event change only when the torch really went on.
            Companion.isFlashlightOn = true
            bus.post(Events.StateChanged(true))
        }
    }

    /** Turns the steady light off; a running stroboscope keeps blinking. */
    fun disableFlashlight() {
        // While the stroboscope runs, the torch belongs to it, and its next blink would undo a
        // change made here.
        if (!isStroboscopeOn) {
            setTorch(false)
        }
        // The flag is cleared and the event posted even when setTorch failed.
        Companion.isFlashlightOn = false
        bus.post(Events.StateChanged(false))
    }

    /** The time between two changes of the blinking torch; it applies from the next blink on. */
    fun setStroboFrequency(frequency: Int) {
        stroboFrequency = frequency.toLong()
    }

    fun toggleStroboscope() {
        if (isStroboscopeOn) {
            stopStroboscope()
        } else {
            // This runs while isStroboscopeOn is still false, so disableFlashlight really turns
            // the torch off.
            if (isFlashlightOn) {
                disableFlashlight()
            }
            isStroboscopeOn = true
            // post rather than a direct call, so the first blink happens on the next main-loop
            // pass.
            handler.post(stroboRunnable)
        }
    }

    fun stopStroboscope() {
        if (isStroboscopeOn) {
            // Dropping the queued run before the flags are cleared keeps it from flipping the
            // torch back on.
            handler.removeCallbacks(stroboRunnable)
            isStroboscopeOn = false
            isStroboTorchOn = false
            // Ends with the torch off, whatever state the last blink left it in.
            setTorch(false)
        }
    }

    /**
     * Leaves both modes off. The steady light is turned off only when it is on, so no StateChanged
     * is posted when it was already off.
     */
    fun releaseCamera() {
        stopStroboscope()
        if (isFlashlightOn) {
            disableFlashlight()
        }
    }
}
