/*
 * Shows the data privacy statement in a WebView loaded from the configured base URL plus a fixed
 * page path. The back area of the title bar closes the screen. The client is set right after
 * loadUrl, and its override loads every link tapped in the page inside this same WebView.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

public class PrivacyPolicyActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        TextView tv_title = findViewById(R.id.tv_title);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_operate = findViewById(R.id.tv_operate);
        // INVISIBLE hides the operate label but keeps its space, so the title layout does not
        // shift.
        tv_operate.setVisibility(View.INVISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title.setText("数据隐私声明");

        WebView wv_webview = findViewById(R.id.wv_webview);
        // The base URL is joined by plain string concatenation, so a base ending in a slash yields
        // a double slash before the page path.
        wv_webview.loadUrl(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + "/wuziguanjia/index.html");
        wv_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true marks the link as handled after it has been loaded into this
                // view.
                return true;
            }
        });
    }
}
