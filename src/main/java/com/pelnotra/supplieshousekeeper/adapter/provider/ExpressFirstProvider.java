/*
 * Binds the top-level row of a node tree of express orders, for nodes of type EXPRESS_FIRST_NODE.
 * The row shows an optional date header and the order number taken from the node's TITLE field.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ExpressFirstProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.EXPRESS_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_express_first_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // StringUtils.isEmpty is true for both null and "", so a node without a date hides the
        // whole header with GONE and frees its space. Rows are recycled, so the else branch has to
        // make the header visible again.
        if (StringUtils.isEmpty((CharSequence) myBaseExpandNode.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            baseViewHolder.setGone(R.id.rl_date, false);
            baseViewHolder.setText(R.id.tv_date, (String) myBaseExpandNode.getField(ExpandNodeFields.DATE));
        }
        TextView ordercode = baseViewHolder.findView(R.id.tv_expressordernum);
        // TITLE must be a String or null; any other type fails the cast.
        baseViewHolder.setText(R.id.tv_expressordernum, (String) myBaseExpandNode.getField(ExpandNodeFields.TITLE));
    }
}
