/*
 * Binds a second-level row of the tree driven by CheckResultNodeTreeAdapter: a title whose color
 * and icon depend on ISBOXNUM, and an arrow shown when the node has child nodes. A tap toggles the
 * node with the adapter's EXPAND_COLLAPSE_PAYLOAD, and the payload rebind animates the arrow
 * between 0° expanded and 180° collapsed.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.CheckResultNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SecondProvider extends BaseNodeProvider {

    /**
     * View type that pairs second-level nodes with this provider.
     */
    @Override
    public int getItemViewType() {
        return NodeType.SECOND_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_secondnode;
    }

    /**
     * Full bind. The node must carry TITLE as a String and ISBOXNUM as a non-null Boolean, or the
     * cast or unboxing fails.
     */
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {// 绑定数据
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        //判断是否为箱码
        boolean isBoxNum = (boolean) openCheckFinishTaskNode.getField(ExpandNodeFields.ISBOXNUM);
        // The icons are switched directly with View.INVISIBLE, so the hidden one keeps its space
        // in the layout.
        ImageView iv_titlefolder = (ImageView) baseViewHolder.getView(R.id.iv_folder);
        ImageView iv_titlecopy = (ImageView) baseViewHolder.getView(R.id.iv_file);
        TextView tv_title = (TextView) baseViewHolder.findView(R.id.tv_secondnodename);
        tv_title.setText(title);

        // A box code shows iv_folder with text color #808389; any other node shows iv_file with
        // #BDC1CB. Both branches set both icons and the color, so a recycled holder never keeps
        // the previous row's look.
        if (isBoxNum){//箱码
            iv_titlefolder.setVisibility(View.VISIBLE);
            iv_titlecopy.setVisibility(View.INVISIBLE);
            tv_title.setTextColor(Color.parseColor("#808389"));
        }else{
            iv_titlefolder.setVisibility(View.INVISIBLE);
            iv_titlecopy.setVisibility(View.VISIBLE);
            tv_title.setTextColor(Color.parseColor("#BDC1CB"));
        }

        baseViewHolder.setText(R.id.tv_secondnodename, title);

        // Uses getChildNode, which must not be null here; a node with zero children gets an
        // invisible arrow whose angle is not set.
        int childNodesSize = openCheckFinishTaskNode.getChildNode().size();
        ImageView iv_arrow = (ImageView) baseViewHolder.getView(R.id.iv_arrow);
        if (childNodesSize > 0) {
            iv_arrow.setVisibility(View.VISIBLE);
            setArrowSpin(baseViewHolder, baseNode, false);
        } else {
            iv_arrow.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * On a payload notify only the arrow moves; the title, icons and colors stay as bound.
     */
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode, @NotNull List<?> list) {
        super.convert(baseViewHolder, baseNode, list);
        for (Object payload : list) {
            if (payload instanceof Integer && (int) payload == CheckResultNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                //执行展开或收起图标箭头的动画
                setArrowSpin(baseViewHolder, baseNode, true);
            }
        }
    }

    /**
     * Expanded gives 0° and collapsed gives 180°. Animated turns run 200 ms with deceleration from
     * the current angle, for example from 180° to 0° after an expand.
     */
    private void setArrowSpin(BaseViewHolder baseViewHolder, BaseNode baseNode, boolean isAnimate) {
        MyBaseExpandNode normalCommonExpand = (MyBaseExpandNode) baseNode;
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv_arrow);
        if (normalCommonExpand.isExpanded()) { // 节点已展开
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }
        } else { // 节点折叠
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
     * Toggles node i and requests a payload rebind of this row, which reaches the payload overload
     * above.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, BaseNode baseNode, int i) {
        // 折叠 或者展开当前点击的列表项
        getAdapter().expandOrCollapse(i, true, true, CheckResultNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
