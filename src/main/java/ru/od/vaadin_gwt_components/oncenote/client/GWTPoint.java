/*
 * One point of a drawing in canvas coordinates. It travels in OnceNoteState and OnceNoteServerRpc,
 * so it is a bean with a no-argument constructor, and it is saved inside OnceNoteDataElements.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import java.io.Serializable;

public class GWTPoint implements Serializable {
    private int x;
    private int y;

    public GWTPoint() {
    }

    public GWTPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
