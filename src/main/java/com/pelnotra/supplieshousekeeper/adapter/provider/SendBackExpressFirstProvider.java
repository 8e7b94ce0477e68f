/*
 * Binds the first-level rows of an expandable list of sent-back express items, and turns each
 * row's arrow to match whether the node is open. A full bind shows the date row only when a date
 * exists, fills in the express number, company and receiver, and sets the arrow at once. A click
 * asks the adapter to expand or collapse the node with payload 110. The payload-carrying rebind
 * that follows animates the arrow instead. Both paths share setArrowSpin.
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

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class SendBackExpressFirstProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.SEND_EXPRESS_FINISH_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_finish_send_express_first_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, BaseNode data) {
        MyBaseExpandNode baseNode = (MyBaseExpandNode) data;
        // StringUtils.isEmpty is true for both null and "", so a missing date hides the whole date
        // row rather than showing a blank.
        if (StringUtils.isEmpty((CharSequence) baseNode.getField(ExpandNodeFields.DATE))) {
            holder.setGone(R.id.rl_date,true);
        } else {
            holder.setGone(R.id.rl_date,false);
            holder.setText(R.id.tv_date, (String) baseNode.getField(ExpandNodeFields.DATE));
        }
        holder.setText(R.id.tv_expressordernum, (CharSequence) baseNode.getField(ExpandNodeFields.EXPRESS_CODE));
        holder.setText(R.id.tv_expresscompany, (CharSequence) baseNode.getField(ExpandNodeFields.EXPRESS_COMPANY));
        holder.setText(R.id.tv_send_express_name, (CharSequence) baseNode.getField(ExpandNodeFields.RECEIVE_PERSON));
        // A full bind may reuse a recycled view, so the arrow is set at once, without animation,
        // to the current expanded state.
        setArrowSpin(holder, data, false);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        super.convert(helper, data, payloads);
        for (Object payload : payloads) {
            // Only the Integer 110 sent by onClick triggers the animated turn; any other payload
            // leaves the arrow as it is.
            if (payload instanceof Integer && ((int) payload) == 110) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // The 110 here must match the check in the payload convert, or the arrow would not move
        // after a tap.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    /**
     * An expanded node points the arrow at 0 degrees and a collapsed one at 180. For example,
     * tapping an open row collapses it and the arrow eases from 0 to 180 over 200 ms.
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
