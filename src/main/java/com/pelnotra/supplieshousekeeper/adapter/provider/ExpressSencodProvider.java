/*
 * Binds the second-level row of the express-order node tree for nodes of type EXPRESS_SECOND_NODE,
 * showing the node's TITLE string in one text view. It has no expand, collapse or click handling
 * of its own.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import org.jetbrains.annotations.NotNull;

public class ExpressSencodProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.EXPRESS_SECOND_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_express_sencode_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseNode;
        // A TITLE that is not a String fails the cast with ClassCastException.
        baseViewHolder.setText(R.id.tv_text, (String) myBaseExpandNode.getField(ExpandNodeFields.TITLE));
    }
}
