/*
 * Makes sure mall information is in DataCache, fetching it through MallService when absent, then
 * opens MallInfoActivity with the mall as an intent extra. Both the background step and the UI
 * step read the same cache.
 */
package com.milenex.inphoshop.android.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.view.MallInfoActivity;
import com.milenex.inphoshop.android.field.model.Mall;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.service.MallService;
import com.milenex.inphoshop.android.utils.InternetConnection;

public class UpdatedVersionMallInfoAsyncTask extends ProgressAsyncTask<Void, Void, Mall> {

    protected static final Logger logger = LoggerFactory.getLogger(UpdatedVersionMallInfoAsyncTask.class);
   
    private Activity _activity;
    
    public UpdatedVersionMallInfoAsyncTask(Context context) {
        super(context);
        _activity = (Activity)context;
    }   

    @Override
    protected Mall doInBackground(Void... params) {
        Mall mall = DataCache.getInstance().getMall();
        
        if (mall == null) {
            // retrieve is expected to fill the cache, which is why the mall is read again
            // afterwards.
            MallService.getInstance().retrieve();               
            mall = DataCache.getInstance().getMall();
        }

        return mall;
    }

    @Override
    protected void onPostExecute(Mall mall) {
    	dismissProgressDialog();	
    	if(!_activity.isFinishing()){
    		// Tests the cache rather than the mall parameter, so a mall cached after
    		// doInBackground still opens the screen.
    		if(DataCache.getInstance().getMall() != null){
    	    	Intent intent = new Intent(_activity, MallInfoActivity.class);
    	    	// This putExtra overload compiles only because Mall is Serializable or Parcelable.
    	    	intent.putExtra("mall", mall);
    	    	_activity.startActivity(intent);
    		}else{		        	
		    	// With no mall, only the connectivity check runs, and no screen is opened on
		    	// either outcome.
		    	if (InternetConnection.checkInternetConnectionOn(_activity, 0))
		    		return;
		    }	
    	}
    	
    }
}
