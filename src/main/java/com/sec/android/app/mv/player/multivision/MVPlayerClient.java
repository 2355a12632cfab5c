/*
 * Bridges a MultiVision server connection and the local player. Requests to the server are
 * '%'-separated strings that start with the client ID and a command code, and they go out through
 * mCommunicator, so startConnection must run before any of them. Calls from the server side become
 * SUtils player calls or numbered notifyMessage events. startConnection also fixes the time base
 * that sendMasterClock measures against. setCrop and setSVCropSize switch the single-vision flag
 * and start or stop shake detection through MVUtil, and joinMVGroup and exitMVGroup read that
 * flag.
 */
package com.sec.android.app.mv.player.multivision;

import android.content.Context;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.feature.Feature;

/*
 * MVPlayerClient is Client in MVService. 
 * It is entrance point for control player of service
 */
public class MVPlayerClient extends MVPlayer{
	private final static String TAG = "MVPlayerClient";
	
	/**
	 * Count of playing members; setDataSource resets it to 0 and getMVMembersNumber returns it.
	 */
	private int mMVPlayNumber                       = 0;
	/**
	 * Stays -1 until set; setCrop passes it as the first argument of event 102.
	 */
	private int mMVClientPosition                   = -1;
	/**
	 * True in single-vision mode; setCrop clears it and setSVCropSize sets it again.
	 */
	private boolean mSingleVisionMode               = true;
	private boolean mClientSupportMultiVision       = false;
	private boolean mServerSupportMultiVision       = false;
	/**
	 * elapsedRealtime at startConnection; sendMasterClock subtracts it so local time is counted
	 * from the connection start before it is compared with sentTime.
	 */
	private long mSystemTimeBase                    = 0;
	/**
	 * Smallest clock delta seen so far, with 0 meaning none yet; resetPlaybackParameter does not
	 * clear it.
	 */
	private long mSystemClockDelta                  = 0;
    /**
     * Set by resetPlaybackParameter so the next sendMasterClock reports the smallest delta once
     * instead of the current one.
     */
    private boolean mSendSmallestTimeDelta          = false;
    /**
     * Last state given to sendPlayerState; endConnection checks it for BUFFERING.
     */
    private int mPlayerStatus                       = 1;
    private String mCurrentURL                      = null;
    private MVUtil mMVUtil                          = null;
    private int mMeasuredHeightRatio                = 0;
    /**
     * Read once from the system property secmm.player.gp.url; only the exact text "true" turns URL
     * rewriting on.
     */
    private boolean useGroupPlayUrl                 = false;
    private boolean DEBUG                           = true;

	public MVPlayerClient(Context context, MVUtil util){
		super();
		mMVUtil = util;
		// -1 marks a client with no ID yet; every outgoing command starts with this value until
		// setClientID changes it.
		mID = -1;
		mSingleVisionMode = true;
		useGroupPlayUrl = "true".equals(SystemProperties.get("secmm.player.gp.url"));
		Log.i(TAG, "MVPlayerClient create useGroupPlayUrl : " + useGroupPlayUrl);
	}
	
	/*
	 * Start connection to server
	 */
	public void startConnection(String ip){
		mCommunicator = new MVCommunicator(this, ip);
		mCommunicator.start();
		// Each call resets the base that sendMasterClock subtracts, so local time is counted from
		// this connection's start.
		mSystemTimeBase = SystemClock.elapsedRealtime();
	}
	
	/*
	 * Stop connection to server
	 */
	public void endConnection(){
		if(mCommunicator != null){
			// While buffering, report state 7 before finishing
			if (mPlayerStatus == BUFFERING) {
			    String commandDataBuffering = mID + "%9%" + 7 + "%";
			    mCommunicator.sendMessage(commandDataBuffering);
			}
			
			// Sent after the optional buffering report, then the communicator is told to finish;
			// without a communicator nothing is sent.
			String commandFinish = mID + "%13%";
			mCommunicator.sendMessage(commandFinish);
			mCommunicator.finished();
		}
	}
	
	/*
	 * Request Pause to Server
	 */
    public void sendPauseToServer() {
        if(this.mCommunicator != null) {
            String commandFinish = mID + "%34%";
            this.mCommunicator.sendMessage(commandFinish);
        }
    }

    /*
     * Request Play to Server
     */ 
    public void sendPlayToServer() {
        if(this.mCommunicator != null) {
            String commandFinish = mID + "%35%";
            this.mCommunicator.sendMessage(commandFinish);
        }
    }
	
	/*
	 * Send finished message to UI
	 */
    @Override
    public void finished(int msg){
        Log.d(TAG, "[" + mID + "] finished..");
        // Posts event 101 to the player with the finish code as its first argument.
        SUtils.getInstance().notifyMessage(101, msg, 0, null);
    }
    /*
     * Get MultiVision Communicator
     */
    public MVCommunicator getCommunicator(){
        return mCommunicator;
    }
    
    public void setMeasuredHeightRatio(int ratio){
        mMeasuredHeightRatio = ratio;
    }
    
    public int getMeasuredHeightRatio(){
        return mMeasuredHeightRatio;
    }
	
	 /*
     * Set MVPlayNumber
     * MV Play Number is Number of members who are playing contents.
     */
	public void setMVPlayNumber(int number){
		mMVPlayNumber = number;
	}
	
	public void setMVClientPosition(int position){
        mMVClientPosition = position;
    }
	
	public int getMVMembersNumber(){
		return mMVPlayNumber;
	}

	public long getSystemTimeBase(){
		return mSystemTimeBase;
	}
	
	public long getSystemClockDelta(){
		return mSystemClockDelta;
	}

	/**
	 * Called from setDataSource for each new source.
	 */
	private void resetPlaybackParameter(){
		mMVPlayNumber = 0;		
		mSendSmallestTimeDelta = true;
	}

	/*
	 * Get client ID
	 */
	public int getId() {
		return mID;
	}

	public void setClientID(int id){
		Log.i(TAG, "setClientID id : " + id);
		mID = id;
	}
	
	/*
	 * Set Server MultiVision Supporting
	 * Default value is false
	 * It set by Server Info
	 */
	public void setServerSupportMultiVision(boolean isPossible){
	    if(DEBUG)
	        Log.i(TAG, "[" + mID + "] setServerSupportMultiVision : " + isPossible);

		mServerSupportMultiVision = isPossible;		
	}

	/*
	 * Set MultiVision Capability Information from UI client
	 * Default value is false
	 */
	public void setClientMultiVisionSupport(boolean isPossible){
		mClientSupportMultiVision = isPossible;
	}
	
	/*
     * isSupportMultiVision
     * return true when both of sides, Server and Client, support MultiVision Function
     * if one of them is false, it will return false
     */
	public boolean isSupportMultiVision(){
	    // The two flags are set separately, one from server info and one from the UI, so either
	    // one alone keeps this false.
	    if(mServerSupportMultiVision && mClientSupportMultiVision){        
	        return true;
	    }else{
	        return false;
	    }
	}
	
	/*
	 * Send Initial Information of Client to MVServer  
	 */
	public void sendClientInitialInfo(){
	    String DeviceName = mMVUtil.getDeviceName();
	    
	    // Sent as 1 or 0 rather than as a boolean.
	    int support_mutlivision = 0;
	    if(mClientSupportMultiVision)
	        support_mutlivision = 1;
	    
	    if(DEBUG){
	        Log.i(TAG,"[" + mID + "] sendClientInitialInfo" +
	                " support_multivision = " + support_mutlivision +
	                ", DeviceName = " + DeviceName);
	    }
		
	    // Without a communicator the info is only logged. A null device name is written as the
	    // text "null" by string concatenation.
	    if(mCommunicator != null){
	    	// Fields: width, height, xdpi, ydpi, support flag (0 or 1), device name. The name is
	    	// inserted with any '%' removed.
	    	String commandMultiVisionInit = mID + "%22%" + mMVUtil.getDisplayWidth() + "%"+ mMVUtil.getDisplayHeight() + "%" 
	    			+ mMVUtil.getXdpi() + "%" + mMVUtil.getYdpi() + "%" + support_mutlivision + "%"
	    			+ (DeviceName == null ? null : DeviceName.replace("%", "")) + "%";
	    	mCommunicator.sendMessage(commandMultiVisionInit);
	    }
	}
	
	/*
	 * Send request to MVServer for MultiVision display moving
	 * (action is left or right, when click left or right side of display) 
	 */
	public void sendClientMVRequest(int action, long touchTime){
	    if(DEBUG){
	        if(action == 0)
	            Log.i(TAG,"sendClientMVRequest LEFT, touchTime : " + touchTime);
	        else
	            Log.i(TAG,"sendClientMVRequest RIGHT, touchTime : " + touchTime);
	    }
	    if(mCommunicator != null){
	    	// For example ID 3, action 0 and touchTime 1200 give "3%17%0%1200%".
	    	String commandMultiVisionRequest = mID + "%17%" + action + "%" + touchTime +"%";
	    	mCommunicator.sendMessage(commandMultiVisionRequest);
	    }
	}
	
	/*
	 * Send Multi Vision Device Disconneted 
	 */
	public void sendMultiVisionDeviceDisconnected(int reason, int logicalPos, String IP){
	    // Nothing goes to the server here; the reason, logical position and IP are posted to the
	    // player as event 105.
	    SUtils.getInstance().notifyMessage(105, 
                reason, logicalPos, IP);
	}
	
	/*
	 * Set Data Source from MVServer
	 */
	public void setDataSource(String curURL) {
		try {
		    // The URL is rewritten before logging and storing, so the stored and posted URL is the
		    // group-play form when rewriting is on. Any exception, including one from the rewrite,
		    // is only logged and leaves mCurrentURL unchanged.
		    curURL = isChangeGroupPlayURL(curURL);

		    if (DEBUG) Log.i(TAG, "[" + mID + "] setDataSource() URL : " + curURL);
		    
			// Clears the member count and arms one smallest-delta report for the new source.
			resetPlaybackParameter();
			mCurrentURL = curURL;
			// Event 103 carries the URL itself as its object argument.
			SUtils.getInstance().notifyMessage(103, 0, 0, mCurrentURL);
		} catch (Exception e) {
			Log.e(TAG, "setDataSource() - RemoteException occured :" + e.toString());
		}
	}
	
	/*
	 * Request hide to server
	 */ 
	public boolean hide(){
		boolean mResult = false;
		// Returns true only when connected and the command was handed to the communicator; the
		// communicator must already exist.
		if(mCommunicator.isConnected()){		    
			String commandHide = mID + "%23%";
			mCommunicator.sendMessage(commandHide);
			mResult = true;
		}
		return mResult;
	}
	
	/*
	 * Request show to server
	 */ 
	public boolean show(){
		boolean mResult = false;
		// Same rule as hide, with command 24.
		if(mCommunicator.isConnected()){		    
			String commandShow = mID + "%24%";
			mCommunicator.sendMessage(commandShow);
			mResult = true;
		}
		return mResult;
	}

	public void play(int msec) {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] play() startTime : " + msec);

		    // msec is only logged and is not passed to the player.
		    SUtils.getInstance().start();
		} catch (Exception e) {
			Log.e(TAG, "play() - RemoteException occured :" + e.toString());
		}
	}

	public void pause() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] pause()");
		    
		    SUtils.getInstance().pause();
		} catch (Exception e) {
			Log.e(TAG, "pause() - RemoteException occured :" + e.toString());
		}
	}

	public void stop() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] stop()");
		    
		    // Stop is posted as event 104 rather than called on the player directly.
		    SUtils.getInstance().notifyMessage(104, 0, 0, null);
		} catch (Exception e) {
			Log.e(TAG, "stop() - RemoteException occured :" + e.toString());
		}
	}

	public void resume() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] resume()");
		    
		    // Same player call as play.
		    SUtils.getInstance().start();
		} catch (Exception e) {
			Log.e(TAG, "resume() - RemoteException occured :" + e.toString());
		}
	}

	public void seekTo(int pos) {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] seekTo() pos : " + pos);
		    
		    SUtils.getInstance().seekTo(pos);
		} catch (Exception e) {
			Log.e(TAG, "seekTo() - RemoteException occured :" + e.toString());
		}
	}

	public void setCrop(int left, int top, int right, int bottom) {		
		try {
		    // 303 for landscape or square video and 304 when the height exceeds the width; either
		    // value goes out as event 109.
		    int isPotrait = 303;
		    if(SUtils.getInstance().getVideoHeight() > SUtils.getInstance().getVideoWidth()){
		        isPotrait = 304;
		        SUtils.getInstance().notifyMessage(109, 
		                isPotrait, 0, null);
		    }		        
		    else{		        
		        SUtils.getInstance().notifyMessage(109, 
		                isPotrait, 0, null);
		    }		    
		    
		    // Read from the mode before this call, so it is 1 only when switching from single
		    // vision into a crop.
		    int needToResetDrawInfo = 0;
		    if(mSingleVisionMode){
		        needToResetDrawInfo = 1;
		    }
		    // Shake detection runs only while cropped; setSVCropSize stops it.
		    mMVUtil.startMVShakeMotion();
		    mSingleVisionMode = false;
		    
		    if(DEBUG){
    		    Log.i(TAG,"[" + mID + "] setCrop left : " + left + 
    		            ", top : " + top + 
    		            ", right : "+ right + 
    		            ", bottom : " + bottom);
		    }
		    SUtils.getInstance().setVideoCrop(left, top, right, bottom);
		    // Tells the player this client's position and whether to reset its draw info.
		    SUtils.getInstance().notifyMessage(102, 
		                                        mMVClientPosition, needToResetDrawInfo, null);
		} catch (Exception e) {
			Log.e(TAG, "setVideoCrop() - RemoteException occured :" + e.toString());
		}

	}

	public void setAudioChannel(int channel) {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] setAudioChannel(), AudioChannel is = " + channel);
		    
		    SUtils.getInstance().setAudioChannel(channel);
		} catch (Exception e) {
			Log.e(TAG, "setAudioChannel() - RemoteException occured :" + e.toString());
		}
	}

	public void setVolumeMute() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] setVolumeMute()");
		    
		    SUtils.getInstance().notifyMessage(106, 0, 0, null);
		} catch (Exception e) {
			Log.e(TAG, "setVolumeMute() - RemoteException occured :" + e.toString());
		}
	}

	public void setVolumeOn() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] setVolumeOn()");
		    
		    SUtils.getInstance().notifyMessage(107, 0, 0, null);
		} catch (Exception e) {
			Log.e(TAG, "setVolumeOn() - RemoteException occured :" + e.toString());
		}
	}

	public void setPlayPosition(int position) {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] setPlayPosition pos : " + position);
		} catch (Exception e) {
			Log.e(TAG, "setPlayPosition() - RemoteException occured :" + e.toString());
		}
	}

	public void setSVCropSize() {
		try {
		    // Full frame: the crop spans 0,0 to the video width and height, so 1920x1080 video
		    // gives 0,0,1920,1080.
		    int left = 0, top = 0, right = 0, bottom = 0;
		    int needToResetDrawInfo = 0;
		    right = SUtils.getInstance().getVideoWidth();
		    bottom = SUtils.getInstance().getVideoHeight();
		    // Only on non-tablet models does portrait video post event 109 with 303; tablets and
		    // landscape video post nothing here.
		    if(!Feature.MODEL_TABLET) {
		        if(bottom > right){
		            SUtils.getInstance().
		                notifyMessage(109, 
		                              303, 0, null);
		        }
		    }
		    
		    Log.d(TAG,"[" + mID + "] setSVCropSize - right : " + right + "bottom : "+ bottom);
		    
		    // Unlike setCrop, this is 1 when the client was already in single-vision mode before
		    // the call.
		    if(mSingleVisionMode){
		        needToResetDrawInfo = 1;
		    }
		    mMVUtil.stopMVShakeMotion();
		    mSingleVisionMode = true;
		    SUtils.getInstance().setVideoCrop(left, top, right, bottom);
		    // Position -1 is passed here instead of mMVClientPosition.
		    SUtils.getInstance().notifyMessage(102, 
		            -1, needToResetDrawInfo, null);
		    
		    
		} catch (Exception e) {
			Log.e(TAG, "setSVCropSize() - RemoteException occured :" + e.toString());
		}
		
	}
	
	public boolean isSingleVisionMode() {
	    return mSingleVisionMode;
	}
	
	/*
	 * Send Single Mode -> join MultiVision Group 
	 */

	public void joinMVGroup(){
	    // Only sent from single-vision mode; the flag itself changes only when setCrop or
	    // setSVCropSize runs.
	    if(mSingleVisionMode){
	        String commandMVRequestMode = mID + "%15%";
	        mCommunicator.sendMessage(commandMVRequestMode);
	    }
	}
	
	/*
     * Send MultiVision Group -> Single Mode
     */

	public void exitMVGroup(){
        // Only sent while the client is cropped into the group.
        if(!mSingleVisionMode){
            String commandSVRequestMode = mID + "%16%";
            mCommunicator.sendMessage(commandSVRequestMode);
        }
    }

	public void getPlayPosition() {
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] getPlayPosition");
		} catch (Exception e) {
			Log.e(TAG, "getPlayPosition() - RemoteException occured :" + e.toString());
		}
	}

	public int getPlayerStatus() {
		Log.i(TAG, "[" + mID + " getPlayerStatus : " + mPlayerStatus);
		return mPlayerStatus;
	}

	public void sendMasterClock(long sentTime, long videoTime, long optionalInfo1, long optionalInfo2) {
		try {
		    // For example a base of 1000 and an elapsedRealtime of 6000 give currentTime 5000;
		    // with sentTime 4980 the delta is 20.
		    long currentTime = SystemClock.elapsedRealtime() - mSystemTimeBase;
		    long currentDelta = currentTime - sentTime;						

		    if(DEBUG)
		        Log.i(TAG,"sendMasterClock() - current Delta = " + currentDelta +
		            ", minClockDelta = " + mSystemClockDelta +
		            ", videoTime = " + videoTime +
		            ", currentSecMediaClock = " + optionalInfo1 +
		            ", currentAudioTimestamp = " + optionalInfo2 +
		            ", mSendSmallestTimeDelta = " + mSendSmallestTimeDelta);
		    
		    // Keeps the minimum: a stored 30 is replaced by 20, while a stored 15 stays. A stored
		    // 0 counts as unset and is always replaced, and negative deltas also win.
		    if((mSystemClockDelta == 0) || (mSystemClockDelta - currentDelta > 0)){
		    	mSystemClockDelta = currentDelta;		    	
		    }

			// Right after setDataSource the first report carries the minimum; later reports carry
			// each sample's raw delta.
			if(mSendSmallestTimeDelta){
			    SUtils.getInstance()
			        .sendMasterClock(currentTime, mSystemClockDelta, videoTime, optionalInfo1, optionalInfo2);
			    
				mSendSmallestTimeDelta = false;
			}
			else
			    SUtils.getInstance()
			    	.sendMasterClock(currentTime, currentDelta, videoTime, optionalInfo1, optionalInfo2);
		} catch (Exception e) {
			Log.i(TAG, "sendMasterClock() - MediaPlayer is not ready" + e.toString());
		}
	}

	public String isChangeGroupPlayURL(String url) {
	    return useGroupPlayUrl ? url.replace("sshttp://", "groupplay://") : url;
	}

	public void sendContentURL(String url) {
	    url = isChangeGroupPlayURL(url);

	    if(DEBUG)
	    	Log.i(TAG,"sendContentURL() - url = " + url);
	    
		// Only stores the URL for contentURL; unlike setDataSource it posts nothing and does not
		// reset playback state.
		mCurrentURL = url;
	}

	public void sendDeviceInfo(MVSerializedDeviceInfoList deviceInfo){
	    // The list is handed to MVUtil; this class keeps no reference to it.
	    mMVUtil.updateDeviceInfo(deviceInfo);
	}
	
	public void sendVolumeValue(int value){
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] sendVolumeValue()");
		    
		    // The volume value travels as the first argument of event 108.
		    SUtils.getInstance().notifyMessage(108, value, 0, null);
		} catch (Exception e) {
			Log.e(TAG, "sendVolumeValue() - RemoteException occured :" + e.toString());
		}
	}

	public void sendKeepAlive(){
		try {
		    if (DEBUG) Log.i(TAG, "[" + mID + "] sendKeepAlive()");
		} catch (Exception e) {
			Log.e(TAG, "sendKeepAlive() - RemoteException occured :" + e.toString());
		}
	}
	
	public String contentURL(){
	    if(DEBUG)
	        Log.i(TAG,"contentURL() = " + mCurrentURL);
		return mCurrentURL;
	}
	
	public void sendPlayerState(int msg){
		
		if (DEBUG) {
			// The switch only logs; codes not listed are skipped here but still stored and sent.
			switch (msg) {
				case UNKNOWN: {
					Log.i(TAG, "[" + mID + "] sendPlayerStatus UNKNOWN");
					break;
				}
				
				case PREPARED: {
					Log.i(TAG, "[" + mID + "] sendPlayerStatus PREPARED");
					break;
				}

				case PLAYED: {
					Log.i(TAG, "[" + mID + "] sendPlayerStatus PLAYED");
					break;
				}				
	
				case PAUSED: {				
					Log.i(TAG, "[" + mID + "] sendPlayerStatus PAUSED");
					break;
				}
				
				case STOPPED: {				
					Log.i(TAG, "[" + mID + "] sendPlayerStatus STOPPED");
					break;
				}
				
				case RESUMED: {				
					Log.i(TAG, "[" + mID + "] sendPlayerStatus RESUMED");
					break;
				}
				case READY: {				
					Log.i(TAG, "[" + mID + "] sendPlayerStatus READY");
					break;
				}
				
				case BUFFERING: {				
					Log.i(TAG, "[" + mID + "] sendPlayerStatus BUFFERING");
					break;
				}
				
				case ERROR: {
					Log.i(TAG, "[" + mID + "] sendPlayerStatus ERROR");
					break;
				}
			}
		}
			    	
		// Stored before sending so endConnection sees the latest state. The communicator must
		// exist, as there is no null check; for example ID 3 and state 2 give "3%9%2%".
		mPlayerStatus = msg;
		String commandPlayerState = mID + "%9%" + msg + "%";
		mCommunicator.sendMessage(commandPlayerState);
	}
	
	public void sendVolumetoMasterById(int value) {
		try {
			// The value is the third field, so ID 3 and value 10 give "3%33%10%".
			String commandMasterVolume = mID + "%33%" + value + "%";
			mCommunicator.sendMessage(commandMasterVolume);
		} catch (Exception e) {
			Log.e(TAG, "sendVolumeValue() - RemoteException occured :" + e.toString());
		}
	}

}
