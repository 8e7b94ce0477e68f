/*
 * Configures a two-level tree adapter from ExpressFirstProvider and ExpressSencodProvider. It also
 * registers tv_opendetails as a child click view.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.provider.ExpressFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.ExpressSencodProvider;

public class ExpressFinishTaskNodeTreeAdapter extends BaseNodeTreeAdapter {


    public ExpressFinishTaskNodeTreeAdapter() {
        super();
        this.addNodeProvider(new ExpressFirstProvider());
        this.addNodeProvider(new ExpressSencodProvider());
        addChildClickViewIds(R.id.tv_opendetails);
    }
}
