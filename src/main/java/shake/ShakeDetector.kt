/*
 * Turns sensor readings into shake callbacks: onSensorChanged takes the first three event values,
 * computes their combined magnitude in units of g, and calls the OnShakeListener set through
 * setListener when it passes the threshold. Readings are ignored while no listener is set.
 */
package shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import kotlin.math.sqrt

/**
 * Reports a shake when total acceleration exceeds 2.3 g. Once CrashShieldHandler disables this
 * instance, every callback returns at once, and any throwable goes to CrashShieldHandler rather than
 * up the sensor callback.
 */
class ShakeDetector : SensorEventListener {
    private var mListener: OnShakeListener? = null

    fun setListener(listener: OnShakeListener?) {
        if (CrashShieldHandler.isObjectCrashing(this@ShakeDetector)) {
            return
        }
        try {
            mListener = listener
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this@ShakeDetector)
        }
    }

    override fun onAccuracyChanged(
        sensor: Sensor,
        accuracy: Int
    ) {
        if (CrashShieldHandler.isObjectCrashing(this@ShakeDetector)) {
            return
        }
        try {
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this@ShakeDetector)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (CrashShieldHandler.isObjectCrashing(this@ShakeDetector)) {
            return
        }
        try {
            // Read once into a local so the null check and the onShake call see the same listener.
            val listener = mListener
            if (listener != null) {
                val x: Float = event.values[0]
                val y: Float = event.values[1]
                val z: Float = event.values[2]
                // Each axis is divided by standard gravity before the vector length is taken; a
                // reading of (0, 0, 9.81) gives about 1.0 g.
                val gX = (x / SensorManager.GRAVITY_EARTH).toDouble()
                val gY = (y / SensorManager.GRAVITY_EARTH).toDouble()
                val gZ = (z / SensorManager.GRAVITY_EARTH).toDouble()
                val gForce: Double = sqrt(gX * gX + gY * gY + gZ * gZ)
                // Strictly greater, so exactly 2.3 g does not count; nothing debounces, so each
                // reading above the threshold calls onShake again.
                if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                    listener.onShake()
                }
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this@ShakeDetector)
        }
    }

    interface OnShakeListener {
        fun onShake()
    }

    companion object {
        private const val SHAKE_THRESHOLD_GRAVITY = 2.3
    }
}
