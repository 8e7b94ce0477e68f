/*
 * Binds an expandable tray row that shows a code from the TITLE field and an arrow. A tap toggles
 * the node with the literal payload 110, and the payload overload reacts to that same value by
 * animating the arrow, so the two numbers must stay equal. The arrow rests at 90° when collapsed
 * rather than 180°.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.List;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import org.jetbrains.annotations.NotNull;

public class PrepareGoodsTrayProvider extends BaseNodeProvider {
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        // 绑定数据
        MyBaseExpandNode goodstray = (MyBaseExpandNode) baseNode;
        // TITLE must be a CharSequence, such as a String, or the cast fails.
        CharSequence qrcode = (CharSequence) goodstray.getField(ExpandNodeFields.TITLE);
        // 显示二维码
        baseViewHolder.setText(R.id.txt_qrcode, qrcode);
        // 设置箭头折叠 是否动画参数传false
        setArrowSpin(baseViewHolder, baseNode, false);
    }

    /**
     * Uses arrow_r, not iv_arrow. Example: a collapsed row rests at 90°, and expanding it animates
     * from 90° to 0° over 200 ms.
     */
    private void setArrowSpin(BaseViewHolder baseViewHolder, BaseNode baseNode, boolean isAnimate) {
        MyBaseExpandNode normalCommonExpand = (MyBaseExpandNode) baseNode;
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.arrow_r);
        if (normalCommonExpand.isExpanded()) { // 节点已展开
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else { // 折叠状态展开后 箭头是朝下展开的  所以为0度
                imageView.setRotation(0f);
            }
        } else { // 节点折叠
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(90f)
                        .start();
            } else { // 节点折叠 箭头朝右顺时针旋转90度
                imageView.setRotation(90f);
            }
        }
    }

    /**
     * Does not call super, so a payload bind touches only the arrow; payloads other than 110
     * change nothing.
     */
    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode, @NotNull List<?> payloads) {
        for (Object payload : payloads) {
            if (payload instanceof Integer && (int) payload == 110) {
                // 展开或折叠时 箭头带动画旋转
                setArrowSpin(baseViewHolder, baseNode, true);
            }
        }
    }

    /**
     * Passes 110, the value the payload overload checks for.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder baseViewHolder, @NotNull View view, BaseNode baseNode, int i) {
        // 折叠 或者展开当前点击的列表项
        getAdapter().expandOrCollapse(i, true, true, 110);
    }

    @Override
    public int getItemViewType() {
        // View type that links tray nodes to this provider.
        return NodeType.PREPAREGOODS_TRAY;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_preparegoodstray;
    }
}
