/*
 * A text placed on the canvas at a point. It travels in OnceNoteState and OnceNoteServerRpc, so it
 * is a bean with a no-argument constructor, and it is saved inside OnceNoteDataElements.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import java.io.Serializable;

public class TextElement implements Serializable {
    private char[] text;
    private int x;
    private int y;

    public TextElement() {
    }

    public TextElement(char[] text, int x, int y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    /**
     * Keeps only the chars before the first '\0', as OnceNoteDataElements does with the points of
     * a drawing; a text without '\0' stays whole.
     */
    public void repackTextElement() {
        if(text != null) {
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '\0') {
                    char[] repacked = new char[i];
                    System.arraycopy(text, 0, repacked, 0, i);
                    text = repacked;
                    break;
                }
            }
        }
    }

    public char[] getText() {
        return text;
    }

    public void setText(char[] text) {
        this.text = text;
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
