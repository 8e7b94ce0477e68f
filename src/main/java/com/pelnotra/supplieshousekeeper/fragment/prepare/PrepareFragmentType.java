/*
 * Integer codes for the three prepare-goods fragment kinds: current task list, code scanning and
 * QR code; as interface fields they are implicitly public static final.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

public interface PrepareFragmentType {
    /**
     * 备货-当前任务
     */
    int PREPARE_CURRETN_TASK_LIST = 1;
    /**
     * 备货-扫码
     */
    int PREPARE_SCAN_CODE = 2;
    /**
     * 备货-二维码
     */
    int PREPARE_QR_CODE = 3;
}
