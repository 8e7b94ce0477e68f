package com.pelnotra.supplieshousekeeper.ui.qr;

/**
 * Which barcode formats a scan accepts, from all of them down to one.
 */
public enum BarcodeType {
    ALL,                //全部
    ONE_DIMENSION,      //一维码
    TWO_DIMENSION,      //二维码
    ONLY_QR_CODE,       //只扫QR_CODE
    ONLY_CODE_128,      //只扫CODE_128
    ONLY_EAN_13,        //只扫EAN_13
    HIGH_FREQUENCY,     //高频
    CUSTOM              //自定义
}
