/*
 * Binds the leaf row of the pallet tree by writing the node's TITLE into tv_goodscode; it has no
 * arrow, payload handling or tap handling of its own.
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

public class PalletPrepareThirdProvider extends BaseNodeProvider {
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        baseViewHolder.setText(R.id.tv_goodscode, title);
    }

    @Override
    public int getItemViewType() {
        // View type that links third-level pallet nodes to this provider and its layout.
        return NodeType.PREPARE_PALLET_NODE_THIRD;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_palletpreparethirdnode;
    }
}
