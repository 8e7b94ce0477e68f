/*
 * Binds the first-level rows of an expandable send-goods list, showing vehicle, box count, order
 * number, pallet count and sender, with an arrow that follows the expanded state. onClick expands
 * or collapses through the adapter with payload 110. That triggers the payload convert, which
 * animates the arrow through setArrowSpin, while a full bind snaps it. The sender name is not read
 * from the node; it comes from the global configuration, so every row shows the same sender.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SendGoodsFirstProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.SENDGOODS_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sendgoodsfirstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data) {
        MyBaseExpandNode baseNode = (MyBaseExpandNode) data;
        String vehicle = (String) baseNode.getField(ExpandNodeFields.CARCODE);
        String boxnum = (String) baseNode.getField(ExpandNodeFields.BOXNUM);
        String ordercode = (String) baseNode.getField(ExpandNodeFields.ORDERCODE);
        String palletnum = (String) baseNode.getField(ExpandNodeFields.PLATENUM);
        helper.setText(R.id.tv_carcode,vehicle);
        // The fields are joined to their labels by string concatenation, so a missing field shows
        // as the text "null" inside the label.
        helper.setText(R.id.tv_boxnum,"箱数："+boxnum+"箱");
        helper.setText(R.id.tv_ordercode,"订单号:"+ordercode);
        helper.setText(R.id.tv_palletnum,"托盘数："+palletnum+"托");
        // Supplies.getConfiguration returns null when USERNAME was never stored, which would
        // likewise print "null" after the label.
        helper.setText(R.id.tv_sendperson,"发货人："+Supplies.getConfiguration(GlobalConfigKeys.USERNAME));
        // The arrow is snapped without animation because this full bind may be filling a recycled
        // view.
        setArrowSpin(helper,data,false);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        for (Object payload : payloads) {
            // Only the payload 110 passed in onClick animates the arrow; other payloads are
            // ignored.
            if (payload instanceof Integer && ((int) payload) == 110) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    /**
     * An expanded node rotates the arrow to 0 degrees and a collapsed one to 180, either at once
     * or over a 200 ms decelerating animation.
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        MyBaseExpandNode entity = (MyBaseExpandNode) data;
        ImageView imageView = helper.getView(R.id.iv_arrow);
        if (entity.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(0f).start();
            } else {
                imageView.setRotation(0f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(180f).start();
            } else {
                imageView.setRotation(180f);
            }
        }
    }
}
