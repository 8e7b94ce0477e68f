/*
 * Labelled display text that inflates view_hinttext and applies a text size and a title read from
 * the myTextView styleable. The body text is written with setText and read back with getText,
 * which trims whitespace.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;

public class HintTextView extends RelativeLayout {

    private TextView tv_text;
    private TextView tv_title;
    private OnClickIcon onClickIcon;

    public HintTextView(Context context) {
        this(context, null);
    }

    public HintTextView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HintTextView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a null root the inflated view's own layout params are dropped, and the MATCH_PARENT
        // params given to addView replace them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_hinttext, null);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        // Index 3 supplies the text size in pixels, with a 15sp fallback, and index 4 supplies the
        // title; these positions must match the myTextView attribute order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.myTextView);
        // 字体大小设置
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(3,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.getResources().getDisplayMetrics())));
        // 标题
        String titleText = typedArray.getString(4);
        // findViewById returns null when the layout has no tv_title, so the title is only set if
        // that view exists.
        if (tv_title != null) {
            tv_title.setText(titleText);
        }

        typedArray.getBoolean(0, true);

        typedArray.recycle();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * The text is trimmed, so trailing spaces or newlines never reach callers; an empty string
     * comes back if the text view was not inflated.
     */
    public String getText() {
        if (tv_text != null) {
            return tv_text.getText().toString().trim();
        }
        return "";
    }

    public void setText(String text) {
        if (tv_text != null) {
            tv_text.setText(text);
        }
    }

    public interface OnClickIcon{
        void clickIcon();
    }

    public void setOnClickIcon(OnClickIcon onClickIcon) {
        this.onClickIcon = onClickIcon;
    }
}
