/*
 * Distinct int codes 1 to 6 for the entity-admin fragment kinds; interface fields are implicitly
 * public static final, so they work as switch cases.
 */
package com.pelnotra.supplieshousekeeper.fragment.entityadmin;

public interface EntityAdminFragmentType {
    int SCANTASKRECEIVEGOODSFRAMENT = 1;//从发货任务安顺序扫描货物码，然后扫描货物码，直到发货任务里面的所有货物码都被扫完
    int SCANEVERYCODERECEIVEGOODSFRAGMENT=2;//分别扫描发货任务码、发货清单码、货物码等码
    int ENTITYADMINRECEIVETASKFRAGMENT = 3;//实体物管员接收的任务的fragment
    int ENTITYADMINSENDTASKFRAGMENT = 4;//实体物管员待发货任务的fragment
    int ENTITYADMINOPENCHECKTASKFRAGMENT = 5;//实体物管员拆包检货的fragment
    int ENTITYADMINSENDEXPRESSTASKFRAGMENT=6;//实体物管员寄送快递的fragment
}
