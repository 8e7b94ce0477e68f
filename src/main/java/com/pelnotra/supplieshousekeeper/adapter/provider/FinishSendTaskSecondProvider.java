/*
 * Binds the middle level of the finished-shipment node tree: a title row whose icon marks it as
 * either a box-count entry or a folder. An arrow appears only when the node has children. A tap
 * expands or collapses the node with SendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD, and
 * the resulting partial bind animates the arrow, while a full bind sets its angle directly.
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

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class FinishSendTaskSecondProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.SEND_TASK_FINISH_TASK_NODE_SECOND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_finish_send_task_second;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        baseViewHolder.setText(R.id.tv_text, (String) myBaseExpandNode.getField(ExpandNodeFields.TITLE));
        List<BaseNode> childNodes = (List<BaseNode>) myBaseExpandNode.getField(ExpandNodeFields.CHILDNODE);
        // ISBOXNUM must hold a non-null Boolean, because unboxing null throws
        // NullPointerException.
        boolean isBoxNumNode = (boolean) myBaseExpandNode.getField(ExpandNodeFields.ISBOXNUM);
        // The two icons get opposite values, so one is visible and the other is INVISIBLE, which
        // still occupies its space.
        baseViewHolder.setVisible(R.id.iv_file, isBoxNumNode);
        baseViewHolder.setVisible(R.id.iv_folder, !isBoxNumNode);

        // The child list decides only the arrow. Null and empty lists both hide it, while a list
        // of two nodes shows it and syncs its angle.
        if (childNodes == null) {
            baseViewHolder.setVisible(R.id.iv_arrow, false);

        } else if (childNodes.size() > 0) {
            baseViewHolder.setVisible(R.id.iv_arrow, true);
            // The angle is synced only where the arrow is shown, and without animation so a
            // recycled holder loses its old rotation at once.
            setArrowSpin(baseViewHolder, baseNode, false);
        } else {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        }

    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
        // Only this payload path turns the arrow; the title and icons are left as the last full
        // bind set them.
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
        // The payload sent here is the same constant the payload convert above checks for, which
        // links the tap to the arrow animation.
        getAdapter().expandOrCollapse(i, true, true, SendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
