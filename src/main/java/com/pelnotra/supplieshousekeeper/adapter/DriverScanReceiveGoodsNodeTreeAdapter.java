/*
 * Configures a two-level tree adapter by registering DriverScanFirstProvider and
 * DriverScanSecondProvider as node providers. It also registers rl_delete_orderdetails as a child
 * click view.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.provider.DriverScanFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.DriverScanSecondProvider;

public class DriverScanReceiveGoodsNodeTreeAdapter extends BaseNodeTreeAdapter {


    public DriverScanReceiveGoodsNodeTreeAdapter() {
        super();
        this.addNodeProvider(new DriverScanFirstProvider());
        this.addNodeProvider(new DriverScanSecondProvider());
        addChildClickViewIds(R.id.rl_delete_orderdetails);
    }
}
