package com.sec.android.app.mv.player.multivision;

import java.io.Serializable;
import java.util.List;

/*
 * This class is in order to transmit deviceInfo list to the MVPlayerClient.
 * This class help MVPlayerClient to store deviceInfo list.
 */
public class MVSerializedDeviceInfoList implements Serializable{
    /**
     * Fixed so serialized lists keep matching this class; changing it makes older serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 32;
    /**
     * Stored by reference; null until setDeviceInfoList() is called.
     */
    private List<MVDeviceInfo> mDeviceInfoList = null;
    
    public List<MVDeviceInfo> getDeviceInfoList(){
        return mDeviceInfoList;
    }
    
    public void setDeviceInfoList(List<MVDeviceInfo> listInfo){
        mDeviceInfoList = listInfo;
    }
    

}
