/*
 * Shows downloaded photos in a list. Each row loads its PHOTO_PATH into the image view through
 * Glide, cropped to fill the view and cached on disk.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class PhotoDownloadAdapter extends MultipleRecyclerAdapter {

    public PhotoDownloadAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
        // Used as is. There is no empty or placeholder branch for a missing path.
        final String path = item.getField(MultipleFields.PHOTO_PATH);
        // The view id is spelled iv_downlaod. It must match the layout exactly as written.
        ImageView image = helper.findView(R.id.iv_downlaod);

            // Uses the application context, so loads outlive the screen's lifecycle.
            // DiskCacheStrategy.ALL caches both the source and the transformed result, so
            // redisplaying a photo reuses the cache.
            Glide.with(Supplies.getApplicationContext())
                    .load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
    }

    @Override
    protected void addView() {
        addItemType(ItemType.DOWNLOAD_PHOTO, R.layout.item_download_photo);
    }
}
