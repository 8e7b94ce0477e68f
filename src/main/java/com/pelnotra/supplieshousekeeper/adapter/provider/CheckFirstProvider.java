/*
 * Renders the first-level node of a finished-check tree: convert fills the box code from TITLE,
 * the opener name from the global USERNAME setting, and a status label chosen by STATE. Tapping
 * the row asks the adapter to expand or collapse the node's children with animation and payload
 * 110.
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
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import org.jetbrains.annotations.NotNull;

/**
 * @ClassName CheckFirstProvider
 * 描述：
 * 状态显示为：正常或异常
 **/
public class CheckFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.CHECK_FINISH_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_finish_check_first_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        String boxname = (String)node.getField(ExpandNodeFields.TITLE);
        // STATE is unboxed to int, so a null STATE throws NullPointerException here; only 1 shows
        // 正常, and any other value such as 0 or 2 shows 异常.
        int state = (int)node.getField(ExpandNodeFields.STATE);
        // The opener name comes from the shared configurator, not from the node, so every row
        // shows the same user name.
        baseViewHolder.setText(R.id.tv_openname,(String)Supplies.getConfigurator().getLatteConfigs().get(GlobalConfigKeys.USERNAME));
        baseViewHolder.setText(R.id.tv_boxcode,boxname);
        if(state==1){
            baseViewHolder.setText(R.id.check_state,"正常");
        }else {
            baseViewHolder.setText(R.id.check_state,"异常");
        }

    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // The arguments are animate, notify and payload 110, which the adapter passes back when it
        // refreshes this row.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }


}
