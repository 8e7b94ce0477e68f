/*
 * Yes/no choice row that inflates view_myradio and sets its title and optional button labels from
 * the view_myradio styleable. A checked-change listener mirrors the group's selection into
 * isChooseYes. setChooseYes forces a selection and then disables both buttons, which leaves the
 * row as a read-only display.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import org.apache.commons.lang3.StringUtils;

public class MyRadioView extends RelativeLayout {
    private static final String TAG = "MyRadioView";
    private RadioGroup rg;
    private RadioButton rb_no;
    private RadioButton rb_yes;
    private TextView tv_title;

    public boolean isChooseYes() {
        return isChooseYes;
    }

    /**
     * The field starts true and changes only when the group reports a checked change, so it reads
     * true before any selection is made.
     */
    private boolean isChooseYes = true;

    public MyRadioView(Context context) {
        this(context, null);
    }

    public MyRadioView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRadioView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_myradio, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any id other than rb_yes, including -1 when the group is cleared, gives false.
                isChooseYes = R.id.rb_yes == i;
                LoggerUtil.e(TAG, "是?："+ isChooseYes);
            }
        });
        rb_no = (RadioButton) view.findViewById(R.id.rb_no);
        rb_yes = (RadioButton) view.findViewById(R.id.rb_yes);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.view_myradio);

        String titleText = typedArray.getString(1);
        if (titleText != null) {
            tv_title.setText(titleText);
        }

        // Index 2 holds the yes label and index 0 the no label; a null or empty value keeps the
        // layout's own text.
        String yesText = typedArray.getString(2);
        String noText = typedArray.getString(0);

        if (!StringUtils.isEmpty(yesText)) {
            rb_yes.setText(yesText);
        }
        if (!StringUtils.isEmpty(noText)) {
            rb_no.setText(noText);
        }

        typedArray.recycle();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * clearCheck first reports -1, which sets the field to false. For true, rb_yes then reports
     * its id and the field ends true; for false, rb_no reports its id and the field stays false.
     * Both buttons are then disabled, so the user cannot change the choice afterwards.
     */
    public void setChooseYes(boolean isChooseYes) {
        if (rg != null) {
            rg.clearCheck();
            rb_no.setChecked(!isChooseYes);
            rb_yes.setChecked(isChooseYes);
            rb_no.setEnabled(false);
            rb_yes.setEnabled(false);
        }
    }
}
