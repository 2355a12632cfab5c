/*
 * Serializable record of one device's id, name and position. -1 and null mark unset values, the
 * constructors fill the first one, two or three fields, and the setters change any single field.
 */
package com.sec.android.app.mv.player.multivision;

import java.io.Serializable;

public class MVDeviceInfo implements Serializable {
    /**
     * A fixed id keeps instances readable across the link while the fields match. The class sits
     * in the package that MVCommunicator's class filter accepts.
     */
    private static final long serialVersionUID = 31L;

    /**
     * Each shorter constructor leaves the remaining fields at these unset values.
     */
    private int mDeviceID = -1;
    private String mDeviceName = null;
    private int mDevicePos = -1;

    public MVDeviceInfo() {
        mDeviceID = -1;
        mDeviceName = null;
        mDevicePos = -1;
    }

    public MVDeviceInfo(int device_id) {
        mDeviceID = device_id;
        mDeviceName = null;
        mDevicePos = -1;
    }

    public MVDeviceInfo(int device_id, String device_name) {
        mDeviceID = device_id;
        mDeviceName = device_name;
        mDevicePos = -1;
    }

    public MVDeviceInfo(int device_id, String device_name, int device_pos) {
        mDeviceID = device_id;
        mDeviceName = device_name;

        mDevicePos = device_pos;
    }

    public int getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDevicePos() {
        return mDevicePos;
    }

    public void setDeviceID(int device_id) {
        mDeviceID = device_id;
    }

    public void setDeviceName(String device_name) {
        mDeviceName = device_name;
    }

    public void setDevicePos(int device_pos) {
        mDevicePos = device_pos;
    }
}
