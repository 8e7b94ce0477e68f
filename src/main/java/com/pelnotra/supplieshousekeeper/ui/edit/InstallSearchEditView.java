/*
 * Search bar with a selectable search mode. Tapping the mode area opens an InstallMapPopup
 * drop-down, and the chosen entry sets currentSearchType, the mode title and whether the camera
 * icon is visible. Searches reach OnSearch from the keyboard's search action or from the tv_search
 * button, and the camera icon calls CameraCallBack. setSearchType switches the mode from code,
 * using the popup's location and box-code entries.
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
import com.pelnotra.supplieshousekeeper.ui.popup.InstallMapPopup;

public class InstallSearchEditView extends RelativeLayout {

    private EditText et_input;
    private OnSearch onSearch;
    private CameraCallBack cameraCallBack;

    /**
     * This returns MAP_SEARCH until a popup choice or setSearchType changes the mode.
     */
    public int getCurrentSearchType() {
        return currentSearchType;
    }

    /**
     * The view starts in map mode, which matches the camera icon being hidden in the constructor.
     */
    private int currentSearchType = MAP_SEARCH;
    public static final int MAP_SEARCH = 1;
    public static final int CODE_SEARCH = 2;

    private RelativeLayout rl_search_select;

    public void setCameraCallBack(CameraCallBack cameraCallBack) {
        this.cameraCallBack = cameraCallBack;
    }

    public void setOnSearch(OnSearch onSearch) {
        this.onSearch = onSearch;
    }

    public InstallSearchEditView(Context context) {
        this(context, null);
    }

    public InstallSearchEditView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InstallSearchEditView(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ImageView iv_camera;

    private ImageView iv_black;

    private TextView tv_select_title;

    public InstallSearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_install_search_view, null);
        tv_select_title = (TextView) view.findViewById(R.id.tv_select_title);
        iv_black = (ImageView) view.findViewById(R.id.iv_black);
        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (onSearch != null) {
                        onSearch.search(getInputText());
                    }
                    return true;
                }
                return false;
            }
        });
        iv_camera = (ImageView) view.findViewById(R.id.iv_camera);

        // The icon is hidden at start because the initial mode is MAP_SEARCH; INVISIBLE keeps its
        // space, so the layout does not shift when it appears.
        iv_camera.setVisibility(INVISIBLE);

        iv_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraCallBack != null) {
                    cameraCallBack.openCamera();
                }
            }
        });
        rl_search_select = (RelativeLayout) view.findViewById(R.id.rl_search_select);
        // Each tap builds a fresh popup, so no popup state carries over between selections.
        rl_search_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectWindowPoup();
            }
        });

        TextView tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearch != null) {
                    // Unlike the keyboard path, this sends the text untrimmed, so " a " arrives
                    // with its spaces.
                    onSearch.search(et_input.getText().toString());
                }
            }
        });

        // This reads the same view_mysearchedit styleable as FinishTaskSearchEditView: index 1 is
        // the text size and index 2 the hint.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.view_mysearchedit);

        // 字体大小设置
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, getResources().getDisplayMetrics())));
        // 提示语
        et_input.setHint(typedArray.getString(2));
        typedArray.recycle();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    public interface CameraCallBack {
        void openCamera();
    }

    /**
     * The selection handler updates the mode, the camera visibility and the title, then dismisses
     * the popup itself.
     */
    private void showSelectWindowPoup() {
        InstallMapPopup installMapPopup = new InstallMapPopup(getContext());
        installMapPopup.setOnSelect(new InstallMapPopup.OnSelect() {
            @Override
            public void selectType(InstallMapPopup.SelectEntity selectEntity) {
                currentSearchType = selectEntity.type;
                // The camera shows for any type other than MAP_SEARCH, so choosing a CODE_SEARCH
                // entry makes it visible.
                if (currentSearchType == MAP_SEARCH) {
                    iv_camera.setVisibility(INVISIBLE);
                } else {
                    iv_camera.setVisibility(VISIBLE);
                }
                tv_select_title.setText(selectEntity.title);
                installMapPopup.dismiss();
            }
        });
        // The popup is anchored just below the mode selector area.
        installMapPopup.showAsDropDown(rl_search_select);
    }

    public String getInputText() {
        if (et_input != null) {
            return et_input.getText().toString().trim();
        }
        return "";
    }

    /**
     * True applies the popup's location entry and hides the camera; false applies its box-code
     * entry and shows the camera, without checking that entry's type.
     */
    public void setSearchType(boolean isByLoc) {
        if (isByLoc) {
            // 按地址查找
            currentSearchType = InstallMapPopup.getLocationSelectEntity().type;
            iv_camera.setVisibility(INVISIBLE);
            tv_select_title.setText(InstallMapPopup.getLocationSelectEntity().title);
        } else {
            // 按箱号查找
            currentSearchType = InstallMapPopup.getBoxSnCodeSelectEntity().type;
            iv_camera.setVisibility(VISIBLE);
            tv_select_title.setText(InstallMapPopup.getBoxSnCodeSelectEntity().title);
        }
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
     * This is the same tap-only switch as in FinishTaskSearchEditView: focus is disabled in both
     * modes, so the keyboard never opens and taps go to the given listener.
     */
    public void setMapSearchType(OnClickListener onClickListener) {

        et_input.setFocusable(false); //禁止输入
        et_input.setFocusableInTouchMode(false);//禁止输入

        et_input.setOnClickListener(onClickListener);
    }

    public void setCancleMapSearchType() {
        et_input.setFocusable(true); //重新输入
        et_input.setFocusableInTouchMode(true);//重新输入
        et_input.setOnClickListener(null);
    }

    public EditText getSearchEditTextView() {
        return et_input;
    }

    /**
     * GONE frees the icon's space, unlike the INVISIBLE used for the camera.
     */
    public void setBlackImageGone() {
        iv_black.setVisibility(GONE);
    }
}
