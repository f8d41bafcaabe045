package ru.od.vaadin_gwt_components.oncenote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

import ru.od.vaadin_gwt_components.base_ui.MyUI;

/**
 * The control row of MyUI as the page uses it. It sits in the package of OnceNote to read the
 * note's state; the note reads /tmp/test.once, as on the page, and writes nothing here.
 */
public class MyUITest {

    @Test
    public void controlRowSetsTheNoteState() {
        MyUI ui = new MyUI();
        // A request with no parameters stands for the page's first request.
        ui.doInit((VaadinRequest) Proxy.newProxyInstance(VaadinRequest.class.getClassLoader(),
                new Class<?>[]{VaadinRequest.class}, (proxy, method, args) -> null), 1, null);
        VerticalLayout layout = (VerticalLayout) ui.getContent();
        OnceNote onceNote = (OnceNote) layout.getComponent(2);
        HorizontalLayout row = (HorizontalLayout) layout.getComponent(3);

        ((Button) row.getComponent(0)).click();
        assertTrue(onceNote.getState().isFreeDraw());
        ((Button) row.getComponent(1)).click();
        assertFalse(onceNote.getState().isFreeDraw());

        TextField textField = (TextField) row.getComponent(2);
        textField.changeVariables(textField, Collections.<String, Object>singletonMap("curText", "Привет"));
        assertArrayEquals("Привет".toCharArray(), onceNote.getState().getTextToEnter());

        ((Button) row.getComponent(4)).click();
        assertTrue(onceNote.getState().isClear());
    }
}
