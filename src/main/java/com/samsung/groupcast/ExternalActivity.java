/*
 * Base activity that ties its lifecycle to broadcasts sent through a GroupPlayManager. onCreate
 * builds the manager and a tag prefix. onStart listens for service broadcasts with this activity
 * as listener, and onResume sends a register and then an update carrying the status info. onPause
 * sends an unregister, and onStop stops listening. A status set through setStatusInfo is sent at
 * once and again on every later resume.
 */
package com.samsung.groupcast;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ExternalActivity extends Activity implements GroupPlayManager.GpListener{
	
	private ExternalActivity activity;	
	private GroupPlayManager manager;	
	private String packageName;			
	protected String groupName;			
	protected String statusInfo;		
	protected String tagPrefix;			
	public static String bandPktTag = "GroupPlayBandpkt";
	public static String bandLogTag = "GroupPlayBandLog";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = this;											
		packageName = getApplication().getPackageName();			
		groupName = "GroupPlay";									
		statusInfo = null;											
		// The prefix is sent as the screen ID in updates, e.g. package "a.b" and class "Foo" give
		// "a.b:Foo".
		tagPrefix = packageName + ":" + this.getClass().getSimpleName();
		manager = new GroupPlayManager(activity);					
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		Log.d("GroupPlayBand","[onStart]"+this.getClass().getSimpleName());
		manager.startListening(this);								
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// groupName goes in the slot that register fills as capability info.
		manager.register(packageName, groupName);					
		manager.update(packageName, statusInfo, tagPrefix);			
		Log.d("GroupPlayBand","[onResume]"+this.getClass().getSimpleName());
	}
	
	@Override
	protected void onPause(){
		Log.d("GroupPlayBand","[onPause]"+this.getClass().getSimpleName());
		super.onPause();
		manager.unregister();
	}
	
	@Override
	protected void onStop(){
		Log.d("GroupPlayBand","[onStop]"+this.getClass().getSimpleName());
		manager.stopListening();
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(manager!=null)
			manager=null;
	}
	
	@Override
	public void onGpService(String ScreenID){
		Log.d(bandLogTag,"[EXT_APP]receive : onGPservice : ExternalActivity");
	}
	
	public void setStatusInfo(String status) throws InvalidLengthException{
		// Only statuses longer than 8 chars are rejected; a 9-char status throws, keeps the
		// previous statusInfo and sends no update, while a null status throws NullPointerException
		// here.
		if(status.length() > 8){
			throw new InvalidLengthException(status);
		}else{
			statusInfo = status;
		}

        // Reached only for an accepted status, so it is broadcast now rather than at the next
        // onResume.
        manager.update(packageName, statusInfo, tagPrefix);
	}
	
	public class InvalidLengthException extends Exception{
		private String statusInfo;

		public InvalidLengthException(String status){
			statusInfo = status;
		}
		
		public String getMessage(){
			return "Length of Statusinfo("+statusInfo+") is "+statusInfo.length()+ "byte. Too long! we support maximun 8byte.";
		}
	}
	
}
