/*
 * Base for dialogs built on the framework DialogFragment: it inflates the subclass layout without
 * a title bar, then in onStart sizes the window from the screen dimensions. Subclasses supply the
 * layout id, the view setup in initView, the window layout in setWindowLayoutParams and a tag.
 * showDialog uses that tag to add the dialog, and dismissDialog uses the same tag to find it
 * again. The host activity is kept in mContext so the screen can be measured.
 */
package com.pelnotra.supplieshousekeeper.dialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.tools.ScreenUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    public View view;
    protected AppCompatActivity mContext;
    private OnDialogFragmentDismissListener mOnDialogFragmentDismissListener;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        mContext = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //修改dialogFragment自带的标题样式，去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // view is kept in a field so that initView, called next, can look up child widgets through
        // it.
        view = inflater.inflate(getLayoutId(), container, false);
        initView();
        return view;
    }

    public abstract void initView();


    @Override
    public void onStart() {
        super.onStart();
        int width = ScreenUtils.getScreenWidth(mContext);
        int height = ScreenUtils.getScreenHeight(mContext);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The subclass edits params in place; setAttributes then writes the edited attributes
            // back to the window, and the animation and background are applied after that.
            setWindowLayoutParams(window, layoutParams, width, height);
            getDialog().getWindow().setAttributes(layoutParams);
            // Zero is the default from getAnimateStyle and means no custom window animation is
            // set.
            if (getAnimateStyle() != 0) {
                getDialog().getWindow().setWindowAnimations(getAnimateStyle());
            }
            initWindowBackground(window);
        }
    }

    protected abstract void setWindowLayoutParams(Window window, WindowManager.LayoutParams params, int width, int height);

    //设置背景Drawable,默认为透明
    protected void initWindowBackground(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showDialog(@NonNull FragmentManager manager) {
        super.show(manager, getDialogFragmentTag());
    }

    public abstract String getDialogFragmentTag();
    /**
     * Dismisses whatever fragment is registered under getDialogFragmentTag, so it acts on a dialog
     * that was added through showDialog; if this fragment has no manager yet, or nothing carries
     * the tag, it does nothing.
     */
    public void dismissDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        Fragment prev = getFragmentManager().findFragmentByTag(getDialogFragmentTag());
        if (prev != null) {
            DialogFragment baseDialogFragment = (DialogFragment) prev;
            baseDialogFragment.dismiss();
        }
    }

    public void setOnDialogFragmentDismissListener(OnDialogFragmentDismissListener listener) {
        mOnDialogFragmentDismissListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnDialogFragmentDismissListener {
        void onDismiss();
    }

    protected int getAnimateStyle() {
        return 0;
    }
}
