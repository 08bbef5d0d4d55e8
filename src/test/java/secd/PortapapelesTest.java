/*
 * Tests copy and paste on the canvas. A paste lands next to the last mouse position, keeps the
 * relative offsets and cable links of the copied items, snaps to the grid, and is refused on top
 * of another component or off the canvas. A paste onto a cable bends the cable, copied labels are
 * renamed, and undo reverses a whole paste in one step. The context menu and the ZIP dialog filter
 * are also checked. Helpers move the mouse, right-click and pick menu items, wire pins and read
 * back the pasted selection, all on the event thread.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.ExampleFileFilter;
import secd.utilidades.Idioma;

/** Copiar y pegar componentes y cables, el menú contextual del lienzo y el filtro del diálogo ZIP. */
public class PortapapelesTest extends PruebaAplicacion {
	/** Un aviso inesperado no deja la prueba esperando. */
	/** Mueve el ratón sobre el lienzo, como antes de pulsar Ctrl+V. */
	private void mover(int x, int y) throws Exception {
		enEdt(() -> {
			// The pastes below expect to land where this move leaves the pointer.
			circuito.dispatchEvent(new MouseEvent(circuito, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
			return null;
		});
	}

	/** Clic derecho en (x,y) y pulsa en el menú contextual el elemento con esa orden. */
	private void menuContextual(int x, int y, String comando) throws Exception {
		// Moving first means a paste picked from this menu also uses (x,y).
		mover(x, y);
		enEdt(() -> {
			// The press carries the popup trigger and a release follows, as in a real right click;
			// the popup must be showing before its item is clicked.
			circuito.dispatchEvent(new MouseEvent(circuito, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			circuito.dispatchEvent(new MouseEvent(circuito, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1,
					false, MouseEvent.BUTTON3));
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			assertTrue(popup.isShowing());
			for (java.awt.Component c : popup.getComponents())
				if (c instanceof JMenuItem && comando.equals(((JMenuItem) c).getActionCommand()))
					((JMenuItem) c).doClick(0);
			return null;
		});
	}

	/** Une la salida de a con la primera entrada de b arrastrando el ratón. */
	private void cablear(Componente a, Componente b) throws Exception {
		// Uses pin 0 on each side: the first output of a and the first input of b.
		Point s = a.getPatillaSalida(0), e = b.getPatillaEntrada(0);
		arrastrar(s.x, s.y, e.x, e.y);
	}

	/** Los componentes pegados, que quedan seleccionados. */
	private List<Componente> pegados() throws Exception {
		return enEdt(() -> circuito.getComponentesSeleccionados());
	}

	/** El componente pegado queda a menos de un lado del ratón. */
	private static void assertJuntoAlRaton(int x, int y, Componente c) {
		// The tolerance is one component side on each axis, since the pasted centre need not match
		// the pointer exactly.
		assertTrue(c.getCentro() + " lejos de " + x + "," + y,
				Math.abs(c.getCentro().x - x) <= c.getLado() && Math.abs(c.getCentro().y - y) <= c.getLado());
	}

	/** Contesta con Aceptar el próximo aviso y cuenta cuántos se han mostrado. */
	private static void aceptarAviso(int[] avisos) {
		responder(d -> {
			// Each call handles one warning, so a test registers one per warning it expects and
			// checks the count afterwards.
			avisos[0]++;
			buscar(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
	}

	@Test
	public void copiarUnComponenteYPegarloVariasVecesDondeEstaElRaton() throws Exception {
		Componente and = colocar("And", 200, 200);
		clic(200, 200);
		menu("Copiar");
		mover(400, 300);
		menu("Pegar");
		Componente primero = pegados().get(0);
		assertJuntoAlRaton(400, 300, primero);
		assertEquals("And", primero.getName());
		// The paste selects only the copy, so the original is no longer selected.
		assertFalse(and.isSeleccionado());
		mover(600, 300);
		menu("Pegar");
		assertJuntoAlRaton(600, 300, pegados().get(0));
		assertEquals(3, circuito.getNumeroElementos());
		// Pasting again after a move 200 pixels to the right puts the new copy 200 pixels right of
		// the first.
		assertEquals(primero.getCentro().x + 200, pegados().get(0).getCentro().x);
	}

	/**
	 * Une dos puertas con un cable, las selecciona con un recuadro que empieza fuera de la
	 * rejilla, como lo haría la mano, las copia y las pega con el ratón en (x,y).
	 */
	private List<Componente> pegarDosPuertasUnidas(int x, int y) throws Exception {
		Componente a = colocar("And", 200, 200);
		Componente b = colocar("And", 350, 200);
		cablear(a, b);
		// The band starts at (153,151), off the grid, yet must still capture both gates at x 200
		// and 350.
		arrastrar(153, 151, 400, 250);
		menu("Copiar");
		mover(x, y);
		menu("Pegar");
		return pegados();
	}

	@Test
	public void copiarUnGrupoConSuCableYPegarloDondeEstaElRaton() throws Exception {
		List<Componente> copias = pegarDosPuertasUnidas(300, 500);
		// Two originals and two copies, plus the original cable and its copy.
		assertEquals(4, circuito.getNumeroElementos());
		assertEquals(2, circuito.getNumeroConexiones());
		assertJuntoAlRaton(300, 500, copias.get(0));
		// The copies keep the 150-pixel spacing of the originals at x 200 and 350.
		assertEquals(150, copias.get(1).getCentro().x - copias.get(0).getCentro().x);
		Cable cable = circuito.getConexionesSeleccionadas().get(0);
		// The copied cable links the copies, not the originals, and is also the first incoming
		// connection of the second copy.
		assertSame(copias.get(0), cable.getComponenteOrigen());
		assertSame(copias.get(1), cable.getComponenteDestino());
		assertSame(cable, copias.get(1).getConexionEntrante(0));
	}

	@Test
	public void unGrupoPegadoQuedaEnLaRejilla() throws Exception {
		for (Componente c : pegarDosPuertasUnidas(300, 500))
			assertEquals(c.getCentro().toString(), circuito.redondearPunto(c.getCentro()), c.getCentro());
	}

	@Test
	public void copiarLoQueSeAcabaDePegarLoPegaDondeEstaElRaton() throws Exception {
		// The pasted pair is still selected, so Copiar copies those copies.
		pegarDosPuertasUnidas(600, 200);
		menu("Copiar");
		mover(200, 400);
		menu("Pegar");
		// Two originals, two from the first paste and two from the second.
		assertEquals(6, circuito.getNumeroElementos());
		assertJuntoAlRaton(200, 400, pegados().get(0));
	}

	@Test
	public void copiarYPegarConElMenuContextual() throws Exception {
		colocar("And", 200, 200);
		// Copies with a right click on the And, then pastes with a right click at (500,300).
		menuContextual(200, 200, "Copiar");
		menuContextual(500, 300, "Pegar");
		assertEquals(2, circuito.getNumeroElementos());
		assertJuntoAlRaton(500, 300, pegados().get(0));
	}

	@Test
	public void noSePegaFueraDelLienzoNiEncimaDeOtro() throws Exception {
		colocar("And", 200, 200);
		clic(200, 200);
		menu("Copiar");
		int[] avisos = {0};
		aceptarAviso(avisos);
		// At (190,190) the copy would overlap the And at (200,200).
		mover(190, 190);
		menu("Pegar");
		aceptarAviso(avisos);
		// Ten pixels from the right edge, the copy would leave the canvas.
		mover(circuito.getWidth() - 10, 300);
		menu("Pegar");
		// Each refused paste showed one warning and added nothing.
		assertEquals(2, avisos[0]);
		assertEquals(1, circuito.getNumeroElementos());
	}

	@Test
	public void deshacerYRehacerUnPegado() throws Exception {
		List<Componente> copias = pegarDosPuertasUnidas(300, 500);
		// One undo removes both copies and their cable.
		menu("Deshacer");
		assertEquals(2, circuito.getNumeroElementos());
		assertEquals(1, circuito.getNumeroConexiones());
		menu("Rehacer");
		assertEquals(4, circuito.getNumeroElementos());
		// Redo puts back the same component objects and the same cable, not new copies.
		assertTrue(circuito.getComponentes().containsAll(copias));
		assertEquals(2, circuito.getNumeroConexiones());
		assertTrue(circuito.getConexiones().contains(copias.get(1).getConexionEntrante(0)));
	}

	@Test
	public void pegarSobreUnCableLoDesviaYDeshacerloLoDevuelve() throws Exception {
		Componente a = colocar("And", 200, 200);
		Componente b = colocar("And", 350, 200);
		cablear(a, b);
		Cable cable = circuito.getConexiones().get(0);
		// The straight path is kept in its own list so it can be compared with the path after the
		// paste.
		List<Point> recto = new ArrayList<Point>(cable.getCamino());
		clic(200, 200);
		menu("Copiar");
		// Pasting at (240,170), next to the cable that runs between x 200 and 350, bends the cable
		// around the copy.
		mover(240, 170);
		menu("Pegar");
		List<Point> desviado = new ArrayList<Point>(cable.getCamino());
		assertNotEquals(recto, desviado);
		menu("Deshacer");
		// Undo restores the straight path point for point, and redo restores the bent one.
		assertEquals(recto, cable.getCamino());
		menu("Rehacer");
		assertEquals(desviado, cable.getCamino());
	}

	@Test
	public void unPuntoEtiquetadoSePegaConEtiquetaDeCopia() throws Exception {
		colocar("And", 200, 200);
		contestar(JOptionPane.OK_OPTION, "a");
		colocar("PuntoEtiqueta", 300, 200);
		// The band from (150,150) to (350,250) takes both the And and the labelled point.
		arrastrar(150, 150, 350, 250);
		menu("Copiar");
		mover(200, 400);
		menu("Pegar");
		// Index 1 of the pasted selection is expected to be the point.
		PuntoInterconexion punto = (PuntoInterconexion) pegados().get(1);
		// The copied label gets the CopiaDe prefix, so it differs from the original "a".
		assertEquals(Idioma.getString("CopiaDe") + " a", punto.getEtiqueta());
	}

	@Test
	public void elDialogoZipSoloMuestraFicherosZip() throws Exception {
		FileFilter[] filtro = new FileFilter[1];
		responder(d -> {
			JFileChooser selector = buscar(d, JFileChooser.class);
			filtro[0] = selector.getFileFilter();
			// The dialog is cancelled once its filter has been read.
			selector.cancelSelection();
		});
		orden("ComprimirZIP");
		assertTrue(filtro[0] instanceof ExampleFileFilter);
		// The filter accepts the extension in upper case and lets directories through, but rejects
		// other extensions and a bare name "zip" with no dot.
		assertTrue(filtro[0].accept(new File("p.ZIP")));
		assertTrue(filtro[0].accept(new File(System.getProperty("java.io.tmpdir"))));
		assertFalse(filtro[0].accept(new File("p.pro")));
		assertFalse(filtro[0].accept(new File("zip")));
	}
}
