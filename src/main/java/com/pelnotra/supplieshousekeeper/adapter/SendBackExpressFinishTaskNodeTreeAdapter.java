/*
 * Builds a node tree list from two providers, SendBackExpressFirstProvider and
 * ExpressSencodProvider, and registers tv_opendetails so that taps on it reach the adapter's
 * child-click listener.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.provider.ExpressSencodProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.SendBackExpressFirstProvider;

/*
  已完成任务
 */
public class SendBackExpressFinishTaskNodeTreeAdapter extends BaseNodeTreeAdapter {

    public SendBackExpressFinishTaskNodeTreeAdapter() {
        addNodeProvider(new SendBackExpressFirstProvider());
        addNodeProvider(new ExpressSencodProvider());
        addChildClickViewIds(R.id.tv_opendetails);
    }
}
