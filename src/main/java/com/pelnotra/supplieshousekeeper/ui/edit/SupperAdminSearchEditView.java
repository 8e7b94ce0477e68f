/*
 * A search bar with an EditText, a search icon and a camera icon. The trimmed text reaches the
 * OnSearch callback in two ways: the keyboard's search action or a tap on the search icon. The
 * camera icon calls OnOpenCamera, and hideCamera removes that icon from layout. When an
 * OnSearchClick is set, the field stops taking focus, so a tap no longer starts editing and
 * instead fires searchClick, letting the whole bar act as a button.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;

import org.apache.commons.lang3.StringUtils;

public class SupperAdminSearchEditView extends RelativeLayout {

    private EditText et_input;
    private ImageView iv_search;
    private ImageView iv_camera;

    private OnSearch onSearch;

    private OnOpenCamera onOpenCamera;

    private OnSearchClick onSearchClick;

    /**
     * Needs et_input, which only the one- and two-argument constructors create. Focus is turned
     * off even when the argument is null, so passing null leaves the field uneditable while taps
     * call nothing.
     */
    public void setOnSearchClick(OnSearchClick onSearchClick) {
        et_input.setFocusable(false);
        et_input.setFocusableInTouchMode(false);
        this.onSearchClick = onSearchClick;
    }

    public void setOnOpenCamera(OnOpenCamera onOpenCamera) {
        this.onOpenCamera = onOpenCamera;
    }

    public void setOnSearch(OnSearch onSearch) {
        this.onSearch = onSearch;
    }

    public SupperAdminSearchEditView(Context context) {
        this(context, null);
    }

    /**
     * These constructors skip inflation, leaving all three child fields null.
     */
    public SupperAdminSearchEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SupperAdminSearchEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SupperAdminSearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_supperadminmysearchedit, null);
        iv_camera = view.findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpenCamera != null) {
                    onOpenCamera.openCamera();
                }
            }
        });

        et_input = view.findViewById(R.id.et_input);
        // While the field is focusable, the first tap only gives it focus and later taps reach
        // this listener; after setOnSearchClick removes focusability, every tap does.
        et_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchClick != null) {
                    onSearchClick.searchClick();
                }
            }
        });

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even without a callback, so the keyboard's default
                // handling is skipped; any other action returns false and is handled normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (onSearch != null) {
                        onSearch.search(SupperAdminSearchEditView.this.getInputText());
                    }
                    return true;
                }
                return false;
            }
        });

        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearch != null) {
                    onSearch.search(SupperAdminSearchEditView.this.getInputText());
                }
            }
        });

        // Reads the same styleable as MySearchEditView, so index 1 is the text size and index 2
        // the hint; the size defaults to 15sp in pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.view_mysearchedit);
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics())));
        String hint = array.getString(2);
        if (hint != null) {
            // An absent or empty hint leaves whatever hint the layout defines.
            if(!StringUtils.isEmpty(hint)) {
                et_input.setHint(hint);
            }
        }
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

    /**
     * GONE frees the icon's space as well as hiding it; nothing here shows it again.
     */
    public void hideCamera() {
        if (iv_camera != null) {
            iv_camera.setVisibility(GONE);
        }
    }

    public interface OnSearch {
        void search(String search);
    }

    public interface OnOpenCamera {
        void openCamera();
    }

    public interface OnSearchClick {
        void searchClick();
    }

}
