package com.sec.android.app.mv.player.common;

import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;

/**
 * An activity that keeps the rationale popup PermissionUtil.checkAndRequestPermissions shows for
 * it, so it can dismiss the popup when it pauses.
 */
public interface IRationalePopup {
    void setRationalePopup(RequestPermissionRationalePopup popup);

    RequestPermissionRationalePopup getRationalePopup();
}
