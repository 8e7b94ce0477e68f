/*
 * Configures a three-level tree adapter by registering three node providers. Only the first level,
 * EetityAdminSendGoodsFinishFirstProvider, is specific to this adapter. The second and third
 * levels reuse the providers that the open-check and receive finish tree adapters also register.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.EetityAdminSendGoodsFinishFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsFinishSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.EntityAdminReceiveGoodsTaskThirdProvider;

public class EntityAdminSendGoodsFinishNodeTreeAdapter extends BaseNodeTreeAdapter {

    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public EntityAdminSendGoodsFinishNodeTreeAdapter() {
        super();
        this.addNodeProvider(new EetityAdminSendGoodsFinishFirstProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsFinishSecondProvider());
        this.addNodeProvider(new EntityAdminReceiveGoodsTaskThirdProvider());
    }
}
