/*
 * Draws a freehand note board on a canvas sized to the browser window. Mouse handlers record
 * strokes as null-terminated point arrays and place pending text, and a 30 fps timer clears the
 * canvas and repaints every stored stroke and text. Strokes and texts live in fixed 1000-slot
 * arrays; the counters currentDrawing and lastTextElement mark how many are visible. Strokes and
 * texts made locally are handed out through the public listeners, while drawLine and addTextStored
 * take in strokes and texts from elsewhere and notify updateListener.
 */
package ru.od.vaadin_gwt_components.oncenote.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;

public class OnceNoteWidget extends Composite {

	private final Canvas canvas;

	/**
	 * Redraw rate; the timer period is the integer 1000 / 30 = 33 ms.
	 */
	private final int FRAMERATE = 30;

	private boolean drawHex;
	private int hexSides;
	private int penWidth;
	private int textHeight;

	public UpdateListener updateListener;

	public AddDrawindListener addDrawindListener;
	public AddTextListener addTextListener;

	/**
	 * Appends without calling addTextListener, so a text received this way is not sent back out;
	 * it appears on the next timer redraw.
	 */
	public void addTextStored(final TextElement textToAdd) {
		textElements[lastTextElement++] = textToAdd;
		if (this.updateListener != null) {
			this.updateListener.update();
		}
	}

	public void setDrawHex(boolean drawHex) {
		this.drawHex = drawHex;
	}

	public void setHexSides(int hexSides) {
		this.hexSides = hexSides;
	}

	public void setPenWidth(int penWidth) {
		this.penWidth = penWidth;
	}

	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}

	/**
	 * Each slot is a stroke array that is read up to its first null, and only indexes below
	 * currentDrawing are painted.
	 */
	public GWTPoint[][] drawings = new GWTPoint[1000][];
	private TextElement[] textElements = new TextElement[1000];
	int lastTextElement = 0;
	private int currentDrawing = 0;
	private boolean justStopped = false;
	private boolean drawPoint;
	private volatile boolean drawingMode = false;
	private volatile char[] textToEnter;

	public interface UpdateListener {
		void update();
	}

	public interface AddTextListener {
		void newText(TextElement textElement);
	}

	public interface AddDrawindListener {
		void newComponents(GWTPoint[] components);
	}

	public void drawLine(ArrayList<GWTPoint> lineToAdd) {
		GWT.log("Draw line " + lineToAdd.size());
		drawSegment(lineToAdd);
		if (this.updateListener != null) {
			this.updateListener.update();
		}
	}

	/**
	 * Only the counters are reset; the old arrays stay in place until new strokes and texts
	 * overwrite their indexes from zero.
	 */
	public void clear() {
		this.currentDrawing = 0;
		this.lastTextElement = 0;
		if (this.updateListener != null) {
			this.updateListener.update();
		}
	}

	/**
	 * Copies the points into a fresh 1,000,000-slot array whose unused tail stays null, which is
	 * where drawLines stops. It also makes this stroke the array that line points to.
	 */
	private void drawSegment(ArrayList<GWTPoint> lineToAdd) {
		this.drawings[this.currentDrawing] = new GWTPoint[1000000];
		this.line = this.drawings[this.currentDrawing];
		this.currentDrawing++;
		for (int i = 0; i < lineToAdd.size(); i++) {
			this.line[i] = lineToAdd.get(i);
		}
	}

	private GWTPoint[] line = new GWTPoint[1000000];
	/**
	 * Next write index into line; each mouse press resets it to zero.
	 */
	int i = 0;

	private int lastDrawingInt = 0;

	public OnceNoteWidget() {

		canvas = Canvas.createIfSupported();

		canvas.addMouseDownHandler(new MouseDownHandler() {
			@Override
			public void onMouseDown(@SuppressWarnings("rawtypes") MouseDownEvent event) {
				down = true;
				// Every press opens a new stroke, even one that places text, so a text click
				// leaves an empty stroke that draws nothing.
				drawings[currentDrawing] = new GWTPoint[1000000];
				OnceNoteWidget.this.line = drawings[currentDrawing];
				currentDrawing++;
				i = 0;
				// Text placement takes priority only outside drawing mode, and the pending text is
				// used once and then cleared.
				if ((!OnceNoteWidget.this.drawingMode) && (textToEnter != null)) {
					final TextElement textElement = new TextElement(textToEnter, event.getRelativeX(getElement()),
							event.getRelativeY(getElement()));
					textElements[lastTextElement++] = textElement;
					if (addTextListener != null) {
						addTextListener.newText(textElement);
					}
					textToEnter = null;
				} else if (OnceNoteWidget.this.drawHex) {
					// Outline a closed regular polygon of radius r around the click point
					final int x = event.getRelativeX(getElement());
					final int y = event.getRelativeY(getElement());
					int r = 15;
					// Example: hexSides 6 gives angle π/3 and points for i = 0..6; the seventh
					// point equals the first, closing the outline, so a click at (100, 50) starts
					// and ends at (115, 50).
					final double angle = 2.0 * Math.PI / OnceNoteWidget.this.hexSides;
					// This loop's i is local, so the field i stays 0 for the mouse moves that
					// follow.
					for (int i = 0; i <= OnceNoteWidget.this.hexSides; i++) {
						OnceNoteWidget.this.line[i] = new GWTPoint(
								(int) (x + Math.round(r * Math.cos(i * angle))),
								(int) (y + Math.round(r * Math.sin(i * angle))));
					}
				}
			}
		});
		canvas.addMouseUpHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(@SuppressWarnings("rawtypes") MouseUpEvent event) {
				// Only a stroke made in drawing mode after a press on this canvas is sent. The
				// whole backing array is passed, so receivers must stop at its first null.
				if ((addDrawindListener != null) && drawingMode && down) {
					addDrawindListener.newComponents(drawings[currentDrawing - 1]);
				}
				down = false;
			}
		});
		canvas.addMouseMoveHandler(new MouseMoveHandler() {
			@Override
			public void onMouseMove(@SuppressWarnings("rawtypes") MouseMoveEvent event) {
				// Points are recorded only while the left button is held.
				if (event.getNativeButton() == NativeEvent.BUTTON_LEFT) {
					if (down && drawingMode) {
						// The stored y is 10 pixels below the event's y.
						line[i++] = new GWTPoint(event.getX(), event.getY() + 10);
					}
				}
			}
		});

		initWidget(canvas);

		initGameTimer();

		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent resizeEvent) {
				resizeCanvas(resizeEvent.getWidth(), resizeEvent.getHeight());
			}
		});

		// Sizes the canvas to the window once at start; later sizes come from the resize handler.
		resizeCanvas(Window.getClientWidth(), Window.getClientHeight());

	}

	private void resizeCanvas(int width, int height) {

		// Both the CSS size and the coordinate space are set, so one drawing unit maps to one CSS
		// pixel. Resetting the coordinate space blanks the bitmap, and the next timer tick
		// repaints it.
		canvas.setWidth(width + "px");

		canvas.setCoordinateSpaceWidth(width);

		canvas.setHeight(height + "px");
		canvas.setCoordinateSpaceHeight(height);
	}

	private void initGameTimer() {

		Timer timer = new Timer() {

			@Override
			public void run() {
				drawCanvas();
			}
		};

		timer.scheduleRepeating(1000 / FRAMERATE);

	}

	private volatile boolean down;

	private void drawCanvas() {

		// Every tick repaints everything from the stored arrays, so nothing drawn earlier stays on
		// the canvas by itself.
		canvas.getContext2d().clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());

		drawLines();

	}

	private void drawLines() {

		// Pen width and text height are read at paint time, so changing them restyles every
		// existing stroke and text.
		canvas.getContext2d().setLineWidth(this.penWidth);

		for (int drawN = 0; drawN < this.currentDrawing; drawN++) {
			// Each stroke gets its own path, so strokes are never joined to one another.
			canvas.getContext2d().beginPath();

			GWTPoint firstPoint = null;

			GWTPoint[] line = this.drawings[drawN];
			for (int i = 0; i < line.length; i++) {
				GWTPoint gwtPoint = line[i];
				if (gwtPoint == null) {
					break;
				}
				if (firstPoint == null) {
					firstPoint = gwtPoint;
					canvas.getContext2d().moveTo(gwtPoint.getX(), gwtPoint.getY());
				} else {
					canvas.getContext2d().lineTo(gwtPoint.getX(), gwtPoint.getY());
				}
			}
			canvas.getContext2d().stroke();

		}

		for (int i = 0; i < this.lastTextElement; i++) {
			final TextElement textElement = textElements[i];
			canvas.getContext2d().setFont(this.textHeight + "px sans-serif");
			canvas.getContext2d().fillText(String.valueOf(textElement.getText()), textElement.getX(),
					textElement.getY());
		}
	}

	public boolean isDrawingMode() {
		return this.drawingMode;
	}

	public void setDrawingMode(final boolean drawingMode) {
		GWT.log("Set drawing mode to " + drawingMode);
		this.drawingMode = drawingMode;
	}

	public char[] getTextToEnter() {
		return this.textToEnter;
	}

	/**
	 * Arms a one-shot text that the next mouse press outside drawing mode places at the pointer.
	 */
	public void setTextToEnter(final char[] textToEnter) {
		GWT.log("Set text to enter " + textToEnter);
		this.textToEnter = textToEnter;
	}

}
