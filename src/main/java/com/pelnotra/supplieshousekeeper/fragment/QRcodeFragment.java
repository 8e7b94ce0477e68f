/*
 * Base for screens that show a QR code for qrcodeString beside task details and a list. bindView
 * looks up the image, the text views, the containers and a RecyclerView with a vertical
 * LinearLayoutManager. It then draws the code and calls initAdapter for the subclass. The code is
 * drawn again each time the fragment is shown, so a value set while the fragment was hidden
 * appears when it returns.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import org.apache.commons.lang3.StringUtils;

public abstract class QRcodeFragment extends BaseFragment {
    protected ImageView iv_qrcode;
    protected LinearLayout ll_qrcode_container;
    /**
     * Must be set before bindView for the first render; a null or empty value draws nothing.
     */
    protected String qrcodeString;
    protected RecyclerView rv_fragment_qrcode;
    protected TextView tv_dingdan;
    protected TextView tv_carcode;
    protected TextView tv_boxnum;
    protected RelativeLayout rl_print;
    protected TextView tv_taskdetails;
    protected RelativeLayout rl_qr_operate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_qrcode;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        iv_qrcode = view.findViewById(R.id.iv_qrcode);
        ll_qrcode_container = view.findViewById(R.id.ll_qrcode_container);
        rv_fragment_qrcode = view.findViewById(R.id.rv_fragment_qrcode);
        rv_fragment_qrcode.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        tv_dingdan = view.findViewById(R.id.tv_dingdan);
        tv_carcode = view.findViewById(R.id.tv_carcode);
        tv_boxnum = view.findViewById(R.id.tv_boxnum);
        rl_print = view.findViewById(R.id.rl_print);
        tv_taskdetails = view.findViewById(R.id.tv_taskdetails);
        rl_qr_operate = view.findViewById(R.id.rl_qr_operate);
        showQRCode();
        initAdapter();
    }

    protected abstract void initAdapter();

    protected void showQRCode() {
        if (!StringUtils.isEmpty(qrcodeString)) {
            // Encodes synchronously on the calling thread at size 200, then Glide loads the bitmap
            // into iv_qrcode with center cropping.
            Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(qrcodeString, 200);
            Glide.with(Supplies.getApplicationContext())
                    .load(qrCode)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_qrcode);
        }
    }

    /**
     * GONE removes the order and car code rows from the layout; the views must be bound first.
     */
    public final void hideCarOrderMessage() {
        tv_dingdan.setVisibility(View.GONE);
        tv_carcode.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the shown case re-renders; hiding leaves the image as it is.
        if (!hidden) {
            showQRCode();
        }
    }
}
