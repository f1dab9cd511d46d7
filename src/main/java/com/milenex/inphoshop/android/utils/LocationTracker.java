/*
 * Obtains one device location per cycle and saves it: startCheckGPS asks the GPS provider, or the
 * network provider when GPS is off, for updates, and a timeout timer switches once to the other
 * provider if nothing arrives. The first fix cancels the timeout, drops the listener and goes to
 * actionNearby, which publishes the coordinates to GlobalParameter and replaces the stored
 * "location" deal access entry on a worker thread. A second, longer timer keeps isRunning true
 * while it runs and calls startCheckGPS again when it ends, so cycles repeat as long as each one
 * reaches initTrackerTimer.
 */
package com.milenex.inphoshop.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.DealAccess;
import com.milenex.inphoshop.android.storage.DealAccessRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;

public class LocationTracker
{
	/**
	 * Eagerly created single instance; all state below is shared by every caller of getInstance.
	 */
	private static LocationTracker instance			= new LocationTracker();
	private static final Logger logger	= LoggerFactory.getLogger(LocationTracker.class);	
	private Activity currentActivity;
	private final long INTERVAL = 1000;// mili second
	private Location lastLocation = null;
	/**
	 * True from the tracker timer's construction until its onFinish; startCheckGPS does nothing
	 * while it is set, so cycles cannot overlap.
	 */
	private boolean isRunning;
	private LocationManager locationManager;
	private MyLocationListener locationListener;

	private CountDownTimer mTrackerTimer;
	private CountDownTimer countDownTimer;
	
	private LocationTracker()
	{
	}


	public static LocationTracker getInstance()
	{
		return instance;
	}

	/**
	 * Listener to check if we are close to a place
	 * 
	 */
	private class MyLocationListener implements LocationListener
	{
		/**
		 * Only the first fix per cycle is used: the timeout is cancelled so it cannot switch
		 * providers, and updates are removed before saving. With no activity set the fix is still
		 * saved; with a finishing activity it is dropped.
		 */
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				if(countDownTimer != null)
				{
					countDownTimer.cancel();
				}
				removeLocationListener();
				if (currentActivity != null)
				{
					if (!currentActivity.isFinishing())
					{
						actionNearby(location);
					}
				}
				else
				{
					actionNearby(location);
				}
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		public void onProviderEnabled(String provider)
		{

		}

		public void onProviderDisabled(String provider)
		{

		}
	}

	/**
	 * This method is called to start CheckGPS
	 */
	public void startCheckGPS(Activity activity)
	{
		System.out.println("[tested] CHECK LOCATION TRACKER TASK IS RUNNING " + isRunning);
		currentActivity = activity;
		// If any condition fails the call only records the activity and no tracker timer is
		// started, so repetition stops until startCheckGPS is called again.
		if (!isRunning && InternetConnection.checkInternetConnectionOn() && ScreenOnOffUtils.getInstance().isScreenOn())
		{
			try
			{
				logger.debug("Start getting location...");
				lastLocation = null;
				locationManager = (LocationManager) currentActivity.getSystemService(Context.LOCATION_SERVICE);
				locationListener = new MyLocationListener();
				long timeToHalt = 0;
				boolean UseGPS = false;
				
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					timeToHalt = 30000;
					// Minimum time is INTERVAL*60*60 = 3,600,000 ms and minimum distance 1000 m,
					// so in practice only the first update matters; GPS gets a 30 s timeout.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL * 60 * 60, 1000, locationListener);
					UseGPS = true;
				}
				else
				{
					// With GPS off and wireless location off there is no provider to try, so it
					// returns before any timer starts and isRunning stays false.
					if (!InternetConnection.isWifiLocationEnabled(currentActivity))
					{
						return;
					}
					timeToHalt = 60000;
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL * 60 * 60, 1000, locationListener);
				}
				boolean CheckOtherLocation = false;
				// CheckOtherLocation is false here, so this timeout's onFinish may still try the
				// other provider.
				setCounterTimer(timeToHalt, UseGPS , CheckOtherLocation);
				initTrackerTimer();
				System.out.println("[tested] FINISH GETTING LOCATION");
			}
			catch (Exception e)
			{
				logger.error("Exception ", e);
			}
		}
	}


	public void initTrackerTimer()
	{
		mTrackerTimer = new CountDownTime(Config.LOCATION_TRACKER_INTERVAL, 1000);
		mTrackerTimer.start();
	}


	/*
	 * -Wait for done or until some timeout, then retry with the other provider
	 */
	private void setCounterTimer(long millisInFuture, final boolean UseGPS  , final boolean CheckOtherLocation  )
	{
		// Ticks every 10 s do nothing; only onFinish acts. The timer is kept in countDownTimer so
		// a received fix can cancel it.
		countDownTimer = new CountDownTimer(millisInFuture, 10000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				try 
				{
					// On the retry timer giving up just removes the listener; there is no third
					// attempt, and the tracker timer started earlier still schedules the next
					// cycle.
					if(CheckOtherLocation  )
					{
						removeLocationListener();
					}
					else 
					{
						// First timeout: switch to the provider not used at first, GPS for 30 s or
						// network for 60 s, and rearm with CheckOtherLocation true.
						if(!UseGPS  )
						{
							//No position from the network provider in time
							//Try GPS for 30s
							locationManager.removeUpdates(locationListener);
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL * 60 * 60, 1000, locationListener);
							long millisInFuture = 30000;
							setCounterTimer(millisInFuture, UseGPS , true); 	
						}
						else 
						{
							locationManager.removeUpdates(locationListener);
							// Falling back from GPS needs wireless location; if it is off the user
							// sees a warning and no retry timer is set.
							if (!InternetConnection.isWifiLocationEnabled(currentActivity))
							{
								Toast.makeText(currentActivity, 
										currentActivity.getString(R.string.warning_enable_wireless_location_setting), 
										Toast.LENGTH_LONG).show();
							}
							else 
							{
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL * 60 * 60, 1000, locationListener);
								long millisInFuture = 60000;
								setCounterTimer(millisInFuture, UseGPS , true);
							}
						}	
					}
				}
				catch (Exception e) {
					logger.error("Exception ", e);
				}
			}

		};
		countDownTimer.start();
	}

	protected void actionNearby(Location location)
	{
		// Coordinates reach GlobalParameter before the background save, so readers on the calling
		// thread see them at once.
		this.lastLocation = location;
		GlobalParameter.LATITUDE = this.lastLocation.getLatitude();
		GlobalParameter.LONGTITUDE = this.lastLocation.getLongitude();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Opens the repository, deletes the previous "location" entry and adds the new
				// one, then closes it. The thread reads lastLocation when it runs, which a later
				// fix may already have replaced.
				DealAccessRepository dealRepo = new DealAccessRepository(InphoshopApplication.getContext());
				dealRepo.open();
				dealRepo.deleteDealAccessLocation("location");
				DealAccess newDealAccess = DealBuilder.buildDealAccessLocation("location", "NORMAL", lastLocation.getLatitude(), lastLocation.getLongitude());
				dealRepo.addDealAccess(newDealAccess);
				dealRepo.close();
				
				System.out.println("[tested] ADDED DEAL ACCESS LOCATION " + lastLocation.getLatitude() + "|" + lastLocation.getLongitude());
			}
		}).start();
	}

	@SuppressLint("DefaultLocale")
	public class CountDownTime extends CountDownTimer
	{

		/**
		 * Setting the flag here blocks startCheckGPS for Config.LOCATION_TRACKER_INTERVAL ms;
		 * onTick reasserts it each second, and onFinish clears it and starts the next cycle with
		 * the last known activity.
		 */
		public CountDownTime(long startTime, long interval)
		{
			super(startTime, interval);
			System.out.println("[tested] START TIMER ");
			setTrackerFlag(true);
		}

		@Override
		public void onFinish()
		{
			System.out.println("[tested] FINISH TIMER ");
			setTrackerFlag(false);
			startCheckGPS(currentActivity);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished)
		{
			setTrackerFlag(true);
		}

	}

	/**
	 * Nulling locationManager makes later calls no-ops until startCheckGPS fetches the manager
	 * again.
	 */
	protected void removeLocationListener()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}
	
	
	public Activity getCurrentActivity()
	{
		return currentActivity;
	}


	public void setCurrentActivity(Activity currentActivity)
	{
		this.currentActivity = currentActivity;
	}

	public void setTrackerFlag(boolean flag)
	{
		isRunning = flag;
	}
}
