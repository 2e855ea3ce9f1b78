/*
 * Displays one drawable in a zoomable PhotoView; the layout must be inflated before the view is
 * looked up by id and handed the image resource directly.
 */
package com.evdalio.wolf1834;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewTestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_test2);

        PhotoView imageView = (PhotoView) findViewById(R.id.photo_view);
        imageView.setImageResource(R.drawable.background_3);
    }
}
