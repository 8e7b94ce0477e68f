/*
 * Renders the first node of the entity-admin receive-goods tree: an optional date header, plate
 * number, box count, an order or requisition code whose label depends on the configured role, and
 * a colored state badge. The arrow shows only when the node has children. onClick toggles the node
 * with the adapter's EXPAND_COLLAPSE_PAYLOAD, and the payload convert animates the arrow when that
 * payload comes back. setArrowSpin, used by both binds, reads isExpanded to choose 0° or 180°.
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
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminReciveGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @ClassName EetityAdminReciveGoodsFinishFirstProvider
 * 描述：
 * 作用于实体管理中的接货任务选择中的第一个node节点
 **/
public class EetityAdminReciveGoodsFinishFirstProvider extends BaseNodeProvider {
    /**
     * The STATE code that selects the normal badge.
     */
    public static final int NORMAL = 1;
    /**
     * Any STATE other than NORMAL, including this value, selects the abnormal badge.
     */
    public static final int ABNORMAL =0;
    @Override
    public int getItemViewType() {
        return NodeType.ENTITYADMINRECEIVE_FIRST_NODE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_entityadminreceivegoodsfinishfirstnode;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        // Null or "" DATE hides rl_date, and both branches set visibility so a reused holder does
        // not keep the prior row's state; DATE must be a CharSequence or null.
        if(StringUtils.isEmpty((CharSequence)node.getField(ExpandNodeFields.DATE))){
            baseViewHolder.setGone(R.id.rl_date,true);
        }else{
            baseViewHolder.setGone(R.id.rl_date,false);
            String date = (String)node.getField(ExpandNodeFields.DATE);
            baseViewHolder.setText(R.id.tv_date,date);
        }
        String carcode = (String) node.getField(ExpandNodeFields.CARCODE);
        // BOXNUM must hold a String here, unlike the driver scan header, which unboxes it as an
        // int; "4" renders as 箱数:4箱 and null renders as 箱数:null箱.
        String boxnum = (String)node.getField(ExpandNodeFields.BOXNUM);
        String ordercode = (String)node.getField(ExpandNodeFields.ORDERCODE);
        Object state = node.getField(ExpandNodeFields.STATE);

        baseViewHolder.setText(R.id.tv_carcode,"车牌号:"+carcode);
        baseViewHolder.setText(R.id.tv_boxnum,"箱数:"+boxnum+"箱");
        // When the global ROLE setting equals the String "5", the code is labelled 申领单, and
        // otherwise 订单; a ROLE stored as an Integer never equals "5", so it gets 订单.
        if("5".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))){
            baseViewHolder.setText(R.id.tv_ordercode,"申领单:"+ordercode);
        }else{
            baseViewHolder.setText(R.id.tv_ordercode,"订单:"+ordercode);
        }

        // Only an Integer STATE updates the badge. 1 gives 正常 with the normal styling, and any
        // other Integer gives 异常 with the error styling.
        if(state!=null&&state instanceof Integer){
            if(((Integer)state)==NORMAL){
                baseViewHolder.setText(R.id.tv_receive_state,"正常");
                baseViewHolder.setTextColor(R.id.tv_receive_state, Color.parseColor("#43C785"));
                baseViewHolder.setBackgroundResource(R.id.tv_receive_state,R.drawable.normal_state_backgroup);
            }else {
                baseViewHolder.setText(R.id.tv_receive_state,"异常");
                baseViewHolder.setTextColor(R.id.tv_receive_state,Color.parseColor("#FC0C14"));
                baseViewHolder.setBackgroundResource(R.id.tv_receive_state,R.drawable.error_state_backgroup);
            }
        }
        List<BaseNode> childnodes = node.getChildNode();
        // With children, the arrow is shown and turned with animation enabled, so even a full bind
        // plays the 200 ms turn toward the current state. With no children, setVisible hides the
        // arrow.
        if(childnodes!=null&&childnodes.size()>0){
            setArrowSpin(baseViewHolder,baseNode,true);
            baseViewHolder.setVisible(R.id.iv_arrow,true);
        }else {
            baseViewHolder.setVisible(R.id.iv_arrow,false);
        }
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        // After the base call, only the adapter's EXPAND_COLLAPSE_PAYLOAD triggers the animated
        // arrow turn; other Integer payloads fall to the default case.
        super.convert(helper, data, payloads);
        for (Object temp : payloads) {
            if (temp instanceof Integer) {
                int payload = (int) temp;
                switch (payload) {
                    case EntityAdminReciveGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD:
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
        // Expanded means 0° and collapsed means 180°. With isAnimate the turn eases over 200 ms;
        // without it the rotation is set at once.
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
        // The adapter toggles the node and refreshes this row with its EXPAND_COLLAPSE_PAYLOAD,
        // which brings the payload convert above into play.
        getAdapter().expandOrCollapse(position, true, true, EntityAdminReciveGoodsFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
