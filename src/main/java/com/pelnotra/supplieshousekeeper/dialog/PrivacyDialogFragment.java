/*
 * Modal privacy dialog that shows a web page in a WebView with two buttons, reports the choice
 * through ConcelAndConfirmListener and then dismisses itself. It is built with create, given a
 * listener through the chaining setter and shown with the inherited showDialog. The window is
 * centered at a fraction of the screen size and backed by the dialog_privacy_bg drawable.
 */
package com.pelnotra.supplieshousekeeper.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

public class PrivacyDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private WebView webView;
    private TextView noUse;
    private TextView agree;
    private PrivacyDialogFragment.ConcelAndConfirmListener mDeleteListener;

    public static PrivacyDialogFragment create() {
        return new PrivacyDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setWindowLayoutParams(Window window, WindowManager.LayoutParams params, int width, int height) {
        params.gravity = Gravity.CENTER;
        // For a 1080 by 1920 screen this gives a window 864 wide and 1152 high, each value
        // truncated to int.
        params.height = (int) (height * 0.6);
        params.width = (int) (width * 0.8);
    }

    @Override
    protected void initWindowBackground(Window window) {
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_privacy_bg));
    }

    @Override
    public void initView() {
        // initView runs during onCreateView, before onStart calls initWindowBackground, so the
        // drawable set there replaces this transparent background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        webView = (WebView) view.findViewById(R.id.web_view);
        noUse = (TextView) view.findViewById(R.id.no_use);
        agree = (TextView) view.findViewById(R.id.agree);
        noUse.setOnClickListener(this);
        agree.setOnClickListener(this);
        // The page address is the configured BASE_URL with a fixed path appended.
        webView.loadUrl(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + "/wuziguanjia/index.html");
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps each followed link inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
    }

    @Override
    public String getDialogFragmentTag() {
        return PrivacyDialogFragment.class.getSimpleName();
    }

    public PrivacyDialogFragment setConcelAndConfirmListener(PrivacyDialogFragment.ConcelAndConfirmListener listener) {
        mDeleteListener = listener;
        return this;
    }

    /**
     * Each button notifies the listener first and then dismisses the dialog; mDeleteListener must
     * be set before either button is clicked, because it is called directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_use:
                mDeleteListener.onCancel();
                dismissDialog();
                break;
            case R.id.agree:
                mDeleteListener.onConfirm();
                dismissDialog();
                break;
            default:
                break;
        }
    }

    public interface ConcelAndConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
