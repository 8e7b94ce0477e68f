/*
 * Displays the first-level node of a check-result tree, showing only the node's TITLE as the box
 * code. The tap handler does nothing, so tapping this row never expands or collapses it. The
 * payload convert forwards to the base implementation and then loops over the Integer payloads.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @ClassName CheckResultFirstProvider
 **/
public class CheckResultFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.CHECK_RESULT_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_checkresultfirstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        // TITLE must hold a String here; any other type throws ClassCastException.
        String boxname = (String)node.getField(ExpandNodeFields.TITLE);
        baseViewHolder.setText(R.id.tv_boxcode,boxname);
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {

    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode, @NotNull List<?> param) {
        // The base call runs first; the switch below has no cases, so Integer payloads leave the
        // row as it is.
        super.convert(baseViewHolder, baseNode, param);
        for (Object o : param) {
            if(o instanceof Integer){
                int type = (int)o;
                switch (type){

                }
            }
        }
    }
}
