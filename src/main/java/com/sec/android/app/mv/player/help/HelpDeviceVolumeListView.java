/*
 * Shows a fixed three-row volume list for the help tutorial: a master row, a left row and a right
 * row, each a label above a SeekBar tagged with its row index. The adapter binds each row and
 * attaches one shared seek listener to every bar. The list's key listener moves the selected row's
 * bar one step on D-pad left or right, using mIndex, which the selection listener keeps current.
 * HelpVolumeObject keeps no per-row volume: getVolume returns 5 for every index, and
 * setVolumeProgress only acts on the master row, copying its progress to every bar it finds by
 * tag.
 */
package com.sec.android.app.mv.player.help;

import android.content.Context;
import android.util.secutil.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.multivision.MVDeviceInfo;
import com.sec.android.app.mv.player.view.ParentDeviceListView;

import java.util.ArrayList;
import java.util.List;

class HelpDeviceVolumeListView extends ParentDeviceListView {

	public static final String TAG = HelpDeviceVolumeListView.class.getSimpleName();
	/**
	 * Rows are added in the order master, left, right, so a row's position equals its SPK_MODE
	 * constant; getVolume, getSpkStrPos and setVolumeProgress all compare positions against those
	 * constants.
	 */
	private List<MVDeviceInfo> mDeviceList = new ArrayList<MVDeviceInfo>(3);
	private Context mContext;
	private static final int SPK_MODE_MASTER = 0;
	private static final int SPK_MODE_LEFT = 1;
	private static final int SPK_MODE_RIGHT = 2;
	private HelpDeviceAdapter mDeviceAdapter;
	private HelpVolumeObject mHelpVolumeObject;

	/**
	 * Selected row position, -1 until the first onItemSelected; onNothingSelected leaves it
	 * unchanged, so the last selection stays in effect.
	 */
	private int mIndex = -1;

	public HelpDeviceVolumeListView(Context context) {
		super(context);

		mContext = context;
		makeDummyDeviceList();
		mHelpVolumeObject = new HelpVolumeObject();
		mDeviceAdapter = new HelpDeviceAdapter(context);
		setAdapter(mDeviceAdapter);

		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long iDouble) {
				mIndex = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.setOnKeyListener(keyListener);

	}

	OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Keys are consumed while no row is selected
			boolean result = true;
			int position = 0;
			if (mIndex != -1) {
				// The bar is looked up by the Integer tag that getView sets to the row position;
				// if that row is not laid out the lookup is null and position stays 0.
				SeekBar seekbar = (SeekBar) findViewWithTag(mIndex);
				if (seekbar != null) {
					position = seekbar.getProgress();
				}
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Master propagation runs before the selected bar is moved. Example:
						// master at 5, left pressed: every bar found by tag is set to 4, then the
						// master bar is set to 4 again.
						mHelpVolumeObject.setVolumeProgress(mIndex, position - 1);
						if (seekbar != null) {
							seekbar.setProgress(position - 1);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mHelpVolumeObject.setVolumeProgress(mIndex, position + 1);
						if (seekbar != null) {
							seekbar.setProgress(position + 1);
						}
					}
					break;
				// Other keys return false so the list's normal focus navigation still handles
				// them.
				default:
					result = false;
					break;
				}
			}
			return result;
		}
	};

	private class HelpDeviceAdapter extends BaseAdapter {
		private Context mContext;

		public HelpDeviceAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v(TAG, " ---- getView: " + position);
			// A recycled row view is reused as is and fully rebound below, including its tag.
			if (convertView == null) {
				LayoutInflater inflator = LayoutInflater.from(mContext);
				convertView = inflator.inflate(R.layout.device_volume_list, null);
			}

			TextView deviceNameView = (TextView) convertView.findViewById(R.id.device_volume_name);
			SeekBar volumeBar = (SeekBar) convertView.findViewById(R.id.device_volume_seekbar);

			String deviceName = getDeviceName(position);
			String spkPos = getSpkStrPos(position);

			deviceNameView.setText(deviceName + " " + spkPos);
			volumeBar.setOnSeekBarChangeListener(seekBarListener);
			// The tag is the only link from a bar back to its row, for the seek listener, the key
			// listener and master propagation.
			volumeBar.setTag(position);
			// getVolume always returns 5, so every rebind puts the bar back to 5, whatever was
			// dragged before.
			volumeBar.setProgress(mHelpVolumeObject.getVolume(position));

			// Only on dual-LCD folder devices do the bars take focus, including in touch mode, and
			// get the alternative thumb drawable.
			if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
				volumeBar.setFocusable(true);
				volumeBar.setFocusableInTouchMode(true);
				volumeBar.setThumb(mContext.getResources().getDrawable(R.drawable.video_brightness_tw_seek_thumb));
			}
			return convertView;
		}

		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "onStopTrackingTouch");
				int index = (Integer) seekBar.getTag();
				mHelpVolumeObject.setVolume(index, seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "onStartTrackingTouch");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags propagate. Bars moved by setVolumeProgress report fromUser as
				// false, which keeps master propagation from calling itself again.
				if (fromUser) {
					int index = (Integer) seekBar.getTag();
					mHelpVolumeObject.setVolumeProgress(index, progress);
					Log.i(TAG, "onProgressChanged index:" + index + " position:" + progress);
				}

			}
		};
	}

	private void makeDummyDeviceList() {
		mDeviceList.add(new MVDeviceInfo(-1, (String) mContext.getText(R.string.popup_message_volumedialog_list_master_volume), SPK_MODE_MASTER));
		mDeviceList.add(new MVDeviceInfo(-1, (String) mContext.getText(R.string.help_string_mydevice), SPK_MODE_LEFT));
		mDeviceList.add(new MVDeviceInfo(-1, (String) mContext.getText(R.string.help_string_connected_device), SPK_MODE_RIGHT));
	}

	private class HelpVolumeObject {
		/**
		 * Every branch sets 5, so the index does not change the result.
		 */
		int getVolume(int index) {
			int volume = 5;
			switch (index) {
			case SPK_MODE_LEFT:
				volume = 5;
				break;
			case SPK_MODE_RIGHT:
				volume = 5;
			default:
				volume = 5;
			}
			return volume;
		}

		void setVolume(int index, int position) {
		}

		/**
		 * Only the master row (index 0) has an effect; its loop sets bars 0 through 2, including
		 * the master bar itself.
		 */
		void setVolumeProgress(int index, int progress) {
			int count = getCount();
			if (index == SPK_MODE_MASTER) {
				for (int i = 0; i < count; i++) {
					SeekBar volumeBar = (SeekBar) findViewWithTag(i);
					if (volumeBar != null) {
						volumeBar.setProgress(progress);
					}
				}
			}
		}

		int getCount() {
			return mDeviceList.size();
		}
	}

	private String getDeviceName(int index) {
		MVDeviceInfo device;
		// An index outside 0 to 2 throws IndexOutOfBoundsException from the list.
		device = mDeviceList.get(index);
		return device.getDeviceName();
	}

	private String getSpkStrPos(int pos) {
		// The master row gets an empty suffix, so its label is the name followed by a single
		// space.
		String streString = "";

		switch (pos) {
		case SPK_MODE_LEFT:
			streString = (String) mContext.getText(R.string.speaker_sound_channel_left);
			break;
		case SPK_MODE_RIGHT:
			streString = (String) mContext.getText(R.string.speaker_sound_channel_right);
			break;
		default:
			streString = "";
			break;
		}

		return streString;
	}
}
