/*
 * Drives the running main window through canvas commands and checks each result on the Circuito
 * model: placing every tool, selecting, deleting, rotating and aligning with their undo and redo,
 * zoom and wheel scrolling, grid, arrows and antialiasing painting, simulation colours, saved
 * preferences, the about box and the uncaught-error dialog. Every test uses helpers inherited from
 * PruebaAplicacion. Any dialog a command raises gets its answer from contestar or responder, which
 * are called before the command runs.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.componentes.ValorLogico;
import secd.simulacion.ColorChooser;
import secd.utilidades.ManejadorExcepcionesPorDefecto;

/** Trabajos sobre el lienzo: colocar, seleccionar, borrar, girar, alinear, deshacer y la vista. */
public class CircuitoTest extends PruebaAplicacion {

	@Test
	public void laVentanaPrincipalTieneLienzoArbolMenusYBarras() throws Exception {
		assertTrue(circuito.isShowing());
		assertTrue(SwingUtilities.getAncestorOfClass(JScrollPane.class, circuito) != null);
		assertNotNull(buscar(aplicacion.getContentPane(), JTree.class));
		assertTrue(aplicacion.getJMenuBar().getMenuCount() > 3);
	}

	@Test
	public void cadaHerramientaColocaSuComponente() throws Exception {
		// Each pair is the tool command and the name the placed component must report; the "Not"
		// tool yields a component named "Inversor".
		String[][] herramientas = {{"Uno", "Uno"}, {"Cero", "Cero"}, {"And", "And"}, {"Or", "Or"},
				{"Xor", "Xor"}, {"Nand", "Nand"}, {"Nor", "Nor"}, {"Not", "Inversor"},
				{"Biestable", "Biestable"}, {"Bombilla", "Bombilla"}, {"Punto", "Punto"}};
		// Components go 120 pixels apart along y 200, so no placement lands on the previous one.
		int x = 100;
		for (String[] h : herramientas) {
			Componente c = colocar(h[0], x, 200);
			assertEquals(h[1], c.getName());
			x += 120;
		}
		// The labelled point asks for a label, so the answer "a" is set up before placing it.
		contestar(JOptionPane.OK_OPTION, "a");
		PuntoInterconexion p = (PuntoInterconexion) colocar("PuntoEtiqueta", 100, 400);
		assertEquals("a", p.getEtiqueta());
		// Eleven tools plus the labelled point give twelve elements.
		assertEquals(herramientas.length + 1, circuito.getNumeroElementos());
	}

	@Test
	public void noSeColocaFueraDelLienzoNiEncimaDeOtro() throws Exception {
		colocar("And", 200, 200);
		// Each refused placement shows a notice, which is accepted with OK and no text.
		contestar(JOptionPane.OK_OPTION, null);
		// The Or at (210,210) would overlap the And at (200,200).
		colocar("Or", 210, 210);
		contestar(JOptionPane.OK_OPTION, null);
		// The canvas is 1800 pixels wide at zoom 1 (3600 at zoom 2 in the zoom test), so a gate
		// centred at x 1790 would cross the right edge.
		colocar("Or", 1790, 200);
		assertEquals(1, circuito.getNumeroElementos());
	}

	@Test
	public void unClicSeleccionaElComponente() throws Exception {
		Componente a = colocar("And", 200, 200);
		Componente b = colocar("Or", 400, 200);
		clic(200, 200);
		assertTrue(a.isSeleccionado());
		// Clicking another component moves the selection instead of adding to it.
		clic(400, 200);
		assertFalse(a.isSeleccionado());
		assertTrue(b.isSeleccionado());
	}

	@Test
	public void borrarYDeshacerYRehacer() throws Exception {
		colocar("And", 200, 200);
		clic(200, 200);
		orden("Borrar");
		assertEquals(0, circuito.getNumeroElementos());
		orden("Deshacer");
		assertEquals(1, circuito.getNumeroElementos());
		orden("Rehacer");
		assertEquals(0, circuito.getNumeroElementos());
	}

	@Test
	public void girarEnAmbosSentidosYDeshacer() throws Exception {
		Componente a = colocar("And", 200, 200);
		clic(200, 200);
		// Right turns add 90 degrees; two left turns from 90 go through 0 and wrap to 270.
		orden("GirarDerecha");
		assertEquals(90, a.getGrados());
		orden("GirarIzquierda");
		orden("GirarIzquierda");
		assertEquals(270, a.getGrados());
		// A single undo reverts only the last left turn, from 270 back to 0.
		orden("Deshacer");
		assertEquals(0, a.getGrados());
		orden("Rehacer");
		assertEquals(270, a.getGrados());
	}

	@Test
	public void alinearHorizontalYVerticalYDeshacer() throws Exception {
		Componente a = colocar("And", 200, 200);
		Componente b = colocar("Or", 400, 300);
		// The rubber band from (100,100) to (500,400) encloses both gates.
		arrastrar(100, 100, 500, 400);
		assertTrue(a.isSeleccionado() && b.isSeleccionado());
		orden("AlinearH");
		assertEquals(a.getCentro().y, b.getCentro().y);
		orden("Deshacer");
		// After undo the centres differ again, so the alignment was one undoable step.
		assertNotEquals(a.getCentro().y, b.getCentro().y);
		orden("AlinearV");
		assertEquals(a.getCentro().x, b.getCentro().x);
	}

	@Test
	public void zoomConBotonesMenuYRuedaYDesplazamiento() throws Exception {
		orden("ZoomIn");
		assertEquals(2, circuito.getEscala());
		orden("ZoomOut");
		assertEquals(1, circuito.getEscala());
		// Ctrl with a wheel rotation of -1 zooms in, taking the scale from 1 to 2.
		enEdt(() -> {
			circuito.dispatchEvent(new MouseWheelEvent(circuito, MouseWheelEvent.MOUSE_WHEEL, 0,
					InputEvent.CTRL_DOWN_MASK, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			return null;
		});
		assertEquals(2, circuito.getEscala());
		// The preferred width grows with the scale: 3600 at zoom 2, which is 1800 at zoom 1.
		assertEquals(3600, circuito.getPreferredSize().width);
		int antes = aplicacion.getVerticalScrollBar().getValue();
		// Without modifiers, a rotation of 1 with 3 units scrolls the enclosing scroll pane down
		// instead of zooming.
		enEdt(() -> {
			circuito.dispatchEvent(new MouseWheelEvent(circuito, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
			return null;
		});
		assertTrue(aplicacion.getVerticalScrollBar().getValue() > antes);
	}

	@Test
	public void rejillaFlechasYAntialiasing() throws Exception {
		menu("Mostrar rejilla");
		// With the grid shown, the pixel at (100,100) is expected light gray; both sides go
		// through Color(int), so alpha does not affect the comparison.
		assertEquals(new Color(Color.lightGray.getRGB()), new Color(pintar().getRGB(100, 100)));
		menu("Mostrar flechas");
		assertTrue(circuito.getMostrarFlechas());
		colocar("Or", 200, 200);
		// The grid is hidden again so its lines add no colours to the count.
		menu("Mostrar rejilla");
		int conSuavizado = colores(pintar());
		menu("Antialiasing");
		// Toggling Antialiasing turns smoothing off, which removes blended edge shades and lowers
		// the number of distinct colours around the Or.
		assertTrue(colores(pintar()) < conSuavizado);
	}

	/**
	 * Counts distinct RGB values in the 100 by 100 square from (150,150) to (249,249), around a
	 * component centred at (200,200).
	 */
	private static int colores(BufferedImage imagen) {
		Set<Integer> colores = new HashSet<Integer>();
		for (int x = 150; x < 250; x++)
			for (int y = 150; y < 250; y++)
				colores.add(imagen.getRGB(x, y));
		return colores.size();
	}

	@Test
	public void coloresDeLaSimulacion() throws Exception {
		// The handler defers its work with invokeLater so it returns before the colour chooser
		// opened by Cambiar1 blocks; contestarColor registers the answer for that inner dialog
		// first.
		responder(d -> d instanceof ColorChooser, d -> SwingUtilities.invokeLater(() -> {
			contestarColor(Color.green);
			boton(d, "Cambiar1").doClick(0);
			d.dispose();
		}));
		orden("ColoresSimulacion");
		assertEquals(Color.green, circuito.obtenerColor(ValorLogico.UNO));
	}

	private static void contestarColor(Color color) {
		// Matches any dialog that holds a JColorChooser, sets the colour and confirms with its OK
		// button.
		responder(d -> buscar(d, JColorChooser.class) != null, d -> {
			buscar(d, JColorChooser.class).setColor(color);
			boton(d, "OK").doClick(0);
		});
	}

	@Test
	public void idiomaYPreferenciasSeGuardanParaElProximoArranque() throws Exception {
		// An OK answer is queued for the dialog the language change shows.
		contestar(JOptionPane.OK_OPTION, null);
		menu("IdiomaEspañol");
		menu("Mostrar rejilla");
		// Saves the preferences right away on the event thread, through the field read by campo,
		// instead of waiting for exit.
		enEdt(() -> {
			((Preferencias) campo("preferencias")).guardarPreferencias();
			return null;
		});
		Preferences prefs = Preferences.userNodeForPackage(Aplicacion.class);
		assertEquals("es", prefs.get("Idioma", null));
		// Closing and restarting checks that the grid setting is read back from the stored
		// preferences.
		cerrar();
		arrancar();
		assertTrue(aplicacion.getGestorInterfaz().getEstadoRejilla());
		// Removes the grid key and sets English back, so later tests start in English with no
		// saved grid.
		prefs.remove("Rejilla");
		prefs.put("Idioma", "en");
	}

	@Test
	public void acercaDeMuestraLaVersionYLaFecha() throws Exception {
		String[] mensaje = new String[1];
		responder(d -> {
			JOptionPane panel = buscar(d, JOptionPane.class);
			mensaje[0] = (String) panel.getMessage();
			panel.setValue(JOptionPane.OK_OPTION);
		});
		menu("Acerca de");
		assertTrue(mensaje[0], mensaje[0].startsWith("SECD v2.0.1"));
		assertTrue(mensaje[0].contains(Version.getString("fecha")));
	}

	@Test
	public void unErrorInesperadoSeMuestraEnUnDialogo() throws Exception {
		String[] titulo = new String[1];
		responder(d -> {
			titulo[0] = d.getTitle();
			buscar(d, JOptionPane.class).setValue(JOptionPane.NO_OPTION);
		});
		// Calls the default handler directly with a made-up IllegalStateException; the dialog it
		// raises is captured and dismissed with NO_OPTION.
		enEdt(() -> {
			new ManejadorExcepcionesPorDefecto(aplicacion).uncaughtException(Thread.currentThread(),
					new IllegalStateException("fallo"));
			return null;
		});
		assertEquals(secd.utilidades.Idioma.getString("ErrorInterno"), titulo[0]);
	}
}
