/*
 * Binds the middle row of the tree driven by InstallerOpenCheckFinishNodeTreeAdapter. It shows a
 * title, one of two icons chosen by the ISBOXNUM flag, and an arrow that appears only when the
 * node's CHILDNODE list has entries. Taps toggle the node with the adapter's expand/collapse
 * payload, and the payload rebind animates the arrow between 0° expanded and 180° collapsed.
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

public class InstallerOpenCheckFinishSecondProvider extends BaseNodeProvider {
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        // Arrow visibility is decided by this CHILDNODE field, not by getChildNode; the field must
        // be a List or null, or the cast fails.
        List childNodes = (List) openCheckFinishTaskNode.getField(ExpandNodeFields.CHILDNODE);
        //判断是否为箱码
        boolean isBoxNum = (boolean) openCheckFinishTaskNode.getField(ExpandNodeFields.ISBOXNUM);
        // isBoxNum was unboxed from ISBOXNUM, so that field must be a non-null Boolean. True shows
        // iv_file and hides iv_folder; false does the reverse.
        baseViewHolder.setVisible(R.id.iv_file, isBoxNum);
        baseViewHolder.setVisible(R.id.iv_folder, !isBoxNum);

        baseViewHolder.setText(R.id.tv_text, title);
        // Null and empty lists both hide the arrow; only a non-empty list shows it and snaps it to
        // the node's current state.
        if (childNodes == null) {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        } else if (childNodes.size() > 0) {
            baseViewHolder.setVisible(R.id.iv_arrow, true);//展开图标
            setArrowSpin(baseViewHolder, baseNode, false);
        } else {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        }
    }

    /**
     * Reached on a payload notify; a matching payload animates the arrow, and other payloads
     * change nothing here.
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
     * Expanded gives 0° and collapsed gives 180°, turned over 200 ms with deceleration when
     * isAnimate is true.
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

    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, BaseNode baseNode, int i) {
        // Toggles the node at adapter position i and asks for a payload rebind of this row.
        getAdapter().expandOrCollapse(i, true, true, InstallerOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);

    }

    @Override
    public int getItemViewType() {
        return NodeType.INSTALLER_OPENCHECKFINISH_SECOND_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_installer_opencheck_task_second_node;
    }
}
