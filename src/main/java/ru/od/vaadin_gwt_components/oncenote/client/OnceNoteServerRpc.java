/*
 * Client-to-server calls: a finished drawing, new text, and a request for the next replay item.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import com.vaadin.shared.communication.ServerRpc;

public interface OnceNoteServerRpc extends ServerRpc {
    public void newDrawing(GWTPoint[] drawing);
    void newTextElement(TextElement textElement);
    void update();
}
