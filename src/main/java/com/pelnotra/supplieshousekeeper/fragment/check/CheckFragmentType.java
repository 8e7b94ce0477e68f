/*
 * Integer codes 0 to 2 naming the check scan, result and feedback types.
 */
package com.pelnotra.supplieshousekeeper.fragment.check;

public interface CheckFragmentType {
    int CHECK_SCAN=0;
    int CHECK_RESUTL=1;
    int CHEK_FEEBBACK=2;
}
