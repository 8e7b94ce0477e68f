/*
 * Shows already uploaded express task photos. Each row gets a title from TEXT, a remark name, and
 * an image that Glide loads from PHOTO_PATH. It shares its row layout with the upload photo list,
 * but the delete button is hidden on each bind.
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

public class ExpressTaskDownloadPhotoAdapter extends MultipleRecyclerAdapter {

    public ExpressTaskDownloadPhotoAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        String detailsTitle = (String) entity.getField(MultipleFields.TEXT);
        String photoRemarkName = (String) entity.getField(MultipleFields.REMARK_PHOTO_NAME);
        String photoUrl = (String) entity.getField(MultipleFields.PHOTO_PATH);

        holder.setText(R.id.tv_photoname, detailsTitle);
        holder.setText(R.id.tv_photoremarkname, photoRemarkName);
        ImageView imageView = (ImageView) holder.findView(R.id.iv_photo);
        // Hidden for every row, since this list displays photos without offering removal.
        holder.setVisible(R.id.iv_delete, false);
        // Using the application context keeps the load independent of any Activity lifecycle.
        // DiskCacheStrategy.ALL caches both the original and the center-cropped image on disk.
        Glide.with(Supplies.getApplicationContext())
                .load(photoUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    protected void addView() {
        addItemType(ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO, R.layout.item_express_task_upload_photo);
        addChildClickViewIds(R.id.iv_delete);
    }
}
