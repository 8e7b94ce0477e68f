/*
 * Renders the order header of a driver scan/receive tree and keeps its arrow in step with the
 * node's expanded state. A full convert writes the order code and box count and sets the arrow
 * angle at once. onClick toggles the node through the adapter with payload 110. The adapter's
 * partial refresh then returns through the payload convert, which animates the arrow to the new
 * state; both paths go through setArrowSpin, which reads isExpanded.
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 适用于扫描接receive_task
 */
public class DriverScanFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.DRIVER_SCAN_RECEIVE_GOOD_FIRST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_driver_scan_receive_good_first_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode) baseNode;
        baseViewHolder.setText(R.id.tv_ordercode,"订单："+(String)node.getField(ExpandNodeFields.TITLE));
        // BOXNUM is unboxed to int, so a null or String value throws here; a count of 3 renders as
        // 共3箱货物.
        baseViewHolder.setText(R.id.tv_codenum,"共"+(int)node.getField(ExpandNodeFields.BOXNUM)+"箱货物");

        //设置箭头旋转状态
        setArrowSpin(baseViewHolder, baseNode, false);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        // After the base call, each Integer payload is checked; only 110, the value onClick hands
        // to expandOrCollapse, starts the arrow animation, and all other payloads are ignored.
        super.convert(helper, data, payloads);
        for (Object temp : payloads) {
            if (temp instanceof Integer) {
                int payload = (int) temp;
                switch (payload) {
                    case 110:
                        setArrowSpin(helper, data, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 设置箭头旋转动画
     *
     * @param helper
     * @param data
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        // An expanded node rests at 0° and a collapsed one at 180°. The animated path eases there
        // over 200 ms with a decelerating curve; the other path snaps straight to the angle, so a
        // full bind shows no motion.
        MyBaseExpandNode entity = (MyBaseExpandNode) data;
        ImageView imageView = helper.getView(R.id.iv_arrow);
        if (entity.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }

        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(180f)
                        .start();
            } else {
                imageView.setRotation(180f);
            }
        }
    }


    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // The adapter flips the expanded flag and refreshes this row with payload 110, which
        // drives the animated arrow turn in the payload convert.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }
}
