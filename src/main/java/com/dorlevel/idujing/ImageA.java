package com.dorlevel.idujing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.util.CommonTools;

/**
 * Full-screen picture of a picture-book page (cloud/HuaceActivity); the image address comes in the
 * "url" extra and a tap closes the screen.
 */
public class ImageA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_a);
        ImageView image = (ImageView) findViewById(R.id.image);
        // The url extra is handed to the loader as given, even when it is absent.
        CommonTools.loadImageTag(this, getIntent().getStringExtra("url"), image);
        image.setOnClickListener(oc);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        // Only the image has this listener, so a tap anywhere on it closes the screen.
        finish();
    }
}
