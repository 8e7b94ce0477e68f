/*
 * Shows finished installer open-box checks as a three-level expandable tree, with one node
 * provider registered per level.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.adapter.provider.InstallerOpenCheckFinishFirstProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.InstallerOpenCheckFinishSecondProvider;
import com.pelnotra.supplieshousekeeper.adapter.provider.InstallerOpenCheckFinishThirdProvider;

public class InstallerOpenCheckFinishNodeTreeAdapter extends BaseNodeTreeAdapter {
    /**
     * Public payload constant, not read anywhere in this class.
     */
    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;

    public InstallerOpenCheckFinishNodeTreeAdapter(){
        super();
        // Providers are added in order: first, second, then third level.
        addNodeProvider(new InstallerOpenCheckFinishFirstProvider());
        addNodeProvider(new InstallerOpenCheckFinishSecondProvider());
        addNodeProvider(new InstallerOpenCheckFinishThirdProvider());
    }
}
