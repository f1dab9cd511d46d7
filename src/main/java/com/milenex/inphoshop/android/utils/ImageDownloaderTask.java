/*
 * Loads a remote image for an ImageView on a background thread. downloadImage runs only when a
 * network is active and no task for the same URL already owns the view; it puts an AsyncDrawable
 * that weakly refers to a new BitmapWorkerTask into the view and starts the task with the URL and
 * file type. The task saves the bytes to fullAdsTemp.<type> under Config.PATH_UNZIPPED, decodes
 * that file, and hands the bitmap to the view and to the toast. A view maps to its current task
 * through its drawable, which is how older tasks are cancelled and stale results are ignored.
 */
package com.milenex.inphoshop.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.layout.RHMToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDownloaderTask {

    private static final Logger logger = LoggerFactory.getLogger(ImageDownloaderTask.class);
    private static ImageDownloaderTask instance = new ImageDownloaderTask();

    public static ImageDownloaderTask getInstance() {
        return instance;
    }

    /**
     * The context must still be alive when the checks pass. A null image passes
     * cancelPotentialWork, so the task still runs and only the toast gets its result.
     */
    public void downloadImage(WeakReference<Context> context,ImageView image, String url, RHMToast rhmToast,String fileType) {
        if (InternetConnection.checkInternetConnectionOn() && cancelPotentialWork(url, image)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(image, context, rhmToast);
            Bitmap bitmapHolder = null;
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.get().getResources(), bitmapHolder, task);
            if (image != null) {
                image.setImageDrawable(asyncDrawable);
            }
            task.execute(url,fileType);
        }
    }

    /**
     * Returns true when the view has no task or its task has a different URL, which is then
     * cancelled; returns false when the same URL is already loading. urlText is set only inside
     * doInBackground, so a task that has not started yet reads as empty and is cancelled even for
     * the same URL.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        boolean result = true;
        if (bitmapWorkerTask != null) {
            String bitmapData = bitmapWorkerTask.urlText;
            if (!bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Null view, a drawable that is not an AsyncDrawable, or a task that has been garbage
     * collected all give null.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Weak references let the view, context and toast be collected while the download runs.
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String urlText = "";
        private String fileType="";
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<Context> contextReference;
        private final WeakReference<RHMToast> rhmToastRef;

        public BitmapWorkerTask(ImageView imageView, WeakReference<Context> context,RHMToast rhmToast) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            contextReference = context;
            rhmToastRef = new WeakReference<RHMToast>(rhmToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            urlText = params[0];
            fileType = params[1];
            Bitmap bitmap = null;
			try {
	            URL url = new URL(urlText);
	            String path = Config.PATH_UNZIPPED + "fullAdsTemp."+fileType;
	            File file = new File(path);
	            URLConnection ucon = url.openConnection();
	            InputStream is = ucon.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);
	  
	            ByteArrayBuffer baf = new ByteArrayBuffer(50);
	            try {
	              
	            int current = 0;
	  
	            while ((current = bis.read())!= -1) {
	                baf.append((byte) current);
	            }
	              
	            } finally {
	                bis.close();
	            }
	            FileOutputStream fos = new FileOutputStream(file);
	            try {
	                fos.write(baf.toByteArray());
	            } finally {
	                fos.close();
	            }
	            bitmap = BitmapFactory.decodeFile(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap goes to the toast and to the ImageView that still waits for this task.
            // It is dropped when the task was cancelled.
            if (isCancelled()) {
                bitmap = null;
            }
            ImageView imageView = imageViewReference.get();
            if (bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
            
            // The toast gets the bitmap even when the view is gone or now belongs to another task.
            if (rhmToastRef.get() != null) {
				if (bitmap != null) {
	                rhmToastRef.get()
	                        .showImage(bitmap,fileType);
	            }
			}
        }
    }

    @SuppressWarnings("deprecation")
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
