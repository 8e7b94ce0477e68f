/*
 * A drop-down with two search choices. Tapping one builds the matching SelectEntity from the
 * static factories and hands it to OnSelect, leaving dismissal to the caller. The factories are
 * public, so other code can get the same type and title pair without opening the popup. The window
 * wraps its content, is focusable and has a transparent background.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;

/**
 * 安装搜索方式下拉框：按地址查找 / 按箱号、序列号查找
 */
public class InstallMapPopup extends PopupWindow {
    /**
     * Read at tap time; while it is null, taps do nothing and the popup stays open.
     */
    private OnSelect onSelect;

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public InstallMapPopup(Context context) {
        super(context);
        // Inflated with a null parent, so the root's layout parameters are ignored; the size comes
        // from the wrap-content calls below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_install_map, null);
        contentView.findViewById(R.id.tv_search_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(getLocationSelectEntity());
            }
        });
        contentView.findViewById(R.id.tv_search_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(getBoxSnCodeSelectEntity());
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes key events, such as the back key, while it is shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Both option rows go through this method, so the null check on the callback is done in one
     * place.
     */
    private void select(SelectEntity selectEntity) {
        // The caller dismisses the popup in selectType.
        if (onSelect != null) {
            onSelect.selectType(selectEntity);
        }
    }

    /**
     * 按地址查找，type 为 InstallSearchEditView.MAP_SEARCH
     */
    public static SelectEntity getLocationSelectEntity() {
        // Each call returns a new object with public mutable fields, so a caller that changes one
        // does not affect later calls.
        return new SelectEntity(InstallSearchEditView.MAP_SEARCH, "地址");
    }

    /**
     * 按箱号/序列号查找，type 为 InstallSearchEditView.CODE_SEARCH
     */
    public static SelectEntity getBoxSnCodeSelectEntity() {
        return new SelectEntity(InstallSearchEditView.CODE_SEARCH, "箱号/SN");
    }

    public static class SelectEntity {
        public int type;
        public String title;

        public SelectEntity(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    public interface OnSelect {
        void selectType(SelectEntity selectEntity);
    }
}
