/*
 * Shows finished pallet-prep goods as a three-level expandable tree. The constructor registers one
 * node provider per level and makes the QR icon clickable, so the host only has to supply the
 * nodes and a child-click listener.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.provider.PalletPrepareFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.PalletPrepareSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.PalletPrepareThirdProvider;

public class FinishPalletPrepareGoodsNodeAdapter extends BaseNodeTreeAdapter {

    /**
     * Public payload constant, not read anywhere in this class.
     */
    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;
    public FinishPalletPrepareGoodsNodeAdapter() {
        super();
        // Registers one provider per tree level: first, second and third.
        addNodeProvider(new PalletPrepareFirstProvider());
        addNodeProvider(new PalletPrepareSecondProvider());
        addNodeProvider(new PalletPrepareThirdProvider());
        // Registers the QR icon so taps on it reach the adapter's child-click listener instead of
        // acting as a row click.
        addChildClickViewIds(R.id.iv_prepare_finish_task_qr_icon);     //二维码点击事件
    }
}
