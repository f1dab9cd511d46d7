/*
 * Lets the user switch a global debug flag on or off and, while it is on, upload the log file from
 * external storage to the server. The toggle writes the flag to AppProfile.DEBUG_MODE and persists
 * it through AppProfileRepository. The send button shows a size confirmation first.
 * sendLogFileToServer then reads the whole file into logData and starts SendDebugInfo, whose
 * background step calls SendLog and whose result step shows a thank-you or failure dialog. logData
 * is the state these steps share, so it must be filled before the task starts.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.ProgressAsyncTask;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings({"PMD.SystemPrintln","ResultOfMethodCallIgnored"})
public class DebugModeActivity extends BaseScreenActivity {
	private static final Logger logger = LoggerFactory.getLogger(DebugModeActivity.class);
	private ToggleButton toggleButton;
	private Button btnDebugInfo;
	// Full log text. It is written on the UI thread by sendLogFileToServer and read by SendLog on
	// the task's background thread.
	private String logData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.debug_mode);
		Initialization();
		InitializationListener();
		checkDebugModeStatus();
	} 
	 
	@Override
	public void onResume(){
		super.onResume();
		// The flag is read again on every resume, so the controls match whatever
		// AppProfile.DEBUG_MODE holds now.
		checkDebugModeStatus();
	}
	
	private void checkDebugModeStatus(){
		boolean status = false;
		// Only the exact string "on" enables the controls; null or any other value leaves the
		// toggle unchecked and the button disabled.
		if("on".equals(AppProfile.DEBUG_MODE)){
			status = true;
		}
		toggleButton.setChecked(status);
		btnDebugInfo.setEnabled(status);
	}
	
	private final void InitializationListener(){
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean status) {
				if(status){
					btnDebugInfo.setEnabled(true);
				}else{
					btnDebugInfo.setEnabled(false);
				}
				
				// logic update debug setting   
				AppProfileRepository appInfoRepo = new AppProfileRepository(DebugModeActivity.this);
				// The static flag is set before it is persisted, so code reading
				// AppProfile.DEBUG_MODE sees the new value at once; the repository stores the same
				// "on" or "off" string.
				AppProfile.DEBUG_MODE = (status==true)?"on":"off";
				appInfoRepo.updateDebugModeStatus(AppProfile.DEBUG_MODE);
				
				
				
			}
		});
		
		btnDebugInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder confirm = new AlertDialog.Builder(DebugModeActivity.this);
				File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Config.PATH_LOGFILE);
				// File.length() returns 0 for a missing file, so the dialog then reports "0
				// bytes".
				long logSize = sdCard.length();
				String logSizeString = formatLogSize(logSize);
				String message = String.format(getResources().getString(R.string.send_log_file_message), logSizeString);
				confirm.setMessage(message);
				// The "Cancel" label sits on the positive button and "Ok" on the negative one;
				// only the button labelled Ok starts the upload.
				confirm.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				confirm.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendLogFileToServer();
					}
				});
				confirm.create();
				confirm.show();
			}
		});
	}
	
	// Uses integer division, so values are truncated: 900 gives "900 bytes", 5000 gives "4 KB"
	// (5000/1024), and 2500000 gives "2 MB" (2500000/1048576).
	private String formatLogSize(long logSize) {
		String log = "";
		if (logSize < 1024)
			log = logSize + " bytes";
		else if (logSize < 1048576)
			log = logSize / 1024 + " KB";
		else
			log = logSize / 1048576 + " MB";
		return log;
	}

	private void sendLogFileToServer(){
		// When the connectivity check fails, nothing is read or sent and no dialog appears.
		if(!InternetConnection.checkInternetConnectionOn(this,0)){
			return;
		}
		logger.debug("Send Log file to server");
		File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Config.PATH_LOGFILE);
		// A missing log file also ends the method silently.
		if(sdCard.exists()){
			StringBuilder text = new StringBuilder((int)sdCard.length());
			try {
				BufferedReader br = new BufferedReader(new FileReader(sdCard));
				String line;
				// readLine drops the line terminators, and each line gets a '\n' back, so CRLF
				// endings become LF and a last line without a newline gains one.
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();
				logData = text.toString();
				// The task starts only after logData is assigned; if reading throws, the error is
				// logged and no upload is attempted.
				AsynctaskUtils.executeAsyncTaskParallel(new SendDebugInfo(this),new Void[]{});
			}catch (Exception e) {
				logger.error("DebugModeActivity.java", e);
			}
		}
	}
	
	private final void Initialization(){
		toggleButton = (ToggleButton)findViewById(R.id.debug_mode_toogle);
		btnDebugInfo = (Button)findViewById(R.id.debug_mode_send_debug);
	}
	
	// Posts logData and AppProfile.DEVICEID as a form-encoded body, with 10-second connect and
	// read timeouts. The response body is read and discarded, and any response that arrives
	// without an exception counts as success, whatever its status code.
	private final Boolean SendLog(String url) {  
		int timeoutConnection = 1000 * 10;
		int timeoutSocket = 1000 * 10;
		HttpClient httpcli = null;

		try {
			HttpParams paramLogData = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(paramLogData,timeoutConnection);
			HttpConnectionParams.setSoTimeout(paramLogData, timeoutSocket);
			httpcli = new DefaultHttpClient(paramLogData);
			List <NameValuePair> nv = new ArrayList <NameValuePair>(2);
			nv.add(new BasicNameValuePair("logdata", logData));
			nv.add(new BasicNameValuePair("deviceid", AppProfile.DEVICEID));
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nv));
			HttpResponse response = httpcli.execute(httppost);
			InputStream in = response.getEntity().getContent();
			
			BufferedReader r1 = new BufferedReader(new InputStreamReader(in));
			while (r1.readLine() != null) {}
			r1.close();
			// The analytics event runs on its own thread, so the method returns true without
			// waiting for it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					logger.debug("Send Debug Log ...");
					FlurryAgent.onStartSession(DebugModeActivity.this,Config.FLURRY_API);
					FlurryAgent.onEvent("Send Debug Log");
					FlurryAgent.onEndSession(DebugModeActivity.this);
				}
			}).start();
			
			return true;
		}catch (Exception e) {
			logger.error("Error sending debug log",e);
		}finally {
			// Runs on success and on failure, releasing the client's connections; httpcli is still
			// null if building the parameters threw.
			if(httpcli != null){
				httpcli.getConnectionManager().shutdown();
			}
		}
		return false;
	}
	// isError picks the alert icon; otherwise the info icon is used.
	private final void ShowDialog(boolean isError,final String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(isError?android.R.drawable.ic_dialog_alert:android.R.drawable.ic_dialog_info);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		alert.create();
		alert.show();
	}

	// An inner class, so it can use the activity's SendLog, logData and ShowDialog directly.
	class SendDebugInfo extends ProgressAsyncTask<Void, Void, Boolean>{

		public SendDebugInfo(Context context) {
			super(context);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = SendLog(Config.URL_ROOT+"/getDeviceLog");
			return result;
		}
		
		@Override 
		protected void onPostExecute (Boolean result){
			dismissProgressDialog();
			// A dialog cannot be attached to a finishing activity's window, so the result is
			// dropped in that case.
			if(!isFinishing()){
				if(result){
					ShowDialog(false, "Thank You for Your Cooperation");
				}else{
					ShowDialog(true, "Failed send log data");
				}
			}
		}
		
	}
	
		
}
