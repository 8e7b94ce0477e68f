/*
 * Form row that looks like an input but shows its value in a TextView, so the value is chosen by
 * tapping rather than typing. The constructor inflates view_myclickedit and reads the view_myedit
 * styleable for text size and color, the title, an optional right-hand icon with its size and
 * image, and whether a star marker is visible. Listeners passed to setOnClickListener land on the
 * text view. Taps on the icon go to the separate OnIconClick callback, which is looked up at tap
 * time.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;

public class MyClickEditView extends RelativeLayout {

    private TextView tv_input;
    private TextView tv_title;
    private ImageView iv_icon;
    private OnIconClick onIconClick;
    public MyClickEditView(Context context) {
        this(context, null);
    }

    public void setOnIconClick(OnIconClick onIconClick) {
        this.onIconClick = onIconClick;
    }

    /**
     * The listener is registered on the text view rather than on this container, so it fires for
     * taps on the text area.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        tv_input.setOnClickListener(l);
    }

    public OnClickListener onClickListener;

    /**
     * The text is returned as shown, without trimming, unlike the getInputText methods of the
     * other edit views.
     */
    public String getText() {
        if (tv_input != null) {
            return tv_input.getText().toString();
        }
        return "";
    }

    public MyClickEditView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyClickEditView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyClickEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_myclickedit, null);
        tv_input = (TextView) view.findViewById(R.id.tv_input);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv_start = (TextView) view.findViewById(R.id.tv_start);

        // Indices used here are 7 text size, 6 text color, 8 title, 1 show-icon flag, 4 icon
        // image, 3 and 5 icon height and width, and 2 star flag; they must follow the view_myedit
        // attribute order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.view_myedit);

        // 字体大小设置
        tv_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(7,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.getResources().getDisplayMetrics())));
        tv_input.setTextColor(typedArray.getColor(6, Color.parseColor("#222429")));
        // A missing title attribute leaves the layout's own title text in place.
        String titleText = typedArray.getString(8);
        if (titleText != null) {
            tv_title.setText(titleText);
        }

        // The icon is shown by default; only an explicit false hides it.
        boolean isShowIcon = typedArray.getBoolean(1, true);
        if (isShowIcon) {
            // Without a resource attribute the input_left_arrow image is used, and each side
            // defaults to 14dp converted by DisplayUtil.dip2px; the int casts below drop any
            // fraction.
            int iconId = typedArray.getResourceId(4, R.mipmap.input_left_arrow);
            float iconHeight = typedArray.getDimension(3, DisplayUtil.dip2px(Supplies.getApplicationContext(), 14));
            float iconWidth = typedArray.getDimension(5, DisplayUtil.dip2px(Supplies.getApplicationContext(), 14));
            iv_icon.setVisibility(VISIBLE);
            // getLayoutParams is typed as ViewGroup.LayoutParams, so this copy keeps only width
            // and height; that is why the alignment rules are added again below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_icon.getLayoutParams());
            layoutParams.height = (int) iconHeight;
            layoutParams.width = (int) iconWidth;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Margins are in pixels, so this is a fixed 15px right gap that does not scale with
            // density.
            layoutParams.setMargins(0, 0, 15, 0);
            iv_icon.setLayoutParams(layoutParams);
            iv_icon.setBackgroundResource(iconId);
            iv_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onIconClick != null) {
                        onIconClick.IconClick();
                    }
                }
            });
        } else {
            iv_icon.setVisibility(INVISIBLE);
        }
        // The star marker is hidden unless the attribute is true; INVISIBLE keeps its space in the
        // layout.
        boolean showStarFlag = typedArray.getBoolean(2, false);
        if (showStarFlag) {
            tv_start.setVisibility(VISIBLE);
        } else {
            tv_start.setVisibility(INVISIBLE);
        }
        typedArray.recycle();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }



    public interface OnIconClick{
        void IconClick();
    }

    public void setInputText(String text) {
        if (tv_input != null) {
            tv_input.setText(text);
        }
    }

    public TextView getInputTextView() {
        return tv_input;
    }

    /**
     * Hiding uses INVISIBLE, so the icon's space stays reserved and the row does not shift. The
     * icon's click listener is left unchanged.
     */
    public void setShowIcon(boolean isShow) {
        if (iv_icon != null) {
            if (isShow) {
                iv_icon.setVisibility(VISIBLE);
            } else {
                iv_icon.setVisibility(INVISIBLE);
            }
        }
    }
}
