/*
 * Shows one image. start passes the URL as the image_url extra, onCreate reads it back, and
 * loadImage fetches it with the downloader into a PhotoView while a progress bar is visible. The
 * menu shows neither chat nor submit items.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.teldevo.support.R;
import com.teldevo.support.widget.image.PhotoView;

import altenor.obfuscated.util.ImageDownloader;

public class ImageBrowseActivity extends BaseActivity {
    private PhotoView photoView;
    private String imageUrl;
    private ProgressBar progressBar;

    public static void start(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putExtra("image_url", imageUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_image_browse);

        // loadImage needs both the URL and the views, so reading the intent and finding the views
        // must come first.
        readIntent();
        initToolbar();
        initViews();
        loadImage();
    }

    @Override
    protected boolean isChatEnabled() {
        return false;
    }

    @Override
    protected boolean isSubmitTicketEnabled() {
        return false;
    }

    private void readIntent() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image_url");
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.dk__image_browse_progress);
        photoView = (PhotoView) findViewById(R.id.dk__image_browser);
    }

    private void loadImage() {
        // An empty or missing URL leaves the view blank and the progress bar untouched.
        if (!TextUtils.isEmpty(imageUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().load(imageUrl, new ImageDownloader.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    // A null bitmap and onFailed both fall back to the default chat image, and
                    // both hide the progress bar.
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.dk__chat_default_image);
                    }
                }

                @Override
                public void onFailed() {
                    progressBar.setVisibility(View.GONE);
                    photoView.setImageResource(R.drawable.dk__chat_default_image);
                }
            });

        }
    }
}
