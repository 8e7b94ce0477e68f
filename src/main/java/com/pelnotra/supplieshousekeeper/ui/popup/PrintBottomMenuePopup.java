/*
 * A bottom popup that shows a list from an adapter supplied by the caller, with a progress bar, an
 * empty-state view and a cancel area. The constructor stores the activity and adapter and then
 * calls init. init inflates the layout, wires the clicks, sizes the window and dims the host
 * activity to 0.4 alpha. A dismiss listener restores full opacity. Callers switch between the
 * loading and empty states with showProgressBar and setEmptyviewDisplay, and taps on the empty
 * view are forwarded to an OnEmptyClick listener if one has been set.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;

public class PrintBottomMenuePopup extends PopupWindow {
    private Activity activity;
    private EmptyView emptyview;
    private final LayoutInflater inflater;
    /**
     * May stay null. It is read only when the empty view is clicked, so setOnEmptyClick can be
     * called after construction.
     */
    private OnEmptyClick onEmptyClick;
    private ProgressBar pb;
    private RecyclerView.Adapter adapter;

    public void setOnEmptyClick(OnEmptyClick onEmptyClick) {
        this.onEmptyClick = onEmptyClick;
    }

    /**
     * The adapter must be assigned before init runs, because init attaches it to the RecyclerView.
     */
    public PrintBottomMenuePopup(Activity activity, RecyclerView.Adapter adapter) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.adapter = adapter;
        init();
    }

    private void init() {
        View contentView = inflater.inflate(R.layout.view_print_bootomenue_popwindow, null);
        emptyview = (EmptyView) contentView.findViewById(R.id.emptyview);
        // The listener is looked up at click time, so a tap before setOnEmptyClick is called does
        // nothing.
        emptyview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEmptyClick != null) {
                    onEmptyClick.emptyClick();
                }
            }
        });
        pb = (ProgressBar) contentView.findViewById(R.id.pb);
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.ry_content);
        rv.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        rv.setAdapter(adapter);
        RelativeLayout cancle = (RelativeLayout) contentView.findViewById(R.id.cancle);
        // Dismissing here also runs the dismiss listener set below, which undoes the dimming.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //设置弹出窗体的View
        setContentView(contentView);
        //设置弹出窗体可点击
        setFocusable(true);
        // The dimming is applied while the popup is being built, not when it is shown. The
        // activity window stays at 0.4 alpha from construction until the popup is dismissed.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // Sets the window alpha back to 1 on every dismiss, whether it comes from the cancel area,
        // an outside tap or a direct dismiss call.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B2B2B2")));
        // Spans the full screen width and has a fixed height of 311dp converted to pixels.
        this.setWidth(DimenUtil.getScreenWidth());
         this.setHeight(DisplayUtil.dip2px(Supplies.getApplicationContext(),311));

    }

    /**
     * 展示，隐藏 空视图，并隐藏进度条
     * @param isShow 是否显示
     */
    public void setEmptyviewDisplay(boolean isShow) {
        if (emptyview != null) {
            if (isShow) {
                emptyview.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space, so the list does not shift when the
                // empty view is hidden.
                emptyview.setVisibility(View.INVISIBLE);
            }
        }
        // The progress bar is hidden in both branches, so any call to this method ends the loading
        // state.
        if (pb != null) {
            pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展示进度条
     */
    public void showProgressBar() {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    public interface OnEmptyClick {
        void emptyClick();
    }

}
