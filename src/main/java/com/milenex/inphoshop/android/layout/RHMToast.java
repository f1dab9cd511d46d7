/*
 * Shows a full-screen dialog with an advertisement image, a skip button and a countdown that
 * dismisses it, and opens the ad's target page in an embedded WebView when the image is tapped.
 * loadURL is the entry point: while the dialog is not showing, it starts the image download,
 * configures the WebView and wires up the image tap. showImage shows the dialog with a bitmap.
 * show starts the countdown, and any page load in the WebView cancels it, leaving the dialog open
 * until it is skipped or backed out of. onDismissDialog stops the countdown and destroys the
 * WebView.
 */
package com.milenex.inphoshop.android.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.utils.ImageDownloaderTask;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RHMToast extends Dialog {
	private static final Logger logger = LoggerFactory
			.getLogger(RHMToast.class);
	private WebView webView;
	private ProgressBar progress;
	/**
	 * loadingFinished and redirect together tell a finished page apart from one that was
	 * redirected mid-load; the WebViewClient in loadURL maintains both.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	/**
	 * Countdown tick length in milliseconds.
	 */
	private final long INTERVAL = 1000;

	private CountDownTimer mCloseTimer;
	private TextView timer;
	private Button mSkip;
	private AspectRatioImageViewBanner imageAds;

	public RHMToast(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor sets the layout and calls init; the others leave every view field
	 * null, so loadURL, showImage and onKeyDown need this one.
	 */
	public RHMToast(Context context) {
		this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_toast);
		init();
	}

	public RHMToast(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Must run after setContentView, because it looks up views in the dialog's layout.
	 */
	public void init() {
		webView = (WebView) findViewById(R.id.webView);

		progress = (ProgressBar) findViewById(R.id.progress);
		mSkip = (Button) findViewById(R.id.skip);
		timer = (TextView) findViewById(R.id.timer);
		imageAds = (AspectRatioImageViewBanner) findViewById(R.id.imageAds);

		mSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Back first walks the WebView's history and brings the page back into view over the
			// image; with no history it dismisses the dialog. Either way, the key is consumed.
			case KeyEvent.KEYCODE_BACK:
				if (webView.canGoBack()) {
					imageAds.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.goBack();
				} else {
					dismiss();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void show() {
		super.show();
		// A new timer is created on each show, running Config.COVER_PAGE_DISMISS_INTERVAL
		// milliseconds in INTERVAL steps.
		mCloseTimer = new CountDownTime(Config.COVER_PAGE_DISMISS_INTERVAL,
				INTERVAL);
		mCloseTimer.start();
	}

	@SuppressLint("DefaultLocale")
	public class CountDownTime extends CountDownTimer {
		public CountDownTime(long startTime, long interval) {
			super(startTime, interval);
		}

		public void onFinish() {
			dismiss();
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished) {
			if (timer != null) {
				// Counts whole seconds left, rounded down, so 4500 ms shows "4".
				int count = (int) (millisUntilFinished / 1000);
				timer.setText(String.format("%d", count));
				timer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Show ads image.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @param fileType
	 *            the file type
	 */
	public void showImage(Bitmap bitmap, String fileType) {
		// A null bitmap leaves the dialog hidden.
		if (bitmap != null) {
			try {
				show();
				imageAds.setVisibility(View.VISIBLE);
				imageAds.setImageBitmap(bitmap);
				webView.setVisibility(View.GONE);
			} catch (Exception npe) {
				logger.error("Exception in showing dialog ads", npe);
			}
		}
	}
	
	public void onDismissDialog() {
		// No method in this class calls this, so the caller must invoke it; after destroy, the
		// WebView cannot load pages again.
		if (mCloseTimer != null) {
			mCloseTimer.cancel();
		}
		if (timer != null) {
			timer.setVisibility(View.GONE);
		}
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * Load url.
	 * 
	 * @param imageUrl
	 *            the image url
	 * @param targetUrl
	 *            the target url
	 * @param fileType
	 *            the file type
	 */
	public void loadURL(String imageUrl, final String targetUrl,
			final String fileType) {
		// The whole setup is skipped while the dialog is already showing, so a second call cannot
		// rewire a visible ad.
		if (!this.isShowing()) {
			ImageDownloaderTask.getInstance().downloadImage(
					new WeakReference<Context>(getContext()), imageAds,
					imageUrl, this, fileType);

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			// Uses a software layer for the WebView on Honeycomb and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			webView.getSettings().setLoadsImagesAutomatically(true);

			// Tapping the ad swaps it for the WebView, which loads targetUrl.
			imageAds.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageAds.setVisibility(View.GONE);
					webView.loadUrl(targetUrl);
					webView.setVisibility(View.VISIBLE);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
				}
			});

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String urlNewString) {

					// Example: page A starts (loadingFinished false) and redirects to B before it
					// finishes. This call sets redirect, A's onPageFinished then only clears
					// redirect, and B's onPageFinished sets loadingFinished.
					if (loadingFinished == false) {
						redirect = true;
						progress.setVisibility(View.VISIBLE);
					}

					loadingFinished = false;
					view.loadUrl(urlNewString);
					// Loading the URL here and returning true keeps navigation inside this
					// WebView.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap facIcon) {
					loadingFinished = false;
					progress.setVisibility(View.VISIBLE);
					timer.setVisibility(View.GONE);
					// Once a page starts loading, the countdown stops and its text is hidden.
					if (mCloseTimer != null) {
						mCloseTimer.cancel();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					progress.setVisibility(View.GONE);
					if (!redirect) {
						loadingFinished = true;
					}

					if (loadingFinished && !redirect) {
						try {
							if (getContext() != null) {
								isShowing();
							}
						} catch (Exception npe) {
							logger.error("Exception in showing dialog", npe);
						}
					} else {
						redirect = false;
					}
				}

			});
		}
	}

	public Button getSkipButton() {
		return mSkip;
	}

	public AspectRatioImageViewBanner getImageAds() {
		return imageAds;
	}
}
