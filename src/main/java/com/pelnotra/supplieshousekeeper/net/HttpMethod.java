/*
 * Request kinds that HttpClient.send switches on to choose loader behavior and the sender.
 */
package com.pelnotra.supplieshousekeeper.net;

public enum HttpMethod {
    GET,
    POST,
    POSTJSON,
    POSTJSONARRY,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD,

    PAGING_GET,

    PAGING_POST,

    GET_MAP,
    /**
     * 下载
     */
    DOWNLOAD,
    /**
     * 上传物资组
     */
    GROUP_FILE_DATA,
}
