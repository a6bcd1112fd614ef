/*
 * Wraps the Facebook SDK's static active Session so other code can log in, like a URL, upload a
 * photo, invite friends and fetch profile data. Each result comes back later as a Message whose
 * what is one of the integer codes below. It goes to the handler of the MainActivity stored by
 * SetActivity, so SetActivity must run first and be given a MainActivity. A login either reuses an
 * opened session, asking only for missing permissions, or builds a new session whose status
 * callback carries on with the pending action once it opens. The photo upload keeps its bytes in a
 * shared static buffer.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookDelegate {	

	/**
	 * Values sent as Message.what to MainActivity's handler; of these, only GET_MY_ID and
	 * GET_FRIEND_ID messages also carry an obj payload.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAIL = 1;
	public static final int GET_MY_ID = 3;
	public static final int GET_FRIEND_ID = 4;
	public static final int SUCCESS_LIKE = 5;
	public static final int FAIL_LIKE = 6;
	public static final int SUCCESS_WRITE_FEED = 7;
	public static final int FAIL_WRITE_FEED = 8;
	public static final int FAIL_INIT_DATA = 9;	
	
	/**
	 * Context for every Session, dialog and open request, and cast to MainActivity whenever a
	 * result code is sent.
	 */
	static Activity gActivity = null;
	Bundle mSavedInstanceState;	
	
	/**
	 * Photo bytes copied by SavePhotoFile and read when the upload request is built; reset to null
	 * once the upload response arrives.
	 */
	static byte[] gPhotoFileData = null;
	
	static void SetActivity(Activity activity,Bundle savedInstanceState )
	{
		gActivity = activity;
	}
	
	/**
	 * Makes sure an active session exists: creates one if none is set, and replaces a closed one
	 * after clearing its token, because a closed session cannot be opened again. Sessions that are
	 * open or not yet opened are kept.
	 */
	static void LoadFBSession()
	{
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(gActivity));
		}
		else
		{
			if (Session.getActiveSession().getState().isClosed())
			{
				Session.getActiveSession().closeAndClearTokenInformation();
				Session.setActiveSession(new Session(gActivity));				
			}
		}
	}


	
	/**
	 * Returns null with no active session, otherwise a copy of its token string.
	 */
	static String GetAccessToken(){
		
		if (Session.getActiveSession() == null)
			return null;
		
		return new String(Session.getActiveSession().getAccessToken());
	}
	
	static boolean IsOpened(){
		
		if (Session.getActiveSession() == null)
			return false;
		
		return Session.getActiveSession().isOpened();
	}	
	
	/**
	 * True only when the active session has loaded a cached token but is not yet opened; false
	 * with no session or in any other state, including an already opened one.
	 */
	static boolean ExistPrevioutSession(){
		
		if (Session.getActiveSession() == null)
		{
			return false;
		}
		else
		{
			if (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	static void OpenSession()
	{
	}
	
	/**
	 * Likes at once if a session is opened. Otherwise it opens the active session for publishing,
	 * and the callback posts the like on OPENED or sends FAIL_LIKE on CLOSED_LOGIN_FAILED,
	 * ignoring intermediate states.
	 */
	static void LoginWithLike(String url)
	{
		if ( IsOpened()){
			Like(url);
			return ;
		}
		
        LoadFBSession();
		
		// Final copy so the anonymous callback below can capture it.
		final String fUrl = new String(url);
		
        Session newSession = Session.getActiveSession();
        List<String> permissions = new ArrayList<String>();
        permissions.add("user_likes");
        permissions.add("publish_actions");
        permissions.add("user_friends");
        permissions.add("email");
        Session.OpenRequest req = new Session.OpenRequest(gActivity);
        // Tries single sign-on through the installed Facebook app first and falls back to a web
        // login dialog.
        req.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        req.setPermissions(permissions);

        req.setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
		  	  	if (state == SessionState.OPENED ) {// login success
		  		  
		  	  		Like(fUrl);
		        	
				}
				else if (state == SessionState.CLOSED_LOGIN_FAILED){ // login fail

				      Message msg = new Message();
				      msg.what = FAIL_LIKE;
				  	  MainActivity mainActivity = (MainActivity) gActivity;			  	      
				  	  
				  	  mainActivity.mFacebookHandler.sendMessage(msg);
				}
			}
		});
		
        // Opened for publish because the list includes publish_actions, a publish permission.
        newSession.openForPublish(req);	

	}
    
    /**
     * Posts an Open Graph like of the URL for the active session's user. The work is posted to the
     * main looper, so the async task is created and started on the UI thread whatever thread calls
     * Like. Any response error maps to FAIL_LIKE, otherwise SUCCESS_LIKE.
     */
    static void Like(String url)
    {
  	  Handler mHandler = new Handler(Looper.getMainLooper());
		  // Use a Runnable to post the delayed task to the looper.
  	  
  	  final String fUrl = new String(url);
  	  
  	  mHandler.postDelayed(new Runnable() {
  	    @Override
  	    public void run() {
          Bundle postParams = new Bundle();
          // The liked URL travels as the "object" parameter of the POST to /me/og.likes.
          postParams.putString("object", fUrl);

          //Post the request:
          Request.Callback callback = new Request.Callback() {
              public void onCompleted(Response response) {
      	        
      	      	  Message msg = new Message();
            	  
      	          if (response.getError() != null) {
      	        	  msg.what = FAIL_LIKE;
      	          }
      	          else 
      	          {
      	        	  msg.what = SUCCESS_LIKE;
      	          }
      	        	
              	  MainActivity mainActivity = (MainActivity) gActivity;
              	  mainActivity.mFacebookHandler.sendMessage(msg);
              }
          };
            
          Request req = new Request(Session.getActiveSession(),
          "/me/og.likes", postParams, HttpMethod.POST, callback);
          
          // The HTTP call runs in the background task and the callback is invoked when it
          // finishes.
          RequestAsyncTask task = new RequestAsyncTask(req);
          task.execute();
  	    }
  	  }, 0);


    }
    
    
    /**
     * Requests the active session's permission list; the callback leaves the response unused, so
     * no code reaches the handler.
     */
    static void CheckPermission()
    {
        Request req = new Request(Session.getActiveSession(), "/me/permissions");

        req.setCallback(new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
			}
		});
        
        req.executeAsync();
    }
    
    /**
     * Shows the app-request dialog on the main thread, limited to friends not using the app yet;
     * the completion listener is empty, so no result code is sent.
     */
    static void InviteFriend()
    {
  	  
  	  Handler mHandler = new Handler(Looper.getMainLooper());
		  // Use a Runnable to post the delayed task to the looper.
  	  mHandler.postDelayed(new Runnable() {
  	    @Override
  	    public void run() {
    	      Bundle params = new Bundle();
    	      params.putString("message", "Invite GrooveCatch");
    	      params.putString("filters", "app_non_users");
    	      WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(gActivity, Session.getActiveSession(), params))
    	          .setOnCompleteListener(new WebDialog.OnCompleteListener() {

    	              @Override
    	              public void onComplete(Bundle values, FacebookException error) {
    	              }

    	          })
    	          .build();
    	      requestsDialog.show();		    	        
  	    }
  	  }, 0);


    }    
    
    
    /**
     * Logs in with user_friends and email. An opened session only asks for missing ones and sends
     * LOGIN_SUCCESS at once when none are missing. Otherwise a new session is made active and
     * opened for read. Both callbacks send LOGIN_SUCCESS when opened and LOGIN_FAIL on
     * CLOSED_LOGIN_FAILED.
     */
    static void TryLogin()
    { 
        List<String> requiredPermissions = new ArrayList<String>();
        
        requiredPermissions.add("user_friends");
        requiredPermissions.add("email");

  	  if ( IsOpened()){
  		  
  		    // Example: a session that already has email but not user_friends yields
  		    // [user_friends], and only that is requested.
  		    List<String> requirePermissionResult = GetRequirePermissions(Session.getActiveSession(), requiredPermissions ); 
  		    
  		    if (requirePermissionResult.size() > 0 )
  		    {
  		    
  		  	// Attached before the request so the state change it causes reaches this callback; it
  		  	// keeps firing on later changes until removed.
  		  	Session.getActiveSession().addCallback(new Session.StatusCallback() {
  			@Override
  			public void call(Session session, SessionState state, Exception exception) {
  				
  		  	  	if (session.isOpened() ) {// login success			  		  
  		  	  		SendCallback(LOGIN_SUCCESS);		  	        
  				}
  				else if (state == SessionState.CLOSED_LOGIN_FAILED){ // login fail
  				      SendCallback(LOGIN_FAIL);
	
  				}
  				
  				
  				// Detaches only in a settled state, so later state changes of the same session
  				// send no further codes.
  				if ( session.isOpened() || session.isClosed() ) {
        	        session.removeCallback(this);
        	    }
  			}
  		});

  		
  		Session.getActiveSession().requestNewReadPermissions((new Session.NewPermissionsRequest(gActivity, requirePermissionResult)));
  		  		    }  
  		    else
  		    {
  		    	SendCallback(LOGIN_SUCCESS);
  		    }
  		}
  		else{
			  final Session session = new Session.Builder(gActivity).build();
			  Session.setActiveSession(session);
			  
			  // Only permissions the new session lacks go on the request; with none missing the
			  // request keeps its default permissions.
			  List<String> requirePermissionResult = GetRequirePermissions(session, requiredPermissions); 
			  
			  Session.OpenRequest request = new Session.OpenRequest(gActivity).setCallback(new Session.StatusCallback() {

				  
				@Override
				public void call(Session session, SessionState state, Exception exception) {
  		  	  	
					if (session.isOpened() ) {// login success			  		  
	  		  	        SendCallback(LOGIN_SUCCESS);		  	        
	  				}
					else if (state == SessionState.CLOSED_LOGIN_FAILED){ // login fail
						SendCallback(LOGIN_FAIL);
					}
					
					if ( session.isOpened() || session.isClosed() ) {
        	            session.removeCallback(this);
        	        }					
				}
			});
			 

			if ( requirePermissionResult.size() > 0 ){
				request.setPermissions(requirePermissionResult);
			}

			session.openForRead(request);
  		}
    }
    
 
    
    /**
     * Clears the cached token and unsets the active session, so IsOpened turns false and the next
     * login builds a fresh session; with no session set it does nothing.
     */
    static void TryLogout()
    { 
  	  if ( Session.getActiveSession() != null ){

  		  Session.getActiveSession().closeAndClearTokenInformation();
  		  Session.setActiveSession(null);
  	  }
    }

    /**
     * Fetches the logged-in user and sends GET_MY_ID with obj a three-element list [id, name,
     * "emptyEmail"], the last always that fixed text, or FAIL_INIT_DATA if the response has an
     * error.
     */
    static void GetMyData(){
  	  
        final Session session = Session.getActiveSession();	  	  	
        
        Request meRequest = Request.newMeRequest(session,
        	      new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
						
							FacebookRequestError error = response.getError(); 
							
							if (error != null)
							{	
						        Message msg = new Message();
						        msg.what = FAIL_INIT_DATA;
						    	MainActivity mainActivity = (MainActivity) gActivity;
						    	mainActivity.mFacebookHandler.sendMessage(msg);
							}
							else{
								
								List<String> userData = new ArrayList<String>();
								
								userData.add(user.getId());
								userData.add(user.getName());
								
								userData.add("emptyEmail");
								
					            Message msg = new Message();
					            msg.what = GET_MY_ID;
					            msg.obj = userData;
					        	MainActivity mainActivity = (MainActivity) gActivity;
					        	mainActivity.mFacebookHandler.sendMessage(msg);
							}
						}
        	      });
        
        // The single request runs as an async batch; its callback runs on completion.
        RequestBatch requestBatch = new RequestBatch(meRequest);

        requestBatch.executeAsync();
    }    

    
    /**
     * Fetches the friend list and sends GET_FRIEND_ID with obj holding two parallel lists, ids
     * then names, or FAIL_INIT_DATA on error. Example: friends Ann with id 1 and Bo with id 2 give
     * [[1, 2], [Ann, Bo]].
     */
    static void GetFriendData(){
  	  
        final Session session = Session.getActiveSession();	  	  	
        
        Request friendRequest = Request.newMyFriendsRequest(session,
        	      new Request.GraphUserListCallback() {

						@Override
						public void onCompleted(List<GraphUser> users, Response response) {
						
							FacebookRequestError error = response.getError(); 
							
							if (error == null)
							{
								Message msg = new Message();
								msg.what = GET_FRIEND_ID;
								
								List<List<String>> friendData = new ArrayList<List<String>>();
									
								List<String> userID = new ArrayList<String>();								
								List<String> userName = new ArrayList<String>();
								
								friendData.add(userID);
								friendData.add(userName);
								
								// Index i of both lists belongs to the same friend; an empty
								// friend list still sends GET_FRIEND_ID with two empty lists.
								for (GraphUser aUser : users) {
									
									 userID.add(aUser.getId());
									 userName.add(aUser.getName());
					            }
								
					            msg.obj = friendData;
					        	MainActivity mainActivity = (MainActivity) gActivity;
					        	mainActivity.mFacebookHandler.sendMessage(msg);					            
							}	
							else
							{
						        Message msg = new Message();
						        msg.what = FAIL_INIT_DATA;
						    	MainActivity mainActivity = (MainActivity) gActivity;
						    	mainActivity.mFacebookHandler.sendMessage(msg);
							}
						}
        	      });

        Bundle params = new Bundle();
        // Limits the fields returned per friend; only id and name are read above.
        params.putString("fields", "name,first_name,last_name,id");
        
        friendRequest.setParameters(params);
        
        Request.executeBatchAsync(friendRequest);        
    }    
      
    /**
     * Returns, in input order, the entries of permissionList that aSession has not been granted;
     * empty when all are granted, and duplicates in the input stay duplicated.
     */
    static List<String> GetRequirePermissions(Session aSession, List<String> permissionList )
    {
    	
    	List<String> permissionResult = new ArrayList<String>();
    	
        for ( String aPermission : permissionList ){
      	  
        	if ( aSession.getPermissions().contains(aPermission) == false ){
        		permissionResult.add(new String(aPermission));
        	}	
        }
        
        return permissionResult;
    }
    
    /**
     * Keeps a private copy of the photo so the upload can run after login completes; null or empty
     * input leaves the earlier buffer untouched.
     */
    static void SavePhotoFile(byte[] aBuffer)
    {
        if (aBuffer != null && aBuffer.length > 0)
        {
        	gPhotoFileData = new byte[aBuffer.length];
        	System.arraycopy(aBuffer, 0, gPhotoFileData, 0, aBuffer.length);
        }        	
    }
    
    /**
     * Builds an unsent POST to me/photos with the image bytes as "source" and the caption as
     * "message"; the caller runs it.
     */
    public static Request newMyUploadPhotoRequest(Session session, byte[] photoFile, String caption,
            Request.Callback callback) {
        Bundle parameters = new Bundle(2);
        parameters.putByteArray("source", photoFile);
        parameters.putString("message", caption);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }
    
    /**
     * Uploads with the active session and sends SUCCESS_WRITE_FEED or FAIL_WRITE_FEED, clearing
     * the shared buffer when the response arrives.
     */
    public static void newMyUploadPhotoRequest(byte[] aPhotoFile, String aCaption) {
    	Request request = newMyUploadPhotoRequest(Session.getActiveSession(), aPhotoFile, aCaption,        new Request.Callback() {
            public void onCompleted(Response response) {
            	
            	if (response.getError() == null)
            	{	
            		SendCallback(SUCCESS_WRITE_FEED);
            	}
            	else
            	{ 	
            		SendCallback(FAIL_WRITE_FEED);
            	}
            	
            	gPhotoFileData = null;
            }
        });

    	if ( request != null )
    		request.executeAsync();
    	else
    	{
    		SendCallback(FAIL_WRITE_FEED);
    		gPhotoFileData = null;
    	}	
    } 
    
    /**
     * Uploads a captioned photo, logging in or adding publish_actions first when needed. An opened
     * session with that permission uploads on the main thread. An opened session without it
     * requests the permission and uploads from the status callback once open. With no opened
     * session, a new one is opened for publish. A failed login sends FAIL_WRITE_FEED.
     */
    static void LoginWithUploadPhoto(byte[] aPhotoFile, String aCaption)
    {
    	  
    	  SavePhotoFile(aPhotoFile);
    	  
    	  if ( IsOpened()){
    		  
    		  if (Session.getActiveSession().getPermissions().contains("publish_actions") == true)
    		  {
				  Handler mHandler = new Handler(Looper.getMainLooper());
				  // Use a Runnable to post the delayed task to the looper.
				  mHandler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					        // Reads gPhotoFileData when it runs, not aPhotoFile. If aPhotoFile was
					        // null or empty, this sends whatever was saved before.
					        newMyUploadPhotoRequest(gPhotoFileData, aCaption);
					    }
				  }, 0);  			    		      		  
    		  }
    		  else
    		  {    		  
	    		  // Add a callback for when the session changes
	    			Session.getActiveSession().addCallback(new Session.StatusCallback() {
	
	    			@Override
	    			public void call(Session session, SessionState state, Exception exception) {
	    			if (session.isOpened()) {
			            newMyUploadPhotoRequest(gPhotoFileData, aCaption);

	    				
		    			} else if (state == SessionState.CLOSED_LOGIN_FAILED){
		    				SendCallback(FAIL_WRITE_FEED);
		    			}

		    			 // Don't forget to remove the callback
		                if (session.isOpened() || session.isClosed()) {
		                    session.removeCallback(this);
		                }		    			 
	    			}
	    			});
	    			
	    			
        		  // The callback above is attached first because the outcome of this request
        		  // arrives only as a session state change.
        		  Session.getActiveSession().requestNewPublishPermissions
        	        (new Session.NewPermissionsRequest(gActivity, "publish_actions"));
    		  }

    	  }
    	  else{
    			  
			  final Session session = new Session.Builder(gActivity).build();
			  Session.setActiveSession(session);
			    			
			  Session.OpenRequest request = new Session.OpenRequest(gActivity).setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
  		  	  	
					if (session.isOpened()) {
						newMyUploadPhotoRequest(gPhotoFileData, aCaption);						
	    			} 
					else if (state == SessionState.CLOSED_LOGIN_FAILED){
						SendCallback(FAIL_WRITE_FEED);
					}
					
					
    			 // Don't forget to remove the callback
                    if (session.isOpened() || session.isClosed()) {
                        session.removeCallback(this);
                    }
                    
				}
    		});
    			 

			if ( session.getPermissions().contains("publish_actions") == false ){
				request.setPermissions("publish_actions");
			}

			// Opened for publish because publish_actions is a publish permission.
			session.openForPublish(request);
    	  }
    }
    
    
    /**
     * Sends a bare result code with no payload; it is handled through the looper of MainActivity's
     * handler, whichever thread calls this.
     */
    static void SendCallback(int aMessage){
        Message msg = new Message();
        msg.what = aMessage;
  	    MainActivity mainActivity = (MainActivity) gActivity;
  	    mainActivity.mFacebookHandler.sendMessage(msg);
    }
}
