/*
 * A static helper that inflates a layout, shows it centred over an anchor and dims the activity
 * window to 0.4 alpha while it is open. The anchor may be given as a layout id or as a View. When
 * the popup is dismissed, including by an outside tap, the alpha returns to 1.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SuppliesPopup {
    /**
     * 居中弹出popupwindow，并使背景变暗
     * @param activity
     * @param rootview     可以传布局资源id，也可以传View
     * @param idres        弹窗内容的布局资源id
     */
    public static PopupWindow showPopupWindow(final Activity activity, Object rootview, int idres) {
        View rootViews = null;
        // A layout id is inflated into a new View; a View is used as given. Any other value,
        // including null, leaves rootViews null.
        if (rootview instanceof Integer) {
            rootViews = LayoutInflater.from(activity).inflate(((int) rootview), null);
        } else if (rootview instanceof View) {
            rootViews = (View) rootview;
        }
        // Returns null without showing anything, so callers must check the result before using it.
        if (rootViews == null) {
            Throwable throwable = new Throwable(" rootview is null");
            return null;
        }
        View contentView = LayoutInflater.from(activity).inflate(idres, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        // Outside taps dismiss the popup, which runs the listener that restores the window alpha.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
        // 以rootViews为父视图，居中显示，无偏移
        popupWindow.showAtLocation(rootViews, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f, activity);
            }
        });
        // Dimming is applied after showAtLocation succeeds.
        backgroundAlpha(0.4f, activity);
        return popupWindow;
    }

    /**
     * 设置popupwindow弹出后背景窗口出现变暗效果
     * @param bgAlpha
     */
    private static void backgroundAlpha(float bgAlpha, Activity activity) {
        // Both dimming and restoring go through this method, and they change the alpha of the
        // whole activity window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //透明度取值 0.0 - 1.0
        activity.getWindow().setAttributes(lp);
    }
}
