/*
 * Binds the second row of the pallet tree: a title in tv_boxcode and an arrow that appears only
 * when the CHILDNODE list is non-empty. Taps toggle the node with
 * FinishPalletPrepareGoodsNodeAdapter.EXPAND_COLLAPSE_PAYLOAD, and the payload rebind animates the
 * arrow between its two angles.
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

import org.jetbrains.annotations.NotNull;

public class PalletPrepareSecondProvider extends BaseNodeProvider {
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        // Arrow visibility depends on this field, not on getChildNode; it must be a List or null.
        List childNodes = (List) openCheckFinishTaskNode.getField(ExpandNodeFields.CHILDNODE);
        baseViewHolder.setText(R.id.tv_boxcode, title);

        // A null list and an empty list both hide the arrow; only a list with entries shows it and
        // sets its angle without animation.
        if (childNodes == null) {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        } else if (childNodes.size() > 0) {
            baseViewHolder.setVisible(R.id.iv_arrow, true);//展开图标
            setArrowSpin(baseViewHolder, baseNode, false);
        } else {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        }
    }

    /**
     * On the payload path the title is left alone, and only a matching payload animates the arrow.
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
     * Expanded maps to 0° and collapsed to 180°. The animated path eases over 200 ms, so a quick
     * second tap starts a new turn from whatever angle has been reached.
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
        // Toggles node i, and the payload tells the adapter to rebind this row through the payload
        // overload.
        getAdapter().expandOrCollapse(i, true, true, FinishPalletPrepareGoodsNodeAdapter.EXPAND_COLLAPSE_PAYLOAD);

    }

    @Override
    public int getItemViewType() {
        // View type that links second-level pallet nodes to this provider.
        return NodeType.PREPARE_PALLET_NODE_SECOND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_palletpreparesecondtnode;
    }
}
