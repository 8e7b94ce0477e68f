/*
 * Holds the integer view-type keys that the adapters pass to addItemType and compare with
 * holder.getItemViewType() to choose a row's layout and binding branch.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

/**
 * @Description recyclerview布局类型
 */
public interface ItemType {
    //通用布局
    int SCAN = 0x01;
    int QRCODE_CANCHOOSE=0x02;
    int SEND_TASKLIST=0x06;
    int SENG_TEMPORARY_STORAGE=0x07;
    int PREPAREGOODS_FINSHBOX=0x08;
    //备件领用当前任务扫描框
    int CURRENTPREPAREGOODS_SCANED_PALLETTASK=0x04;
    int CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK=0x05;
    int DRIVER_CURRENTTASK=0x09;
    /**
     * From here the values are decimal and continue after 0x09, so every key stays distinct and no
     * two types share a layout entry.
     */
    int NO_CHOOSE=10;
    int ERRORFEEDBACKMESSAGE=11;
    int EXPRESS_TASK_UPLOAD_PHOTO=12;
    int FINISH_EXPRESS=13;
    int MORE_CHOOSE_PHOTO=14;
    int SEARCH_BOX_CONTENT=15;
    int BOTTOM_MENUE=16;
    int MAP_POSITION_DETAILS=17;
    int DOWNLOAD_PHOTO=18;
    int FINISH_REPORT=19;
    int EXPRESS_TASK_DOWNLOAD_PHOTO=20;
    int QRCODE_DEFAULT=21;
    int PRINT_DEVICE=22;
    int MAP_SEARCH_LOCATION=23;
    int BOX_HISTORY_DETAIL=24;
    int TRANSFER_FINISH_LIST=25;

}
