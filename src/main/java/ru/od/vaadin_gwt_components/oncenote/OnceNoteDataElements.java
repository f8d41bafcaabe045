/*
 * One saved canvas item: a drawn point array or a text element, plus the FieldUser who produced
 * it. It is Serializable because OnceNote writes whole lists of these with ObjectOutputStream,
 * which also requires the point, text and user types to be serializable.
 */
package ru.od.vaadin_gwt_components.oncenote;

import java.io.Serializable;

import ru.od.vaadin_gwt_components.oncenote.client.GWTPoint;
import ru.od.vaadin_gwt_components.oncenote.client.TextElement;
import ru.optimal_drive.odgassist.model.FieldUser;

public class OnceNoteDataElements implements Serializable {
    private GWTPoint[] gwtDrawing;
    private TextElement textElement;
    private FieldUser fieldUser;

    public GWTPoint[] getGwtDrawing() {
        return gwtDrawing;
    }

    public void setGwtDrawing(GWTPoint[] gwtDrawing) {
        this.gwtDrawing = gwtDrawing;
    }

    public TextElement getTextElement() {
        return textElement;
    }

    public void setTextElement(TextElement textElement) {
        this.textElement = textElement;
    }

    public FieldUser getFieldUser() {
        return fieldUser;
    }

    public void setFieldUser(FieldUser fieldUser) {
        this.fieldUser = fieldUser;
    }

    /**
     * For example, an input of [p0, p1, null, p3] stores the two-element array [p0, p1], and an
     * input without nulls is copied whole. The text element is kept by reference, so
     * repackTextElement also changes the caller's object.
     */
    public OnceNoteDataElements(GWTPoint[] gwtDrawing, TextElement textElement, FieldUser fieldUser) {
        if(gwtDrawing != null) {
            // keep only the points before the first null entry
            int length = gwtDrawing.length;
            for (int i = 0; i < gwtDrawing.length; i++) {
                if (gwtDrawing[i] == null) {
                    length = i;
                    break;
                }
            }
            this.gwtDrawing = new GWTPoint[length];
            for (int i = 0; i < this.gwtDrawing.length; i++) {
                this.gwtDrawing[i] = gwtDrawing[i];
            }
        }
        this.textElement = textElement;
        if(textElement != null) {
            textElement.repackTextElement();
        }
        this.fieldUser = fieldUser;
    }
}
