/*
 * Exchanges intent broadcasts between an app and a service, using the action strings in
 * MessageType. Outgoing register, update and unregister messages wrap their fields in a Bundle
 * under one bundle extra and are broadcast through the constructor's context. Incoming SERVICE
 * broadcasts reach screenReceiver only between startListening and stopListening, and it forwards
 * their screen ID to the stored GpListener.
 */
package com.samsung.groupcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class GroupPlayManager{

	private Context context;
	private GpListener listener;
	/**
	 * screenReceiver and screenFilter are registered together in startListening and removed
	 * together in stopListening.
	 */
	private BroadcastReceiver screenReceiver; 
	private IntentFilter screenFilter;
	private ExtListener extListener;
	private BroadcastReceiver extReceiver;
	private IntentFilter extFilter;
	public static String bandPktTag = "GroupPlayBandpkt";
	public static String bandLogTag = "GroupPlayBandLog";

	public GroupPlayManager(Context context) {
		this.context = context;							

		screenReceiver = new BroadcastReceiver() {		
			@Override
			public final void onReceive(Context c, Intent intent){
				// A broadcast that arrives after stopListening has cleared the listener is only
				// logged.
				if(listener==null) {						
					Log.d(bandLogTag,"[EXT_APP]Error : GPMessageManager.mListener is NULL");
				} else if(MessageType.SERVICE.getAction().equals(intent.getAction())) {				//GP_SERVICE
					Log.d(bandLogTag,"[EXT_APP]receive : GP_SERVICE");
					// Expects an extras bundle; the screen ID is read from the intent extras, not
					// from the message bundle that outgoing messages use.
					String screenID = intent.getExtras().getString("com.samsung.groupcast.extra.SCREEN_ID");	
					listener.onGpService(screenID);													
				}
			}
		};
		
		screenFilter = new IntentFilter();					
		screenFilter.addAction(MessageType.NETWORK_STATUS.getAction());	
		screenFilter.addAction(MessageType.SERVICE.getAction());

		
		
		extReceiver = new BroadcastReceiver() {				
			@Override
			public final void onReceive(Context c, Intent intent){
				if(extListener==null){
					Log.d(bandLogTag,"[GP]Error : ExtMessageManager.mExtListener is NULL");
				} else if(MessageType.REGISTER.getAction().equals(intent.getAction())){		//GP_REGISTER
					Bundle data = intent.getBundleExtra("com.samsung.groupcast.extra.MSG_BUNDEL");
					String packName = data.getString("com.samsung.groupcast.extra.PACKAGE_NAME");
					String capaInfo = data.getString("com.samsung.groupcast.extra.CAPABILITY_INFO");
				} else if(MessageType.UPDATE.getAction().equals(intent.getAction())){		//GP_UPDATE
					Bundle data = intent.getBundleExtra("com.samsung.groupcast.extra.MSG_BUNDEL");
					String packName = data.getString("com.samsung.groupcast.extra.PACKAGE_NAME");
					String status = data.getString("com.samsung.groupcast.extra.STATUS_INFO");
					String ScreenID = data.getString("com.samsung.groupcast.extra.SCREEN_ID");
					Log.d(bandLogTag,"[GP]receive : GP_UPDATE");
				} else if(MessageType.UNREGISTER.getAction().equals(intent.getAction())){	//GP_UNREGISTER			
					Log.d(bandLogTag,"[GP]receive : GP_UNREGISTER");
				}
			}
		};
		
		extFilter = new IntentFilter();						
		extFilter.addAction(MessageType.REGISTER.getAction());				
		extFilter.addAction(MessageType.UPDATE.getAction());		
		extFilter.addAction(MessageType.UNREGISTER.getAction());	
	}

	/**
	 * Each message uses the type's action as the intent action and puts the bundle, null for
	 * unregister, under the single bundle extra key.
	 */
	private void sendMessage(MessageType typ, Bundle data){		
		Intent intent = new Intent( typ.getAction() );		
		intent.putExtra("com.samsung.groupcast.extra.MSG_BUNDEL", data);	
		context.sendBroadcast(intent);						
	}
	
	public final void unregister(){			
		Log.d(bandLogTag,"[EXT_APP]send : UNREGISTER");
		// Carries no bundle, so receivers get a null message bundle.
		sendMessage(MessageType.UNREGISTER, null);
	}
	
	public final void register(String packageName, String capabilityInfo){
		Bundle data = new Bundle();
		data.putString("com.samsung.groupcast.extra.PACKAGE_NAME", packageName);
		data.putString("com.samsung.groupcast.extra.CAPABILITY_INFO", capabilityInfo);
		sendMessage(MessageType.REGISTER, data);	
		Log.d(bandLogTag,"[EXT_APP]send : REGISTER");
		Log.d(bandPktTag,"     PACKAGE_NAME :" + packageName);
		Log.d(bandPktTag,"     CAPABILITY_INFO :" + capabilityInfo);
	}
	
	/**
	 * Null values are stored as null entries, e.g. ExternalActivity sends a null status until
	 * setStatusInfo is called.
	 */
	public final void update(String packageName, String statusInfo, String screenID){
		Bundle data = new Bundle();
		data.putString("com.samsung.groupcast.extra.PACKAGE_NAME", packageName);
		data.putString("com.samsung.groupcast.extra.STATUS_INFO", statusInfo);
		data.putString("com.samsung.groupcast.extra.SCREEN_ID", screenID);
		sendMessage(MessageType.UPDATE, data);	
		Log.d(bandLogTag,"[EXT_APP]send : UPDATE");
        Log.d(bandPktTag,"     PACKAGE_NAME :" + packageName);
        Log.d(bandPktTag,"     STATUS_INFO :" + statusInfo);
        Log.d(bandPktTag,"     SCREEN_ID :" + screenID);
	}
	
	public final void startListening(GpListener listener) {		
		// Set before registering so the first delivered broadcast already finds a listener.
		this.listener = listener;								
		context.registerReceiver(screenReceiver, screenFilter);	
	}
	
	public final void stopListening() {						
		// Cleared first, so a broadcast still being delivered is logged instead of forwarded.
		listener = null;										
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, e.g. stopListening without startListening; that exception is swallowed.
		try{
			context.unregisterReceiver(screenReceiver);			
		} catch (Exception e) { 
		}
	}
	
	//=====================Interface====================
	public interface GpListener {				
		void onGpService(String ScreenID);		
	}
	public interface ExtListener {				
	}
	
	/**
	 * Maps each message kind to the action string that both the senders and the receive filters
	 * match on.
	 */
	public enum MessageType {				
		REGISTER("com.samsung.groupcast.action.GP_REGISTER"),
		UPDATE("com.samsung.groupcast.action.GP_UPDATE"),
		SERVICE("com.samsung.groupcast.action.GP_SERVICE"),
		NETWORK_STATUS("com.samsung.groupcast.action.GP_NETWORK_STATUS"),
		UNREGISTER("com.samsung.groupcast.action.GP_UNREGISTER");
		
		String action;
		
		MessageType(String action) {
			this.action = action;
		}
		
		/**
		 * Package-private, so only classes in this package read the action strings.
		 */
		final String getAction() {
			return action;
		}
	}
}
