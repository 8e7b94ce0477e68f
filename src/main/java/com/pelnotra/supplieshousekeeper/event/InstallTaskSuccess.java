/*
 * An empty marker type whose class alone identifies the event.
 */
package com.pelnotra.supplieshousekeeper.event;

public class InstallTaskSuccess {

    public InstallTaskSuccess() {
    }
}
