/*
 * Binds leaf rows of the expandable list by showing only the node's title. This provider has no
 * click handling or arrow, so these rows neither expand nor collapse on their own.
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

public class ThirdProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return NodeType.THIRD_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_thirdnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode item) {
        MyBaseExpandNode entity = (MyBaseExpandNode) item;
        // The cast needs the node's TITLE field to hold a String; any other type throws
        // ClassCastException while binding.
        helper.setText(R.id.tv_thirdnodename, (String) entity.getField(ExpandNodeFields.TITLE));
    }

}
