/*
 * Builds a centred confirm popup on demand. Callers set optional texts and a callback, then call
 * show. show inflates the confirm layout through SuppliesPopup over the activity's decor view,
 * then binds the texts and clicks. Fields are read when show runs, so a setter called afterwards
 * does not change a popup that is already showing.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;

/**
 * 居中确认弹窗：提示语 + 确认/取消，两个按钮都会关闭弹窗，只有确认回调
 */
public class ConfirmPopup {
    /**
     * Gives both the decor view the popup is shown over and the activity passed to SuppliesPopup.
     */
    private final Activity activity;
    private String confirText;
    private String yesText;
    private String noText;
    /**
     * Optional; when it is null, the confirm button only closes the popup.
     */
    private OnConfirmCallBack onConfirmCallBack;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
    }

    public void setConfirText(String confirText) {
        this.confirText = confirText;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setOnConfirmCallBack(OnConfirmCallBack onConfirmCallBack) {
        this.onConfirmCallBack = onConfirmCallBack;
    }

    public void show() {
        // Declared final so the click listeners below can close this same window.
        final PopupWindow popupWindow = SuppliesPopup.showPopupWindow(activity,
                activity.getWindow().getDecorView(), R.layout.popup_confirm);
        View contentView = popupWindow.getContentView();
        TextView tv_confirm_text = (TextView) contentView.findViewById(R.id.tv_confirm_text);
        TextView tv_confirm_yes = (TextView) contentView.findViewById(R.id.tv_confirm_yes);
        TextView tv_confirm_no = (TextView) contentView.findViewById(R.id.tv_confirm_no);
        // Texts not set keep the layout's defaults.
        if (confirText != null) {
            tv_confirm_text.setText(confirText);
        }
        if (yesText != null) {
            tv_confirm_yes.setText(yesText);
        }
        if (noText != null) {
            tv_confirm_no.setText(noText);
        }
        tv_confirm_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the callback runs, so anything started in Yes,
                // such as another popup, begins with this one already closed.
                popupWindow.dismiss();
                if (onConfirmCallBack != null) {
                    onConfirmCallBack.Yes();
                }
            }
        });
        tv_confirm_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    public interface OnConfirmCallBack {
        void Yes();
    }
}
