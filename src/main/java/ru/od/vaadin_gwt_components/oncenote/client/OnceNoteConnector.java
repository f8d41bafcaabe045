/*
 * Client-side bridge between OnceNoteWidget and the server OnceNote. getWidget attaches listeners
 * that forward widget events (finished drawings, new text, update requests) to the server as
 * OnceNoteServerRpc calls. onStateChanged pushes each state change into the widget: the mode and
 * text options every time, and the one-shot line, text and clear requests only when they are
 * present.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import com.google.gwt.core.client.GWT;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.shared.ui.Connect;

import ru.od.vaadin_gwt_components.oncenote.OnceNote;

@Connect(OnceNote.class)
public class OnceNoteConnector extends AbstractComponentConnector {
    @Override
    public OnceNoteWidget getWidget() {
        OnceNoteWidget widget = (OnceNoteWidget) super.getWidget();
        if(widget != null) {
            // The listeners are reassigned on every getWidget call. Because onStateChanged calls
            // getWidget, they are in place from the first state change onward.
            widget.addDrawindListener = new OnceNoteWidget.AddDrawindListener() {
                @Override
                public void newComponents(GWTPoint [] data) {
                    getRpcProxy(OnceNoteServerRpc.class).newDrawing(data);
                }

            };
            widget.addTextListener = new OnceNoteWidget.AddTextListener() {
                @Override
                public void newText(TextElement textElement) {
                    getRpcProxy(OnceNoteServerRpc.class).newTextElement(textElement);
                }
            };
            widget.updateListener = new OnceNoteWidget.UpdateListener() {
                @Override
                public void update() {
                    getRpcProxy(OnceNoteServerRpc.class).update();
                }
            };
        }
        return widget;
    }

    @Override
    protected OnceNoteWidget createWidget() {
        return GWT.create(OnceNoteWidget.class);
    }

    @Override
    public OnceNoteState getState() {
        return (OnceNoteState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setDrawingMode(getState().isFreeDraw());
        getWidget().setTextToEnter(getState().getTextToEnter());
        getWidget().setDrawHex(getState().isDrawHex());
        getWidget().setHexSides(getState().getDrawHexSides());
        getWidget().setPenWidth(getState().getPenWidth());
        getWidget().setTextHeight(getState().getTextHeight());
        // drawings here
        if(getState().getOneLineToAdd() != null) {
            getWidget().drawLine(getState().getOneLineToAdd());
            getState().setOneLineToAdd(null);
        }
        if(getState().getTextToAdd() != null) {
            getWidget().addTextStored(getState().getTextToAdd());
            getState().setTextToAdd(null);
        }
        if(getState().isClear()) {
            getWidget().clear();
            getState().setClear(false);
        }
        GWT.log("state changed");
    }


}
