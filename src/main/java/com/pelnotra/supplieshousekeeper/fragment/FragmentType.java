/*
 * Holds three int constants, numbered 1 to 3, as interface fields.
 */
package com.pelnotra.supplieshousekeeper.fragment;

public interface FragmentType {
    int GOODE_QA_CHEK_FINISH = 1;
    int GOODE_QA_RECEIVE_FINISH = 2;
    int GOODE_QA_SENDBACK_FINISH = 3;
}
