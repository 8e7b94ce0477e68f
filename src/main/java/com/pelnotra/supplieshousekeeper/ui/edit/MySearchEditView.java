/*
 * A compound search box that inflates a layout holding one EditText, wires it, applies the styled
 * text size and hint, then adds the layout as its only child. Each text change sends the trimmed
 * text to the Filter of the registered Filterable, and a tap on the field hands the same trimmed
 * text to the OnSearch callback. Both callbacks are read when the event fires, so the setters may
 * be called at any time after construction.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.pelnotra.supplieshousekeeper.R;

public class MySearchEditView extends RelativeLayout {

    private EditText et_input;

    private OnSearch onSearch;

    private android.widget.Filterable filterable;

    public void setOnSearch(OnSearch onSearch) {
        this.onSearch = onSearch;
    }

    public void setFilterable(android.widget.Filterable filterable) {
        this.filterable = filterable;
    }

    public MySearchEditView(Context context) {
        this(context, null);
    }

    /**
     * These constructors skip inflation, so et_input stays null and the text accessors fall back
     * to their null branches.
     */
    public MySearchEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySearchEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MySearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root drops the layout's own root params, which is why addView
        // below supplies MATCH_PARENT params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_mysearchedit, null);
        et_input = view.findViewById(R.id.et_input);
        et_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearch != null) {
                    onSearch.search(getInputText());
                }
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; because the text is trimmed, typing only leading or
                // trailing spaces filters again with the same constraint.
                if (filterable != null) {
                    filterable.getFilter().filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.view_mysearchedit);
        // Styled index 1 gives the text size in pixels; without it the default is 15sp converted
        // to pixels, for example 30px on a display with a scaled density of 2.
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics())));
        // A missing index 2 yields null, which clears any hint set in the layout.
        et_input.setHint(array.getString(2));
        array.recycle();
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getInputText() {
        if (et_input != null) {
            return et_input.getText().toString().trim();
        } else {
            return "";
        }
    }

    public void setInputText(String str) {
        if (et_input != null) {
            et_input.setText(str);
        }
    }

    public interface OnSearch {
        void search(String search);
    }

}
