/*
 * Decides whether this device joins a shared video session as a client or starts one itself as
 * server. onCreate starts and binds ChordService, shows a loading dialog and starts a daemon
 * thread that posts SERVER_HANDLER to mHandler after 5 seconds; when the service connects,
 * startChord joins the network on the first available interface. Incoming messages of the form
 * type%value reach onReceiveMessage, where a server IP replaces the server fallback with
 * CLIENT_HANDLER and a full-session notice replaces it with NO_ENTERING_HANDLER. Each of these
 * handled messages stops and unbinds the service, may launch ShareVideo or PlaylistActivity, and
 * finishes the activity.
 */
package com.sec.android.app.mv.player.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.chord.InvalidInterfaceException;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.groupcast.ExternalActivity;
import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.multivision.chord.ChordService;

import java.io.FileNotFoundException;
import java.util.List;

public class ShareVideoMainActivity extends ExternalActivity implements ChordService.IChordServiceListener {
    /**
     * List type passed to PlaylistActivity when no server is found and the activity was not opened
     * from the local player.
     */
    private static final int PLAYLIST_TYPE_PICKER = 0;
    private static final int ERROR = -1;
    private static final String TAG = "ShareVideoMainActivity";
    private ChordService mChordService = null;
    private int mNetInterface = 0;
    private String deviceName = null;

    /**
     * Codes used as Message.what for mHandler, kept apart from the 300-range codes that arrive
     * inside network messages.
     */
    private static final int SERVER_HANDLER = 1000;
    private static final int CLIENT_HANDLER = 1001;
    private static final int TIMEOUT = 1002;
    private static final int NO_ENTERING_HANDLER = 1003;
    private String mServerIP = null;
    private String mServerTitle = null;
    private Uri mUri = null;
    private boolean mFromLocalVideoPlayer = false;
    /**
     * Type codes expected as the first %-separated field of a received message.
     */
    private static final int SERVER_IP = 300;
    private static final int SERVER_TITLE = 301;
    private static final int MAX_PARICIPANTS = 303;
    /**
     * Set only in onDestroy; it ends the polling loop of ListenChordServiceThread.
     */
    private boolean mTimeout=false;
    private boolean mIsServiceBound=false;
    /**
     * Guards against stopping the service twice, once from a handler case and again from
     * onDestroy.
     */
    private boolean mChordServiceStopped = false;
    private Context mContext = null;
    private ProgressDialog mloadingDialog = null;
    private ListenChordServiceThread thread = null;
    private AlertDialog mErrorPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() - start");

        super.onCreate(savedInstanceState);
        mContext = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // isShareVideoSupported returns true, so in the shown code the else branch runs.
        if ( !isShareVideoSupported() ) {
            String title = getString(R.string.share_video);
            String message = getString(R.string.mv_firmware_not_support);
            createErrorDialog(title, message);
        } else {
            // The service is both started and bound, and stopChordService undoes both.
            startService();
            bindChordService();

            deviceName = getIntent().getStringExtra("DeviceName");
            // Only an initial value: startChord replaces it with the first interface the service
            // reports.
            mNetInterface = getIntent().getIntExtra("netIF", 0);
            Log.i(TAG, "onCreate. mNetInterface : " + mNetInterface);
            mFromLocalVideoPlayer = getIntent().getBooleanExtra("From", false);
            Log.i(TAG, "onCreate. mFromLocalVideoPlayer : " + mFromLocalVideoPlayer);
            mUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

            SpannableString loadString = new SpannableString(getString(R.string.popup_message_sharevideo_loading));
            // The dialog cannot be cancelled by the user; it goes away only in onDestroy, after
            // the activity has finished.
            if(mloadingDialog == null) {
                   mloadingDialog = new ProgressDialog(mContext);
                   mloadingDialog.setIndeterminate(false);
                   mloadingDialog.setCancelable(false);
                   mloadingDialog.setCanceledOnTouchOutside(false);

                   loadString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.load_color)), 0,
                           loadString.length(), 0);
                   mloadingDialog.setMessage(loadString);
                   mloadingDialog.show();
            }

            // The thread gets mHandler so that its delayed fallback runs on the main thread, where
            // the handler was created.
            thread  = new ListenChordServiceThread(mHandler);
            thread.start();        
        }
    }

    /**
     * Order matters: stopChord needs mChordService, and unbindChordService sets it to null, so the
     * leave and stop calls must come first.
     */
    protected void stopChordService() {
        mChordServiceStopped = true;
        stopChord();
        unbindChordService();
        stopService();

    }
    
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() - start");
        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() - start");
        super.onResume();

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() - start");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() - start");

        if (mloadingDialog != null && mloadingDialog.isShowing()) {
            mloadingDialog.dismiss();
            mloadingDialog = null;
        }
        // Setting this ends the polling loop of the background thread if it is still running.
        mTimeout = true;
        if (!mChordServiceStopped) {
            stopChordService();
        }
        clear();
        // Drops any pending fallback or client message so it cannot launch a screen after
        // destruction; onReceiveMessage checks for the null handler before posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
    }

    /**
     * Joins an existing session: ShareVideo gets the server title and IP learned from messages,
     * plus a fixed rtsp URI.
     */
    private void callMoviePlayerAsClient() {
        Log.d( TAG, "callMoviePlayerOfServer E");
        Intent intent = new Intent(this, ShareVideo.class);
        intent.putExtra("ServerTitle",mServerTitle);
        intent.putExtra("ServerIP",mServerIP);

        intent.setData(Uri.parse("rtsp://multivision"));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DeviceName", deviceName );
        startActivity(intent);
    }

    /**
     * Starts a session from the video the activity was opened with; mUri comes from EXTRA_STREAM
     * and must be non-null here.
     */
    private void callMoviePlayerAsServer() {
        Log.d( TAG, "callMoviePlayerOfClient E");
        Intent intent = new Intent(this, ShareVideo.class);
        intent.putExtra("uri", mUri.toString());

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DeviceName", deviceName );

        intent.putExtra("From", true);
        startActivity(intent);

    }    
    
    private void callPlaylist(int type) {
        LogS.d( TAG, "callPlaylist E. type :" + type);
        Intent intent = new Intent(this, PlaylistActivity.class);

        intent.putExtra("ListType", type);
        intent.putExtra("DeviceName", deviceName);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }    
    
    /**
     * Picks the first available interface and starts ChordService on it, or only shows a network
     * error toast if the list is empty. Exceptions from the start call are logged and swallowed,
     * so a failed start leaves the server fallback timer to decide.
     */
    public void startChord() throws IllegalArgumentException, IllegalStateException, 
                    InvalidInterfaceException, Exception {
        Log.i(TAG, "startChord E. mNetInterface : " + mNetInterface);


           List<Integer> interface_list = mChordService.getAvailableInterfaceTypes();

           if (interface_list.isEmpty()) {
               Log.e(TAG, "startChord. interface_list is empty");
               Toast.makeText(this, R.string.error_network_error_occurred, Toast.LENGTH_SHORT).show();
           } else {
               // Always true in this branch, since the list was checked as non-empty just above.
               if (interface_list.size() > 0) {
                   mNetInterface = interface_list.get(0);
               }

               Log.i(TAG, "startChord. mNetInterface : " + mNetInterface);
               try {
                   mChordService.start(mNetInterface, true);
               } catch (IllegalArgumentException e) {
                   Log.d(TAG, "Fail to start -" + e.getMessage());
               } catch (InvalidInterfaceException e) {
                   Log.d(TAG, "There is no such a connection.");
               } catch (Exception e) {
                   Log.d(TAG, "Fail to start -" + e.getMessage());
               }

           }
    }

    public void bindChordService() {
        Log.d(TAG, "bindChordService()");
        // Binds only when no service is held yet; the reference itself is set later in
        // onServiceConnected.
        if (mChordService == null) {
            Intent intent = new Intent(this, ChordService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindChordService() {
        Log.i(TAG, "unbindChordService()");
        // unbindService is called only while a bound connection exists, but the reference is
        // cleared in every case.
        if (mChordService != null && mIsServiceBound) {
            unbindService(mConnection);
        }
        mChordService = null;                
    }

    private void startService() {
        Log.i(TAG, "startService()");
        Intent intent = new Intent(this, ChordService.class);
        startService(intent);
    }

    public void stopService() {
        Log.d(TAG, "stopService()");
        Intent intent = new Intent(this, ChordService.class);
        stopService(intent);
    }
    
    /**
     * Leaves the channel before stopping the service, and does nothing once the service reference
     * has been cleared.
     */
    public void stopChord() {
        Log.i(TAG, "stopChord mChordService =>" + mChordService);
        if (mChordService != null) {
            mChordService.leaveChannel();
            mChordService.stop();
        }
    }

    /**
     * Called from onDestroy to drop the context held by this activity.
     */
    public void clear() {
        mContext = null;
    }

    /**
     * Once bound, registers this activity as the service listener through mContext and starts
     * Chord. A failure here is printed and the activity keeps waiting for the 5-second fallback.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            ChordService.ChordServiceBinder binder = (ChordService.ChordServiceBinder) service;
            mChordService = binder.getService();
            mIsServiceBound=true;
            
            try {
                mChordService.initialize((ShareVideoMainActivity) mContext);
                startChord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");
            // Called by the system when the service connection is lost; clearing mIsServiceBound
            // makes unbindChordService skip unbindService afterwards.
            mChordService = null;
            mIsServiceBound=false;
            
        }
    };

    /**
     * Schedules the server fallback, then polls every 100 ms until a server IP arrives or
     * onDestroy sets mTimeout.
     */
    private class ListenChordServiceThread extends Thread{
        Handler handler;

        public ListenChordServiceThread(Handler mHandler) {
            handler = mHandler;
            // A daemon thread does not keep the process alive if it is still polling.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            LogS.d(TAG, "run E." + " mServerIP : " + mServerIP + ", mTimeout : " + mTimeout);

            // Fall back to the server role if no server IP arrives in time
            handler.sendMessageDelayed(handler.obtainMessage(SERVER_HANDLER), 5000);
            while (!mTimeout){
               if (mServerIP == null) {
                   try {
                           Thread.sleep(100);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
               } else {
                   // The client switch is already scheduled by onReceiveMessage; the loop only
                   // stops waiting here.
                   Log.d(TAG, "ListenChordServiceThread. mServerIP is : " + mServerIP);

                   break;
               }
            }
            thread.interrupt();
        }
    }

    /**
     * Turns a handler or message code into its name for logging; any other value yields "None".
     */
    private String getHandlerMsg( int msg ) {
        String msgString = "None";
        switch (msg) {
        case SERVER_HANDLER:
            msgString = "SERVER_HANDLER";
            break;
        case CLIENT_HANDLER:
            msgString = "CLIENT_HANDLER";
            break;
        case TIMEOUT:
            msgString = "TIMEOUT";
            break;            
        case SERVER_IP:
            msgString = "SERVER_IP";
            break;
        case SERVER_TITLE:
            msgString = "SERVER_TITLE";
            break;
        case MAX_PARICIPANTS:
            msgString = "MAX_PARICIPANTS";
            break;
        case NO_ENTERING_HANDLER:
            msgString = "NO_ENTERING_HANDLER";
            break;
        default:
            msgString = "None";
            break;
        }
        return msgString;
    }
    
    private Handler mHandler = new Handler() {      
        @Override
        public void handleMessage(Message msg) {
            LogS.d(TAG, "handleMessage. msg : " + getHandlerMsg(msg.what));            

            switch (msg.what) {
            // Reached when 5 seconds pass with no server IP or full-session notice. The device
            // becomes the server if launched from the local player, and otherwise opens the
            // playlist picker, but only while the activity is resumed.
            case SERVER_HANDLER:
                stopChordService();
                if (mFromLocalVideoPlayer) {
                    callMoviePlayerAsServer();
                } else {
                    if (isResumed()) {
                        callPlaylist(PLAYLIST_TYPE_PICKER);
                    }
                }
                finish();                
                break;
            // Posted 500 ms after a server IP is received, which leaves time for a SERVER_TITLE
            // message to arrive and be passed on.
            case CLIENT_HANDLER:
                stopChordService();
                callMoviePlayerAsClient();
                finish();
                break;
            case NO_ENTERING_HANDLER:
                // The session limit of 5 is passed as the format argument of the message.
                String message = getString(R.string.popup_message_maximin_participants_reached, 5);
                Toast toast = Toast.makeText(ShareVideoMainActivity.this, message, Toast.LENGTH_SHORT);
                // This relies on the default toast view being a LinearLayout whose first child is
                // its TextView. Where a toast has no view, it is shown as it is.
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                if (toastLayout != null) {
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                }
                toast.show();

                stopChordService();
                thread.interrupt();
                finish();
                break;
            // Stops and finishes without launching anything.
            case TIMEOUT:
                stopChordService();
                thread.interrupt();
                finish();
                break;
            }
        }
    };
    
    @Override
    public void onReceiveMessage(String node, String channel, String message) {
        // For example "301%Title" splits into {"301", "Title"}, so type is 301, SERVER_TITLE, and
        // mServerTitle becomes "Title". A first field that is not a number makes the message be
        // logged and ignored.
        String[] unit = message.split("%");

        int type;
        try {
            type = Integer.valueOf(unit[0]).intValue();
        } catch (NumberFormatException e) {
            Log.d( TAG, "onReceiveMessage. unknown message : " + message);
            return;
        }
        Log.d( TAG, "onReceiveMessage. message : " + message + ", " + getHandlerMsg(type));

        switch (type) {
        case SERVER_IP:
            // Cancels both pending decisions before posting CLIENT_HANDLER, so a repeated IP
            // message resets the 500 ms wait rather than queueing a second launch.
            if( unit.length > 1 && unit[1] != null && mHandler != null ) {
                mServerIP = unit[1];
                mHandler.removeMessages(SERVER_HANDLER);
                mHandler.removeMessages(CLIENT_HANDLER);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(CLIENT_HANDLER), 500);
            }            
            Log.d( TAG, "onReceiveMessage. Server IP is : " + mServerIP);
            break;

        case SERVER_TITLE:
            // Only stores the title; it is used if it arrives before the client launch runs.
            if( unit.length > 1 && unit[1] != null) {
                mServerTitle = unit[1];
            }            
            Log.d( TAG, "onReceiveMessage. Server mServerTitle is : " + mServerTitle);
            break;
        case MAX_PARICIPANTS:
            // Removes the server fallback and posts the refusal 2 seconds later; a CLIENT_HANDLER
            // that is already queued is not removed.
            if (unit.length > 1 && unit[1] != null && mHandler != null) {
                mHandler.removeMessages(SERVER_HANDLER);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(NO_ENTERING_HANDLER), 2000);
            }
            break;
        default:
            LogS.d( TAG, "There's no case");
            break;

        }  
    }

    @Override
    public void onFilesWillReceive(String node, String channel, String fileName, String trId, int totalCount, boolean bMulti) {
        Log.d(TAG, "onFilesWillReceive");
        // Accepts every offered transfer by its id with fixed arguments, and needs mChordService
        // to be bound at this point.
        SchordChannel mChannel = mChordService.getChannel();
        mChannel.acceptFile(trId, 30000, 2, 300 * 1024);
        
        Log.d( TAG, "ShareVideoMain onFilesWillReceive" + mChannel); 
       
       }

    @Override
    public void onFilesProgress(boolean bSend, String node, String channel, int progress, String trId, int index, boolean bMulti) {
        Log.d(TAG, "onFilesProgress");        
    }

    @Override
    public void onFilesCompleted(int reason, String node, String channel, String trId, String fileName, int index) {
        Log.d(TAG, "onFilesCompleted");        
    }

    @Override
    public void onFilesFinish(int reason, String node, String channel, String trId) {
        Log.d(TAG, "onFilesFinish");        
    }

    @Override
    public void onNodeEvent(String fromNode, String fromChannel, boolean bJoined) {
        Log.d(TAG, "onNodeEvent node : " + fromNode + ", channel : " + fromChannel + ", bJoined : " + bJoined );        
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(TAG, "onNetworkDisconnected");        
    }

    @Override
    public void onUpdateNodeInfo(String nodeName, String ipAddress, int portNum) {
        Log.d(TAG, "onUpdateNodeInfo");        
    }

    @Override
    public void onConnectivityChanged() {
        Log.d(TAG, "onConnectivityChanged");        
    }

    @Override
    public void onUpdateNodeInfo(String name, String ip) {
        Log.d(TAG, "onUpdateNodeInfo");
    }

    @Override
    public String sendFile(String toChannel, String strFilePath, String toNode) throws FileNotFoundException {
        Log.d(TAG, "sendFile");
        return null;
    }

    @Override
    public void onFileCompleted(int reason, String node, String channel, String exchangeId, String fileName) {
        Log.d(TAG, "onFileCompleted");
    }

    @Override
    public void onFileProgress(boolean bSend, String node, String channel, int progress, String exchangeId) {
        Log.d(TAG, "onFileProgress");
    }

    @Override
    public void onFileReceived(String fromNode, String fromChannel, String fileName, String hash, String fileType,
            String exchangeId, long fileSize, String tmpFilePath) {
        Log.d(TAG, "onFileReceived");
    }
    
    /**
     * Both the OK button and cancelling the dialog finish the activity.
     */
    private void createErrorDialog(String title, String msg) {
        Log.e(TAG, "createErrorDialog");

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogS.d(TAG, "Error Popup - ok click");
                finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                LogS.d(TAG, "Error Popup - cancel click");
                finish();
            }
        });
        mErrorPopup = dialog.create();
        mErrorPopup.show();
    }
    
    private boolean isShareVideoSupported() {
        return true; 
    }    
}
