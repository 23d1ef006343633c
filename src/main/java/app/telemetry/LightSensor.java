/*
 * Tracks ambient light by registering a listener on the default light sensor and keeping its
 * latest reading for getLux. The registered flag makes repeated start or stop calls do nothing, so
 * the shared instance holds at most one registration.
 */
package app.telemetry;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * @desc 对于光线传感器的封装
 */
public class LightSensor {
    public static LightSensor instance;
    public boolean registered=false;
    public SensorManager sensorManager;
    public LightListener listener;

    public static LightSensor getInstance(){
        if(instance==null){
            instance=new LightSensor();
        }return instance;
    }
    //启动传感器
    public void start(Context context){
        if(registered){
            return;
        }
        // Set even when the device has no light sensor, so later starts return early and getLux
        // keeps returning -1.
        registered=true;
        sensorManager=(SensorManager) context.getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        //获取特定的传感器类型
        Sensor lightSensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            listener=new LightListener();
            sensorManager.registerListener(listener,lightSensor,SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    //取消传感器
    public void stop(){
        if(registered&&sensorManager!=null){
            registered=false;
            // The listener is kept, so getLux still returns the last reading. A later start makes
            // a new listener that reads 0 until its first event.
            sensorManager.unregisterListener(listener);
        }
    }

    public float getLux() {
        if (listener != null) {
            Log.d("lightlux", "lux : " + listener.lux);
            return listener.lux;
        }
        return -1;
    }
    public class LightListener implements SensorEventListener{
        public float lux;
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lux = event.values[0];
                Log.d("lightlux", "lux : " + lux);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

}
