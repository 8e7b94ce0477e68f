/*
 * Distinct integer codes 1 to 4 naming the shipping-related page kinds.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

public interface SendFragmentType {
    //发货待发历史列表
    int SEND_CURRETN_TASK_LIST = 1;
    //发货扫码
    int SEND_SCAN_CODE = 2;
    //发货暂存库
    int SEND_TEMPORARY_STORAGE = 3;

    int SEND_QR_CODE = 4;

}
