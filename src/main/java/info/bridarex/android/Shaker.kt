/*
 * Watches the accelerometer and calls shakeResult.shakeDetected() when strong movement is seen on
 * two sampled readings. onSensorChanged samples at most once per 100 ms and passes each sample to
 * isShakeEnough. That method strips gravity with a low-pass filter and compares each axis against
 * a threshold lowered by a user setting. shakeCount and startTime are shared by these methods and
 * by startDetecting, which must be called to register the listener; stopDetecting unregisters it.
 */
package info.bridarex.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import info.bridarex.android.utils.Preferences

class Shaker(context: Context, var shakeResult: ShakerResult) : SensorEventListener {

    private var X: Int = 0
    private val Y: Int = 1
    private val Z: Int = 2


    private var shakeCount: Int = 0
    private var lastUpdate:Long = 0
    private var startTime:Long = 0
    var canDetect = true


    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private val SHAKE_COUNT = 1
    private val SHAKE_THRESHOLD = 21
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }


    override fun onSensorChanged(event: SensorEvent?) {

        if (event!=null) {
            val mySensor = event.sensor
            if (mySensor.type == Sensor.TYPE_ACCELEROMETER) {
                val x = event.values.get(0)
                val y = event.values.get(1)
                val z = event.values.get(2)

                val currentTimeInMillis = System.currentTimeMillis()
                // Samples at most every 100 ms; after startDetecting, startTime lies 2000 ms
                // ahead, so no sample is checked for about 2.1 s.
                if (currentTimeInMillis - startTime > 100) {
                    startTime = currentTimeInMillis;
                    if (isShakeEnough(x,y,z)) {
                        shakeResult.shakeDetected()
                    }
                }

                // Every 2 s the counter clears, so both counted readings must fall within the same
                // window.
                if (currentTimeInMillis - lastUpdate > 2000) {
                    lastUpdate = currentTimeInMillis
                    shakeCount = 0
                }

            }
        }

    }

    private val alpha:Float = 0.9f


    private val mGravity: FloatArray = floatArrayOf(0f, 0f, 0f)
    private val mLinearAcceleration: FloatArray = floatArrayOf(0f, 0f, 0f)
    /**
     * With alpha 0.9 the gravity estimate moves 10% toward each reading: from 0, a steady z of 9.8
     * gives gravity 0.98 and linear 8.82 on the first sample, so early readings look large until
     * the filter settles.
     */
    private fun isShakeEnough(x: Float, y: Float, z: Float): Boolean {
        lastX = x
        lastY = y
        lastZ = z

        // Low-pass filter isolates gravity; the remainder is linear acceleration
        mGravity[X] = alpha * mGravity[X] + (1-alpha) * x
        mGravity[Y] = alpha * mGravity[Y] + (1-alpha) * y
        mGravity[Z] = alpha * mGravity[Z] + (1-alpha) * z

        mLinearAcceleration[X] = x - mGravity[X]
        mLinearAcceleration[Y] = y - mGravity[Y]
        mLinearAcceleration[Z] = z - mGravity[Z]

        lastX = Math.abs(mLinearAcceleration[X])
        lastY = Math.abs(mLinearAcceleration[Y])
        lastZ = Math.abs(mLinearAcceleration[Z])

        // Map the sensitivity setting to an offset that lowers the threshold
        var preference = Preferences.getInteger(MyApplication.instance,"AccelP",3)
        // Values 1 to 6 become 2, 5, 7, 9, 11 and 13, and other values stay as they are; the
        // default 3 gives 7, so an axis must exceed 21 - 7 = 14.
        if (preference == 6) preference = 13
        if (preference == 4) preference = 9
        if (preference == 5) preference = 11
        if (preference == 3) preference = 7
        if (preference == 2) preference = 5
        if (preference == 1) preference = 2
        val accelOffset = preference
        if (lastX > SHAKE_THRESHOLD-accelOffset || lastY > SHAKE_THRESHOLD-accelOffset || lastZ > SHAKE_THRESHOLD-accelOffset) {
            ++shakeCount
            // SHAKE_COUNT is 1, so the second over-threshold sample fires; setting startTime to 0
            // lets the very next event be sampled.
            if (shakeCount > SHAKE_COUNT) {
                shakeCount = 0
                startTime = 0
                return true
            }
        }
        return false
    }

    fun onShakeDetected(result: ShakerResult) {
        shakeResult = result
    }


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    fun startDetecting() {
        startTime = System.currentTimeMillis() + 2000;
        shakeCount = 0;
        canDetect = true;
        sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun stopDetecting() {
        canDetect = false
        sensorManager!!.unregisterListener(this, sensor)
    }
}
