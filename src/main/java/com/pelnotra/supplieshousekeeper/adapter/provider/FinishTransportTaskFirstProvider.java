/*
 * Binds the top-level, collapsible row of a finished-transport node tree: an optional date header
 * plus order number, box count and a second date. A tap expands or collapses the node with
 * TransportFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD, and the adapter's partial bind then
 * animates the arrow through setArrowSpin. A full bind sets the arrow's angle without animation.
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
import com.pelnotra.supplieshousekeeper.adapter.TransportFinishNodeTreeAdapter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FinishTransportTaskFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.TRANSPORT_TASK_FINISH_NODE_FIRST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_transport_firstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // A null or empty DATE hides the header with GONE. The visible branch is needed because a
        // recycled holder may come from a row that had no date.
        if (StringUtils.isEmpty((CharSequence) myBaseExpandNode.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            baseViewHolder.setGone(R.id.rl_date, false);
            baseViewHolder.setText(R.id.tv_date, (String) myBaseExpandNode.getField(ExpandNodeFields.DATE));
        }

        // DATE2 feeds a separate label from DATE. All three fields are cast to String, so a value
        // of any other type fails the cast.
        String date = (String) myBaseExpandNode.getField(ExpandNodeFields.DATE2);
        String boxnum = (String) myBaseExpandNode.getField(ExpandNodeFields.BOXNUM);
        String ordercode = (String) myBaseExpandNode.getField(ExpandNodeFields.ORDERCODE);

        // Values are joined by concatenation: ordercode "A1" gives "订单:A1" and boxnum "5" gives
        // "箱数:5箱". A null field prints as null, so a missing DATE2 shows "日期:null".
        baseViewHolder.setText(R.id.tv_ordercode, "订单:" + ordercode);
        baseViewHolder.setText(R.id.tv_boxnum, "箱数:" + boxnum + "箱");

        // tv_date is set visible on every bind, independent of the DATE check above, which toggles
        // rl_date.
        baseViewHolder.setVisible(R.id.tv_date,true);
        baseViewHolder.setText(R.id.tv_date2, "日期:" + date);

        // Synced without animation so a recycled holder drops a stale rotation.
        setArrowSpin(baseViewHolder, baseNode, false);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        // 110 is the expand/collapse payload
        for (Object payload : payloads) {
            if (payload instanceof Integer && (Integer) payload == TransportFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    private void setArrowSpin(BaseViewHolder holder, BaseNode data, boolean isAnimate) {
        MyBaseExpandNode entity = (MyBaseExpandNode) data;
        ImageView imageView = holder.getView(R.id.iv_arrow);
        if (entity.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(180f)
                        .start();
            } else {
                imageView.setRotation(180f);
            }
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, @NotNull BaseNode baseNode, int i) {
        // Passing the payload routes the refresh to the payload convert, which turns the arrow
        // instead of rebinding the texts.
        getAdapter().expandOrCollapse(i, true, true, TransportFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);

    }
}
