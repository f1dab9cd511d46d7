/*
 * Fetches new ads in the background and then notifies the context if it implements IAdsBinder,
 * followed by the "Cover" full-screen ads. The context is held through a WeakReference, so the
 * task does not keep it alive. The "00"/"01" result only records whether an exception escaped,
 * while noError carries the fetch's own boolean outcome.
 */
package com.milenex.inphoshop.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.binder.IAdsBinder;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.FullAdsManager;

import java.lang.ref.WeakReference;

public class RequestDealTask {
	
	protected static final Logger logger = LoggerFactory.getLogger(RequestDealTask.class);
	
	public static class AdsTask extends AsyncTask<Void, Void, String>{
		
		private final WeakReference<Context> contextRef;
	    
	    boolean noError = true;
		
	     public AdsTask(Context context)
	     {
	          this.contextRef = new WeakReference<Context>(context);          
	     } 
	     
	     @Override
	     protected String doInBackground(Void... params)
	     {
	    	 
	    	  try {
					
	    		  // The context can already be null here if it was collected before the task ran.
	    		  noError = XMLRequest.fetchNewAdsBeta(this.contextRef.get(), true);	
					
					return "00";
				} catch (Exception e) {
					logger.error("Get New Deal Failed", e);
				}
				return "01";
	     }
	     
	     @Override
	     protected void onPostExecute(String result) {
	    	 // On "01", neither callback runs and no ads are shown.
	    	 if (result.equals("00")){	    	 
	    	     if (contextRef != null && contextRef.get() != null){
	    	    	 	    	    		    	 
	    	        // Contexts that are not binders skip the callback but still get the ads below.
	    	        if (contextRef.get() instanceof IAdsBinder) {
	    	    		   if (!noError)
	    	    			   ((IAdsBinder) contextRef.get()).onAdsError();
	    	    		   else
	    	    			   ((IAdsBinder) contextRef.get()).onAdsFinish();  
	    	        }
	    	    	 	    	 	 
	    	    	 FullAdsManager.getInstance().showAds(contextRef.get(), "Cover");
	    	     }
	    	}
	     } 
	    
	}

}
