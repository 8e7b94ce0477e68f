/*
 * Binds the deepest, leaf level of a collapsible node tree in a RecyclerView: a row that shows one
 * goods code taken from the node's TITLE field. The adapter sends nodes of type
 * ENTITYADMINRECEIVE_THIRD_NODE here and inflates the matching layout. A full bind sets only the
 * text. A partial bind carrying the integer payload 110 turns an arrow view to match the node's
 * expanded flag. Taps on the row are received but change nothing.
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

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class EntityAdminReceiveGoodsTaskThirdProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        // View-type key the node adapter matches against each node's type to route it to this
        // provider, so it has to differ from the keys of the other providers on the same adapter.
        return NodeType.ENTITYADMINRECEIVE_THIRD_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_finish_entityadmin_receive_task_third;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // TITLE must hold a String or null, because any other type fails the cast with
        // ClassCastException.
        baseViewHolder.setText(R.id.tv_goodscode,(String) myBaseExpandNode.getField(ExpandNodeFields.TITLE));
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        // 110 is the expand/collapse payload
        for (Object payload : payloads) {
            // The instanceof check stops non-Integer payloads from failing the unboxing. A list
            // holding 110 twice starts the spin twice, and both runs head for the same angle.
            if (payload instanceof Integer && (Integer) payload == 110) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    /**
     * Points the arrow at 0 degrees for an expanded node and 180 for a collapsed one, either as a
     * 200 ms decelerating animation or instantly. Because the target is an absolute angle, a
     * repeated call ends in the same place.
     */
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

    /**
     * Left empty, so tapping a leaf neither expands nor collapses anything.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, @NotNull BaseNode baseNode, int i) {
    }
}
