/*
 * Shared state carried from the server OnceNote to the client connector through getter and setter
 * pairs. The persistent options (freeDraw, textToEnter, drawHex, drawHexSides, textHeight,
 * penWidth) hold until they are changed. oneLineToAdd, textToAdd and clear act as one-shot
 * requests that the connector consumes and then resets on its copy. The widget then makes an
 * update call, on which the server resets all three.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import com.vaadin.shared.AbstractComponentState;

import java.util.ArrayList;

public class OnceNoteState extends AbstractComponentState {
    private boolean freeDraw = false;
    private char[] textToEnter;
    private int textHeight = 15;
    private int penWidth = 1;
    /**
     * Set to true by OnceNote.clear, and back to false by the update call that the widget makes
     * after clearing.
     */
    private boolean clear;
    /**
     * Holds at most one line. OnceNote replaces it with the next queued line only after an update
     * call, so lines arrive one per round trip.
     */
    private ArrayList<GWTPoint> oneLineToAdd;
    /**
     * Starts as an empty list so that addLineToAdd can append without a null check.
     */
    private ArrayList<ArrayList<GWTPoint>> lineToAdd = new ArrayList<>();
    private TextElement textToAdd;
    private boolean drawHex;
    private int drawHexSides;

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public void setFreeDraw(boolean freeDraw) {
        this.freeDraw = freeDraw;
    }

    public boolean isFreeDraw() {
        return freeDraw;
    }

    public char[] getTextToEnter() {
        return textToEnter;
    }

    public void setTextToEnter(char [] textToEnter) {
        this.textToEnter = textToEnter;
    }

    public void setPenWidth(int width) {
        this.penWidth = width;
    }

    public void setTextHeight (int textHeight) {
        this.textHeight = textHeight;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public ArrayList<ArrayList<GWTPoint>> getLinesToAdd() {
        return lineToAdd;
    }

    public void addLineToAdd(ArrayList<GWTPoint> lineToAdd) {
        this.lineToAdd.add(lineToAdd);
    }

    public boolean isDrawHex() {
        return drawHex;
    }

    public int getDrawHexSides() {
        return drawHexSides;
    }

    public ArrayList<GWTPoint> getOneLineToAdd() {
        return oneLineToAdd;
    }

    public void setOneLineToAdd(ArrayList<GWTPoint> oneLineToAdd) {
        this.oneLineToAdd = oneLineToAdd;
    }

    public void setTextToAdd(TextElement textToAdd) {
        this.textToAdd = textToAdd;
    }

    public TextElement getTextToAdd() {
        return textToAdd;
    }

    public void setDrawHexSides(int drawHexSides) {
        this.drawHexSides = drawHexSides;
    }

    public void setDrawHex(boolean drawHex) {
        this.drawHex = drawHex;
    }
}
