/*
 * Binds the top-level, collapsible row of a finished-shipment node tree. The row shows an optional
 * date header, vehicle code, box count, order number, pallet count, and a sender name read from
 * global configuration. A tap asks the adapter to expand or collapse the node with
 * SendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD, and the resulting partial bind animates
 * the arrow. A full bind instead sets the arrow's angle directly, and both paths read the node's
 * expanded flag through setArrowSpin.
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
import com.pelnotra.supplieshousekeeper.adapter.SendGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FinishSendTaskFirstProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.SENDGOODS_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sendgoodsfirstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // Null and empty dates both hide the header with GONE. The else branch must restore
        // visibility, because a holder may be recycled from a row that had no date.
        if (StringUtils.isEmpty((CharSequence) myBaseExpandNode.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            baseViewHolder.setGone(R.id.rl_date, false);
            baseViewHolder.setText(R.id.tv_date, (String) myBaseExpandNode.getField(ExpandNodeFields.DATE));
        }

        String carcode = (String) myBaseExpandNode.getField(ExpandNodeFields.CARCODE);
        String boxnum = (String) myBaseExpandNode.getField(ExpandNodeFields.BOXNUM);
        String ordercode = (String) myBaseExpandNode.getField(ExpandNodeFields.ORDERCODE);
        // PLATENUM must hold a non-null Integer. The cast unboxes it, so null throws
        // NullPointerException and any other type throws ClassCastException.
        int palletnum = (int) myBaseExpandNode.getField(ExpandNodeFields.PLATENUM);

        baseViewHolder.setText(R.id.tv_carcode, carcode);
        // Labels are built by concatenation: boxnum "12" gives "箱数:12箱" and palletnum 3 gives
        // "托盘数:3托". A null string field prints as the text null.
        baseViewHolder.setText(R.id.tv_boxnum, "箱数:" + boxnum + "箱");
        baseViewHolder.setText(R.id.tv_ordercode, "订单号:" + ordercode);
        baseViewHolder.setText(R.id.tv_palletnum, "托盘数:" + palletnum + "托");
        // The sender label is read from configuration on each bind, so it shows the value
        // configured at that moment rather than anything stored in the node.
        baseViewHolder.setText(R.id.tv_sendperson, "发货人:" + Supplies.getConfiguration(GlobalConfigKeys.USERNAME));

        // Set without animation so that a recycled holder drops any angle left from its previous
        // row and scrolling does not replay the spin.
        setArrowSpin(baseViewHolder, baseNode, false);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        // 110 is the expand/collapse payload
        for (Object payload : payloads) {
            if (payload instanceof Integer && (Integer) payload == SendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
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
        // Passing the payload makes the library notify the row with it. That routes the refresh to
        // the payload convert, which turns the arrow without rebinding the texts.
        getAdapter().expandOrCollapse(i, true, true, SendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
