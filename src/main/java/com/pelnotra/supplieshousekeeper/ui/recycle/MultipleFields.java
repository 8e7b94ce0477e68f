package com.pelnotra.supplieshousekeeper.ui.recycle;

/**
 * Keys for MultipleItemEntity.getField. Adapters cast what they read: CHECK to Integer, TEXT to
 * String or CharSequence. The stored value must have that type.
 */
public enum MultipleFields {
    ITEM_TYPE,
    TITLE,
    TEXT,
    ID,
    TAG,
    CHECK, //是否选择
    STATE,
    ISSHOWCHECK,//是否显示checkbox
    ISSHOWDELETE,//是否显示删除框
    //备件领用扫描框跟左侧以扫描框
    SCAN_TASK_ALL_LIST,
    //备件领用扫描框跟左侧未扫描框
    NO_SCAN_MAP,

    //备件领用，照片路径
    PHOTO_PATH,
    //备件领用，需要拍照的时候加add
    ISADDIMAGE,
    //备件领用，左侧未扫描箱内领用配件物料名称
    MAP_GOOD_NAME,
    //备件领用，左侧未扫描箱内领用配件物料编码
    MAP_GOOD_CODE,
    //备件领用，左侧未扫描箱内装箱码
    MAP_BOX_CODE,
    //备件领用，左侧未扫描箱内物料安装时间
    MAP_GOOD_INSTAL_TIME,
    //备件领用，完成报告物料名称
    REPORT_GOOD_NAME,
    //备件领用，完成报告物料序列号
    REPORT_GOOD_SERIAL,
    //备件领用，完成报告物料pdf文件路径
    REPORT_GOOD_PDF_PATH,
    //备件领用，完成报告物料照片名称
    REMARK_PHOTO_NAME,
    //备件领用，照片上传时间
    DATE,
    //备件领用，照片上传时间(用户输入的)
    DATE1,

    //通用，用户信息
    USERINFO,

    //通用，经纬度
    LNG,LAT
}
