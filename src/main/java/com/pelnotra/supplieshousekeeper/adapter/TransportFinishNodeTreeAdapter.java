/*
 * Builds the finished-transport task tree from three providers, FinishTransportTaskFirstProvider,
 * FinishTransportTaskSecondProvider and FinishTransportTaskThirdProvider, added in that order.
 * Apart from these providers it matches SendGoodsFinishNodeTreeAdapter, including the same payload
 * constant value.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.FinishTransportTaskFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.FinishTransportTaskSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.FinishTransportTaskThirdProvider;

/**
 * Transport Finish
 */
public class TransportFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public TransportFinishNodeTreeAdapter() {
        addNodeProvider(new FinishTransportTaskFirstProvider());
        addNodeProvider(new FinishTransportTaskSecondProvider());
        addNodeProvider(new FinishTransportTaskThirdProvider());
    }
}
