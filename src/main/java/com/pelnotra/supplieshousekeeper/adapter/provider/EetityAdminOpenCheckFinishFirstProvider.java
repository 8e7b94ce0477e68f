/*
 * Renders the first node of the entity-admin open-check result tree: an optional date header, the
 * opener from the global USERNAME setting, the box code from TITLE and a colored state badge.
 * convert sets the arrow without animation. onClick toggles the node with the adapter's
 * EXPAND_COLLAPSE_PAYLOAD, and the payload convert catches that payload and animates the arrow
 * through setArrowSpin. NORMAL and ABNORMAL name the STATE codes, but only NORMAL is compared.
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
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminOpenCheckFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @ClassName EetityAdminOpenCheckFinishFirstProvider
 * 描述：
 * 作用于实体管理中的开箱结果查询中的第一个node节点
 **/
public class EetityAdminOpenCheckFinishFirstProvider extends BaseNodeProvider {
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
        return NodeType.ENTITYADMINOPENCHECK_NODE_FIRST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_entityadmin_opencheck_task_first_node;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        // StringUtils.isEmpty is true for null or "", so a missing DATE hides the whole rl_date
        // block. Both branches set visibility, so a reused holder never keeps the previous row's
        // date state. DATE must be a CharSequence or null for this cast.
        if(StringUtils.isEmpty((CharSequence)node.getField(ExpandNodeFields.DATE))){
            baseViewHolder.setGone(R.id.rl_date,true);
        }else{
            baseViewHolder.setGone(R.id.rl_date,false);
            String date = (String)node.getField(ExpandNodeFields.DATE);
            baseViewHolder.setText(R.id.tv_date,date);
        }
        String boxCode = (String)node.getField(ExpandNodeFields.TITLE);




        // String.valueOf turns a missing USERNAME into the text "null", so the label then reads
        // 开箱人:null.
        baseViewHolder.setText(R.id.tv_openperson,"开箱人:"+String.valueOf((Object)Supplies.getConfiguration(GlobalConfigKeys.USERNAME)));
        baseViewHolder.setText(R.id.tv_boxcode,boxCode);

        // The badge is written only when STATE is an Integer; for a null or non-Integer STATE the
        // badge keeps whatever the reused holder last showed.
        Object state = node.getField(ExpandNodeFields.STATE);
        if(state!=null&&state instanceof Integer){
            // A STATE of 1 shows 正常 with the normal background; 0 or any other Integer shows 异常
            // with the error text color and background.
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

        // The arrow is touched only when the node has children; a full bind sets it straight to 0°
        // or 180° without animating.
        List<BaseNode> childnodes = node.getChildNode();
        if(childnodes!=null&&childnodes.size()>0){
            setArrowSpin(baseViewHolder,baseNode,false);
        }


    }
    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode data, @NotNull List<?> payloads) {
        // After the base call, only an Integer equal to the adapter's EXPAND_COLLAPSE_PAYLOAD
        // animates the arrow; other payloads are ignored.
        super.convert(helper, data, payloads);
        for (Object temp : payloads) {
            if (temp instanceof Integer) {
                int payload = (int) temp;
                switch (payload) {
                    case EntityAdminOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD:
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
        // Expanded maps to 0° and collapsed to 180°. The animated branch eases over 200 ms with a
        // decelerating curve, and the other branch sets the rotation at once.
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
        // Passing the adapter's own payload constant ties this tap to the matching case in the
        // payload convert, so the refresh turns the arrow with animation.
        getAdapter().expandOrCollapse(position, true, true, EntityAdminOpenCheckFinishNodeTreeAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
