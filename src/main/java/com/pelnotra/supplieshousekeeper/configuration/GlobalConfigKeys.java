package com.pelnotra.supplieshousekeeper.configuration;

/**
 * Keys into the GlobalConfig map. The writer fixes each value's type: LATITUDE holds a Double,
 * APPLICATION_CONTEXT a Context.
 */
public enum  GlobalConfigKeys {
    //API路径
    BASE_URL,
    //应用全局ApplicationContext
    APPLICATION_CONTEXT,
    //统一线程
    HANDLER,
    //定位服务监听器
    LOCATION_SERVICES,
    //纬度
    LATITUDE,
    //经度
    LONGITUDE,
    //用户信息
    USERINFO,
    //用户角色
    ROLE,
    //用户ID
    USERID,
    //用户姓名
    USERNAME,
    //所属公司
    SUOSHU_COMPANY,
    //地图当前城市
    MAP_CITY
}
