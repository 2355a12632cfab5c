/*
 * Represents one client device on the serving side of a multi-device playback session. It turns
 * playback and layout commands into numbered text messages for the client and turns the client's
 * replies back into listener callbacks. The constructor binds a new communicator to this instance
 * and its id, and setSocket attaches the connection afterwards. Reply types are handled by
 * notifyMessageResponse, which forwards each one to the message-response listener, and by
 * notifyStatusChanged, which records play and buffer state and informs the status listener. The
 * sending methods and these reply handlers share the seek, buffer and keep-alive state.
 */
package com.sec.android.app.mv.player.multivision;

import android.util.Log;

import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.net.Socket;

public class MVPlayerServer extends MVPlayer {

	private static final String TAG = "MVPlayerServer";
	
	/**
	 * Client address given at construction; it is only returned by getIp and is not used to
	 * connect anywhere in this class.
	 */
	private String mClientIp         = null;

	/**
	 * Placement of this client in the group, -1 until setMVClientPosition is called; it is sent
	 * unchanged as the last argument of the multi-vision layout message.
	 */
	private int    mMVClientPosition = -1;
	/**
	 * Crop rectangle stored by setMeasuredClientCropSize and sent only by
	 * setClientMultiVisionMode; all four values stay 0 until then.
	 */
	private int    mLeft             = 0;
	private int    mTop              = 0;
	private int    mRight            = 0;
	private int    mBottom           = 0;
	private int    mMVPlayNumber     = 0;
	private boolean mGroupMember = false;
	private boolean mMVSupport = false;
	/**
	 * Last play state stored by notifyStatusChanged; it stays UNKNOWN until a play state arrives
	 * while a status listener is set.
	 */
	private int     mPlayerStatus = UNKNOWN;
	
	/**
	 * Buffer state, separate from mPlayerStatus: BUFFERING or READY. It starts at BUFFERING, and
	 * setDataSource and seekTo put it back to BUFFERING until the client reports ready.
	 */
	private int     mBufferStatus = BUFFERING;
	
	/**
	 * True from the moment a seek command is sent until the SEEK reply is handled; while it is
	 * set, further seeks are held in mLastSeekPos instead of sent, and -1 there means no seek is
	 * pending.
	 */
	private boolean isSeeking = false;
	private int mLastSeekPos = -1;
	
	/**
	 * Direction and touch time of the client's multi-vision request, both -1 until set; the
	 * SEND_CLIENT_MVREQ reply forwards whatever is stored, so they must be set before that reply
	 * is handled.
	 */
	private int mReqDirection = -1;
	private long mReqTouchTime = -1;
	
	private String          mClientDeviceName   = null;
	private boolean         mHide       = false;
	/**
	 * Keep-alive bookkeeping: sendKeepAlive sets mExpired and counts up, and the SEND_KEEP_ALIVE
	 * reply clears both, so mNumOfExpired is the number of keep-alives sent since the last reply.
	 */
	private boolean         mExpired           = false;
	private int             mNumOfExpired      = 0;
	private int             mDisplayWidth      = 0;
	private int             mDisplayHeight     = 0;	
	private int             mXdpi              = 0;
	private int             mYdpi              = 0;
	/**
	 * Adjustment values kept for other code to read through the getters; nothing in this class
	 * sends them to the client.
	 */
	private int             mAdjustHeightInch  = 0;
	private float           mAdjustLeftCropRatio = 0;
	private float           mAdjustRightCropRatio = 0;
	private int mMeasuredHeightRatio = 0;
	/**
	 * Read once when the instance is created, so later changes to LogS.DEBUG do not affect this
	 * instance's debug logging.
	 */
	private boolean mDEBUG = LogS.DEBUG;

	private OnStatusChangedListener mOnStatusChangedListener = null;
	private OnMessageResponseListener mOnMessageResponseListener = null;
	
	/**
	 * Callbacks for state changes of the client's player; each one receives this instance's id.
	 */
	public interface OnStatusChangedListener {
		public abstract void onReady(int id);
		public abstract void onBuffering(int id);
		public abstract void onPrepared(int id);
		public abstract void onPlayed(int id);
		public abstract void onResumed(int id);
		public abstract void onPaused(int id);
		public abstract void onStopped(int id);
		public abstract void onComplete(int id);
	}
	
	/**
	 * Callbacks for replies from the client, mostly given this instance's id;
	 * onSendClientInitialInfo receives the instance itself, and onSendClientMVRequest also
	 * receives the stored direction and touch time.
	 */
	public interface OnMessageResponseListener {
		public abstract void onPlay(int id);
		public abstract void onPause(int id);
		public abstract void onStop(int id);
		public abstract void onResume(int id);
		public abstract void onSeek(int id);
		public abstract void onSetPlayPosition(int id);
		public abstract void onGetPlayPosition(int id);
		public abstract void onGetPlayerState(int id);
		public abstract void onSendMasterClock(int id);
		public abstract void onSendPlayerState(int id);
		public abstract void onChangeToMultiVision(int id);
		public abstract void onChangeToSingleVision(int id);
		public abstract void onSendClientDisconnect(int id);
		public abstract void onJoinMVGroup(int id);
		public abstract void onExitMVGroup(int id);
		public abstract void onSendContentURL(int id);
		public abstract void onSetDataSource(int id);
		public abstract void onSendClientInitialInfo(MVPlayerServer player);
		public abstract void onHide(int id);
		public abstract void onShow(int id);
		public abstract void onSendClientMVRequest(int id, int direction, long touchTime);
		public abstract void onClientPause(int id);
		public abstract void onClientPlay(int id);


		/**
		 * Reached from this class's sendVolumeValueUpdateById with a target id that may differ
		 * from this instance's id.
		 */
		public abstract void sendVolumeValueUpdateById(int targetId, int status);

	}
	
	public MVPlayerServer(int index, String clientIp){
		LogS.i(TAG, "MVPlayerServer() - id : " + index + ", clientIp : " + clientIp);
        mID = index;
		mClientIp = clientIp;
        isSeeking = false;
        // The communicator is created without a connection and is handed both the id and this
        // instance; setSocket supplies the connection later.
        mCommunicator = new MVCommunicator(mID, this);
    }
	
	public int getId() {
		return mID;
	}
	
	public String getIp() {
		return mClientIp;
	}
	
	public void setMVClientPosition(int position){
		mMVClientPosition = position;
	}
	
	public void setRequestDirection(int mDirection){
		mReqDirection = mDirection;
	}
	
	public int getRequestDirection(){
		return mReqDirection;
	}
	
	public void setHide(boolean hide){
		mHide = hide;
	}
	
	public boolean checkHide(){
		return mHide;
	}
	
	public void setRequestTouchTime(long time){
		mReqTouchTime =time;
	}
	
	public long getRequestTouchTime(){
		return mReqTouchTime;
	}
	
	public int getMVClientPosition(){
		return mMVClientPosition;
	}
	
	public int getPlayerStatus() {
	    return mPlayerStatus;
	}
	
	public int getBufferStatus() {
	    return mBufferStatus;
	}
	
	public int getDisplayWidth() {
		return mDisplayWidth;
	}
	
	public int getDisplayHeight() {
		return mDisplayHeight;
	}
	
	
	public int getXdpi() {
		return mXdpi;
	}
	
	public int getYdpi() {
		return mYdpi;
	}
	
	public  void  setAdjustHeightInch(int height){
		mAdjustHeightInch = height;
	}
	
	public int getAdjustHeightInch(){
		return mAdjustHeightInch;
	}
	
	public void setMeasuredHeightRatio(int ratio){
		mMeasuredHeightRatio = ratio;
		
		if(mDEBUG){Log.d(TAG, "["+mID+"] setMeasuredHeightRatio : " + mMeasuredHeightRatio);};
	}
	
	public void setAdjustLeftCropRatio(float dropRatio){
		mAdjustLeftCropRatio = dropRatio;
	}
	
	public float getAdjustLeftCropRatio(){
		return mAdjustLeftCropRatio;
	}
	
	public void setAdjustRightCropRatio(float dropRatio){
		mAdjustRightCropRatio = dropRatio;
	}
	
	public float getAdjustRightCropRatio(){
		return mAdjustRightCropRatio;
	}
	
	
	public boolean isSeeking(){
		return isSeeking;
	}

	public boolean isGroupMember() {
		return mGroupMember;
	}

	public void setGroupMember(boolean mGroupMember) {
		this.mGroupMember = mGroupMember;
	}
	
	/**
	 * Passes the accepted connection to the communicator created in the constructor;
	 * getMVPlayerServerReady reports that communicator's connection state.
	 */
	public void setSocket(Socket socket){
		
		mCommunicator.setSocket(socket);
	}
	
	/**
	 * Reports only whether the communicator is connected, not any playback readiness.
	 */
	public boolean getMVPlayerServerReady(){
		return mCommunicator.isConnected();
	}
	
	public boolean isRespExpired() {
		return mExpired;
	}

	public int getNumOfExpired() {
		return mNumOfExpired;
	}
	
	// Messages are '%'-separated: sender id, event type, then the event's arguments.
	public void endConnection(int errorCode){
		// Sends code 19 with the error code first and then calls finished() on the communicator;
		// nothing is sent when no communicator exists.
		if(mCommunicator != null){
			String message = mID +  "%" + 19 + "%" + errorCode + "%";
			mCommunicator.sendMessage(message);
			mCommunicator.finished();
		}
	}

	/**
	 * Stores the values only; they reach the client when setClientMultiVisionMode is called.
	 */
	public void setMeasuredClientCropSize(int left, int top, int right, int bottom){
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		
	}
	public void setSVCropSize(){
		if(mDEBUG){Log.d(TAG, "["+mID+"] setSVCropSize");};
		// Code 12 carries no arguments, and sending it leaves the stored multi-vision crop values
		// untouched.
		String message = mID +  "%" + 12 + "%";
		mCommunicator.sendMessage(message);
	}
	
	public void setMVPlayNumber(int playNumber){
		mMVPlayNumber = playNumber;
	}
	
	public void setServerInitialInfo(boolean serverSupportMultiVision){
		if(mDEBUG){Log.d(TAG, "["+mID+"] setServerInitialInfo() serverSupportMultiVision : " + serverSupportMultiVision);};
		int serverSupport = 0;
		
		if(serverSupportMultiVision){
			serverSupport = 1;
		}
		
		// The support flag is sent as 1 or 0, and mID appears twice, as sender and as first
		// argument: id 3 with support gives "3%10%3%1%".
		String message = mID +  "%" + 10 +"%" + mID + "%" + serverSupport + "%";
		mCommunicator.sendMessage(message);
	}

	public void setClientDeviceName(String deviceName){
		if(mDEBUG){Log.d(TAG, "["+mID+"] setClientDeviceName()");};
		mClientDeviceName = deviceName;
	}

	public String getClientDeviceName(){
		return mClientDeviceName;
	}
	
	public void setClientDisplayInfo(int displayWidth, int displayHeight, int xdpi, int ydpi){
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
		mXdpi = xdpi;
		mYdpi = ydpi;
		if(mDEBUG){
			Log.i(TAG, "["+mID+"] setClientDisplayInfo. displayWidth : " + displayWidth + ", displayHeight : " + displayHeight
					+ ", xdpi : " + xdpi + ", ydpi : " + ydpi);
			};
	}
	
	public boolean isSupportMultiVision() {
		return mMVSupport;
	}
	
	public void setSupportMultiVision(boolean supported) {
		mMVSupport = supported;
		if(mDEBUG){	Log.i(TAG, "["+mID+"] setSupportMultiVision : " + mMVSupport); };
	}

    public void setDataSource(String contentURL) {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] setDataSource()");
        };
        
        // Marks the client as buffering before the new content is sent with code 20, so
        // getBufferStatus returns BUFFERING until a READY state or a disconnect reply arrives.
        mBufferStatus = BUFFERING;
        
        String message =  mID + "%" + 20 + "%" + contentURL + "%";
        mCommunicator.sendMessage(message);
    }
	
    public void play(int index) {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] play()");
        };
        
        // Code 0 carries the index as its single argument; pause, stop and resume below (codes 1,
        // 2, 3) carry none.
        String message =  mID + "%" + 0 + "%" + index + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void pause() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] pause()");
        };
        
        String message =  mID + "%" + 1 + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void stop() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] stop()");
        };

        String message = mID + "%" + 2 + "%";
        mCommunicator.sendMessage(message);
    }
	
    public void resume() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] resume()");
        };
        
        String message = mID + "%" + 3 + "%";
        mCommunicator.sendMessage(message);
    }
    
    /**
     * Seeks are coalesced so that only one is in flight, and later calls overwrite the pending
     * position. For example, seekTo(1000) sends at once; seekTo(2000) and then seekTo(3000) leave
     * mLastSeekPos at 3000; the SEEK reply then sends 3000, and 2000 is never sent.
     */
    public void seekTo(int index) {
    	if(isSeeking){
    		mLastSeekPos = index;
    		Log.i(TAG, "["+mID+"] seekTo() seek is working, Last Seek Pos = " + mLastSeekPos);
    	}else{
            isSeeking = true;
            Log.i(TAG, "["+mID+"] seekTo() pos : " + index);
            String message = mID + "%" + 4 + "%" + index + "%";
            mCommunicator.sendMessage(message);
    	}
    	
		// Set in both branches, so a queued seek also marks the client as buffering at once.
		mBufferStatus = BUFFERING;
    }
    
    public void setClientMultiVisionMode(){	
		if(mDEBUG){
			Log.d(TAG, "["+mID+"] setClientMultiVisionMode left " + mLeft + ", top : " + mTop + ", right : " + mRight + 
					", bottom : " + mBottom + ", mMVPlayNumber : " + mMVPlayNumber + ", mMeasuredHeightRatio : " +
					mMeasuredHeightRatio + ", mClientPosition : " + mMVClientPosition
					);
		};
		
		 // Sends the crop, play number, height ratio and position stored earlier by their setters,
		 // so those setters must run first; unset values go out as 0, or -1 for the position. With
		 // id 3, crop 0,0,540,960, play number 2, ratio 50 and position 1, the message is
		 // "3%11%0%0%540%960%2%50%1%".
		 String message = mID +  "%" + 11 + "%" + mLeft +"%" + mTop + "%" + mRight + "%" + mBottom 
		 					+ "%" + mMVPlayNumber + "%" + mMeasuredHeightRatio + "%" + mMVClientPosition
		            + "%";
		 
		mCommunicator.sendMessage(message);
	}
    
    public void setAudioChannel(int channel) {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] setAudioChannel, Audio Channel is" + channel);
        };

        String message = mID + "%" + 25 + "%" + channel + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void setVolumeMute() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] setVolumeMute ");
        };

        // Mute and unmute (codes 26 and 27) carry no arguments; a volume level goes separately
        // through sendVolumeValue with code 28.
        String message = mID + "%" + 26 + "%";
        mCommunicator.sendMessage(message);
	}
    
    public void setVolumeOn() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] setVolumeOn ");
        };

        String message =  mID + "%" + 27 + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void setPlayPosition(int index) {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] setPlayPosition() pos : " + index);
        };

        String message =  mID + "%" + 5 + "%" + index + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void getPlayPosition() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] getPlayPosition()");
        };

        // Only sends the request (code 6) and returns nothing; any answer has to come back later
        // as a reply.
        String message = mID + "%" + 6 + "%";
        mCommunicator.sendMessage(message);
    }
    
    public void getPlayerState() {
        if(mDEBUG){
            Log.d(TAG, "["+mID+"] getPlayerState()");
        };
        
        String message = mID + "%" + 7 + "%";
        mCommunicator.sendMessage(message);
    }
    
    
	public void sendMasterClock(long timeUs, long videoTimeUs, long currentSecMediaClock, long currentAudioTimestamp) {
		// Unlike most senders here, this checks for a missing communicator; the four time values
		// go out in argument order after code 8.
		if(mCommunicator != null){
			String message = mID + "%" + 8 + "%" + timeUs + "%" + videoTimeUs  
					+ "%" + currentSecMediaClock + "%" + currentAudioTimestamp + "%";
			mCommunicator.sendMessage(message);
		}
	}
	
	public void sendDeviceInfo(MVSerializedDeviceInfoList serializedDeviceInfoTable){

		// The header holds only the sender and code 21; the device table goes with it through the
		// two-argument sendMessage.
		String message = mID + "%" + 21 + "%";
		LogS.d(TAG, "["+mID+"] sendDeviceInfo(). message : " + message);
		mCommunicator.sendMessage(message,serializedDeviceInfoTable);
		
	}

	public void sendPlayerState(int playerState){
		if(mDEBUG){
			Log.d(TAG, "["+mID+"] sendPlayerState() playerState : " + playerState);
		};

		String message = mID + "%" + 9 + "%" + playerState + "%";
		mCommunicator.sendMessage(message);
	}

	public void sendContentURL(String contentURL){
		if(mDEBUG){
			Log.d(TAG, "["+mID+"] sendContentURL() url : " + contentURL);
		};

		String message =  mID + "%" + 18 + "%" + contentURL + "%";
		mCommunicator.sendMessage(message);
	}
    
    public void sendVolumeValue(int value){
    	if(mDEBUG){
    		Log.d(TAG, "["+mID+"] sendVolumeValue() value : " + value);
		};
    	
		String message =  mID + "%" + 28 + "%" + value + "%";
		mCommunicator.sendMessage(message);
    }

    public void sendKeepAlive(){
    	if(mDEBUG){
    		Log.d(TAG, "["+mID+"] sendKeepAlive()" );
		};
		// The flag is set and the counter increased before the message goes out; for example,
		// three calls with no reply leave isRespExpired true and getNumOfExpired at 3.
		mExpired = true;
    	mNumOfExpired++;
    	
		String message =  mID + "%" + 31 + "%";
		mCommunicator.sendMessage(message);
    }

	public void sendMultiVisionDeviceDisconnected(int id, int position, String name){
		if(mDEBUG){
			Log.d(TAG, "["+mID+"] sendMultiVisionDeviceDisconnected() id : " + id + ", position : " + position + ", name : " + name);
		};

		// Tells this client that another device has left: the id, position and name belong to that
		// device, while the first field is still this instance's id.
		String message =  mID + "%" + 32 + "%" + id + "%" + position + "%" + name + "%";
		mCommunicator.sendMessage(message);
	}
	
    /**
     * Maps a reply type to one listener callback. Only SEEK, SEND_CLIENT_DISCONNECT and
     * SEND_KEEP_ALIVE also change state here, and unknown types are only logged. Without a message
     * listener every callback is skipped, but the SEEK and keep-alive state changes still happen.
     */
    public void notifyMessageResponse(int responseType){
    	switch(responseType){
    		case PLAY:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse PLAY");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onPlay(mID);
    			}
    			break;
    			
    		case PAUSE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse PAUSE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onPause(mID);
    			}
    			break;
    			
    		case STOP:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse STOP");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onStop(mID);
    			}
    			break;
    			
    		case RESUME:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse RESUME");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onResume(mID);
    			}
    			break;
    			
    		case SEEK:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEEK");};
    			// Cleared before the pending check so that the seekTo below actually sends instead
    			// of queuing again.
    			isSeeking = false;
				if(mOnMessageResponseListener != null) {
					mOnMessageResponseListener.onSeek(mID);
				}
				Log.i(TAG, "["+mID+"] RECEIVED SEEK_seeking mLastSeekPos : " + mLastSeekPos);
				if(mLastSeekPos != -1){
					// Sends the newest queued position; mLastSeekPos is reset afterwards, which is
					// safe because seekTo only writes it while a seek is in flight.
					seekTo(mLastSeekPos);
					mLastSeekPos = -1;
				}
				
				break;
				
    		case SEND_MASTER_CLOCK:
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSendMasterClock(mID);
    			}
    			break;
    			
    		case SEND_CLIENT_DISCONNECT:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_CLIENT_DISCONNECT");};
    			// A disconnect while still buffering first reports the client as READY, so the
    			// client is not left counted as buffering; as in notifyStatusChanged, this happens
    			// only when a status listener exists.
    			if(mBufferStatus == BUFFERING){
    				if(mOnStatusChangedListener != null){
    					mBufferStatus = READY;
    					mOnStatusChangedListener.onReady(mID);
    				}
    			}
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSendClientDisconnect(mID);
    			}
    			break;
    			
    		case SET_DATA_SOURCE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SET_DATA_SOURCE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSetDataSource(mID);
    			}
    			break;
    			
    		case SEND_PLAYER_STATE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_PLAYER_STATE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSendPlayerState(mID);
    			}
    			break;
    			
    		case SET_MULTIVISION_SIZE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SET_MULTIVISION_SIZE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onChangeToMultiVision(mID);
    			}
    			break;
    			
    		case SET_SINGLEVISION_SIZE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SET_SINGLEVISION_SIZE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onChangeToSingleVision(mID);
    			}
    			break;
    			
    		case GET_PLAY_POSITION:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse GET_PLAY_POSITION");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onGetPlayPosition(mID);
    			}
    			break;
    			
    		case GET_PLAYER_STATE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse GET_PLAYER_STATE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onGetPlayerState(mID);
    			}
    			break;
    			
    		case SET_PLAY_POSITION:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SET_PLAY_POSITION");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSetPlayPosition(mID);
    			}
    			break;

    		case JOIN_MV_GROUP:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse JOIN_MV_GROUP");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onJoinMVGroup(mID);
    			}
    			break;
    			
    		case EXIT_MV_GROUP:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse EXIT_MV_GROUP");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onExitMVGroup(mID);
    			}
    			break;
    			
    		case SEND_KEEP_ALIVE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_KEEP_ALIVE");};
    			// Any keep-alive reply resets the count to zero, however many keep-alives went
    			// unanswered.
    			mExpired = false;
    			mNumOfExpired = 0;
    			break;
    			
    		case SEND_CONTENT_URL:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_CONTENT_URL");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onSendContentURL(mID);
    			}
    			break;
    			
    		case SEND_CLIENT_INITIAL_INFO:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_CLIENT_INITIAL_INFO");};	
    			if(mOnMessageResponseListener != null) {
    				// Passes the whole instance rather than its id, which gives the listener
    				// access to the name, display and support values stored by the setters.
    				mOnMessageResponseListener.onSendClientInitialInfo(this);
    			}
    			break;	
    			
    		case HIDE:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse HIDE");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onHide(mID);
    			}
    			break;	
    			
    		case SHOW:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SHOW");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onShow(mID);
    			}
    			break;	
    			
    		case SEND_CLIENT_MVREQ:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse SEND_CLIENT_MVREQ");};
    			if(mOnMessageResponseListener != null) {
    				// Uses the values stored through setRequestDirection and setRequestTouchTime,
    				// which are -1 if they were never set.
    				mOnMessageResponseListener.onSendClientMVRequest(mID, mReqDirection, mReqTouchTime);
    			}
    			break;	
    			
    		case PAUSE_SERVER:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse PAUSE_SERVER");};
    			if(mOnMessageResponseListener != null) {
    				// PAUSE_SERVER and PLAY_SERVER map to onClientPause and onClientPlay, separate
    				// from the onPause and onPlay used for PAUSE and PLAY.
    				mOnMessageResponseListener.onClientPause(mID);
    			}
    			break;	
    			
    		case PLAY_SERVER:
    			if(mDEBUG){Log.d(TAG, "["+mID+"] notifyMessageResponse PLAY_SERVER");};
    			if(mOnMessageResponseListener != null) {
    				mOnMessageResponseListener.onClientPlay(mID);
    			}
    			break;	
    			
    		default :
    			Log.e(TAG, "["+mID+"] Unknown response message type : " + responseType);
    			break;
    	}
    }
    
    /**
     * PREPARED to RESUMED and COMPLETE go into mPlayerStatus, while READY and BUFFERING go into
     * mBufferStatus, so a buffering change leaves the play state alone. A stored state changes
     * only when a status listener is set. Without one the state is ignored.
     */
    public void notifyStatusChanged(int state){
		switch(state) {
			case PREPARED :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged PREPARED");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = PREPARED;
					mOnStatusChangedListener.onPrepared(mID);
				}
				break;
			case PLAYED :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged PLAYED");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = PLAYED;
					mOnStatusChangedListener.onPlayed(mID);
				}
				break;
			case PAUSED :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged PAUSED");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = PAUSED;
					mOnStatusChangedListener.onPaused(mID);
				}
				break;
			case STOPPED :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged STOPPED");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = STOPPED;
					mOnStatusChangedListener.onStopped(mID);
				}
				break;
			case RESUMED :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged RESUMED");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = RESUMED;
					mOnStatusChangedListener.onResumed(mID);
				}
				break;	
			// COMPLETE is stored like the other play states, so getPlayerStatus keeps reporting it
			// until another play state arrives.
			case COMPLETE :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged MEDIA_PLAYBACK_COMPLETE");};
				if(mOnStatusChangedListener != null){
					mPlayerStatus = COMPLETE;
					mOnStatusChangedListener.onComplete(mID);
				}
				break;
			// This case and the SEND_CLIENT_DISCONNECT reply are the only two paths that move
			// mBufferStatus from BUFFERING to READY.
			case READY :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged READY");};
				if(mOnStatusChangedListener != null){
					mBufferStatus = READY;
					mOnStatusChangedListener.onReady(mID);
				}
				break;
			case BUFFERING :
				if(mDEBUG){Log.d(TAG, "["+mID+"] notifyStatusChanged BUFFERING");};
				if(mOnStatusChangedListener != null){
					mBufferStatus = BUFFERING;
					mOnStatusChangedListener.onBuffering(mID);
				}
				break;				
			default :
				Log.e(TAG, "["+mID+"] Unknown state : " + state);
				break;
		}
	}
	
	/**
	 * Setting this to null stops later states from being recorded at all, not just from being
	 * reported.
	 */
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		mOnStatusChangedListener = listener;
	}
	
	public void setOnMessageResponseListener(OnMessageResponseListener listener) {
		mOnMessageResponseListener = listener;
	}
	
	/**
	 * setOnMessageResponseListener must have been called first, because the listener is used
	 * directly here without a null check.
	 */
	public void sendVolumeValueUpdateById(int targetId, int volValue){
		mOnMessageResponseListener.sendVolumeValueUpdateById(targetId, volValue);
	}
}
