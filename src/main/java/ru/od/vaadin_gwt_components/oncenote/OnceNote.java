/*
 * Server side of a drawing canvas that records lines and text sent from the browser, saves them to
 * a file, and replays a saved set back to the browser one item at a time. The client's newDrawing
 * and newTextElement RPC calls wrap each item with the current FieldUser in an
 * OnceNoteDataElements, append it to onceNoteDataElements and rewrite the file. Replay uses two
 * queues: one queued line or text is placed in the shared state, and each update RPC from the
 * client pulls the next one through updateComplete, with lines going before texts. The remaining
 * setters copy display options straight into OnceNoteState.
 */
package ru.od.vaadin_gwt_components.oncenote;

import com.vaadin.ui.AbstractComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.od.vaadin_gwt_components.oncenote.client.GWTPoint;
import ru.od.vaadin_gwt_components.oncenote.client.OnceNoteServerRpc;
import ru.od.vaadin_gwt_components.oncenote.client.OnceNoteState;
import ru.od.vaadin_gwt_components.oncenote.client.TextElement;
import ru.optimal_drive.odgassist.model.FieldUser;

public class OnceNote extends AbstractComponent {
    private static final ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle");
    private static final Logger logger = LoggerFactory.getLogger(OnceNote.class);
    /**
     * The classes that writeResults stores. readFromFileAndSetPath builds no object of any other
     * class from the file.
     */
    private static final List<String> storedClasses = Arrays.asList(ArrayList.class.getName(),
            OnceNoteDataElements.class.getName(), GWTPoint.class.getName(), GWTPoint[].class.getName(),
            TextElement.class.getName(), char[].class.getName(), FieldUser.class.getName());

    /**
     * Lines waiting to be sent to the client. They are held as Lists and moved into the state one
     * at a time by drawLines, readFromFileAndSetPath or updateComplete.
     */
    private Queue<List<GWTPoint>> linesToaddQueue = new LinkedList<>();
    private Queue<TextElement> textElementQueue = new LinkedList<>();
    /**
     * Every recorded item in arrival order. This whole list is what writeResults serializes and
     * what readFromFileAndSetPath replaces with the file's contents.
     */
    private ArrayList<OnceNoteDataElements> onceNoteDataElements = new ArrayList<>();
    /**
     * Attached to each item recorded after it is set. Items already stored keep the user that was
     * current when they arrived.
     */
    private FieldUser fieldUser;

    public FieldUser getFieldUser() {
        return fieldUser;
    }

    public void setFieldUser(FieldUser fieldUser) {
        this.fieldUser = fieldUser;
    }

    /**
     * When this is null, nothing is loaded or written, and recorded items live only in memory.
     */
    private String filePath;

    /**
     * Overwrites the file with the complete list every time, so after three drawings the file
     * holds one three-element list rather than three separate records. Any failure is rethrown as
     * a RuntimeException out of the RPC handler that called it.
     */
    private void writeResults() {
        if(filePath != null) {
            File storedFile = new File(filePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(storedFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(onceNoteDataElements);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public OnceNote() {
        this(null);
    }

    public OnceNote(String filePath) {
        registerRpc(new OnceNoteServerRpc() {
            @Override
            public void newDrawing(GWTPoint[] drawing) {
                OnceNoteDataElements e = new OnceNoteDataElements(drawing, null, fieldUser);
                onceNoteDataElements.add(e);
                writeResults();
                logger.debug("new drawing");
            }

            @Override
            public void newTextElement(TextElement textElement) {
                OnceNoteDataElements e = new OnceNoteDataElements(null, textElement, fieldUser);
                onceNoteDataElements.add(e);
                writeResults();
                logger.debug("new text element");
            }

            @Override
            public void update() {
                logger.debug("State updated");
                // The widget also calls update after clearing. Resetting clear here lets the next
                // clear() change the state again.
                getState().setClear(false);
                // The client has taken the line or text it was sent and dropped it from its state.
                // Both are dropped here too, and the state is diffed afresh, so a next item equal
                // to the last one is still sent and replay goes on.
                getState().setOneLineToAdd(null);
                getState().setTextToAdd(null);
                getUI().getConnectorTracker().setDiffState(OnceNote.this, null);
                // Each update call from the client moves replay forward by exactly one item.
                updateComplete();
            }
        });
        readFromFileAndSetPath(filePath);
    }

    /**
     * When the file exists, its list replaces the in-memory one. When it does not exist, the
     * current list is kept and the first write creates the file. The queues are appended to, never
     * reset.
     */
    public void readFromFileAndSetPath(String filePath) {
        this.filePath = filePath;
        if(this.filePath != null) {
            File storedFile = new File(filePath);
            if(storedFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(storedFile);
                    ObjectInputStream iis = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if(!storedClasses.contains(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "not stored by OnceNote");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    onceNoteDataElements = (ArrayList<OnceNoteDataElements>) iis.readObject();
                    // An element with a drawing is replayed as a line even if it also has text,
                    // and an element with neither is skipped.
                    onceNoteDataElements.forEach(element -> {
                        if(element.getGwtDrawing() != null) {
                            linesToaddQueue.add(Arrays.asList(element.getGwtDrawing()));
                        } else if(element.getTextElement() != null) {
                            textElementQueue.add(element.getTextElement());
                        }
                    });
                    // Only the first item goes into the state here. The rest wait for update
                    // calls, lines first.
                    if(!linesToaddQueue.isEmpty()) {
                        // The copy is needed because the state field is an ArrayList, while the
                        // queued lists come from Arrays.asList.
                        drawLine(new ArrayList<>(linesToaddQueue.poll()));
                    } else if(!textElementQueue.isEmpty()) {
                        drawText(textElementQueue.poll());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected OnceNoteState getState() {
        return (OnceNoteState) super.getState();
    }

    public void drawLine(ArrayList<GWTPoint> points) {
        getState().setOneLineToAdd(points);
    }

    public void drawText(TextElement textElement) {
        getState().setTextToAdd(textElement);
    }

    /**
     * Appends the given lines to the pending ones and sends the oldest at once. If both the queue
     * and the input are empty, nothing is sent.
     */
    public void drawLines(List<List<GWTPoint>> pointsToAdd) {
        linesToaddQueue.addAll(pointsToAdd);
        List<GWTPoint> element = linesToaddQueue.poll();
        if(element != null) {
            drawLine(new ArrayList<>(element));
        }
    }

    private void updateComplete() {
        if (!linesToaddQueue.isEmpty()) {
            drawLine(new ArrayList<>(linesToaddQueue.poll()));
        } else if(!textElementQueue.isEmpty()) {
            drawText(textElementQueue.poll());
        }
    }

    public void clear() {
        getState().setClear(true);
    }

    public void setDrawingMode(boolean drawingMode) {
        getState().setFreeDraw(drawingMode);
    }

    public void setDrawHexSides(int sides) {
        getState().setDrawHexSides(sides);
    }

    public void setDrawHex(boolean drawHex) {
        getState().setDrawHex(drawHex);
    }

    public void setPenWidth(int width) {
        getState().setPenWidth(width);
    }

    public void setTextHeight(int units) {
        getState().setTextHeight(units);
    }

    public void setTextToEnter(String textToEnter) {
        getState().setTextToEnter(textToEnter.toCharArray());
    }

    /**
     * Only queues the texts. They reach the client when an update call arrives and no lines are
     * pending.
     */
    public void drawTexts(List<TextElement> elements) {
        textElementQueue.addAll(elements);
    }

}
