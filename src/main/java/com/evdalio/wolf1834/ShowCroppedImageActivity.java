/*
 * Shows the file profile.jpeg from the directory passed in the "dirPath" extra. The path is read
 * in onCreate, then decoding is posted to a main-thread handler with a 1 ms delay, so the bitmap
 * is decoded and set just after onCreate returns rather than inside it.
 */
package com.evdalio.wolf1834;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShowCroppedImageActivity extends AppCompatActivity {
    ImageView imageView;
    File file;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cropped_image);
        imageView = (ImageView) findViewById(R.id.showCroppedImage_imageView);
        final String dirPath;
        // getExtras() is null when the launching intent has no extras, and this lookup then
        // throws, so callers must always supply dirPath.
        dirPath = getIntent().getExtras().getString("dirPath");
        Log.d("DEBUG", "[ShowCroppedImageActivity]dirPath:\t" + dirPath);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("DEBUG", "dirPath:\t" + dirPath);
                try {
                    File f = new File(dirPath, "profile.jpeg");
                    // A missing file is caught and only logged, leaving the view empty;
                    // decodeStream returns null for data it cannot decode, which clears the image.
                    Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
                    imageView.setImageBitmap(b);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }, 1);

    }
}
