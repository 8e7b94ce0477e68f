/*
 * Shows a grid of photos the user picked, plus an add tile. Each cell loads either the upload
 * placeholder or the photo at its path through Glide. The delete icon is shown only on real photos
 * and sends its taps to the host's child-click listener.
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

import org.apache.commons.lang3.StringUtils;

public class MorePhotoChooseAdapter extends MultipleRecyclerAdapter {

    public MorePhotoChooseAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
        // The path may be null or empty. That case is handled below by falling back to the
        // placeholder.
        final String path = item.getField(MultipleFields.PHOTO_PATH);
        ImageView image = helper.findView(R.id.iv_photo);
        // Unboxed to a primitive, so every entity must set ISADDIMAGE. A missing value fails with
        // a NullPointerException.
        final boolean isAdd = item.getField(MultipleFields.ISADDIMAGE);

        // The add tile always shows the placeholder and never offers delete, whatever its path
        // holds.
        if (isAdd) {            //底图
            Glide.with(Supplies.getApplicationContext())
                    .load(R.mipmap.ic_upload_photo_backgroup).into(image);
            helper.setVisible(R.id.iv_delete, false);
        } else if (StringUtils.isEmpty(path)) {
            Glide.with(Supplies.getApplicationContext())
                    .load(R.mipmap.ic_upload_photo_backgroup).into(image);
            helper.setVisible(R.id.iv_delete, false);
        } else {
            // Uses the application context, so the load is not tied to an activity's lifecycle.
            // centerCrop fills the cell, and DiskCacheStrategy.ALL caches both the source and the
            // resized image.
            Glide.with(Supplies.getApplicationContext())
                    .load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
            helper.setVisible(R.id.iv_delete, true);
        }

    }

    @Override
    protected void addView() {
        addItemType(ItemType.MORE_CHOOSE_PHOTO, R.layout.item_more_photo_chooose);
        // Registered once here. Whether a tap is possible depends on the visibility set in
        // convert.
        addChildClickViewIds(R.id.iv_delete);
    }
}
