/*
 * Tests ArdoraDictados by embedding it in a JFrame and giving it a proxy host that records each
 * played clip and each opened page. Rather than waiting on real time, each test advances the
 * applet by calling update once per frame on an offscreen image. A thread that only sleeps for 60
 * s is put in the applet's animator field, and stopped() then tells whether that thread ended
 * early. Each test pokes public fields directly, so the state it sees comes only from the host's
 * settings plus its own edits.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the applet with the shipped parametros.cfg, doing the host's part itself. Runs under Xvfb. */
public class ArdoraDictadosTest {

	/**
	 * Code base the host returns; the expected clip and page URLs are built by prefixing it, e.g.
	 * CODE_BASE + "ben.html".
	 */
	static final String CODE_BASE = "http://127.0.0.1:8000/";

	/**
	 * Shared by every clip proxy: one entry per play() call, in call order, holding the string
	 * form of the clip's URL.
	 */
	final List<String> played = new ArrayList<>();
	/**
	 * One "url target" entry per showDocument call; restart clears it, but played is kept.
	 */
	final List<String> opened = new ArrayList<>();
	/**
	 * Passed to update on each frame; its 700x350 size matches the screen size the settings give.
	 */
	final BufferedImage screen = new BufferedImage(700, 350, BufferedImage.TYPE_INT_RGB);
	JFrame window;
	ArdoraDictados applet;
	Thread animator;

	/** The host: an AppletStub and AppletContext whose clips record play() and whose showDocument records URL and target. */
	@Before
	public void startInHost() throws Exception {
		// One proxy implements both interfaces, so getAppletContext can return the proxy itself.
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, (self, method, args) -> {
					switch (method.getName()) {
					case "getCodeBase": return new URL(CODE_BASE);
					case "getAppletContext": return self;
					case "getAudioClip":
						String clip = args[0].toString();
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AudioClip.class },
								(c, m, a) -> { if (m.getName().equals("play")) played.add(clip); return null; });
					case "showDocument": opened.add(args[0] + " " + args[1]); return null;
					// Any other host method answers false if it returns boolean, else null.
					default: return method.getReturnType() == boolean.class ? false : null;
					}
				});
		applet = new ArdoraDictados();
		// The stub must be set before init, because init reads the code base through it.
		applet.setStub((AppletStub) host);
		window = new JFrame();
		window.add(applet);
		window.pack();
		applet.init();
		// The thread sleeps 60 s unless interrupted, so stopped() sees it end within its 5 s wait
		// only after an interrupt.
		animator = new Thread(() -> { try { Thread.sleep(60000); } catch (InterruptedException e) { } });
		animator.start();
		applet.animator = animator;
	}

	@After
	public void closeWindow() {
		// Interrupting ends the sleep, so the thread does not outlive the test.
		animator.interrupt();
		window.dispose();
	}

	void restart() throws Exception {
		closeWindow();
		opened.clear();
		startInHost();
	}

	void frame() {
		applet.update(screen.getGraphics());
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/**
	 * Waits up to 5 s for the animator thread to end.
	 */
	boolean stopped() throws InterruptedException {
		animator.join(5000);
		return !animator.isAlive();
	}

	Color colourAt(int position) {
		return StyleConstants.getForeground(applet.doc.getCharacterElement(position).getAttributes());
	}

	/**
	 * Sends the event to the first child of the content pane, with click count 1.
	 */
	void mouse(int id, int x, int y) {
		Component base = applet.getContentPane().getComponent(0);
		base.dispatchEvent(new MouseEvent(base, id, 0, 0, x, y, 1, false));
	}

	@Test
	public void startReadsTheShippedSettings() {
		// The third dictation is empty, and so is its clip.
		assertArrayEquals(new String[] { "The cat sleeps.", "I like red apples.", "", "We go to school." }, applet.Dictado);
		assertNull(applet.sons[2]);
		assertEquals(new Color(210, 30, 30), applet.colorSeleccion);
		assertTrue(applet.controloTempo);
		assertEquals(600, applet.tempo);
		assertEquals(600, applet.tempoInicial);
		assertEquals(100, applet.bonificacion);
		assertEquals(1, applet.modoTempo);
		assertEquals(20, applet.tamaFonteMen);
		assertEquals("Summary", applet.Eresumo);
		assertEquals(700, ArdoraDictados.anchoPantalla);
		assertEquals(350, ArdoraDictados.altoPantalla);
		assertEquals(450, applet.marxeD);
	}

	@Test
	public void playButtonPlaysTheCurrentDictation() {
		// A point of the triangle's shadow: selection colour, and the font colour when hovering.
		frame();
		assertEquals(applet.colorSeleccion.getRGB(), ((BufferedImage) applet.offImage).getRGB(33, 61));
		mouse(MouseEvent.MOUSE_MOVED, 40, 40);
		assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
		frame();
		assertEquals(applet.colorFonte.getRGB(), ((BufferedImage) applet.offImage).getRGB(33, 61));

		// A press at (80, 40) plays nothing. At (40, 40) it plays the clip for the current index
		// plus one: index 0 gives Son1.au and index 3 gives Son4.au.
		mouse(MouseEvent.MOUSE_PRESSED, 80, 40);
		assertTrue(played.isEmpty());
		mouse(MouseEvent.MOUSE_PRESSED, 40, 40);
		applet.indicePalabra = 3;
		mouse(MouseEvent.MOUSE_PRESSED, 40, 40);
		assertEquals(List.of(CODE_BASE + "Son1.au", CODE_BASE + "Son4.au"), played);
	}

	@Test
	public void typingMarksLettersCutsAndMovesOn() {
		// Only the first six characters of "The caX" match "The cat sleeps.", so position 5 keeps
		// the font colour and the X at 6 takes the selection colour.
		applet.areaTexto.setText("The caX");
		frame();
		assertEquals(applet.colorFonte, colourAt(5));
		assertEquals(applet.colorSeleccion, colourAt(6));

		// Typed text is cut to the dictation's length: 16 characters become 15.
		applet.areaTexto.setText("The cat sleepXZZ");
		frame();
		assertEquals("The cat sleepXZ", applet.areaTexto.getText());

		applet.areaTexto.setText("The cat sleeps.");
		frame();
		// The trailing space is ignored, and the empty third dictation is skipped, so the index
		// goes from 1 to 3. The clock gains the bonus of 100 and loses one tick in that frame.
		applet.areaTexto.setText("I like red apples. ");
		int tempo = applet.tempo;
		frame();
		assertEquals(3, applet.indicePalabra);
		assertEquals("", applet.areaTexto.getText());
		assertEquals(tempo + 100 - 1, applet.tempo);
	}

	@Test
	public void finishShowsTheMessageThenOpensThePageAndStops() throws Exception {
		// After the last dictation, the screen mode becomes 1 and the page opens only on the
		// espera-th frame that follows.
		applet.indicePalabra = 3;
		applet.areaTexto.setText("We go to school.");
		frame();
		assertEquals(1, applet.modoPantalla);
		frames(applet.espera - 1);
		assertTrue(opened.isEmpty());
		frame();
		assertEquals(List.of(CODE_BASE + "ben.html _blank"), opened);
		assertTrue(applet.tempoInicio >= 0 && applet.tempoInicio < 60000);
		assertTrue(stopped());
	}

	@Test
	public void clockAtZeroFollowsPanelOpcionTempo() throws Exception {
		// With mode 0, a clock reaching zero hides the text area, opens tempo.html and stops.
		applet.tempo = 1;
		applet.modoTempo = 0;
		frames(1 + applet.espera);
		assertFalse(applet.areaTexto.isVisible());
		assertEquals(List.of(CODE_BASE + "tempo.html _blank"), opened);
		assertTrue(stopped());

		// Mode 1, from the settings, goes back to screen 0 and resets the clock to 600, then keeps
		// counting down while the thread stays alive.
		restart();
		applet.tempo = 1;
		frames(1 + applet.espera);
		assertEquals(0, applet.modoPantalla);
		assertEquals(600, applet.tempo);
		assertEquals(List.of(CODE_BASE + "tempo.html _blank"), opened);
		frame();
		assertEquals(599, applet.tempo);
		assertTrue(animator.isAlive());

		restart();
		applet.tempo = 1;
		// Mode 2 appends every dictation to the message, joined by " / ", so the empty one leaves
		// "/  /".
		applet.modoTempo = 2;
		frames(1 + applet.espera);
		assertEquals("Time is up. The cat sleeps. / I like red apples. /  / We go to school.", applet.EtempoKO);
		assertEquals(1, opened.size());
		assertTrue(stopped());
	}

	@Test
	public void trimAndClockOffRules() {
		// Spaces around a dictation of the settings are ignored; without a clock no bonus is added.
		applet.Dictado[0] = " The cat sleeps. ";
		applet.controloTempo = false;
		applet.areaTexto.setText("The cat sleeps.");
		frame();
		assertEquals(1, applet.indicePalabra);
		assertEquals(600, applet.tempo);
	}

	@Test
	public void lanzaUrlFormsAndTargets() {
		// Target 0 gives _blank, 1 gives _self and 2 gives _parent. Target 3 and the empty URL
		// open nothing. Relative names resolve against the code base.
		applet.lanzaURL("", 0);
		applet.lanzaURL("http://localhost/a.html", 1);
		applet.lanzaURL("b.html", 2);
		applet.lanzaURL("c.html", 3);
		applet.lanzaURL("https://localhost/d.html", 0);
		assertEquals(List.of("http://localhost/a.html _self", CODE_BASE + "b.html _parent", "https://localhost/d.html _blank"), opened);

		// With an empty message the page opens on the frame after the last dictation.
		opened.clear();
		// With an empty message, the page opens on the second frame instead of after the wait.
		applet.Ecorrecto = "";
		applet.indicePalabra = 3;
		applet.areaTexto.setText("We go to school.");
		frames(2);
		assertEquals(List.of(CODE_BASE + "ben.html _blank"), opened);
	}

	@Test
	public void shortMessagesSitOnOneLineLongOnesWrapInsideTheScreen() {
		int[] shortBox = messageBox("Time is up.");
		int[] longBox = messageBox("Time is up. The cat sleeps. / I like red apples. /  / We go to school. / And more words.");
		// A short message fits one line of the font size plus margin. A long one takes at least
		// two lines, all drawn within x 0 to 700.
		assertTrue(shortBox[1] - shortBox[0] <= applet.tamaFonteMen + 25);
		assertTrue(longBox[1] - longBox[0] >= 2 * (applet.tamaFonteMen + 10));
		assertTrue(longBox[2] > 0 && longBox[3] < 700);
	}

	/**
	 * Draws the message on a canvas twice the screen's width, so that drawing past the screen shows, and returns the
	 * top, bottom, left and right of what differs from the background.
	 */
	int[] messageBox(String message) {
		BufferedImage image = new BufferedImage(1400, 350, BufferedImage.TYPE_INT_RGB);
		applet.pintaMensaxe(image.getGraphics(), message, applet.colorSeleccion);
		// Starts at the opposite extremes (top 350, bottom -1, left 1400, right -1), so if nothing
		// differs from colorFondo these values come back unchanged.
		int[] box = { 350, -1, 1400, -1 };
		for (int y = 0; y < 350; y++)
			for (int x = 0; x < 1400; x++)
				if (image.getRGB(x, y) != applet.colorFondo.getRGB()) {
					box[0] = Math.min(box[0], y); box[1] = Math.max(box[1], y);
					box[2] = Math.min(box[2], x); box[3] = Math.max(box[3], x);
				}
		return box;
	}
}
