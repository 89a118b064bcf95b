package com.telvator.yixingqd.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听，角度变化超过1度时回调
 */
public class OrientationSensor implements SensorEventListener {
    /**
     * Last reading passed to the listener, starting at 0, so the first reading above 1 degree fires.
     */
    private float lastValue;
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener listener;

    public OrientationSensor(Context context){
        this.context = context;
    }

    /**
     * 注册监听器
     */
    public void register(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);//获取方向传感器
        }
        // With no sensor manager or no orientation sensor, nothing is registered and the listener
        // never fires.
        if (sensor != null){
            sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 取消监听器
     */
    public void unregister(){
        // Call only after register, which sets sensorManager.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION){
            return;
        }
        float value = event.values[0];
        //设置变化范围
        if (Math.abs(value - lastValue) > 1.0){
            if (listener != null){
                listener.onOrientationChanged(value);
            }
            // Updated only when it fires, so a slow turn (10.0, 10.8, 11.6) fires once it passes 1 degree.
            lastValue = value;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(OrientationListener listener){
        this.listener = listener;
    }

    public interface OrientationListener{
        /**
         * 监听传感器的值是否发生变化
         * @param orientation
         */
        void onOrientationChanged(float orientation);
    }
}
