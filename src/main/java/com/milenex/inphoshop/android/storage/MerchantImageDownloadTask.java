/*
 * Runs merchant picture downloads as one shared background task. getInstance creates that task and
 * starts it through AsynctaskUtils.executeAsyncTaskParallel. retrieve and formatFileName give the
 * ImageDownloadTask base the merchant-specific request and file name. stop clears the shared
 * reference, so a later getInstance creates and starts a new task.
 */
package com.milenex.inphoshop.android.storage;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;

public class MerchantImageDownloadTask extends ImageDownloadTask{
	private static final Logger logger = LoggerFactory.getLogger(MerchantImageDownloadTask.class);
	private static MerchantImageDownloadTask instance ;
	
	protected MerchantImageDownloadTask(){	
	}
	
	public static synchronized MerchantImageDownloadTask getInstance(){
		if(instance == null){
			logger.debug("create instance of MerchantImageDownloadTask");
			instance = new MerchantImageDownloadTask();
			AsynctaskUtils.executeAsyncTaskParallel(instance, new Void[0]);
		}
		return instance;
	}
	
	@Override
	protected void retrieve(String id) throws Exception {
		logger.debug("Retrieve merchant image id: "+id);
		// The request body comes from XMLRequest.getMerchantPicture for this id and is posted to
		// Config.URL_ROOT plus the merchant picture path.
		XMLPost.post(Config.URL_ROOT +Constants.URL_MERCHANT_PICTURE, XMLRequest.getMerchantPicture(id));
	}

	@Override
	protected String formatFileName(String id) {
		// For id "42" this yields "merchant42_picture" followed by whatever getFlag() returns.
		return "merchant"+id+"_picture"+getFlag();
	}
	
	@Override
	public void stop(){
		logger.debug("Stop executing MerchantImageDownloadTask");
		// The reference is cleared only if it still points to this task, under the same class lock
		// that getInstance holds, so a newer task created after this one is not dropped.
		synchronized (MerchantImageDownloadTask.class) {
			if (instance == this) {
				instance = null;
			}
		}
		super.stop();
	}
}
