/*
 * Renders the second-level node of the entity-admin receive-goods tree: TITLE with either a file
 * or a folder icon, and an arrow when the node carries children. Whether the arrow shows depends
 * on the list in the CHILDNODE field, not on getChildNode. onClick toggles the node with payload
 * 110, and the payload convert animates the arrow through setArrowSpin when 110 comes back.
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
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @ClassName EntityAdminReceiveGoodsFinishSecondProvider
 * 描述：
 * 作用于实体管理中的接货任务选择中的第二个node节点
 **/
public class EntityAdminReceiveGoodsFinishSecondProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.ENTITYADMINRECEIVE_SECOND_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_finish_entityadmin_receive_task_second;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode) baseNode;
        baseViewHolder.setText(R.id.tv_text, (String) node.getField(ExpandNodeFields.TITLE));
        // CHILDNODE must be a List or null; this list decides only whether the arrow appears.
        List<BaseNode> childnodes = (List<BaseNode>) node.getField(ExpandNodeFields.CHILDNODE);
        // ISBOXNUM is unboxed, so it must be a non-null Boolean. true shows the file icon and
        // false the folder icon, and exactly one of the two is visible.
        boolean isboxnum = (boolean) node.getField(ExpandNodeFields.ISBOXNUM);
        baseViewHolder.setVisible(R.id.iv_file, isboxnum);
        baseViewHolder.setVisible(R.id.iv_folder, !isboxnum);


        // Null and empty lists both hide the arrow; only a non-empty list shows it and snaps it to
        // the angle for the current state.
        if (childnodes == null) {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        } else if (childnodes.size() > 0) {
            baseViewHolder.setVisible(R.id.iv_arrow, true);
            setArrowSpin(baseViewHolder, baseNode, false);
        } else {
            baseViewHolder.setVisible(R.id.iv_arrow, false);
        }

    }
    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        // After the base call, only payload 110, the value onClick sends, animates the arrow;
        // other payloads are ignored.
        super.convert(helper, data, payloads);
        for (Object temp : payloads) {
            if (temp instanceof Integer) {
                int payload = (int) temp;
                switch (payload) {
                    case 110:
                        setArrowSpin(helper, data, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * 设置箭头旋转动画
     *
     * @param helper
     * @param data
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        // Expanded maps to 0° and collapsed to 180°. The animated branch eases over 200 ms with
        // deceleration, and the other sets the rotation immediately.
        MyBaseExpandNode entity = (MyBaseExpandNode) data;
        ImageView imageView = helper.getView(R.id.iv_arrow);
        if (entity.isExpanded()) {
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
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        // The adapter toggles the node and refreshes the row with payload 110, which the payload
        // convert turns into the arrow animation.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }
}
