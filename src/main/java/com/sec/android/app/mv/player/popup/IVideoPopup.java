/*
 * Declares the calls a popup offers to cancel, dismiss, report an ID and report whether it is
 * showing.
 */
package com.sec.android.app.mv.player.popup;

public interface IVideoPopup
{
    public void cancel();

    public void dismiss();

    public int getID();

    public boolean isShowing();

}
