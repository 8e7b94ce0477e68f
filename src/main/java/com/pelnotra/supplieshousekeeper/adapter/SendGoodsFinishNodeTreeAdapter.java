/*
 * Builds the node tree for finished send-goods tasks from three providers,
 * FinishSendTaskFirstProvider, FinishSendTaskSecondProvider and FinishSendTaskThirdProvider, added
 * in that order in the constructor.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.FinishSendTaskFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.FinishSendTaskSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.FinishSendTaskThirdProvider;

public class SendGoodsFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public SendGoodsFinishNodeTreeAdapter() {
        addNodeProvider(new FinishSendTaskFirstProvider());
        addNodeProvider(new FinishSendTaskSecondProvider());
        addNodeProvider(new FinishSendTaskThirdProvider());
    }

}
