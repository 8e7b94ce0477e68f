/*
 * Declares three int constants, 1 to 3, used as builder fragment type codes.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

public interface BuilderFragmentType {
    int INSTALL_TASK = 1; //安装
    int OPEN_CHECK = 2; //开通
    int RECEIVE_GOOD = 3; //领料
}
