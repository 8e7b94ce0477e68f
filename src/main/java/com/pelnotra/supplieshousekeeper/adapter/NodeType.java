/*
 * Holds the integer type ids for tree nodes. Node classes and providers use these ids to tell each
 * level of each task list apart. The values run from 0 to 29 with no gaps and no repeats, so a new
 * id must not reuse an existing value.
 */
package com.pelnotra.supplieshousekeeper.adapter;

public interface NodeType {

    int PREPAREGOODS_TRAY = 0;     //备货：托盘任务
    /**
     * Box level that sits under the PREPAREGOODS_TRAY nodes.
     */
    int BOX = 1;
    int SENDGOODS_FIRST_NODE = 2;      //送货任务，一级节点
    /**
     * Generic second level, paired with first-level ids such as SENDGOODS_FIRST_NODE.
     */
    int SECOND_NODE = 3;
    /**
     * Generic third level, following SECOND_NODE.
     */
    int THIRD_NODE = 4;
    int ENTITYADMINRECEIVE_FIRST_NODE = 5;     //超纲验收，一级节点
    int EXPRESS_FIRST_NODE = 6;      //快递，一级节点
    int EXPRESS_SECOND_NODE = 7;      //快递，二级节点
    int CHECK_RESULT_FIRST_NODE = 8;       //工程质检，一级节点
    int CHECK_FINISH_FIRST_NODE = 9;       //工程质检，一级节点
    int SEND_EXPRESS_FINISH_FIRST_NODE = 10;   //已送货，一级节点
    int DRIVER_SCAN_RECEIVE_GOOD_FIRST = 11;   //托盘物流，一级节点
    int DRIVER_SCAN_RECEIVE_GOOD_SECOND = 12;  //托盘物流，二级节点
    int PREPARE_PALLET_NODE_FIRST = 13;      //已完成货物配托，一级节点
    int PREPARE_PALLET_NODE_SECOND = 14;     //已完成货物配托，二级节点
    int PREPARE_PALLET_NODE_THIRD = 15;      //已完成货物配托，三级节点

    int SEND_TASK_FINISH_TASK_NODE_SECOND = 16;      //已送达，二级节点
    int SEND_TASK_FINISH_TASK_NODE_THIRD = 17;      //已送达，三级节点

    int TRANSPORT_TASK_FINISH_NODE_FIRST = 18;     //司机调拨任务记录，一级节点
    int TRANSPORT_TASK_FINISH_NODE_SECOND = 19;     //司机调拨任务记录，二级节点
    int TRANSPORT_TASK_FINISH_NODE_THIRD = 20;     //司机调拨任务记录，三级节点

    /**
     * Second and third levels for the node with value 5, though they are numbered well after it.
     */
    int ENTITYADMINRECEIVE_SECOND_NODE = 21;
    int ENTITYADMINRECEIVE_THIRD_NODE = 22;

    /**
     * The names read NODR, not NODE. Refer to them exactly as spelled.
     */
    int ENTITYADMINSEND_NODR_FIRST = 23;    //超纲送货，一级
    int ENTITYADMINSEND_NODR_SECOND = 24;    //超纲送货，二级
    int ENTITYADMINSEND_NODR_THIRD = 25;    //超纲送货，三级

    int ENTITYADMINOPENCHECK_NODE_FIRST = 26;     //超纲库验收，一级节点

    /**
     * The last three ids (27 to 29) are used by the installer open-check finish tree providers.
     */
    int INSTALLER_OPENCHECKFINISH_FIRST_NODE = 27;     //安装任务，开箱验收，一级
    int INSTALLER_OPENCHECKFINISH_SECOND_NODE = 28;    //安装任务，开箱验收，二级
    int INSTALLER_OPENCHECKFINISH_THIRD_NODE = 29;     //安装任务，开箱验收，三级

}
