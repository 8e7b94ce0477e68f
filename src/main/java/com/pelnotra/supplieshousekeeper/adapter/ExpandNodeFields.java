package com.pelnotra.supplieshousekeeper.adapter;

/**
 * Describe : CHILDNODE 扩展节点
 * TITLE 扩张节点title即父节点  QRCODE 子节点信息  TYPE 子节点类型
 */
public enum ExpandNodeFields {
    /**
     * Append new constants at the end so existing ordinal values stay unchanged.
     */
    CHILDNODE,
    TITLE,
    QRCODE,
    TYPE,
    DRIVERNAME,
    CARCODE,
    BOXNUM,
    ORDERCODE,
    PLATENUM,
    ISBOXNUM,
    STATE,
    ID,
    EXPRESS_CODE,
    EXPRESS_COMPANY,
    RECEIVE_PERSON,
    DATE,
    DATE1,
    DATE2
}
