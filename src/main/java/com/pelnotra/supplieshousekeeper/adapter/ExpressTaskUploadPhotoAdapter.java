/*
 * Shows the photo slots of an express task upload form. A slot without PHOTO_PATH shows a
 * placeholder picked by its TAG and hides iv_delete. A slot with a path loads that photo through
 * Glide and shows iv_delete, which is registered as a child click view. TEXT and REMARK_PHOTO_NAME
 * fill the two captions.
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

public class ExpressTaskUploadPhotoAdapter extends MultipleRecyclerAdapter {

    //占位图: 快递单号PHOTO1  唛头PHOTO2  整体打开状态PHOTO3  货物序列号PHOTO4
    public static final int PHOTO1 = 1;
    public static final int PHOTO2 = 2;
    public static final int PHOTO3 = 3;
    public static final int PHOTO4 = 4;

    public ExpressTaskUploadPhotoAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        String detailsTitle = (String) entity.getField(MultipleFields.TEXT);
        String photoUrl = (String) entity.getField(MultipleFields.PHOTO_PATH);
        // TAG must be an Integer, because unboxing a null TAG throws before any view is filled.
        int tag = (int) entity.getField(MultipleFields.TAG);
        holder.setText(R.id.tv_photoname, detailsTitle);
        ImageView imageView = (ImageView) holder.findView(R.id.iv_photo);
        holder.setText(R.id.tv_photoremarkname, (String) entity.getField(MultipleFields.REMARK_PHOTO_NAME));
        // StringUtils.isEmpty treats null and "" alike, so either value selects the placeholder
        // branch.
        if (StringUtils.isEmpty(photoUrl)) {
            // Example: TAG 2 with no path loads ic_upload_photo_maitou. A TAG outside 1 to 4 loads
            // nothing, leaving the image view as the reused row last had it.
            switch (tag) {
                case PHOTO1:
                    Glide.with(Supplies.getApplicationContext())
                            .load(R.mipmap.ic_upload_photo_expresscode)
                            .into(imageView);
                    break;
                case PHOTO2:
                    Glide.with(Supplies.getApplicationContext())
                            .load(R.mipmap.ic_upload_photo_maitou)
                            .into(imageView);
                    break;
                case PHOTO3:
                    Glide.with(Supplies.getApplicationContext())
                            .load(R.mipmap.ic_upload_photo_express_open)
                            .into(imageView);
                    break;
                case PHOTO4:
                    Glide.with(Supplies.getApplicationContext())
                            .load(R.mipmap.ic_upload_photo_good_serial)
                            .into(imageView);
                    break;
                default:
                    break;
            }
            // A placeholder slot has no photo to remove, so the delete button is hidden.
            holder.setVisible(R.id.iv_delete, false);
        } else {
            // Real photos are center-cropped to fill the slot. DiskCacheStrategy.ALL caches them
            // on disk in both original and transformed form.
            Glide.with(Supplies.getApplicationContext())
                    .load(photoUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            holder.setVisible(R.id.iv_delete, true);
        }
    }

    @Override
    protected void addView() {
        addItemType(ItemType.EXPRESS_TASK_UPLOAD_PHOTO, R.layout.item_express_task_upload_photo);
        addChildClickViewIds(R.id.iv_delete);
    }
}
