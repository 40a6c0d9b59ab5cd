/*
 * Turns accelerometer and magnetometer readings into a compass heading and rotates an ImageView to
 * match. The constructor looks up both sensors. resume registers this listener for them and pause
 * unregisters it, so callers pair the two calls. Each event is smoothed into the shared gravity or
 * geomagnetic array, and both arrays feed a rotation matrix. The image then animates from the last
 * drawn angle to the new one.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CompassListener implements SensorEventListener
{
    private final ImageView imageView;
    private final SensorManager sensorManager;
    /**
     * Null when the sensor service or the sensor is absent, in which case resume registers
     * nothing.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float lastAzimuth = 0f;
    private final float[] gravity = new float[] {0, 0, 0};
    private final float[] geomagnetic = new float[] {0, 0, 0};
    private final float[] orientationAngles = {0,0,0};
    private final float[] rotationMatrix = new float[9];
    private final float[] inclinationMatrix = new float[9];

    public CompassListener(Context context, ImageView imageView)
    {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        this.imageView = imageView;
    }

    public void pause()
    {
        sensorManager.unregisterListener(this);
    }

    public void resume()
    {
        if (accelerometer != null && magnetometer != null)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // Low-pass weight: each reading moves the stored vector 3% of the way toward it. For
        // example, a stored 0 and a reading of 9.8 give 0.294, so jitter is damped.
        final float alpha = 0.97f;
        float azimuth;

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2];
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * sensorEvent.values[2];
        }

        if (gravity == null || geomagnetic == null)
        {
            return;
        }

        // If no matrix can be built, the image keeps its current angle.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);

        if (success)
        {
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            azimuth = (float)Math.toDegrees(orientationAngles[0]);
            // Negates the heading so the image turns against the device. 90 gives (450 * -1) % 360
            // = -90 and -90 gives -270, so results fall in (-360, 0].
            azimuth = (360 + azimuth) * -1 % 360;

            float fromAzimuth = lastAzimuth;
            // Shifts the start by a full turn so the animation takes the short way. From -350 to
            // -10 the start becomes 10, a 20 degree turn rather than 340.
            if (azimuth - fromAzimuth > 180) {
                fromAzimuth += 360;
            } else if (azimuth - fromAzimuth < -180) {
                fromAzimuth -= 360;
            }
            RotateAnimation rotateAnimation = new RotateAnimation(
                    fromAzimuth,
                    azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            imageView.startAnimation(rotateAnimation);
            lastAzimuth = azimuth;
        }
    }
}
