/*
 * Configures a three-level tree adapter by registering three node providers. Only the first level,
 * EetityAdminOpenCheckFinishFirstProvider, is specific to this adapter. The second and third
 * levels reuse the providers that the receive and send finish tree adapters also register.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.EetityAdminOpenCheckFinishFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsFinishSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsTaskThirdProvider;

public class EntityAdminOpenCheckFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public EntityAdminOpenCheckFinishNodeTreeAdapter() {
        super();
        this.addNodeProvider(new EetityAdminOpenCheckFinishFirstProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsFinishSecondProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsTaskThirdProvider());
    }
}
