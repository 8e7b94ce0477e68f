/*
 * Binds a box-code row in a node-tree list. The adapter uses this provider for nodes whose item
 * view type is NodeType.BOX and inflates R.layout.item_box for them; convert then writes the
 * node's TITLE field into txt_boxcode.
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

/**
 * @ClassName BoxProvider
 * @Description 显示箱码信息
 **/
public class BoxProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.BOX;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_box;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        // Every node sent to this provider must be a MyBaseExpandNode, or this cast throws
        // ClassCastException.
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        // TITLE is read as a CharSequence, so a String or any other CharSequence title binds
        // unchanged.
        CharSequence boxname = (CharSequence)node.getField(ExpandNodeFields.TITLE);
        baseViewHolder.setText(R.id.txt_boxcode,boxname);
    }
}
