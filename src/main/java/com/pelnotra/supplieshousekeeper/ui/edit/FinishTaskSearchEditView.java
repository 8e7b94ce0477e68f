/*
 * Compound search box that inflates view_mysearchedit, takes its text size and hint from XML
 * attributes, and sends the trimmed input to an OnSearch listener. The keyboard's search action
 * and a tap on the search icon both call the same listener. The listener is read at event time, so
 * it can be set at any point. The field can also be switched into a tap-only mode, where typing is
 * blocked and taps go to a supplied listener, and switched back again.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;

public class FinishTaskSearchEditView extends RelativeLayout {

    private EditText et_input;
    private ImageView iv_search;
    /**
     * A null listener makes both search triggers do nothing.
     */
    private OnSearch onSearch;



    public void setOnSearch(OnSearch onSearch) {
        this.onSearch = onSearch;
    }

    public FinishTaskSearchEditView(Context context) {
        this(context, null);
    }

    public FinishTaskSearchEditView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FinishTaskSearchEditView(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This constructor is also reached from the one-argument form, and it is the only one that
     * inflates the child views; the three- and four-argument forms leave et_input null.
     */
    public FinishTaskSearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view is inflated with a null root, so the root's own XML layout params are not
        // applied; the MATCH_PARENT params passed to addView below take their place.
        View view = LayoutInflater.from(context).inflate(R.layout.view_mysearchedit, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the search action; any other IME action returns false so
                // the default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (onSearch != null) {
                        onSearch.search(getInputText());
                    }
                    return true;
                }
                return false;
            }
        });
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearch != null) {
                    onSearch.search(getInputText());
                }
            }
        });
        // Indices 1 and 2 are positions in the view_mysearchedit styleable and must follow its
        // attribute order. getDimension returns pixels, so the text size is set in pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.view_mysearchedit);

        // 字体大小设置
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.getResources().getDisplayMetrics())));
        // 提示语
        et_input.setHint(typedArray.getString(2));
        // The 15sp fallback above becomes, for example, 30px at a scaled density of 2.0. Recycling
        // must come after the last read because the array goes back to a shared pool.
        typedArray.recycle();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * The text is trimmed, so "  abc " yields "abc"; an empty string comes back when the field was
     * never inflated.
     */
    public String getInputText() {
        if (et_input != null) {
            return et_input.getText().toString().trim();
        }
        return "";
    }

    public interface OnSearch{
        void search(String text);
    }

    public void setInputText(String text) {
        if (et_input != null) {
            et_input.setText(text);
        }
    }

    public void setHintText(String hintText) {
        if (et_input != null) {
            et_input.setHint(hintText);
        }
    }

    /**
     * This turns the field into a tappable button: with focus disabled in both modes the keyboard
     * cannot open, and taps go to the given listener. setCancleMapSearchType undoes it.
     */
    public void setMapSearchType(OnClickListener onClickListener) {

        et_input.setFocusable(false); //禁止输入
        et_input.setFocusableInTouchMode(false);//禁止输入

        et_input.setOnClickListener(onClickListener);
    }

    /**
     * This restores focus in both modes and removes the tap listener set by setMapSearchType.
     */
    public void setCancleMapSearchType() {
        et_input.setFocusable(true); //重新输入
        et_input.setFocusableInTouchMode(true);//重新输入
        et_input.setOnClickListener(null);
    }

    /**
     * The inner field is exposed so callers can attach watchers or change settings that this class
     * does not wrap.
     */
    public EditText getSearchEditTextView() {
        return et_input;
    }
}
