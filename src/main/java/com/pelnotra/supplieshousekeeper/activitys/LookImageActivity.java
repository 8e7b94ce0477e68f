/*
 * Replaces the base layout with a single image view, loads the photo's path with Glide and closes
 * when tapped.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.R;

/**
 * Shows one photo, a local file or a server URL, given as the LocalMedia extra "LOCALMEDIA".
 */
public class LookImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_image);
        LocalMedia localMedia = getIntent().getParcelableExtra("LOCALMEDIA");
        ImageView iv_image = findViewById(R.id.iv_image);
        // The image fills the screen, so any tap on it closes the viewer.
        iv_image.setOnClickListener(this);
        // Glide accepts the path whether it is a local file or an http URL.
        Glide.with(this).load(localMedia.getPath()).into(iv_image);
    }

    @Override
    public void onClick(android.view.View v) {
        finish();
    }
}
