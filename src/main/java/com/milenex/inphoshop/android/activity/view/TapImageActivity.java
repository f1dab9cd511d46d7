/*
 * Shows up to five pictures for the cached deal, or for the cached merchant when no deal detail is
 * cached, in a scrolling row with one indicator dot per picture. onCreate reads the picture files
 * from the unzipped media folder by merchant id and packs the pictures it finds into the first
 * slots. It hides the unused slots and their dots, then enables the first dot. The scroll view
 * gets this activity in onCreate and the screen width on every resume. setIndicator is public, so
 * it can be called from outside this class to move the enabled dot.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.utils.CommonUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.FullAdsManager;
import com.milenex.inphoshop.android.utils.TapImageScrollView;

public class TapImageActivity extends Activity {
    /**
     * Indicator view ids, parallel by index to tapImageIds, so slot i's picture and its dot share
     * index i.
     */
    int[] rbs       = new int[] { R.id.tap_image_one, R.id.tap_image_two, R.id.tap_image_threee, R.id.tap_image_four, R.id.tap_image_five };
    int[] tapImageIds = { R.id.imagePreview1, R.id.imagePreview2, R.id.imagePreview3, R.id.imagePreview4, R.id.imagePreview5 };
    /**
     * Number of pictures loaded so far, which is also the next free slot, so found pictures fill
     * slots 0 to numOfImage-1 with no gaps.
     */
    private int              numOfImage;
    private int                 widthScreen;
    private TapImageScrollView  tapImageScrollView;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap_image);
        tapImageScrollView = (TapImageScrollView) findViewById(R.id.tapImageScrollView);
        tapImageScrollView.setActivity(this);
        numOfImage = 0;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screen width in pixels, used to size each preview here and handed to the scroll view in
        // onResume.
        widthScreen = display.getWidth();

        // 16dp in pixels is subtracted from the screen width; on a 1080px screen at density 3 this
        // is 48px, giving images 1032px wide.
        int marginImage = (int) CommonUtils.convertDpToPixel(16, this);

        // A cached deal detail decides whose merchant id names the files; the two loops differ
        // only in where that id comes from.
        if (DataCache.getInstance().getDetailDeal() != null) {
            // Tries the suffixes _picture3 to _picture7 (i + 3). A missing file gives null and is
            // skipped, so if only picture3 and picture5 exist they land in slots 0 and 1 and
            // numOfImage ends at 2.
            for (int i = 0; i < 5; i++) {
                Bitmap bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal"
                        + DataCache.getInstance().getDetailDeal().getMerchantId() + "_picture" + (i + 3));
                if (bitmap != null) {
                    // Indexed by numOfImage rather than i, so a missing file leaves no empty slot
                    // in the middle.
                    ImageView image_preview = (ImageView) findViewById(tapImageIds[numOfImage]);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) image_preview
                            .getLayoutParams();
                    // The width is written into the view's existing layout params, which are read
                    // when the layout is first measured.
                    layoutParam.width = widthScreen - marginImage;

                    Bitmap roundBitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
                    image_preview.setImageBitmap(roundBitmap);
                    numOfImage++;
                }
            }
        } else {
            // This branch assumes the cache holds a merchant whenever it holds no deal detail.
            for (int i = 0; i < 5; i++) {
                Bitmap bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal"
                             + DataCache.getInstance().getMerchant().getMerchantId() + "_picture" + (i + 3));
                if (bitmap != null) {
                    ImageView image_preview = (ImageView) findViewById(tapImageIds[numOfImage]);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) image_preview.getLayoutParams();
                    layoutParam.width = widthScreen - marginImage;

                    Bitmap roundBitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
                    image_preview.setImageBitmap(roundBitmap);
                    numOfImage++;
                }
            }
        }
        // Hides every slot from numOfImage to 4 together with its dot; with no pictures at all,
        // all five are hidden.
        for (int i = numOfImage; i < 5; i++) {
            ImageView image_preview = (ImageView) findViewById(tapImageIds[i]);
            image_preview.setVisibility(View.GONE);
            ((ImageView) findViewById(rbs[i])).setVisibility(View.GONE);
        }

        TextView close = (TextView) findViewById(R.id.tapClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapImageActivity.this.finish();
            }
        });
        // Starts with the first dot enabled.
        setIndicator(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the FullAdsManager timer each time this screen comes back to the foreground.
        FullAdsManager.getInstance().resetTime();
        // Passes the width measured in onCreate again on every resume.
        tapImageScrollView.setWidthScreen(widthScreen);
    }
    /**
     * Enables only the dot at index n among the filled slots and disables the rest; an n outside 0
     * to numOfImage-1 leaves every dot disabled.
     */
    public void setIndicator(int n) {
        for (int i = 0; i < numOfImage; i++) {
            if (i == n) {
                ((ImageView) findViewById(rbs[i])).setEnabled(true);
            } else {
                ((ImageView) findViewById(rbs[i])).setEnabled(false);
            }
        }
    }
}
