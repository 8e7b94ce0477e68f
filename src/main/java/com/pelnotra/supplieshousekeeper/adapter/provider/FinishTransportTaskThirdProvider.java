/*
 * Binds the leaf level of the finished-transport node tree, reusing the finished-shipment leaf
 * layout to show one goods code from the node's TITLE field. A full bind sets only that text. A
 * partial bind carrying TransportFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD turns the iv_arrow
 * view toward the node's expanded state. Taps do nothing.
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

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class FinishTransportTaskThirdProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.TRANSPORT_TASK_FINISH_NODE_THIRD;
    }

    @Override
    public int getLayoutId() {
        // This layout is shared with the send-task leaf provider, so changes to it affect both
        // leaf providers.
        return R.layout.item_finish_send_task_third;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // A TITLE that is not a String fails the cast with ClassCastException.
        baseViewHolder.setText(R.id.tv_goodscode, (String) myBaseExpandNode.getField(ExpandNodeFields.TITLE));
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        // 110 is the expand/collapse payload
        for (Object payload : payloads) {
            // The check uses the constant of the adapter this provider's tap handling is paired
            // with; other payload objects are skipped.
            if (payload instanceof Integer && (Integer) payload == TransportFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    /**
     * Expanded maps to 0 degrees and collapsed to 180. isAnimate chooses between a 200 ms
     * decelerating animation and an instant set.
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
     * Empty, so tapping a leaf changes nothing in the tree.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, @NotNull BaseNode baseNode, int i) {
    }
}
