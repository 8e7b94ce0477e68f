/*
 * An empty marker type; the class itself is the whole message.
 */
package com.pelnotra.supplieshousekeeper.event;

public class RepairTaskSuccess {
    public RepairTaskSuccess() {
    }
}
