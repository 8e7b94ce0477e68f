/*
 * Binds the bottom row of the tree, setting only the node's title into tv_goodscode. The arrow
 * helper and the payload overload follow the same pattern as the upper rows. Tapping does nothing,
 * so these rows are never toggled from here.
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
import com.pelnotra.supplieshousekeeper.adapter.InstallerOpenCheckFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InstallerOpenCheckFinishThirdProvider extends BaseNodeProvider {
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        baseViewHolder.setText(R.id.tv_goodscode, title);
    }

    /**
     * A payload notify carrying EXPAND_COLLAPSE_PAYLOAD animates iv_arrow according to the node's
     * expanded flag; other payloads leave the row as it is.
     */
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode, @NotNull List<?> list) {
        super.convert(baseViewHolder, baseNode, list);
        for (Object payload : list) {
            if (payload instanceof Integer && (int) payload == InstallerOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(baseViewHolder, baseNode, true);
            }
        }
    }

    /**
     * Reads iv_arrow from this row's holder: expanded gives 0° and collapsed gives 180°, animated
     * over 200 ms with deceleration when isAnimate is true.
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) data;
        ImageView imageView = (ImageView) helper.getView(R.id.iv_arrow);
        if (openCheckFinishTaskNode.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(180f)
                        .start();
            } else {
                imageView.setRotation(180f);
            }
        }
    }

    /**
     * Does nothing, so a tap neither expands nor collapses this node and no payload rebind
     * follows.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, BaseNode baseNode, int i) {

    }

    @Override
    public int getItemViewType() {
        // View type that pairs third-level nodes with this provider and its layout.
        return NodeType.INSTALLER_OPENCHECKFINISH_THIRD_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_installer_opencheck_task_third_node;
    }
}
