/*
 * Binds the top row of a three-level expandable tree: a box title, an operator label from global
 * configuration, an optional date block and a badge for the node's integer state. A tap toggles
 * the node with InstallerOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD. The adapter then
 * rebinds the row through the payload overload, which animates the arrow, while a full bind only
 * snaps the arrow to its resting angle.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.graphics.Color;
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
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class InstallerOpenCheckFinishFirstProvider extends BaseNodeProvider {
    private static final String TAG = "InstallerOpenCheckFinishFirstProvider";
    /**
     * 正常
     */
    public static final int NORMAL = 1;
    /**
     * 异常
     */
    public static final int ABNORMAL = 0;

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        //取绑定的数据
        MyBaseExpandNode openCheckFinishTaskNode = (MyBaseExpandNode) baseNode;
        //标题
        String title = (String) openCheckFinishTaskNode.getField(ExpandNodeFields.TITLE);
        LoggerUtil.e(TAG, "date==" + (String) openCheckFinishTaskNode.getField(ExpandNodeFields.DATE1));
        // The name comes from the global USERNAME setting, not from the node, so every top row
        // shows the same operator.
        baseViewHolder.setText(R.id.tv_openperson, "开箱人:" + Supplies.getConfiguration(GlobalConfigKeys.USERNAME));
        baseViewHolder.setText(R.id.tv_boxcode, title);
        // StringUtils.isEmpty is true for both null and "", so a node without DATE removes the
        // whole rl_date block. The field must be a CharSequence or the cast fails.
        if (StringUtils.isEmpty((CharSequence) openCheckFinishTaskNode.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            // Shown explicitly because a recycled holder may still be gone from an earlier
            // dateless row.
            baseViewHolder.setGone(R.id.rl_date, false);
            baseViewHolder.setText(R.id.tv_date, (String) openCheckFinishTaskNode.getField(ExpandNodeFields.DATE));
        }

        // Only an Integer state touches the badge; null or any other type leaves its text, color
        // and background unchanged.
        Object state = openCheckFinishTaskNode.getField(ExpandNodeFields.STATE);
        if (state != null && state instanceof Integer) {
            // Only NORMAL (1) counts as normal; any other integer, such as ABNORMAL (0) or 2,
            // takes the abnormal branch.
            if ((int) state == NORMAL) {//正常
                baseViewHolder.setText(R.id.tv_receive_state, "正常");
                baseViewHolder.setTextColor(R.id.tv_receive_state, Color.parseColor("#43C785"));
                baseViewHolder.setBackgroundResource(R.id.tv_receive_state, R.drawable.normal_state_backgroup);

            } else {//异常
                baseViewHolder.setText(R.id.tv_receive_state, "异常");
                baseViewHolder.setTextColor(R.id.tv_receive_state, Color.parseColor("#FC0C14"));
                baseViewHolder.setBackgroundResource(R.id.tv_receive_state, R.drawable.error_state_backgroup);
            }
        }
        // A node with null or no children is a leaf, and its arrow angle is left unset.
        List<BaseNode> childNode = openCheckFinishTaskNode.getChildNode();
        if (childNode != null && childNode.size() > 0) {
            setArrowSpin(baseViewHolder, baseNode, false);
        }
    }

    /**
     * Called instead of the full bind when the row is notified with a payload, so only the arrow
     * changes and the texts stay as bound.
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
     * Expanded means 0° and collapsed means 180°. With isAnimate the arrow turns over 200 ms from
     * its current angle; otherwise it jumps. Example: a collapsed row rests at 180°, and after a
     * tap expands it the payload bind turns it to 0°.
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
        // Toggles the node at adapter position i, and the payload routes this row's redraw to the
        // payload overload instead of a full rebind.
        getAdapter().expandOrCollapse(i, true, true, InstallerOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);

    }

    @Override
    public int getItemViewType() {
        return NodeType.INSTALLER_OPENCHECKFINISH_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_installer_opencheck_task_first_node;
    }
}
