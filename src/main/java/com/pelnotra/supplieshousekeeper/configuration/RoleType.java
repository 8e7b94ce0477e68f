package com.pelnotra.supplieshousekeeper.configuration;

/**
 * Role codes are Strings, so compare them with equals. The codes are not in declaration order:
 * TRANSFER_ADMIN is "9", TRANSFER is "8", and none uses "7".
 */
public interface RoleType {
    //超级管理员
    String SUPPERADMIN = "0";
    //备货员
    String PREPARE = "1";
    //发货员
    String SEND = "2";
    //仓库管理员
    String GOODSADMIN = "3";
    //干线司机
    String TRANSPORTDRIVER = "4";
    //卸货工人
    String WORKER = "5";
    //验货主管
    String CHECKER = "6";
    //转会管理员
    String TRANSFER_ADMIN = "9";
    //转会员
    String TRANSFER = "8";
    //设备维修工
    String REPAIRMAN = "10";
    //设备维修管理员
    String REPAIRMAN_ADMIN = "11";
}
