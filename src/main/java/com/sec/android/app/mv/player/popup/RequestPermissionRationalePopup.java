/*
 * Builds and shows a dialog that lists the permission groups behind a set of requested permissions
 * and asks the user to allow them in the app's settings. Callers chain the setters, call create()
 * and then call show(). create() resolves each permission to its group, inflates a view with one
 * row per group, and bolds the app name in the message. The Settings button runs
 * ManageAppPermissionsCmd with the context and request code. Cancel calls handleCancel, which
 * finishes the hosting Activity for request codes 1 to 3. Any dismissal clears the dialog
 * reference, so create() must run again before show() has any effect.
 */
package com.sec.android.app.mv.player.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.Args;
import com.sec.android.app.mv.player.common.ManageAppPermissionsCmd;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionRationalePopup
{
    private static final String TAG = RequestPermissionRationalePopup.class.getSimpleName();

    private AlertDialog mDialog = null;
    /**
     * Permission names to explain; they must be set before create(), which iterates over them.
     */
    private ArrayList<String> mPermissions;
    private Context mContext = null;
    /**
     * Platform groups whose name appears in mRequestList, in the platform's order; this stays null
     * when no PackageManager is available.
     */
    private List<PermissionGroupInfo> mPermissionInfos;
    /**
     * Distinct group names of mPermissions, in the order they are first seen.
     */
    private ArrayList<String> mRequestList;
    private View mPermissionRationaleView;
    /**
     * Passed to ManageAppPermissionsCmd and switched on in handleCancel; it is 1 unless set.
     */
    private int mRequestCode = 1;
    private int mFunction;

    public RequestPermissionRationalePopup setPermissions(ArrayList<String> permissions) {
        mPermissions = permissions;
        return this;
    }

    public RequestPermissionRationalePopup setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
     * Required before create(), because every init step and the dialog builder use this context.
     */
    public RequestPermissionRationalePopup setContext(Context context) {
        mContext = context;
        return this;
    }

    public RequestPermissionRationalePopup setFunction(int function) {
        mFunction = function;
        return this;
    }

    /**
     * The order is required: the adapter is built from mPermissionInfos, which initPermissionInfo
     * fills from the groups of mRequestList, and initPopupText needs the inflated view.
     */
    public RequestPermissionRationalePopup create() {
        initPermissionInfo();
        initRequestPermissionRationale();
        initPopupText();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mPermissionRationaleView);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismissing fires mOnDismissListener, which drops mDialog, before the settings
                // command runs.
                dialog.dismiss();
                Args args = new Args();
                args.setContext(mContext);
                args.setRequestCode(mRequestCode);
                new ManageAppPermissionsCmd().execute(args);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog is closed first; handleCancel may then finish the hosting Activity as
                // well.
                dialog.dismiss();
                handleCancel();
            }
        });

        mDialog = builder.create();
        // Clears mDialog after any dismissal, so show() does nothing until create() runs again.
        mDialog.setOnDismissListener(mOnDismissListener);
        // The key listener consumes most keys, including Back, and outside touches are ignored, so
        // in practice only the two buttons close the dialog.
        mDialog.setOnKeyListener(mOnKeyListener);
        mDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    private void initPermissionInfo() {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.d(TAG, "initPermissionInfos(), packageManager is null");
        } else {
            // Fetched once so that group names collected below can be matched to their
            // PermissionGroupInfo entries.
            List<PermissionGroupInfo> groupsInfo = packageManager.getAllPermissionGroups(4096);
            mPermissionInfos = new ArrayList<>();
            mRequestList = new ArrayList<>();

            try {
                // Example: two requested permissions in the same group add that group name once.
                // An unknown permission throws NameNotFoundException, which ends the loop, so the
                // permissions after it add no group.
                for (String permission : mPermissions) {
                    PermissionInfo pmsInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    if (!mRequestList.contains(pmsInfo.group)) {
                        mRequestList.add(pmsInfo.group);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "PackageManager NameNotFoundException ", e);
                e.printStackTrace();
            }

            // When no group was collected, mPermissionInfos stays empty and the list shows no
            // rows.
            if (!mRequestList.isEmpty()) {
                for (PermissionGroupInfo info : groupsInfo) {
                    if (mRequestList.contains(info.name)) {
                        mPermissionInfos.add(info);
                    }
                }
            }
        }
    }

    private void initRequestPermissionRationale() {
        // Inflated without a parent; create() attaches it to the dialog through setView.
        mPermissionRationaleView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.request_permission_rationale_popup, null);
        ListView listView = (ListView)mPermissionRationaleView.findViewById(R.id.request_permission_rationale_list);
        listView.setAdapter(new RequestPermissionListAdapter(mContext, R.layout.request_permission_rationale_row, mPermissionInfos));
        // Rows are separated by the bottom padding that getView adds, not by dividers.
        listView.setDivider(null);
        listView.setFocusable(false);
    }

    private void initPopupText() {
        TextView titleText = (TextView)mPermissionRationaleView.findViewById(R.id.request_permission_rationale_title);
        String titleString = mContext.getResources().getString(R.string.app_name);
        String text = mContext.getResources().getString(R.string.IDS_IDLE_POP_UNABLE_TO_OPEN_PS_TAP_SETTINGS_GO_TO_APP_INFO_PERMISSIONS_THEN_ALLOW_MSG, titleString);
        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        // Bolds the first occurrence of the app name in the formatted message. The span runs from
        // its start index to that index plus the name's length; for example, a name of length 5
        // found at index 10 spans 10 to 15.
        sp.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(titleString), text.indexOf(titleString) + titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(sp);
    }

    public void show() {
        if (null != mDialog) {
            mDialog.show();
        }
    }

    /**
     * When called from mOnDismissListener the dialog is no longer showing, so dismiss() does
     * nothing and only the reference is cleared.
     */
    public void deletePopup() {
        dismiss();
        mDialog = null;
    }

    public void dismiss() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void handleCancel() {
        // Codes 1, 2 and 3 all finish the hosting Activity when the context is one; any other code
        // just leaves the dialog closed.
        switch (mRequestCode) {
            case 1 :
                if (mContext instanceof Activity) {
                    // finish the activity
                    ((Activity) mContext).finish();
                }
                break;

            case 2 :
            case 3 :
                if (mContext instanceof Activity) {
                    ((Activity) (mContext)).finish();
                }
                break;

            default :
                break;
        }
    }

    private final transient DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            deletePopup();
        }
    };

    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true marks the key as handled, so the dialog ignores it; false lets the
            // listed navigation and confirm keys reach the dialog's buttons.
            boolean ret = true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER :
                case KeyEvent.KEYCODE_SPACE :
                case KeyEvent.KEYCODE_DPAD_DOWN :
                case KeyEvent.KEYCODE_DPAD_UP :
                case KeyEvent.KEYCODE_ENTER :
                    ret = false;
                    break;

                default :
                    break;
            }
            return ret;
        }
    };

    /**
     * One row per group of mPermissionInfos, with its icon and label; a requested group the
     * platform does not list has no row.
     */
    private class RequestPermissionListAdapter extends ArrayAdapter<PermissionGroupInfo> {
        /**
         * Shadows the outer mContext; holds the context handed to this adapter.
         */
        private Context mContext;

        public RequestPermissionListAdapter(Context context, int resource, List<PermissionGroupInfo> data) {
            super(context, resource, data);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Padding is applied only when a row is newly inflated; recycled rows keep the padding
            // they already have.
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int textVertical = (int) getContext().getResources().getDimensionPixelSize(R.dimen.request_permission_rationale_popup_listview_row_text_bottom_padding);
                rowView = inflater.inflate(R.layout.request_permission_rationale_row, null);
                rowView.setPadding(0,0,0,textVertical);
            }
            // For an empty list or a position outside 0 to getCount()-1, the row is returned
            // without its icon and text being filled.
            if (0 == getCount()) {
                LogS.d(true, "requestPermissionAdapter : getView() - getCount() is 0");
            } else if (position < getCount() && position >= 0) {
                PermissionGroupInfo permissionInfo = getItem(position);
                ImageView iconImageView = (ImageView) rowView.findViewById(R.id.request_permission_rationale_image);
                TextView textView = (TextView) rowView.findViewById(R.id.request_permission_rationale_text);

                iconImageView.setImageDrawable(loadItemInfoIcon(permissionInfo));
                textView.setText(permissionInfo.loadLabel(getContext().getPackageManager()));
            } else
                LogS.d(true, "requestPermissionAdapter : getView() - position() is wrong");
            return rowView;
        }
    }

    private Drawable loadItemInfoIcon(PackageItemInfo itemInfo) {
        Drawable drawable = null;
        if (itemInfo == null) {
            Log.d(TAG, "loadItemInfoIcon(), PackageItemInfo is null");
        } else {
            // A positive icon resource id is loaded from the group's own package; otherwise a
            // bundled fallback drawable is used.
            drawable = itemInfo.icon > 0 ? loadDrawable(mContext.getPackageManager(),
                    itemInfo.packageName, itemInfo.icon)
                    : mContext.getDrawable(R.drawable.ic_widi_input_device);
        }
        return drawable;
    }

    /**
     * Returns null when the manager is null, the package is unknown or the resource is missing, so
     * the row then shows no icon.
     */
    private Drawable loadDrawable(PackageManager pakagemanager, String pkg, int resId) {
        Drawable drawable = null;
        if (pakagemanager != null) {
            try {
                Resources resources = pakagemanager.getResourcesForApplication(pkg);
                drawable = resources.getDrawable(resId, null);
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Couldn't get resource", e);
            }
        }
        return drawable;
    }

}
