/*
 * Shows a QR code that encodes the download page on the configured backend; the code is built when
 * the screen opens.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;
import android.widget.ImageView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * The app's download QR code, pointing at the app's page on the backend, for others to scan.
 */
public class DownQrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_down_qrcode, (android.view.ViewGroup) findViewById(R.id.rl_container));
        setTopBarTitle("下载二维码");
        hideTopBarOperateName();
        ImageView iv_qrcode = findViewById(R.id.iv_qrcode);
        // BASE_URL is read from the global configuration, so the encoded link follows whatever
        // host is configured.
        String url = Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + "/wuziguanjia/index.html";
        // Encoded synchronously on the main thread into a square bitmap 200 pixels on a side.
        iv_qrcode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(url, 200));
    }
}
