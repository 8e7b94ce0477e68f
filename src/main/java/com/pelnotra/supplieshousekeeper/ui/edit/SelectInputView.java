/*
 * A tap-to-choose field: tapping shows a SelectInputPopWindow under the TextView, and picking a
 * row copies that entity's TEXT field into the TextView, which getInputText then returns trimmed.
 * The view serves both as click listener for its content and as item listener for the popup, which
 * ties the two together.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import java.util.ArrayList;

public class SelectInputView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tv_input;

    private SelectInputPopWindow selectInputPopWindow;

    public SelectInputView(Context context) {
        this(context, null);
    }

    public SelectInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SelectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_selecttextedit, null);
        tv_input = view.findViewById(R.id.tv_input);
        // The listener sits on the whole inflated layout, so a tap anywhere in it opens the popup.
        view.setOnClickListener(this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.selectTextEditView);
        String txt = array.getString(0);
        // A hint is set only when styled index 0 is present, leaving the layout's hint otherwise.
        if (txt != null) {
            tv_input.setHint(txt);
        }
        array.recycle();
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectInputPopWindow = new SelectInputPopWindow(context, this);
    }

    public void setSelectItemList(ArrayList<MultipleItemEntity> arrayList) {
        selectInputPopWindow.setMultipleItemEntities(arrayList);
    }

    @Override
    public void onClick(View v) {
        // The width is copied on every tap because tv_input has a width only after layout; the
        // popup then matches the field and drops below it.
        selectInputPopWindow.setWidth(tv_input.getWidth());
        selectInputPopWindow.showAsDropDown(tv_input);
    }

    public String getInputText() {
        if (tv_input != null) {
            return tv_input.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, and TEXT must hold a String for this
        // cast.
        String str = (String) selectInputPopWindow.getMultipleItemEntities().get(position).getField(MultipleFields.TEXT);
        selectInputPopWindow.dismiss();
        tv_input.setText(str);
    }

}
