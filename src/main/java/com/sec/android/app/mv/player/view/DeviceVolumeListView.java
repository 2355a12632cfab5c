/*
 * Shows volume sliders for a multivision session in three rows: a master-volume row, a left
 * speaker and a right speaker. LRSpk takes a sorted snapshot of the SUtils devices at
 * construction, and getLR picks the rows from it. DeviceAdapter binds one SeekBar per row, tagged
 * with its row index. VolumeObject maps a row index to the SUtils master or client volume calls,
 * and pushes master changes to every tagged SeekBar. The key listener drives the same path from
 * volume and D-pad keys.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.multivision.MVDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceVolumeListView extends ParentDeviceListView {
    private static final int SPK_MODE_MASTER = 0;
    private static final int SPK_MODE_LEFT = 1; //ch_front_left
    private static final int SPK_MODE_RIGHT = 2; //ch_front_right

    public static final String TAG = DeviceVolumeListView.class.getSimpleName();

    private Context mContext;
    private VolumeObject mVolumeObject;
    /**
     * Replaced in the constructor by the three-row list from getLR; row index equals the SPK_MODE
     * constant used for that row.
     */
    private List<MVDeviceInfo> mDeviceList = new ArrayList<MVDeviceInfo>(3);
    private LRSpk mLRspk;
    public DeviceAdapter mDeviceAdapter;
    private int mIndex = -1;

    private class VolumeObject {
        /**
         * Row 0, and any index other than 1 or 2, reads the master volume; rows 1 and 2 read the
         * client volume for that channel.
         */
        int getVolume(int index) {
            int volume = 0;

            switch (index) {
            case SPK_MODE_LEFT:
                volume = SUtils.getInstance().getClientVolumeValue(SPK_MODE_LEFT);
                LogS.i(TAG, " ----------- VolumeObject SPK_MODE_LEFT getVolume. volume : " +volume);
				break;
			case SPK_MODE_RIGHT:
                volume = SUtils.getInstance().getClientVolumeValue(SPK_MODE_RIGHT);
                LogS.i(TAG, " ----------- VolumeObject SPK_MODE_RIGHT getVolume. volume :" +volume);
				break;
            case SPK_MODE_MASTER:
            default:
                volume = SUtils.getInstance().getMasterVolumeValue();
                LogS.i(TAG, " ----------- VolumeObject SPK_MODE_DEFAULT getVolume. volume: " +volume);
				break;
			}
            return volume;
        }

        /**
         * Writes go to SUtils only when fromUser is true, using a distinct code for each row. For
         * the master row, the value is also copied into every SeekBar found by its integer tag, so
         * left and right sliders follow the master.
         */
        void setVolumeProgress(int index, int volume, boolean fromUser) {
            switch (index) {
            case SPK_MODE_LEFT:
                if (fromUser) {
                    SUtils.getInstance().setVolumeValue(301, volume);
                }
                break;
            case SPK_MODE_RIGHT:
                if (fromUser) {
                    SUtils.getInstance().setVolumeValue(302, volume);
                }
                break;
            case SPK_MODE_MASTER:
                if (fromUser) {
                    SUtils.getInstance().setVolumeValue(300, volume);
                }
                LogS.i(TAG, " ----------- VolumeObject setVolumeProgress. volume:" +volume);

                int count = getCount();
                for (int i = 0; i < count; ++i) {
                    SeekBar seekbar = (SeekBar) findViewWithTag(i);
                    if(seekbar != null) {
                        seekbar.setProgress(volume);
                    }
                }
                
                break;
            default:
                break;
            }
        }

        int getCount() {
            return mDeviceList.size();
        }
    }
    
    /**
     * Volume keys change the master row by one step, and D-pad left and right change the selected
     * row by one step. Only ACTION_DOWN acts, but every listed key counts as handled on both down
     * and up.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View dialog, int keyCode, KeyEvent event) {
            boolean isHandled = true;
            int volume = 0;
            SeekBar seekBar;
            // No row selected yet counts as the master row.
            if (mIndex == -1)
                mIndex = 0;

            try {
                // The step starts from the selected row's slider, so a volume key read while the
                // left row is selected adds one to that row's value and applies it as the master
                // volume.
                seekBar = (SeekBar) findViewWithTag(mIndex);
                if (seekBar != null) {
                    volume = seekBar.getProgress();
                }
                ((ShareVideo) mContext).mTitleController.hideVolumeMVBarPopup();
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case 1020:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The master path also updates every slider through setVolumeProgress, so
                        // no separate setProgress is needed here.
                        mVolumeObject.setVolumeProgress(0, volume + 1, true);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case 1019:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mVolumeObject.setVolumeProgress(0, volume - 1, true);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A non-master row changes no other slider, so its own SeekBar is set
                        // directly.
                        mVolumeObject.setVolumeProgress(mIndex, volume - 1, true);
                        if (seekBar != null) {
                            seekBar.setProgress(volume - 1);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mVolumeObject.setVolumeProgress(mIndex, volume + 1, true);
                        if (seekBar != null) {
                            seekBar.setProgress(volume + 1);
                        }
                    }
                    break;
                default:
                    isHandled = false;
                }
            } catch (Exception e) {
                LogS.e(TAG, "Exception: " + e.toString());
            }
            return isHandled;
        }
    };



    /**
     * Puts devices with a position before those at -1, and orders positioned devices by ascending
     * position. For example, positions 2, -1 and 1 sort to 1, 2, -1.
     */
    static class PosCompare implements Comparator<MVDeviceInfo> {
        public int compare(MVDeviceInfo arg0, MVDeviceInfo arg1) {
            int result = 1;

            if (arg0.getDevicePos() != -1) {
                if (arg1.getDevicePos() == -1)
                    result = -1;
                else if (arg0.getDevicePos() < arg1.getDevicePos())
                    result = -1;
                else if (arg0.getDevicePos() == arg1.getDevicePos())
                    result = 0;
            }

            return result;
        }
    }

    private class LRSpk {
        private List<MVDeviceInfo> mList = null;

        /**
         * Snapshot taken once; devices added to SUtils later do not appear until a new list view
         * is built.
         */
        public LRSpk() {
            mList = new ArrayList<MVDeviceInfo>();
            int size = SUtils.getInstance().getDeviceSize();
            for (int i = 0; i < size; i++) {
                mList.add((MVDeviceInfo) SUtils.getInstance().getDeviceInfo(i));
            }

            if (LogS.DEBUG)
                print(mList);
            Collections.sort(mList, new PosCompare());
            if (LogS.DEBUG)
                print(mList);
        }

        /**
         * The first row is a synthetic master entry with ID and position -1. Next comes the first
         * sorted device, which has the lowest position. Last comes the final device whose position
         * is not -1.
         */
        public List<MVDeviceInfo> getLR() {
            List<MVDeviceInfo> mLR = new ArrayList<MVDeviceInfo>(3);

            mLR.add(new MVDeviceInfo(-1, (String) mContext.getText(R.string.popup_message_volumedialog_list_master_volume), -1));
            // Throws IndexOutOfBoundsException when SUtils reported no devices.
            mLR.add(mList.get(SPK_MODE_MASTER));

            int size = mList.size();

            // Scans back from the end, so the highest position is taken; with only one positioned
            // device, it fills both the left and right rows.
            for (int i = size - 1; i >= SPK_MODE_MASTER; i--) {
                if (mList.get(i).getDevicePos() != -1) {
                    mLR.add(mList.get(i));
                    break;
                }
            }
            if (LogS.DEBUG)
                print(mLR);

            return mLR;
        }

        private void print(List<MVDeviceInfo> l) {
            int size = l.size();
            for (int i = 0; i < size; i++) {
                LogS.v(TAG, "------- ID: " + l.get(i).getDeviceID() + ", pos:" + l.get(i).getDevicePos() + ", name: " + l.get(i).getDeviceName());
            }
        }

    }

    private String getDeviceName(int i) {
        return mDeviceList.get(i).getDeviceName();
    }

    private String getSpkStrPos(int i) {
        // Rows 1 and 2 get left and right channel labels; the master row gets an empty suffix.
        return i == SPK_MODE_LEFT ? (String) mContext.getText(R.string.speaker_sound_channel_left)
                : i == SPK_MODE_RIGHT ? (String) mContext.getText(R.string.speaker_sound_channel_right) : "";
    }

    public class DeviceAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * While dragging, the master value is spread to the other sliders without writing SUtils,
         * because fromUser is passed as false. The final value is written once when the touch
         * stops.
         */
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                
                if (fromUser == true) {
                    ((ShareVideo)mContext).mTitleController.hideVolumeMVBarPopup();
                    int index = (Integer) seekBar.getTag();
                    mVolumeObject.setVolumeProgress(index, progress, false);
                    LogS.i(TAG, "onProgressChanged index:" + index + " position:" +progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogS.i(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogS.i(TAG, "onStopTrackingTouch");
                int index = (Integer) seekBar.getTag();
                mVolumeObject.setVolumeProgress(index, seekBar.getProgress(), true);
            }
        };

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not a device.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LogS.v(TAG, " ---- getView: " + index);

            // Recycled rows are reused, so every field below is reset for the current index.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.device_volume_list, null);

            }

            TextView deviceVolumeName = (TextView) convertView.findViewById(R.id.device_volume_name);
            SeekBar volumeBar = (SeekBar) convertView.findViewById(R.id.device_volume_seekbar);
            String name = getDeviceName(index);
            String pos = getSpkStrPos(index);
            deviceVolumeName.setText(name + " " + pos);
            
            volumeBar.setOnSeekBarChangeListener(seekBarListener);
            // This tag is what findViewWithTag in VolumeObject and the key listener match on.
            volumeBar.setTag(Integer.valueOf(index));
            
            int maxVolume = SUtils.getInstance().getMediaStreamMaxVolume();
            // A max of -1 from SUtils leaves the SeekBar's own default max in place.
            if(maxVolume != -1) {
                volumeBar.setMax(maxVolume);
            }
            volumeBar.setProgress(mVolumeObject.getVolume(index));
            return convertView;
        }
    }

    public DeviceVolumeListView(Context context, int mode) {
        super(context);
        // mContext and mVolumeObject must be set before LRSpk and getLR run, because getLR reads
        // strings through mContext. mDeviceList must be filled before the adapter counts rows.
        mContext = context;
        mVolumeObject = new VolumeObject();
        mLRspk = new LRSpk();
        mDeviceList = mLRspk.getLR();
        mDeviceAdapter = new DeviceAdapter(context);
        setAdapter(mDeviceAdapter);

        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tracks the highlighted row so the D-pad keys adjust that row.
                mIndex = arg2;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        setOnKeyListener(keyListener);
    }
}
