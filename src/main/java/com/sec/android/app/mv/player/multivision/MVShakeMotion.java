/*
 * Watches the accelerometer and makes the device leave the MultiVision group when it is shaken.
 * start registers the listener at game rate and stop unregisters it, with mIsRegistered keeping
 * repeated calls from registering twice; if init found no accelerometer, start does nothing.
 * onSensorChanged samples at most once per 150 ms and calls MVUtil.exitMVGroup when the computed
 * speed passes SHAKE_THRESHOLD while MultiVision mode is on.
 */
package com.sec.android.app.mv.player.multivision;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class MVShakeMotion implements SensorEventListener{
    
    private static final String TAG = "MVShakeMotion";
    
    /**
     * Compared with the scaled speed from onSensorChanged; only values above it count as a shake.
     */
    private static final int SHAKE_THRESHOLD = 1000;
 
    private static final int DATA_X = SensorManager.DATA_X; //0
    private static final int DATA_Y = SensorManager.DATA_Y; //1
    private static final int DATA_Z = SensorManager.DATA_Z; //2
    
    private SensorManager sensorManager;
    private Sensor accelerormeterSensor;
    /**
     * Starts at 0, so the first event passes the 150 ms test, and its very large gap makes that
     * first speed near zero.
     */
    private long lastTime;
    private float speed;
    private float lastX;
    private float lastY;
    private float lastZ;
    private float x, y, z;
    private Context mContext = null;
    private MVUtil mMVUtil = null;
    
    /**
     * Guards start and stop so each registration is matched by one unregistration.
     */
    boolean mIsRegistered = false;
    
    public MVShakeMotion(Context mcontext, MVUtil mvutil){
        Log.d(TAG,"[Server] MVShakeMotion sensor is create..");
        
        mContext = mcontext;
        mMVUtil = mvutil;
        init();
    }
        
    private void init(){
        mIsRegistered = false;
        
        sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);        
    }
    
    public void start(){ 
    	if(accelerormeterSensor != null && mIsRegistered == false){
    	    Log.d(TAG,"MVShakeMotion sensor is started..");
    	    mIsRegistered = true;
    	    sensorManager.registerListener(this, accelerormeterSensor,
    	    SensorManager.SENSOR_DELAY_GAME);
    	}
    }
    
    public void stop(){
    	if(sensorManager != null && mIsRegistered == true){
    	    Log.d(TAG,"MVShakeMotion sensor is stopped..");
    	    mIsRegistered = false;
    	    sensorManager.unregisterListener(this);
    	}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            long currentTime = System.currentTimeMillis(); 
            long gabOfTime = (currentTime - lastTime);

            // Events closer than 150 ms apart are dropped, which also keeps the division below
            // away from zero.
            if (gabOfTime > 150) {
                lastTime = currentTime;
                x = event.values[DATA_X];
                y = event.values[DATA_Y];
                z = event.values[DATA_Z];

                // Uses the change in the sum of the three axes, not each axis. For example a sum
                // change of 30 over 200 ms gives 30/200*10000 = 1500, a shake, while a change of 3
                // gives 150.
                speed = Math.abs(x + y + z - lastX - lastY - lastZ)
                		/ gabOfTime * 10000; 
                
                // A shake leaves the MultiVision group
                if (speed > SHAKE_THRESHOLD){
                    if(mMVUtil != null){
                        if(mMVUtil.isMultiVisionMode())
                            mMVUtil.exitMVGroup();
                    }
                }

                // Saved only for accepted samples, so the next speed compares against the last
                // accepted reading.
                lastX = event.values[DATA_X];
                lastY = event.values[DATA_Y];
                lastZ = event.values[DATA_Z];
            }
        }
    }
}
