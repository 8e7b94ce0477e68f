/*
 * Labelled single-input form row built on view_myedit and configured from the view_myedit
 * styleable with the same attribute indices as the click-only row, apart from text color. Typed
 * text is read trimmed through getInputText, or raw through the EditText returned by getInputView.
 * An optional right-hand icon reports taps through OnClickIcon, and a star marker appears only
 * when its attribute is true. The title, input type, single-line mode and text can be changed
 * after construction.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;

public class MyEditView extends RelativeLayout {

    private EditText et_input;
    private TextView tv_title;
    private OnClickIcon onClickIcon;

    public void setOnClickIcon(OnClickIcon onClickIcon) {
        this.onClickIcon = onClickIcon;
    }

    public MyEditView(Context context) {
        this(context, null);
    }

    public MyEditView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyEditView(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_myedit, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The icon and star views stay local because only the constructor changes them.
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv_start = (TextView) view.findViewById(R.id.tv_start);

        // Index 7 is text size, 8 title, 1 icon flag, 4 icon image, 3 and 5 icon height and width,
        // and 2 star flag; index 6 is not read here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.view_myedit);

        // 字体大小设置
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(7,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.getResources().getDisplayMetrics())));
        String titleText = typedArray.getString(8);
        if (titleText != null) {
            tv_title.setText(titleText);
        }

        // The icon defaults to shown; the 14dp fallbacks pass through DisplayUtil.dip2px.
        boolean isShowIcon = typedArray.getBoolean(1, true);
        if (isShowIcon) {
            int iconId = typedArray.getResourceId(4, R.mipmap.input_left_arrow);
            float iconHeight = typedArray.getDimension(3, DisplayUtil.dip2px(Supplies.getApplicationContext(), 14));
            float iconWidth = typedArray.getDimension(5, DisplayUtil.dip2px(Supplies.getApplicationContext(), 14));
            iv_icon.setVisibility(VISIBLE);
            // This copy keeps only width and height from the ViewGroup.LayoutParams, so right
            // alignment and vertical centring are set again.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iv_icon.getLayoutParams());
            // Casting truncates, so a dimension of 41.6px becomes 41px.
            layoutParams.height = (int) iconHeight;
            layoutParams.width = (int) iconWidth;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, 15, 0);
            iv_icon.setLayoutParams(layoutParams);
            iv_icon.setBackgroundResource(iconId);
            // The listener is looked up on each tap, so setOnClickIcon may be called after
            // inflation; with a null listener a tap does nothing.
            iv_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickIcon != null) {
                        onClickIcon.clickIcon();
                    }
                }
            });
        } else {
            iv_icon.setVisibility(INVISIBLE);
        }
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

    /**
     * This takes InputType flags, for example InputType.TYPE_CLASS_NUMBER for digits only, and
     * replaces the current type instead of adding to it.
     */
    public void setInputType(int inputType) {
        if (et_input != null) {
            et_input.setInputType(inputType);
        }
    }

    public interface OnClickIcon{
        void clickIcon();
    }

    public EditText getInputView() {
        return et_input;
    }

    /**
     * The text is trimmed, so "  12 " gives "12"; an empty string comes back when the field was
     * never inflated.
     */
    public String getInputText() {
        if (et_input != null) {
            return et_input.getText().toString().trim();
        }
        return "";
    }

    /**
     * True limits the field to one horizontally scrolling line; false lets the text wrap.
     */
    public void setSingLine(boolean isSigh) {
        if (et_input != null) {
            et_input.setSingleLine(isSigh);
        }
    }

    public void setInputText(String text) {
        if (et_input != null) {
            et_input.setText(text);
        }
    }

    public void setInputTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }
}
