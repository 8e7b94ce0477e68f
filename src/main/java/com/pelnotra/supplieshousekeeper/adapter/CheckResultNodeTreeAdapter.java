/*
 * Builds a tree list adapter by registering three node providers with the base node-tree adapter:
 * CheckResultFirstProvider, SecondProvider and ThirdProvider. Row rendering lives in those
 * providers.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.CheckResultFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.SecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.ThirdProvider;

public class CheckResultNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public CheckResultNodeTreeAdapter() {
        super();
        this.addNodeProvider(new CheckResultFirstProvider());
        this.addNodeProvider(new SecondProvider());
        this.addNodeProvider(new ThirdProvider());
    }
}
