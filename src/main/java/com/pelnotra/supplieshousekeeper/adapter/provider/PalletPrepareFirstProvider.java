/*
 * Binds the top row of a pallet tree driven by FinishPalletPrepareGoodsNodeAdapter: a date block,
 * hidden when DATE is empty, and an arrow. The arrow is set on every full bind, whether or not the
 * node has children. Taps toggle the node with the adapter's EXPAND_COLLAPSE_PAYLOAD, and the
 * payload rebind animates the arrow.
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
import com.pelnotra.supplieshousekeeper.adapter.FinishPalletPrepareGoodsNodeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 时间日期列表
 */
public class PalletPrepareFirstProvider extends BaseNodeProvider {

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        // Null and "" both count as empty for StringUtils.isEmpty, so the rl_date block is
        // removed. Otherwise it is shown again, in case a recycled holder had it gone.
        if (StringUtils.isEmpty((CharSequence) openCheckFinishTaskNode.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            baseViewHolder.setGone(R.id.rl_date, false);
            baseViewHolder.setText(R.id.tv_date, (String) openCheckFinishTaskNode.getField(ExpandNodeFields.DATE));
        }
        // Runs for every node, with or without children, and snaps the arrow to the expanded
        // state.
        setArrowSpin(baseViewHolder, baseNode, false);
    }

    /**
     * On a payload notify only the arrow is animated; the date is not rebound.
     */
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode, @NotNull List<?> list) {
        super.convert(baseViewHolder, baseNode, list);
        for (Object payload : list) {
            if (payload instanceof Integer && (int) payload == FinishPalletPrepareGoodsNodeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(baseViewHolder, baseNode, true);
            }
        }
    }

    /**
     * 0° when expanded and 180° when collapsed. isAnimate turns the arrow over 200 ms from its
     * current angle, for example from 180° to 0° after an expand.
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) data;
        ImageView imageView = (ImageView) helper.getView(R.id.iv_arrow);
        if (openCheckFinishTaskNode.isExpanded()) {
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
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, BaseNode baseNode, int i) {
        // Toggles the node at position i, and the payload routes this row's redraw to the payload
        // overload.
        getAdapter().expandOrCollapse(i, true, true, FinishPalletPrepareGoodsNodeAdapter.EXPAND_COLLAPSE_PAYLOAD);

    }

    @Override
    public int getItemViewType() {
        return NodeType.PREPARE_PALLET_NODE_FIRST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_palletpreparefirstnode;
    }
}
