/*
 * Exercises mouse and keyboard gestures on the canvas and checks the model after each one, usually
 * with undo and redo as well: rubber-band selection, drawing cables between pins, dropping points
 * onto a cable or its bend, dragging one component or a group, arrow-key nudges, labelling by
 * double click, and the context menu and opening of a defined component. A private helper builds
 * the defined component "inv" through the Macro form, and two more open the context menu and pick
 * an item from it, all on the event thread.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Idioma;

/**
 * Gestos del ratón y del teclado sobre el lienzo y su menú contextual: recuadro, cables, puntos
 * sobre cables, arrastres, flechas, etiquetas, componentes definidos.
 */
public class GestosTest extends PruebaAplicacion {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	@Test
	public void elRecuadroSeleccionaLoQueQuedaDentroYSusCables() throws Exception {
		Componente uno = colocar("Uno", 100, 200);
		Componente bombilla = colocar("Bombilla", 300, 200);
		Componente and = colocar("And", 600, 200);
		// The first drag joins Uno's output at (120,200) to the bulb's input at (280,200); the
		// second is a rubber band over both, leaving out the And at x 600.
		arrastrar(120, 200, 280, 200);
		arrastrar(50, 150, 350, 250);
		assertTrue(uno.isSeleccionado() && bombilla.isSeleccionado());
		// The cable between two selected components is selected along with them.
		assertTrue(circuito.getConexiones().get(0).isSeleccionado());
		assertFalse(and.isSeleccionado());
	}

	@Test
	public void unCableVaDeLaSalidaALaEntradaSeNiegaEnPatillaOcupadaYSeDeshace() throws Exception {
		Componente uno = colocar("Uno", 100, 200);
		Componente bombilla = colocar("Bombilla", 300, 200);
		colocar("Uno", 100, 300);
		// Dragging from the bulb input back to Uno's output still makes Uno the origin and the
		// bulb the destination.
		arrastrar(280, 200, 120, 200);
		assertEquals(1, circuito.getNumeroConexiones());
		Cable cable = circuito.getConexiones().get(0);
		assertSame(uno, cable.getComponenteOrigen());
		assertSame(bombilla, cable.getComponenteDestino());
		// The second Uno aims at the bulb input that is already taken, so no cable is added.
		arrastrar(120, 300, 280, 200);
		assertEquals(1, circuito.getNumeroConexiones());
		orden("Deshacer");
		assertEquals(0, circuito.getNumeroConexiones());
		orden("Rehacer");
		assertEquals(1, circuito.getNumeroConexiones());
	}

	@Test
	public void elPuntoSobreUnCableLoParteEnDosYSeDeshace() throws Exception {
		colocar("Uno", 100, 200);
		colocar("Bombilla", 400, 200);
		arrastrar(120, 200, 380, 200);
		// (253,200) lies on the cable that runs from x 120 to 380; the point splits it into two
		// cables, both ending at the point.
		PuntoInterconexion punto = (PuntoInterconexion) colocar("Punto", 253, 200);
		assertEquals(3, circuito.getNumeroElementos());
		assertEquals(2, circuito.getNumeroConexiones());
		for (Cable cable : circuito.getConexiones())
			assertTrue(cable.esConexionDe(punto));
		// One undo removes the point and restores the single cable.
		orden("Deshacer");
		assertEquals(2, circuito.getNumeroElementos());
		assertEquals(1, circuito.getNumeroConexiones());
		orden("Rehacer");
		assertEquals(2, circuito.getNumeroConexiones());
	}

	@Test
	public void elPuntoSobreElCodoDeUnCableLoUneConLasPatillasDelGiro() throws Exception {
		Componente uno = colocar("Uno", 50, 200);
		PuntoInterconexion abajo = (PuntoInterconexion) colocar("Punto", 150, 250);
		// El cable va a la derecha y dobla hacia abajo en (150,200).
		arrastrar(70, 200, 150, 245);
		// El clic cae junto al codo, sobre el cable, y el punto se ajusta a la rejilla en el codo.
		orden("Punto");
		clic(152, 202);
		// The new point is read back at the snapped bend, (150,200), on the event thread.
		PuntoInterconexion codo = (PuntoInterconexion) enEdt(() -> circuito.getComponenteEn(new Point(150, 200)));
		for (Cable cable : circuito.getConexiones()) {
			// The half from Uno must end on pin 0 of the bend point and the half to the lower
			// point must start at its pin 3.
			if (cable.esConexionDe(uno))
				assertEquals(codo.getPatillaSalida(0), cable.getCoordenadaDestino());
			else if (cable.esConexionDe(abajo))
				assertEquals(codo.getPatillaSalida(3), cable.getCoordenadaOrigen());
		}
		assertEquals(2, circuito.getNumeroConexiones());
	}

	@Test
	public void arrastrarMueveElComponenteConSusCablesYVuelveSiCaeEncimaDeOtroOFuera() throws Exception {
		colocar("Uno", 100, 200);
		Componente bombilla = colocar("Bombilla", 300, 200);
		colocar("Or", 300, 400);
		arrastrar(120, 200, 280, 200);
		// The drop at (303,298) snaps to the grid at (300,300).
		arrastrar(300, 200, 303, 298);
		assertEquals(new Point(300, 300), bombilla.getCentro());
		orden("Deshacer");
		assertEquals(new Point(300, 200), bombilla.getCentro());
		orden("Rehacer");
		assertEquals(new Point(300, 300), bombilla.getCentro());
		// At (300,390) the bulb would sit on the Or at (300,400), so it goes back to (300,300).
		arrastrar(300, 300, 300, 390);
		assertEquals(new Point(300, 300), bombilla.getCentro());
		// At x 1790 the bulb would pass the canvas edge, so it goes back as well.
		arrastrar(300, 300, 1790, 300);
		assertEquals(new Point(300, 300), bombilla.getCentro());
		List<Point> camino = circuito.getConexiones().get(0).getCamino();
		// After the refused moves the cable still ends exactly at the bulb's input pin.
		assertEquals(bombilla.getPatillaEntrada(0), camino.get(camino.size() - 1));
	}

	@Test
	public void arrastrarUnGrupoLoMueveConSusCablesYVuelveSiCaeEncimaDeOtroOFuera() throws Exception {
		Componente uno = colocar("Uno", 100, 200);
		Componente bombilla = colocar("Bombilla", 300, 200);
		colocar("Or", 600, 300);
		arrastrar(120, 200, 280, 200);
		arrastrar(50, 150, 350, 250);
		// Dragging Uno by (+50,+200) moves the whole selection: the bulb goes from (300,200) to
		// (350,400).
		arrastrar(100, 200, 150, 400);
		assertEquals(new Point(150, 400), uno.getCentro());
		assertEquals(new Point(350, 400), bombilla.getCentro());
		Cable cable = circuito.getConexiones().get(0);
		// The start of the cable follows its origin down to y 400.
		assertEquals(400, cable.getCamino().get(0).y);
		orden("Deshacer");
		assertEquals(new Point(100, 200), uno.getCentro());
		assertEquals(200, cable.getCamino().get(0).y);
		orden("Rehacer");
		assertEquals(new Point(350, 400), bombilla.getCentro());
		// Moving Uno to (400,300) is an offset of (+250,-100), which would put the bulb on the Or
		// at (600,300), so the group stays.
		arrastrar(150, 400, 400, 300);
		assertEquals(new Point(150, 400), uno.getCentro());
		// El centro de la bombilla quedaría fuera del lienzo.
		arrastrar(150, 400, 1700, 400);
		// The offset of +1550 would put the bulb at x 1900, so neither component moves.
		assertEquals(new Point(350, 400), bombilla.getCentro());
	}

	@Test
	public void lasFlechasEmpujanLaSeleccionDentroDelLienzoYSeDeshacen() throws Exception {
		Componente not = colocar("Not", 30, 100);
		clic(30, 100);
		// Each arrow step is 10 pixels; the left step is refused at x 30, right then moves to x 40
		// and down to y 110.
		tecla(KeyEvent.VK_LEFT);
		tecla(KeyEvent.VK_RIGHT);
		tecla(KeyEvent.VK_DOWN);
		assertEquals(new Point(40, 110), not.getCentro());
		// Only the two moves that happened were recorded, so two undos return to (30,100).
		orden("Deshacer");
		orden("Deshacer");
		assertEquals(new Point(30, 100), not.getCentro());
	}

	@Test
	public void deshacerUnaFlechaSoloDevuelveLoQueSeMovio() throws Exception {
		Componente borde = colocar("Not", 30, 100);
		Componente libre = colocar("Not", 100, 200);
		// The band from (0,50) to (150,240) takes both Nots.
		arrastrar(0, 50, 150, 240);
		assertTrue(borde.isSeleccionado() && libre.isSeleccionado());
		// The Not at x 30 cannot move left while the other moves 10 pixels; undo must put back
		// only the one that moved.
		tecla(KeyEvent.VK_LEFT);
		assertEquals(new Point(30, 100), borde.getCentro());
		assertEquals(new Point(90, 200), libre.getCentro());
		orden("Deshacer");
		assertEquals(new Point(30, 100), borde.getCentro());
		assertEquals(new Point(100, 200), libre.getCentro());
	}

	@Test
	public void dobleClicEtiquetaUnPuntoYSeDeshace() throws Exception {
		PuntoInterconexion punto = (PuntoInterconexion) colocar("Punto", 300, 300);
		// The answer "x" is set up before the double click opens the label prompt.
		contestar(JOptionPane.OK_OPTION, "x");
		dobleClic(300, 300);
		assertEquals("x", punto.getEtiqueta());
		orden("Deshacer");
		// Undo brings the label back to null, as it was before labelling.
		assertNull(punto.getEtiqueta());
		orden("Rehacer");
		assertEquals("x", punto.getEtiqueta());
	}

	@Test
	public void elMenuContextualDeUnComponenteDefinidoMuestraNombresYSituaPuntos() throws Exception {
		ComponenteDefinido inv = colocarComponenteDefinido(600, 400);
		int componentes = circuito.getNumeroElementos(), cables = circuito.getNumeroConexiones();
		// The pin-name flag is read first, so the test holds whichever way it starts.
		boolean mostrar = inv.getMostrarPatillas();
		elegir(menuContextual(600, 400), "MostrarNombrePatillas");
		assertNotEquals(mostrar, inv.getMostrarPatillas());
		elegir(menuContextual(600, 400), "SituarPuntos");
		// SituarPuntos adds one point and one cable for each pin of "inv", its input a and its
		// output s.
		assertEquals(componentes + 2, circuito.getNumeroElementos());
		assertEquals(cables + 2, circuito.getNumeroConexiones());
		orden("Deshacer");
		// A single undo removes both points and both cables.
		assertEquals(componentes, circuito.getNumeroElementos());
		assertEquals(cables, circuito.getNumeroConexiones());
		orden("Rehacer");
		assertEquals(cables + 2, circuito.getNumeroConexiones());
	}

	@Test
	public void dobleClicAbreElComponenteDefinidoPreguntandoSiGuardarLoHecho() throws Exception {
		ComponenteDefinido inv = colocarComponenteDefinido(600, 400);
		colocar("Bombilla", 750, 400);
		Point salida = inv.getPatillaSalida(0);
		// A cable from the output of inv to the bulb input is drawn and then undone before inv is
		// opened.
		arrastrar(salida.x, salida.y, 730, 400);
		orden("Deshacer");
		String[] pregunta = new String[1];
		// Only the dialog titled with the MensajeGuardar text is answered: its title is recorded
		// and NO is chosen.
		responder(d -> Idioma.getString("MensajeGuardar").equals(d.getTitle()), d -> {
			pregunta[0] = d.getTitle();
			buscar(d, JOptionPane.class).setValue(JOptionPane.NO_OPTION);
		});
		dobleClic(600, 400);
		// The canvas now shows the inner circuit "inv" instead of the main one, with its three
		// elements a, Not and s.
		assertEquals("inv", circuito.getNombre());
		assertFalse(circuito.esPrincipal());
		assertEquals(3, circuito.getNumeroElementos());
		// El componente colocado sigue sin guardar: antes de dejar el circuito hay que preguntar.
		assertNotNull(pregunta[0]);
	}

	/**
	 * Hace el componente "inv" (a -> Not -> s) con la orden Macro y lo coloca con su herramienta.
	 */
	private ComponenteDefinido colocarComponenteDefinido(int x, int y) throws Exception {
		// The project path points at the temporary folder.
		proyecto.setPath(carpeta.getRoot());
		// Labels are answered before each labelled point is placed: "a" for the input and "s" for
		// the output.
		contestar(JOptionPane.OK_OPTION, "a");
		colocar("PuntoEtiqueta", 100, 100);
		colocar("Not", 200, 100);
		contestar(JOptionPane.OK_OPTION, "s");
		colocar("PuntoEtiqueta", 300, 100);
		// These drags wire a to the Not input and the Not output to s.
		arrastrar(105, 100, 170, 100);
		arrastrar(230, 100, 295, 100);
		// Fills in the macro form: name "inv", the first entry of every non-empty list selected,
		// then Derecha for s and Izquierda for a.
		responder(d -> d instanceof FormularioMacro, d -> {
			buscar(d, JTextField.class).setText("inv");
			for (JList<?> lista : todos(d, JList.class))
				if (lista.getModel().getSize() > 0)
					lista.setSelectedIndex(0);
			boton(d, "Derecha").doClick(0); // s
			boton(d, "Izquierda").doClick(0); // a
			// Aceptar is pressed from a one-shot 300 ms Swing Timer, so it runs as a later event
			// after the handler has returned.
			Timer aceptar = new Timer(300, e -> boton(d, "Aceptar").doClick(0));
			aceptar.setRepeats(false);
			aceptar.start();
		});
		// Macro builds the component; InsertarMacro picks it as the tool, the click places it at
		// (x,y), and Seleccionar brings back the selection tool.
		orden("Macro");
		orden("InsertarMacro");
		clic(x, y);
		orden("Seleccionar");
		return (ComponenteDefinido) enEdt(() -> circuito.getComponenteEn(new Point(x, y)));
	}

	/** Pulsa el botón derecho en (x,y) y devuelve el menú contextual que se abre. */
	private JPopupMenu menuContextual(int x, int y) throws Exception {
		return enEdt(() -> {
			// Clearing the selected path first makes element 0 afterwards the menu this press
			// opens.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			circuito.dispatchEvent(new MouseEvent(circuito, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		});
	}

	/** Pulsa el elemento del menú con esa orden, que ha de estar visible y activo. */
	private void elegir(JPopupMenu menu, String comando) throws Exception {
		enEdt(() -> {
			for (Component c : menu.getComponents()) {
				if (c instanceof JMenuItem && comando.equals(((JMenuItem) c).getActionCommand())) {
					// Fails with the command name if the item is hidden or disabled, so the item's
					// state is checked as well as its action.
					assertTrue(comando, c.isVisible() && c.isEnabled());
					((JMenuItem) c).doClick(0);
				}
			}
			// Hides the menu so it does not stay open for the next step.
			menu.setVisible(false);
			return null;
		});
	}

}
