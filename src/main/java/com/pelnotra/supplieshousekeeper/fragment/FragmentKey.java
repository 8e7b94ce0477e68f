/*
 * Declares four constants that carry no fields or methods.
 */
package com.pelnotra.supplieshousekeeper.fragment;

public enum  FragmentKey{
    QRCODE,BOXLISTS,SENDTASKID,ISONLYBOXSCAN
}
