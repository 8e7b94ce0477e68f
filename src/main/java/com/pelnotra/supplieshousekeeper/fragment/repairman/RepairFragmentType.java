/*
 * Declares three distinct int constants, 1 to 3, as interface fields.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

public interface RepairFragmentType {

    int REPAIR_TASK = 1;
    int OPEN_CHECK = 2;
    int RECEIVE_GOOD = 3;

}
