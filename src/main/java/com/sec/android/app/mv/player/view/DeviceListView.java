/*
 * Lists multivision devices from the shared SUtils registry, one row per device, showing its name
 * and a position label. Position -1 gets the single-vision string, and any other position is
 * formatted into the numbered multivision string. The adapter keeps no copy of the devices; count
 * and rows are read from SUtils on each call. update() or notifyDeviceChanged() therefore only
 * have to make the list re-query.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.util.secutil.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.multivision.MVDeviceInfo;

public class DeviceListView extends ParentDeviceListView {
    public static final String TAG = DeviceListView.class.getSimpleName();
    private DeviceAdapter mDeviceAdapter;

    public void update() {
        Log.i(TAG, "---- update DeviceListView");
        // The adapter is created in the constructor, so update is usable on any constructed
        // instance.
        mDeviceAdapter.notifyDataSetChanged();
    }

    public DeviceListView(Context context) {
        super(context);
        mDeviceAdapter = new DeviceAdapter(context);
        setAdapter(mDeviceAdapter);
    }

    private class DeviceAdapter extends BaseAdapter {
        private Context mContext;

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        public void notifyDataSetChanged() {
            Log.i(TAG, "---- notifyDataSetChanged");
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            Log.i(TAG, " Device List : " + SUtils.getInstance().getDeviceSize());
            return SUtils.getInstance().getDeviceSize();
        }

        @Override
        public Object getItem(int arg0) {
            return SUtils.getInstance().getDeviceInfo(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            MVDeviceInfo mMVDevice = null;

            Log.i(TAG, " getView : index");
            // Rows come from getDeviceInfoForListview, a different SUtils lookup from the
            // getDeviceInfo that getItem returns.
            mMVDevice = (MVDeviceInfo) SUtils.getInstance().getDeviceInfoForListview(index);
            // When the lookup gives null, convertView is returned exactly as passed in.
            if (mMVDevice != null) {
                // A fresh row is inflated on every call, so the master colour set only for device
                // ID 0 never carries over into another device's row.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.device_dialog_list_mini, null);

                TextView deviceName = (TextView) convertView.findViewById(R.id.devicename);
                deviceName.setText(mMVDevice.getDeviceName());
                if (mMVDevice.getDeviceID() == 0) {
                    deviceName.setTextColor(getResources().getColor(R.color.device_dialog_list_devicename_text_master));
                }

                TextView devicePos = (TextView) convertView.findViewById(R.id.devicepos);
                int mPos = mMVDevice.getDevicePos();
                if (mPos == -1) { //Master
                    devicePos.setText(R.string.singlevision);
                } else {
                    String str = mContext.getString(R.string.multivision_num, mPos);
                    devicePos.setText(str);
                }
            }
            return convertView;
        }
    }
}
