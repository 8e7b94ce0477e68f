/*
 * An empty marker type; its class alone identifies the event.
 */
package com.pelnotra.supplieshousekeeper.event;

public class ClearInputTextEvent {

    public ClearInputTextEvent() {
    }
}
