package com.pelnotra.supplieshousekeeper.ui.qr;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 扫码视图基类：相机预览 + 扫描框，识别结果通过 Delegate 回调（主线程）。
 * Stand-in for the camera scanner: this machine has no camera device, so the preview is a plain
 * view and decoded texts come in through {@link #decode(String)} instead of camera frames. The
 * spot state is kept as with a real scanner: a text is delivered only while spotting, and a hit
 * stops spotting until startSpot() is called again.
 */
public abstract class QRCodeView extends FrameLayout {
    protected View mCameraPreview;
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    private boolean mCameraOpened = false;
    private boolean mSpotAble = false;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraPreview = new View(context);
        mCameraPreview.setBackgroundColor(Color.BLACK);
        mScanBoxView = new ScanBoxView(context);
        addView(mCameraPreview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public View getCameraPreview() {
        return mCameraPreview;
    }

    /**
     * 打开摄像头开始预览，但是并未开始识别
     */
    public void startCamera() {
        mCameraOpened = true;
    }

    /**
     * 关闭摄像头预览，并且隐藏扫描框
     */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        mCameraOpened = false;
    }

    /**
     * 开始识别（未打开摄像头时先打开）
     */
    public void startSpot() {
        startCamera();
        mSpotAble = true;
    }

    /**
     * 停止识别
     */
    public void stopSpot() {
        mSpotAble = false;
    }

    /**
     * 显示扫描框，并开始识别
     */
    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止识别，并且隐藏扫描框
     */
    public void stopSpotAndHiddenRect() {
        stopSpot();
        mScanBoxView.setVisibility(View.GONE);
    }

    /**
     * 释放：关闭摄像头并解除回调
     */
    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * 识别出一段文字（代替相机帧的识别结果），可在任意线程调用，回调在主线程。
     * Ignored unless the camera is open and spotting; a delivered hit stops spotting first, so the
     * Delegate restarts it with startSpot() as with the real scanner.
     */
    public void decode(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    decode(text);
                }
            });
            return;
        }
        if (!mCameraOpened || !mSpotAble) {
            return;
        }
        mSpotAble = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(text);
        }
    }

    public interface Delegate {
        /**
         * 处理扫描结果
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 摄像头环境亮度发生变化
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * 处理打开相机出错
         */
        void onScanQRCodeOpenCameraError();
    }
}
