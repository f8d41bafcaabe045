/*
 * Builds the page for one Vaadin UI: a full-height vertical layout holding two unlabeled buttons,
 * a OnceNote canvas backed by /tmp/test.once, and a row of controls beneath it. init sets the
 * layout as content and passes it to prepareView. The button and text-field listeners there only
 * forward to the OnceNote to switch free drawing on or off, clear the canvas, and pass typed text
 * through setTextToEnter.
 */
package ru.od.vaadin_gwt_components.base_ui;

import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.od.vaadin_gwt_components.oncenote.OnceNote;

@Theme("valo")
@Widgetset("ru.od.vaadin_gwt_components.base_ui.AppWidgetSet")
public class MyUI extends UI {
    private static final ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle");
    private static final Logger logger = LoggerFactory.getLogger(MyUI.class);

    @Override
    protected void init (VaadinRequest request) {
        final VerticalLayout layout = new VerticalLayout();
        layout.setSizeFull();
        setContent(layout);
        prepareView(layout);

    }

    private void prepareView(VerticalLayout layout) {

        OnceNote onceNote = new OnceNote("/tmp/test.once");
        layout.addComponent(new Button());
        layout.addComponent(new Button());
        layout.addComponent(onceNote);
        Button turnOnDrawing = new Button("Включить рисование");
        turnOnDrawing.addClickListener(clickEvent ->  onceNote.setDrawingMode(true));
        Button turnOffDrawing = new Button("Отключить рисование");
        Button clear = new Button("Очистить");
        clear.addClickListener(clickEvent -> {
            onceNote.clear();
        });
        turnOffDrawing.addClickListener(clickEvent -> onceNote.setDrawingMode(false));
        TextField textField = new TextField();
        // Every text change event carries the field's current content, which ends up as a char
        // array in the note's shared state.
        textField.addTextChangeListener(textChangeEvent ->  {
            onceNote.setTextToEnter(textChangeEvent.getText());
        });
        Button loadFromHistory = new Button("Случайная линия");
        HorizontalLayout controls = new HorizontalLayout(turnOnDrawing, turnOffDrawing, textField, loadFromHistory, clear);
        layout.addComponent(controls);
        // Only the note has a nonzero ratio, so it takes all spare height while the buttons and
        // control row keep their natural size. setSizeFull then lets it fill that slot.
        layout.setExpandRatio(onceNote, 1);
        onceNote.setSizeFull();
    }

}
