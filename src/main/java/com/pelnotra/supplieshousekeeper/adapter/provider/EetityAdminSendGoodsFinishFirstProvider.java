/*
 * Renders the first node of the entity-admin send-goods result tree: an optional date header,
 * plate number, box count and requisition code, plus an arrow tied to the expanded state. onClick
 * toggles the node through the adapter with its EXPAND_COLLAPSE_PAYLOAD. The payload convert
 * animates the arrow when that payload returns, and setArrowSpin maps isExpanded to 0° or 180°.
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
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminSendGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @ClassName EetityAdminSendGoodsFinishFirstProvider
 * 描述：
 * 作用于实体管理中的发货结果查看中的第一个node节点
 **/
public class EetityAdminSendGoodsFinishFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.ENTITYADMINSEND_NODR_FIRST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_entityadmin_send_goodsfinishfirstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode) baseNode;
        // A null or "" DATE hides rl_date, and a non-empty one shows it with the text. Because
        // both branches set visibility, a reused holder is always reset.
        if (StringUtils.isEmpty((CharSequence) node.getField(ExpandNodeFields.DATE))) {
            baseViewHolder.setGone(R.id.rl_date, true);
        } else {
            baseViewHolder.setGone(R.id.rl_date, false);
            String date = (String) node.getField(ExpandNodeFields.DATE);
            baseViewHolder.setText(R.id.tv_date, date);
        }
        String carcode = (String) node.getField(ExpandNodeFields.CARCODE);
        // BOXNUM must hold a String or null; "12" renders as 箱数:12箱.
        String boxnum = (String) node.getField(ExpandNodeFields.BOXNUM);
        String ordercode = (String) node.getField(ExpandNodeFields.ORDERCODE);


        baseViewHolder.setText(R.id.tv_carcode, "车牌号:" + carcode);
        baseViewHolder.setText(R.id.tv_boxnum, "箱数:" + boxnum + "箱");
        // The prefix here is always 申领单号, whatever the configured role.
        baseViewHolder.setText(R.id.tv_ordercode, "申领单号:" + ordercode);

        List<BaseNode> childnodes = node.getChildNode();
        // The arrow angle is set only when children exist, and it is animated even on a full bind;
        // the arrow's visibility is left to the layout.
        if (childnodes != null && childnodes.size() > 0) {
            setArrowSpin(baseViewHolder, baseNode, true);
        }


    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        // After the base call, only the adapter's EXPAND_COLLAPSE_PAYLOAD animates the arrow; any
        // other Integer is ignored.
        super.convert(helper, data, payloads);
        for (Object temp : payloads) {
            if (temp instanceof Integer) {
                int payload = (int) temp;
                switch (payload) {
                    case EntityAdminSendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD:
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
        // Expanded maps to 0° and collapsed to 180°. The animated branch eases over 200 ms, and
        // the other branch sets the angle directly.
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
        // The tap toggles the node and passes the adapter's payload constant, so the refresh
        // reaches the payload convert and turns the arrow.
        getAdapter().expandOrCollapse(position, true, true, EntityAdminSendGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
