/*
 * Shows finished prepare-goods tasks as a two-level tree, with tray nodes holding box nodes. One
 * node provider is registered for each level.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.BoxProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.PrepareGoodsTrayProvider;

public class PrepareGoodsFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public PrepareGoodsFinishNodeTreeAdapter() {
        super();
        addNodeProvider(new PrepareGoodsTrayProvider());
        addNodeProvider(new BoxProvider());
    }
}
