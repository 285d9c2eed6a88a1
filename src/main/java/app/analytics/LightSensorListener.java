/*
 * Reports whether the surroundings are dark by forwarding ambient light readings to a scan-kit
 * visibility callback. startListening registers for the default sensor of type 5 (Android's light
 * sensor type) and stopListening unregisters it. The callback must be set before readings arrive,
 * because onSensorChanged calls it without a null check.
 */
package app.analytics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;

import timber.log.Timber;

public final class LightSensorListener implements SensorEventListener {
    public final Context context;

    public Sensor lightSensor;

    public OnLightVisibleCallBack callback;

    public LightSensorListener(Context context) {
        this.context = context;
    }

    public final void startListening() {
        PreferenceManager.getDefaultSharedPreferences(context);
        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        Sensor defaultSensor = sensorManager.getDefaultSensor(5);
        this.lightSensor = defaultSensor;
        // Devices without a light sensor get no registration, and lightSensor stays null, so
        // stopListening then does nothing.
        if (defaultSensor != null) {
            sensorManager.registerListener(this, defaultSensor, 3);
        }
    }

    public final void stopListening() {
        if (lightSensor != null) {
            ((SensorManager) context.getSystemService("sensor")).unregisterListener(this);
            lightSensor = null;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        float lux = sensorEvent.values[0];
        Timber.d("TAG:::ambientLightLux--" + lux);
        // Dark surroundings: tell the scanner to offer the flashlight.
        if (lux <= 3.0F) {
            // The threshold is inclusive: 3.0 lux reports true and 3.1 lux reports false.
            callback.onVisibleChanged(true);
        } else {
            callback.onVisibleChanged(false);
        }
    }
}
