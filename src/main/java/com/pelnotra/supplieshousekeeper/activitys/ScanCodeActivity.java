/*
 * Shows a QR scanner and returns the first non-empty decoded text to the caller. The camera starts
 * and scanning begins in onStart, the camera stops in onStop, and the view is released in
 * onDestroy. Coming back to the page therefore starts scanning again.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;
import com.pelnotra.supplieshousekeeper.ui.qr.QRCodeView;

import org.apache.commons.lang3.StringUtils;

/**
 * 二维码扫描页面
 */
public class ScanCodeActivity extends BaseActivity implements QRCodeView.Delegate{
    private MyZBarView zbarview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancode);
        zbarview = findViewById(R.id.zbarview);
        zbarview.getScanBoxView().setHalfScreenType(false);
        zbarview.setDelegate(this);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A non-empty result vibrates, is returned in the scanResult extra with result code 1001,
        // and closes the page. An empty result restarts spotting, so scanning goes on.
        if(!StringUtils.isEmpty(result)){
            vibrate();
            Intent data = new Intent();
            data.putExtra("scanResult",result);
            setResult(1001,data);
            finish();
        }else{
            zbarview.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * 振动
     */
    private void vibrate(){
        Vibrator vibrator = (Vibrator) Supplies.getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // Gets the vibrator from the application context and vibrates for 200 ms as feedback for a
        // successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        zbarview.startCamera();
        zbarview.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        zbarview.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        zbarview.onDestroy();
        super.onDestroy();
    }
}
