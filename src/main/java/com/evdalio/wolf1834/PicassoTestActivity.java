/*
 * Shows one drawable in a plain ImageView by handing its resource id to Picasso, which loads it
 * and sets it on the view once ready; setContentView must run before the view lookup.
 */
package com.evdalio.wolf1834;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoTestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_test);

        ImageView imageView = (ImageView) findViewById(R.id.test_image_view);

        Picasso.get().load(R.drawable.background_3).into(imageView);
    }
}
