/*
 * Tests OnceNote both through its public calls and through a proxy of OnceNoteServerRpc, which
 * hands each call to the framework's RPC dispatch just as a call from the browser would arrive.
 * The tests check four behaviours. A drawing and a text are saved to a file, each cut at its first
 * null. A saved file is replayed one item per update, with all lines before any text. A file
 * holding another class is refused. The clear flag drops after an update. The tests that use a
 * file work in a temporary folder.
 */
package ru.od.vaadin_gwt_components.oncenote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.od.vaadin_gwt_components.oncenote.client.GWTPoint;
import ru.od.vaadin_gwt_components.oncenote.client.OnceNoteServerRpc;
import ru.od.vaadin_gwt_components.oncenote.client.TextElement;

/**
 * OnceNote as its connector calls it, through the registered OnceNoteServerRpc, and through its
 * public calls.
 */
public class OnceNoteTest {
    /**
     * The rule gives each test a fresh directory that is deleted afterwards, so the note.once of
     * one test can never be replayed by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call goes to the note as the framework applies an RPC call from the browser, so the
     * note is first shown in a UI of a session.
     */
    private static OnceNoteServerRpc rpc(OnceNote note) {
        // Attaching only when the note has no UI lets a test call rpc(note) again and again on the
        // same note, which keeps its UI, connector id and state.
        if(note.getUI() == null) {
            // The init method is empty because this UI never handles a request; it only gives the
            // note somewhere to be attached.
            UI ui = new UI() {
                @Override
                protected void init(VaadinRequest request) {
                }
            };
            // The session reports that it always holds the lock, so state changes and RPC calls
            // pass the framework's lock checks without a real service behind it.
            ui.setSession(new VaadinSession(null) {
                private int connectorIds;

                @Override
                public boolean hasLock() {
                    return true;
                }

                @Override
                public String createConnectorId(ClientConnector connector) {
                    // Connector ids come from a counter: "0" for the first connector, then "1",
                    // and so on, so every attached connector gets a distinct id.
                    return String.valueOf(connectorIds++);
                }
            });
            // Setting the note as the content attaches it, which gives it the UI and the connector
            // id that RPC dispatch needs.
            ui.setContent(note);
        }
        return (OnceNoteServerRpc) Proxy.newProxyInstance(OnceNoteServerRpc.class.getClassLoader(),
                new Class<?>[]{OnceNoteServerRpc.class}, (proxy, method, args) -> {
                    ServerRpcMethodInvocation invocation = new ServerRpcMethodInvocation(null,
                            OnceNoteServerRpc.class, method.getName(), method.getParameterCount());
                    // The no-argument update call arrives here with null args, so an empty array
                    // stands in for them.
                    invocation.setParameters(args == null ? new Object[0] : args);
                    ServerRpcManager.applyInvocation(note, invocation);
                    return null;
                });
    }

    /**
     * Each line is a vertical two-point stroke from y=1 to y=2; the x value alone tells lines
     * apart in the assertions.
     */
    private static GWTPoint[] line(int x) {
        return new GWTPoint[]{new GWTPoint(x, 1), new GWTPoint(x, 2)};
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawingAndTextAreSavedCutAtTheirFirstNull() throws Exception {
        File file = new File(folder.getRoot(), "note.once");
        OnceNote note = new OnceNote(file.getPath());
        // The null at index 2 cuts the drawing to (1,2),(3,4), so (5,6) is dropped and drawing[1]
        // is (3,4).
        rpc(note).newDrawing(new GWTPoint[]{new GWTPoint(1, 2), new GWTPoint(3, 4), null, new GWTPoint(5, 6)});
        rpc(note).newTextElement(new TextElement(new char[]{'a', 'b', '\0', 'c'}, 7, 8));

        List<OnceNoteDataElements> saved;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The file holds a list with one element per saved item, in the order of the calls:
            // the drawing first, then the text.
            saved = (List<OnceNoteDataElements>) in.readObject();
        }
        assertEquals(2, saved.size());
        GWTPoint[] drawing = saved.get(0).getGwtDrawing();
        assertEquals(2, drawing.length);
        assertEquals(3, drawing[1].getX());
        assertEquals(4, drawing[1].getY());
        assertNull(saved.get(0).getTextElement());
        TextElement text = saved.get(1).getTextElement();
        assertArrayEquals("ab".toCharArray(), text.getText());
        assertEquals(7, text.getX());
        assertEquals(8, text.getY());
    }

    @Test
    public void savedFileIsReplayedLinesFirstOneItemPerUpdate() {
        String path = new File(folder.getRoot(), "note.once").getPath();
        OnceNote first = new OnceNote(path);
        rpc(first).newTextElement(new TextElement("text".toCharArray(), 5, 5));
        rpc(first).newDrawing(line(10));
        rpc(first).newDrawing(line(10));
        rpc(first).newDrawing(line(20));

        // Reopening the same path replays the file: the first line (x=10) is set at once, while
        // the text is held back.
        OnceNote next = new OnceNote(path);
        OnceNoteServerRpc nextRpc = rpc(next);
        assertEquals(10, next.getState().getOneLineToAdd().get(0).getX());
        assertNull(next.getState().getTextToAdd());
        // Each state goes to the browser as the framework sends it, and a line equal to the one
        // before is sent all the same.
        next.encodeState();
        // The second update brings the repeated line at x=10; the key is still encoded even though
        // the line equals the one before.
        nextRpc.update();
        assertTrue(next.encodeState().hasKey("oneLineToAdd"));
        nextRpc.update();
        assertEquals(20, next.getState().getOneLineToAdd().get(0).getX());
        assertNull(next.getState().getTextToAdd());
        nextRpc.update();
        // The text comes only on the third update, once the lines x=10, 10 and 20 are used up,
        // even though it was saved first.
        assertArrayEquals("text".toCharArray(), next.getState().getTextToAdd().getText());
    }

    @Test
    public void aFileHoldingAnotherClassIsNotRead() throws Exception {
        File file = new File(folder.getRoot(), "note.once");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(Collections.singletonList(new Date(0))));
        }
        try {
            new OnceNote(file.getPath());
            fail();
        } catch (RuntimeException e) {
            // The constructor wraps the InvalidClassException from reading a Date in a
            // RuntimeException.
            assertTrue(e.getCause() instanceof InvalidClassException);
        }
    }

    @Test
    public void drawLinesSendsTheFirstAtOnceAndTextsWaitForTheLines() {
        OnceNote note = new OnceNote();
        // A text given before any lines is not shown until the lines sent later have all been
        // replayed.
        note.drawTexts(Collections.singletonList(new TextElement("text".toCharArray(), 5, 5)));
        assertNull(note.getState().getTextToAdd());
        note.drawLines(Arrays.asList(Arrays.asList(line(10)), Arrays.asList(line(20))));
        assertEquals(10, note.getState().getOneLineToAdd().get(0).getX());
        rpc(note).update();
        assertEquals(20, note.getState().getOneLineToAdd().get(0).getX());
        assertNull(note.getState().getTextToAdd());
        rpc(note).update();
        assertArrayEquals("text".toCharArray(), note.getState().getTextToAdd().getText());
    }

    @Test
    public void updateAfterClearLeavesTheFlagReadyForTheNextClear() {
        OnceNote note = new OnceNote();
        note.clear();
        assertTrue(note.getState().isClear());
        // The update resets the flag, so a later clear() changes the state again.
        rpc(note).update();
        assertFalse(note.getState().isClear());
    }
}
