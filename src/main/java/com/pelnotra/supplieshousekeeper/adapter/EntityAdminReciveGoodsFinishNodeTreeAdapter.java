/*
 * Configures a three-level tree adapter by registering three node providers. Only the first level,
 * EetityAdminReciveGoodsFinishFirstProvider, is specific to this adapter. The second and third
 * levels reuse the providers that the open-check and send finish tree adapters also register.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.EetityAdminReciveGoodsFinishFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsFinishSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsTaskThirdProvider;

public class EntityAdminReciveGoodsFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public EntityAdminReciveGoodsFinishNodeTreeAdapter() {
        super();
        this.addNodeProvider(new EetityAdminReciveGoodsFinishFirstProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsFinishSecondProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsTaskThirdProvider());
    }
}
