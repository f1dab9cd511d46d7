/*
 * Facebook helpers on one shared instance: load a user's large profile picture, copy a user's id
 * and username into a Bundle, clear the active session, and show a feed-post web dialog.
 * publishFeedDialog stores its dialog in webDialog, and that dialog's completion listener calls
 * dismissWebDialog, which closes whatever is stored there.
 */
package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FacebookConnectUtils{
	
	/**
	 * Set by publishFeedDialog; dismissWebDialog acts on the dialog last stored here.
	 */
	public WebDialog webDialog;
	private static final FacebookConnectUtils instance = new FacebookConnectUtils();
	
	 private static final Logger logger= LoggerFactory.getLogger(FacebookConnectUtils.class);
	
	public static FacebookConnectUtils getInstance() {
        return instance;
    }
	
	private FacebookConnectUtils() {
        super();
    }
	
	/**
	 * Reads the picture over the network on the calling thread and returns null when the
	 * connection or decode fails, since IOExceptions are swallowed.
	 */
	public Bitmap getProfileInfo(GraphUser user){
		URL img_value = null;
		try {
			// The URL is built from the user id; a MalformedURLException leaves img_value null.
			img_value = new URL("http://graph.facebook.com/" + user.getId() + "/picture?type=large");
		} catch (MalformedURLException e) {
		}
		Bitmap mIcon1 = null;
		InputStream in = null;
	    try {
			in = img_value.openConnection().getInputStream();
			// BitmapFactory.decodeStream returns null for data it cannot decode.
			mIcon1 = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return mIcon1;
	}
	
	public Bundle getFacebookInfo(GraphUser user){
		Bundle bundle = new Bundle();
		// String.valueOf turns a missing map entry into the text "null", not a null value.
		bundle.putString("id", String.valueOf(user.asMap().get("id")));
		bundle.putString("username", String.valueOf(user.asMap().get("username")));
		return bundle;
	}
	
	public void resetFacebook(){
		// Clears the process-wide active Facebook session.
		Session.setActiveSession(null);
	}
	
	/**
	 * Any exception while building or showing the dialog is swallowed, so nothing appears and the
	 * caller is not told.
	 */
	public void publishFeedDialog(final Context context, Bundle params,final Activity a) {
		try{
		    WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(context,
		            Session.getActiveSession(),
		            params);
	
		    feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
		        @Override
		        public void onComplete(Bundle values,
		                FacebookException error) {
		            dismissWebDialog();    
		            if (error != null) {
		                // Case A: Error launching the dialog or publishing story.
		            	if(error.getMessage()!=null)
		            		Toast.makeText(a, error.getMessage(), Toast.LENGTH_SHORT).show();
		            } else {
		                // Case B: Dialog was shown; the user may have published the story.
		                final String postId = values.getString("post_id");
		                // Only a returned post_id counts as a post; without it no confirmation
		                // toast is shown.
		                if (postId != null) {
		                    Toast.makeText(context, R.string.posted_facebook,Toast.LENGTH_SHORT).show();
		                }
		            }
		        }
		    });
		    
		    webDialog = feedDialogBuilder.build();
		    webDialog.show();
		}catch(Exception ex){
		}
	   
	}
	
	public void dismissWebDialog(){
		webDialog.dismiss();
	}
}
