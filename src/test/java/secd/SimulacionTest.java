/*
 * Drives the application as a user would: it places gates, labeled points and bulbs, and drags
 * wires between pin positions read from the components. The simulation tests open the input
 * generator, fill or edit its table and pick rows. They then check bulb values, wire colors read
 * from a painted image, and that stopping restores the editing tools. The defined-component tests
 * save a project in a temporary folder and build a component from the circuit on screen through
 * its form. They also nest that component, open its inner circuit from the tree, a context menu or
 * a double click, and go back. Dialogs are answered ahead of time with contestar or responder, or
 * caught by dialogoDe while a command runs.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Bombilla;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.componentes.ValorLogico;
import secd.simulacion.GeneradorEntradas;
import secd.utilidades.Idioma;

/**
 * Simulación (generador de entradas, colores, parar) y componentes definidos (crear, colocar,
 * abrir, volver atrás), con circuitos construidos con el ratón como lo haría un usuario.
 */
public class SimulacionTest extends PruebaAplicacion {

	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards. Projects and .pro
	 * and .cir files are written into it.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	// ------------------------------------------------------------------ ayudas

	/** Punto etiquetado a la izquierda de la patilla y cableado hasta ella. */
	private PuntoInterconexion entrada(String etiqueta, Point patilla) throws Exception {
		// Queues the OK answer with the label before the labeled point is placed.
		contestar(JOptionPane.OK_OPTION, etiqueta);
		// Placed 60 px to the left of the pin, on the same row.
		PuntoInterconexion p = (PuntoInterconexion) colocar("PuntoEtiqueta", patilla.x - 60, patilla.y);
		// The drag starts at the point's pin 2 and ends on the gate pin, so the point is the
		// wire's origin. salida uses pin 0 as the target instead.
		Point desde = p.getPatillaSalida(2);
		arrastrar(desde.x, desde.y, patilla.x, patilla.y);
		return p;
	}

	/** Punto etiquetado a la derecha de la patilla de salida y cableado desde ella. */
	private PuntoInterconexion salida(String etiqueta, Point patilla) throws Exception {
		contestar(JOptionPane.OK_OPTION, etiqueta);
		PuntoInterconexion p = (PuntoInterconexion) colocar("PuntoEtiqueta", patilla.x + 60, patilla.y);
		Point hasta = p.getPatillaSalida(0);
		// The wire runs from the gate's output pin to the point, the opposite direction to
		// entrada.
		arrastrar(patilla.x, patilla.y, hasta.x, hasta.y);
		return p;
	}

	private Bombilla bombilla(Point patilla) throws Exception {
		// The bulb is placed 60 px right of the pin and wired to its single input, pin 0.
		Bombilla b = (Bombilla) colocar("Bombilla", patilla.x + 60, patilla.y);
		Point hasta = b.getPatillaEntrada(0);
		arrastrar(patilla.x, patilla.y, hasta.x, hasta.y);
		return b;
	}

	/** a, b -> And -> s, con la And en (200,150). */
	private void montarAnd() throws Exception {
		// Gate at (200,150) with a and b on its inputs and s on its output. crearComponente turns
		// this into a component with two inputs and one output.
		Componente and = colocar("And", 200, 150);
		entrada("a", and.getPatillaEntrada(0));
		entrada("b", and.getPatillaEntrada(1));
		salida("s", and.getPatillaSalida(0));
	}

	/** Puerta de dos entradas a y b con su salida en la bombilla. */
	private Bombilla puertaConBombilla(String puerta, int x, int y) throws Exception {
		// Same layout as montarAnd, but the output drives a bulb, which is returned so tests can
		// read its value.
		Componente c = colocar(puerta, x, y);
		entrada("a", c.getPatillaEntrada(0));
		entrada("b", c.getPatillaEntrada(1));
		return bombilla(c.getPatillaSalida(0));
	}

	private GeneradorEntradas generador() {
		return aplicacion.getGeneradorEntradas();
	}

	/**
	 * Finds the button by its action command inside the container and clicks it on the event
	 * thread. doClick(0) skips the pressed-look delay.
	 */
	private void pulsar(Container contenedor, String comando) throws Exception {
		enEdt(() -> {
			boton(contenedor, comando).doClick(0);
			return null;
		});
	}

	/** Pulsa con el ratón la celda de la columna Ciclo de esa fila. */
	private void elegirFila(int fila) throws Exception {
		// Dispatches a press and then a release 5 px inside the Ciclo cell of the row. Only the
		// press carries the button-1 mask, as in a real click.
		enEdt(() -> {
			JTable t = generador().getTabla();
			Rectangle r = t.getCellRect(fila, 0, true);
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
				t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false,
						MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Escribe un valor en una celda de la tabla y acaba la edición. */
	private void escribir(int fila, String columna, String valor) throws Exception {
		enEdt(() -> {
			JTable t = generador().getTabla();
			// The column is found by its identifier, so a name that is not in the table throws
			// IllegalArgumentException. The text is then replaced in the editor and committed by
			// stopping the edit.
			t.editCellAt(fila, t.getColumnModel().getColumnIndex(columna));
			((JTextField) t.getEditorComponent()).setText(valor);
			t.getCellEditor().stopCellEditing();
			return null;
		});
	}

	private Color color(Point p) throws Exception {
		// Paints the circuit into an image and reads the pixel at p, which is the color the user
		// would see there.
		return new Color(pintar().getRGB(p.x, p.y));
	}

	/** Un punto en medio del primer tramo del cable. */
	private static Point enCable(Cable c) {
		// The path may or may not begin with the origin. If its first point equals the origin, the
		// second point is used, so the midpoint falls on the segment that leaves the origin. For
		// example, origin (245,200) and next point (280,200) give (262,200).
		Point a = c.getCoordenadaOrigen(), b = c.getCamino().get(0).equals(a) ? c.getCamino().get(1) : c.getCamino().get(0);
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	/** Guarda el proyecto nuevo como p.pro en la carpeta temporal, contestando al diálogo. */
	private void guardarProyectoNuevo() throws Exception {
		// The handler is registered before the command. The dialog that holds a JFileChooser gets
		// p.pro in the temporary folder selected and approved.
		responder(d -> buscar(d, JFileChooser.class) != null, d -> {
			JFileChooser fc = buscar(d, JFileChooser.class);
			fc.setSelectedFile(new File(carpeta.getRoot(), "p.pro"));
			fc.approveSelection();
		});
		orden("Guardar");
	}

	/**
	 * Crea con el formulario un componente del circuito en pantalla: entradas a la izquierda y
	 * salidas a la derecha.
	 */
	private void crearComponente(String nombre) throws Exception {
		// Outputs are the labeled points that esSalida reports. Every other candidate is sent to
		// the left side.
		List<String> salidas = new ArrayList<String>();
		for (Componente c : circuito.getComponentes())
			if (c instanceof PuntoInterconexion && ((PuntoInterconexion) c).esSalida())
				salidas.add(((PuntoInterconexion) c).getEtiqueta());
		responder(d -> d instanceof FormularioMacro, d -> {
			buscar(d, JTextField.class).setText(nombre);
			// The candidate list is the first list that starts non-empty. The loop relies on each
			// click of Izquierda or Derecha taking the first entry out of that list, and it ends
			// when the list is empty.
			JList<?> candidatos = todos(d, JList.class).stream().filter(l -> l.getModel().getSize() > 0).findFirst().get();
			while (candidatos.getModel().getSize() > 0) {
				candidatos.setSelectedIndex(0);
				String e = (String) candidatos.getModel().getElementAt(0);
				boton(d, salidas.contains(e) ? "Derecha" : "Izquierda").doClick(0);
			}
			// como un usuario, acepta cuando la vista previa ya se ha pintado
			Timer t = new Timer(400, ev -> boton(d, "Aceptar").doClick(0));
			// One-shot, so Aceptar is clicked only once, 400 ms after the handler returns.
			t.setRepeats(false);
			t.start();
		});
		// Macro opens the FormularioMacro that the handler above fills in.
		orden("Macro");
	}

	/** Selecciona todo con un recuadro y lo borra. */
	private void borrarTodo() throws Exception {
		// A drag from near the top-left corner to (1200,900) draws a selection box around
		// everything these tests place.
		arrastrar(2, 2, 1200, 900);
		orden("Borrar");
	}

	/**
	 * Da la orden y devuelve el mensaje del diálogo que haya abierto (que se cierra), o null si no
	 * abrió ninguno. Si se abre otra ventana modal, devuelve su clase.
	 */
	private String dialogoDe(String comando) throws Exception {
		// One-element array so the watcher lambda can write the result that the test thread
		// returns.
		String[] mensaje = new String[1];
		Thread vigia = new Thread(() -> {
			try {
				// Each check runs on the event thread and keeps only the first showing modal
				// dialog found while the command runs.
				while (mensaje[0] == null) {
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && mensaje[0] == null) {
								JOptionPane panel = buscar((JDialog) w, JOptionPane.class);
								// An option pane gives its message and is answered with OK. Any
								// other modal window gives its class name and is disposed.
								mensaje[0] = panel == null ? w.getClass().getSimpleName() : String.valueOf(panel.getMessage());
								if (panel == null)
									w.dispose();
								else
									panel.setValue(JOptionPane.OK_OPTION);
							}
						}
					});
					Thread.sleep(50);
				}
			} catch (Exception e) {
				// la orden ya terminó
			}
		});
		vigia.setDaemon(true);
		vigia.start();
		orden(comando);
		// If no dialog appeared, the interrupt lands in sleep or invokeAndWait, and the catch ends
		// the watcher. The method then returns null.
		vigia.interrupt();
		return mensaje[0];
	}

	/**
	 * Returns the first component that is a point with this label, or null if there is none.
	 */
	private PuntoInterconexion punto(String etiqueta) {
		for (Componente c : circuito.getComponentes())
			if (c instanceof PuntoInterconexion && etiqueta.equals(((PuntoInterconexion) c).getEtiqueta()))
				return (PuntoInterconexion) c;
		return null;
	}

	/**
	 * Depth-first search through the subelements of menus and submenus for the item with this
	 * action command. Returns null if there is none.
	 */
	private static JMenuItem itemDeMenu(MenuElement elemento, String comando) {
		for (MenuElement hijo : elemento.getSubElements()) {
			if (hijo instanceof JMenuItem && comando.equals(((JMenuItem) hijo).getActionCommand()))
				return (JMenuItem) hijo;
			JMenuItem encontrado = itemDeMenu(hijo, comando);
			if (encontrado != null)
				return encontrado;
		}
		return null;
	}

	/** Coloca el componente definido elegido en el combo con el botón de insertar. */
	private ComponenteDefinido colocarDefinido(String nombre, int x, int y) throws Exception {
		enEdt(() -> {
			// Selects the component by name in the palette combo. InsertarMacro followed by a
			// click places it, and Seleccionar returns to selection mode.
			buscar(aplicacion.getContentPane(), JComboBox.class).setSelectedItem(nombre);
			return null;
		});
		orden("InsertarMacro");
		clic(x, y);
		orden("Seleccionar");
		// Read on the event thread. A null result means nothing is at (x,y).
		return (ComponenteDefinido) enEdt(() -> circuito.getComponenteEn(new Point(x, y)));
	}

	/**
	 * Proyecto guardado cuyo circuito principal lleva "exterior", que a su vez lleva "interior"
	 * (una And), con las entradas p y q y una bombilla.
	 */
	private Bombilla proyectoConComponenteAnidado() throws Exception {
		// The project is saved first, into the temporary folder, before any component is created.
		guardarProyectoNuevo();
		montarAnd();
		// interior wraps the And. The screen is then cleared and an instance of interior is wired
		// to x, y and z to build exterior. exterior is placed in turn and wired to p, q and a
		// bulb.
		crearComponente("interior");
		borrarTodo();
		Componente interior = colocarDefinido("interior", 200, 150);
		entrada("x", interior.getPatillaEntrada(0));
		entrada("y", interior.getPatillaEntrada(1));
		salida("z", interior.getPatillaSalida(0));
		crearComponente("exterior");
		borrarTodo();
		Componente exterior = colocarDefinido("exterior", 200, 150);
		entrada("p", exterior.getPatillaEntrada(0));
		entrada("q", exterior.getPatillaEntrada(1));
		Bombilla b = bombilla(exterior.getPatillaSalida(0));
		// Saving again stores the main circuit with exterior placed in it.
		orden("Guardar");
		return b;
	}

	/** Clics (con el botón y las veces dadas) sobre el nodo del árbol del proyecto. */
	private void ratonEnArbol(String nodo, int boton, boolean menu, int... clics) throws Exception {
		enEdt(() -> {
			JTree arbol = buscar(aplicacion.getContentPane(), JTree.class);
			int fila = 0;
			// Walks the rows until the last element of the row's path prints as nodo.
			while (!arbol.getPathForRow(fila).getLastPathComponent().toString().equals(nodo))
				fila++;
			Rectangle r = arbol.getRowBounds(fila);
			int mascara = boton == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
			// Each value in clics sends a press, release and clicked with that click count, so 1,
			// 2 makes a click followed by a double click. menu marks only the press as a popup
			// trigger.
			for (int n : clics)
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
					arbol.dispatchEvent(new MouseEvent(arbol, id, System.currentTimeMillis(),
							id == MouseEvent.MOUSE_PRESSED ? mascara : 0, r.x + 5, r.y + r.height / 2, n,
							menu && id == MouseEvent.MOUSE_PRESSED, boton));
			return null;
		});
	}

	/** Elige la orden en el menú contextual que esté a la vista. */
	private void elegirEnMenuContextual(String comando) throws Exception {
		// Clicks the item in the first showing popup menu across all windows and hides it. The
		// test fails if no popup menu is showing.
		enEdt(() -> {
			for (Window w : Window.getWindows())
				for (JPopupMenu m : todos(w, JPopupMenu.class))
					if (m.isShowing()) {
						boton(m, comando).doClick(0);
						m.setVisible(false);
						return null;
					}
			throw new AssertionError("no hay menú contextual");
		});
	}

	// ------------------------------------------------------------------ simulación

	@Test
	public void simularAbreElGeneradorYColoreaCablesYBombillas() throws Exception {
		Bombilla b = puertaConBombilla("And", 200, 150);
		// The bulb's incoming wire is kept so its color can be read.
		Cable cable = b.getConexionEntrante(0);
		orden("Simular");
		assertTrue(aplicacion.isSimulando());
		assertTrue(generador().isShowing());
		assertFalse(generador().isModal());
		// Two inputs give 2 × 2 = 4 rows.
		assertEquals(4, generador().getTabla().getRowCount());
		// Placing tools is disabled while a simulation runs.
		assertFalse(boton(aplicacion.getContentPane(), "And").isEnabled());
		pulsar(generador(), "Rellenar");
		// After Rellenar, row 3 is a=1 and b=1, so the bulb lights and its wire paints red. Row 1
		// gives 0 and blue.
		elegirFila(3);
		assertEquals(ValorLogico.UNO, b.getValor());
		assertEquals(Color.red, color(enCable(cable)));
		elegirFila(1);
		assertEquals(Color.blue, color(enCable(cable)));
	}

	@Test
	public void unCableTiradoDesdeUnaEntradaHastaElPuntoSimulaIgual() throws Exception {
		// Here the wire is dragged from the gate pin to the point, the reverse of entrada. The
		// point must still end up as the connection's origin.
		Componente and = colocar("And", 200, 150);
		Point patilla = and.getPatillaEntrada(0);
		contestar(JOptionPane.OK_OPTION, "a");
		PuntoInterconexion a = (PuntoInterconexion) colocar("PuntoEtiqueta", patilla.x - 60, patilla.y);
		Point hasta = a.getPatillaSalida(2);
		arrastrar(patilla.x, patilla.y, hasta.x, hasta.y);
		assertSame(a, circuito.getConexiones().get(0).getComponenteOrigen());
		entrada("b", and.getPatillaEntrada(1));
		Bombilla b = bombilla(and.getPatillaSalida(0));
		orden("Simular");
		pulsar(generador(), "Rellenar");
		// Row 3 (11) lights the bulb and row 2 (10) turns it off.
		elegirFila(3);
		assertEquals(ValorLogico.UNO, b.getValor());
		elegirFila(2);
		assertEquals(ValorLogico.CERO, b.getValor());
	}

	@Test
	public void pararLaSimulacionConElBotonOCerrandoElGenerador() throws Exception {
		Bombilla b = puertaConBombilla("And", 200, 150);
		Point enCable = enCable(b.getConexionEntrante(0));
		orden("Simular");
		elegirFila(3);
		orden("PararSimulacion");
		assertFalse(aplicacion.isSimulando());
		assertFalse(generador().isShowing());
		assertTrue(boton(aplicacion.getContentPane(), "And").isEnabled());
		assertTrue(boton(aplicacion.getContentPane(), "Simular").isVisible());
		// After stopping, wires go back to black.
		assertEquals(Color.black, color(enCable));
		orden("Simular");
		assertTrue(aplicacion.isSimulando());
		enEdt(() -> {
			// Closing the generator window with WINDOW_CLOSING must stop the simulation just as
			// the button does.
			generador().dispatchEvent(new WindowEvent(generador(), WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertFalse(aplicacion.isSimulando());
		assertTrue(boton(aplicacion.getContentPane(), "And").isEnabled());
	}

	@Test
	public void simularSeRechazaSinSalidasOConUnaEntradaSinNombre() throws Exception {
		// Uno feeds a Not with no labeled output, so the circuit has no outputs and Simular must
		// show ErrorSimularSinSalidas.
		Componente uno = colocar("Uno", 100, 100);
		Componente not = colocar("Not", 250, 100);
		Point s = uno.getPatillaSalida(0), e = not.getPatillaEntrada(0);
		arrastrar(s.x, s.y, e.x, e.y);
		assertEquals(Idioma.getString("ErrorSimularSinSalidas"), dialogoDe("Simular"));
		assertFalse(aplicacion.isSimulando());

		Componente and = colocar("And", 250, 300);
		Point patilla = and.getPatillaEntrada(0);
		// An unlabeled point wired into a gate counts as an input, and an input without a name is
		// refused as well.
		PuntoInterconexion sinNombre = (PuntoInterconexion) colocar("Punto", patilla.x - 60, patilla.y);
		Point desde = sinNombre.getPatillaSalida(2);
		arrastrar(desde.x, desde.y, patilla.x, patilla.y);
		assertTrue(sinNombre.esEntrada());
		assertEquals(Idioma.getString("ErrorEtiquetasSinNombre"), dialogoDe("Simular"));
		assertFalse(aplicacion.isSimulando());
		assertTrue(boton(aplicacion.getContentPane(), "And").isEnabled());
		assertTrue(boton(aplicacion.getContentPane(), "Simular").isVisible());
	}

	@Test
	public void lasFlechasDelGeneradorRecorrenLasFilasDandoLaVuelta() throws Exception {
		// Four Siguiente clicks end on row 3 (a=1, b=1). A fifth wraps around to row 0, and
		// Anterior wraps back to row 3.
		Bombilla b = puertaConBombilla("And", 200, 150);
		orden("Simular");
		pulsar(generador(), "Rellenar");
		for (int i = 0; i < 4; i++)
			pulsar(generador(), "Siguiente");
		assertEquals(3, generador().getFilaActual());
		assertEquals(ValorLogico.UNO, b.getValor());
		pulsar(generador(), "Siguiente");
		assertEquals(0, generador().getFilaActual());
		assertEquals(ValorLogico.CERO, b.getValor());
		pulsar(generador(), "Anterior");
		assertEquals(3, generador().getFilaActual());
		assertEquals(ValorLogico.UNO, b.getValor());
	}

	@Test
	public void editarUnValorDeEntradaResimulaLaFilaActual() throws Exception {
		Bombilla b = puertaConBombilla("And", 200, 150);
		orden("Simular");
		pulsar(generador(), "Siguiente");
		assertEquals(ValorLogico.CERO, b.getValor());
		escribir(0, "a", "1");
		// al escribir sobre una celda, el editor añade la tecla al texto anterior
		escribir(0, "b", "01");
		assertEquals("1", generador().getTabla().getValueAt(0, generador().getTabla().getColumnModel().getColumnIndex("b")));
		assertEquals(ValorLogico.UNO, b.getValor());

		// Captures the title of the next dialog and closes it with OK. The invalid x must be
		// refused: row 1 keeps its a of 0, and the bulb keeps row 0's result.
		String[] titulo = new String[1];
		responder(d -> {
			titulo[0] = d.getTitle();
			buscar(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
		escribir(1, "a", "x");
		assertEquals(Idioma.getString("FormatoIncorrecto"), titulo[0]);
		assertEquals("0", generador().getTabla().getValueAt(1, generador().getTabla().getColumnModel().getColumnIndex("a")));
		assertEquals(ValorLogico.UNO, b.getValor());

		// al volver a simular se sigue viendo la fila actual (la 0), no la última editada
		orden("PararSimulacion");
		orden("Simular");
		assertEquals(0, generador().getFilaActual());
		assertEquals(ValorLogico.UNO, b.getValor());
	}

	@Test
	public void rellenarCuentaEnBinarioSegunElOrdenDeLasColumnas() throws Exception {
		puertaConBombilla("And", 200, 150);
		orden("Simular");
		pulsar(generador(), "Rellenar");
		JTable t = generador().getTabla();
		// After Rellenar the columns run Ciclo, b, a, and rows count in binary with the leftmost
		// data column as the high bit. Row 2 is 10, so b=1 and a=0.
		assertEquals("b", t.getColumnName(1));
		assertEquals("1", t.getValueAt(2, 1));
		assertEquals("0", t.getValueAt(2, 2));
		enEdt(() -> {
			t.getColumnModel().moveColumn(2, 1);
			// After moving a to the front, a release on the header is dispatched. Rellenar then
			// builds a new table whose model order is Ciclo, a, b, so row 2 becomes a=1, b=0.
			t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), 0, 60, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		pulsar(generador(), "Rellenar");
		JTable nueva = generador().getTabla();
		assertEquals("a", nueva.getModel().getColumnName(1));
		assertEquals("1", nueva.getModel().getValueAt(2, 1));
		assertEquals("0", nueva.getModel().getValueAt(2, 2));
	}

	@Test
	public void orXorYNorCumplenSuTablaDeVerdad() throws Exception {
		String[] puertas = {"Or", "Xor", "Nor"};
		// Each string lists the outputs for rows 00, 01, 10 and 11 of (a, b). The row index gives
		// a = fila>>1 and b = fila&1, so fila 2 is a=1, b=0, and Xor expects '1' there.
		String[] tablas = {"0111", "0110", "1000"};
		List<Bombilla> bombillas = new ArrayList<Bombilla>();
		for (int i = 0; i < puertas.length; i++)
			bombillas.add(puertaConBombilla(puertas[i], 200, 80 + 90 * i));
		for (int fila = 0; fila < 4; fila++) {
			Map<String, String> valores = new HashMap<String, String>();
			valores.put("a", String.valueOf(fila >> 1));
			valores.put("b", String.valueOf(fila & 1));
			enEdt(() -> {
				circuito.simular(valores);
				return null;
			});
			for (int i = 0; i < puertas.length; i++)
				assertEquals(puertas[i] + valores, tablas[i].charAt(fila) == '1' ? ValorLogico.UNO : ValorLogico.CERO,
						bombillas.get(i).getValor());
		}
	}

	@Test
	public void sinEntradasSeSimulaAlMomentoConUnoYCero() throws Exception {
		// Only constant sources and no labeled inputs: Simular evaluates at once and opens no
		// generator, so the generator stays null.
		Bombilla uno = bombilla(colocar("Uno", 100, 100).getPatillaSalida(0));
		Bombilla cero = bombilla(colocar("Cero", 100, 250).getPatillaSalida(0));
		orden("Simular");
		assertTrue(aplicacion.isSimulando());
		assertEquals(null, generador());
		assertEquals(ValorLogico.UNO, uno.getValor());
		assertEquals(ValorLogico.CERO, cero.getValor());
	}

	@Test
	public void biestableDCambiaSoloEnElFlancoDeSubida() throws Exception {
		Componente d = colocar("Biestable", 200, 150);
		entrada("d", d.getPatillaEntrada(0));
		entrada("c", d.getPatillaEntrada(1));
		PuntoInterconexion q = salida("q", d.getPatillaSalida(0));
		PuntoInterconexion nq = salida("nq", d.getPatillaSalida(1));
		orden("Simular");
		pulsar(generador(), "Rellenar");
		// filas (d, c): 00, 01, 10, 11 y otra vez 00
		ValorLogico[] esperado = {null, ValorLogico.CERO, ValorLogico.CERO, ValorLogico.UNO, ValorLogico.UNO};
		for (int i = 0; i < esperado.length; i++) {
			pulsar(generador(), "Siguiente");
			if (esperado[i] != null) {
				assertEquals("paso " + i, esperado[i], q.getValor());
				assertEquals("paso " + i, esperado[i] == ValorLogico.UNO ? ValorLogico.CERO : ValorLogico.UNO, nq.getValor());
			}
		}
	}

	@Test
	public void biestableDConSoloNoQCableadaPropagaElCambioDeSusEntradas() throws Exception {
		Componente d = colocar("Biestable", 200, 150);
		PuntoInterconexion dato = entrada("d", d.getPatillaEntrada(0));
		PuntoInterconexion reloj = entrada("c", d.getPatillaEntrada(1));
		PuntoInterconexion nq = salida("nq", d.getPatillaSalida(1));
		// Drives the flip-flop directly on the event thread without the generator. Each step sets
		// and propagates both points and then reports that the flip-flop's inputs changed. With d
		// at 1, the clock goes from 0 to 1, so nq must fall to 0.
		enEdt(() -> {
			// dato a 1 con el reloj a 0, y luego flanco de subida del reloj
			for (ValorLogico[] v : new ValorLogico[][] {{ValorLogico.UNO, ValorLogico.CERO}, {ValorLogico.UNO, ValorLogico.UNO}}) {
				dato.setValor(v[0]);
				dato.ejecutarLogicaInterna();
				reloj.setValor(v[1]);
				reloj.ejecutarLogicaInterna();
				d.valorEntradasCambiado();
			}
			return null;
		});
		assertEquals(ValorLogico.CERO, nq.getValor());
	}

	@Test
	public void unLazoDeRealimentacionConXorONorSeSimulaSinDesbordarLaPila() throws Exception {
		guardarProyectoNuevo();
		Componente not1 = colocar("Not", 200, 150);
		entrada("a", not1.getPatillaEntrada(0));
		salida("s", not1.getPatillaSalida(0));
		Componente not2 = colocar("Not", 200, 300);
		entrada("b", not2.getPatillaEntrada(0));
		salida("t", not2.getPatillaSalida(0));
		// dos holds two separate Not gates, a to s and b to t, so it has two inputs and two
		// outputs.
		crearComponente("dos");
		borrarTodo();
		// la salida 0 del componente entra en la puerta y la puerta vuelve a su entrada 0
		String[] puertas = {"Xor", "Nor"};
		List<Bombilla> bombillas = new ArrayList<Bombilla>();
		for (int i = 0; i < puertas.length; i++) {
			// Each copy of dos forms a loop with its gate: output 0 goes into the gate's input 1,
			// and the gate's output goes back into input 0. x drives the gate's other input, y
			// drives dos input 1, and the bulb sits on output 1.
			int y = 150 + 300 * i;
			ComponenteDefinido dos = colocarDefinido("dos", 200, y);
			Componente puerta = colocar(puertas[i], 500, y + 100);
			Point s0 = dos.getPatillaSalida(0), e1 = puerta.getPatillaEntrada(1);
			arrastrar(s0.x, s0.y, e1.x, e1.y);
			Point s = puerta.getPatillaSalida(0), e0 = dos.getPatillaEntrada(0);
			arrastrar(s.x, s.y, e0.x, e0.y);
			entrada("x" + i, puerta.getPatillaEntrada(0));
			entrada("y" + i, dos.getPatillaEntrada(1));
			bombillas.add(bombilla(dos.getPatillaSalida(1)));
		}
		// Each copy has two loop wires, one wire each from x and y, and one to the bulb: 5 × 2 =
		// 10.
		assertEquals(10, circuito.getNumeroConexiones());
		for (String y : new String[] {"0", "1"}) {
			Map<String, String> valores = new HashMap<String, String>();
			valores.put("x0", "1");
			valores.put("x1", "1");
			valores.put("y0", y);
			valores.put("y1", y);
			enEdt(() -> {
				circuito.simular(valores);
				return null;
			});
			// la bombilla sigue a la salida 1, la negación de la entrada 1
			for (Bombilla b : bombillas)
				assertEquals(y.equals("0") ? ValorLogico.UNO : ValorLogico.CERO, b.getValor());
		}
	}

	@Test
	public void elGeneradorPintaCeldasVaciasSinAcumularOyentesDeTeclado() throws Exception {
		puertaConBombilla("And", 200, 150);
		orden("Simular");
		// Paints the table twice into an off-screen image and counts the key listeners on the
		// renderer between the two paints. Equal counts show that painting adds none.
		int[] oyentes = enEdt(() -> {
			JTable t = generador().getTabla();
			BufferedImage imagen = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
			JComponent celda = (JComponent) t.getCellRenderer(0, 1);
			t.paint(imagen.getGraphics());
			int antes = celda.getKeyListeners().length;
			t.paint(imagen.getGraphics());
			// una celda de datos vacía se pinta vacía
			t.getCellRenderer(0, 1).getTableCellRendererComponent(t, "", false, false, 0, 1);
			assertEquals("", ((JLabel) celda).getText());
			return new int[] {antes, celda.getKeyListeners().length};
		});
		assertEquals(oyentes[0], oyentes[1]);
	}

	@Test
	public void bufferTriestadoCargadoDeUnFichero() throws Exception {
		File pro = carpeta.newFile("bus.pro");
		// Templates for a labeled point and a wire. %1$d and %2$d reuse the origin as the wire's
		// single path point.
		String punto = "<componente><nombre>Punto</nombre><centro x='%d' y='%d'/><lado>10</lado><etiqueta>%s</etiqueta></componente>";
		String cable = "<conexion><origen x='%d' y='%d'/><destino x='%d' y='%d'/><punto x='%1$d' y='%2$d'/></conexion>";
		// One BufferTriestado at (300,200) with points d, en and s, and three wires ending at its
		// pins (280,200), (300,220) and (320,200).
		String texto = "<proyecto version='1' nombre='bus'><componentes version='1' nombre='bus' tipo='main'>"
				+ "<componente><nombre>BufferTriestado</nombre><centro x='300' y='200'/><lado>40</lado><grados>0</grados></componente>"
				+ String.format(punto, 240, 200, "d") + String.format(punto, 300, 260, "en") + String.format(punto, 380, 200, "s")
				+ String.format(cable, 245, 200, 280, 200) + String.format(cable, 300, 255, 300, 220)
				+ String.format(cable, 320, 200, 375, 200) + "</componentes></proyecto>";
		Files.write(pro.toPath(), texto.getBytes(StandardCharsets.UTF_8));
		responder(dlg -> buscar(dlg, JFileChooser.class) != null, dlg -> {
			JFileChooser fc = buscar(dlg, JFileChooser.class);
			fc.setSelectedFile(pro);
			fc.approveSelection();
		});
		orden("Abrir");
		assertEquals(3, circuito.getNumeroConexiones());
		PuntoInterconexion s = (PuntoInterconexion) enEdt(() -> circuito.getComponenteEn(new Point(380, 200)));
		orden("Simular");
		pulsar(generador(), "Rellenar");
		// columnas en, d: sin habilitar la salida queda en alta impedancia
		ValorLogico[] esperado = {ValorLogico.Z, ValorLogico.Z, ValorLogico.CERO, ValorLogico.UNO};
		for (int fila = 0; fila < 4; fila++) {
			elegirFila(fila);
			assertEquals("fila " + fila, esperado[fila], s.getValor());
		}
		elegirFila(0);
		// (350,200) lies on the output wire from (320,200) to (375,200). In row 0 it must be
		// painted in the color the circuit gives to Z.
		assertEquals(circuito.obtenerColor(ValorLogico.Z), color(new Point(350, 200)));
	}

	// ------------------------------------------------------------------ componentes definidos

	@Test
	public void crearComponenteLoGuardaYLoOfreceEnArbolMenuYCombo() throws Exception {
		guardarProyectoNuevo();
		montarAnd();
		crearComponente("mi");
		// Creating the component writes mi.cir next to p.pro and lists mi in the project tree, in
		// the menus and as the first entry of the palette combo.
		assertTrue(new File(carpeta.getRoot(), "mi.cir").exists());
		assertEquals(Arrays.asList("mi"), aplicacion.getComponentesArbol());
		assertNotNull(itemDeMenu(aplicacion.getJMenuBar(), "mi"));
		assertEquals("mi", buscar(aplicacion.getContentPane(), JComboBox.class).getItemAt(0));
		borrarTodo();
		// This time it is placed through its menu item, and it must expose the two inputs a and b.
		menu("mi");
		clic(300, 300);
		Componente colocado = enEdt(() -> circuito.getComponenteEn(new Point(300, 300)));
		assertTrue(colocado instanceof ComponenteDefinido);
		assertEquals(2, colocado.getNumeroEntradas());
	}

	@Test
	public void unComponenteDentroDeOtroSimulaComoSuCircuito() throws Exception {
		// The bulb is driven through exterior and interior down to the And, so only row 3 (p=1,
		// q=1) lights it.
		Bombilla b = proyectoConComponenteAnidado();
		orden("Simular");
		pulsar(generador(), "Rellenar");
		for (int fila = 0; fila < 4; fila++) {
			elegirFila(fila);
			assertEquals("fila " + fila, fila == 3 ? ValorLogico.UNO : ValorLogico.CERO, b.getValor());
		}
	}

	@Test
	public void dobleClicMuestraLosValoresDentroYAtrasVuelve() throws Exception {
		proyectoConComponenteAnidado();
		orden("Simular");
		pulsar(generador(), "Rellenar");
		elegirFila(2);
		// A double click on exterior at (200,150) opens its circuit while the simulation runs.
		dobleClic(200, 150);
		assertEquals("exterior", circuito.getNombre());
		// simular otra fila carga el principal y vuelve al subcircuito: Atrás sigue activo
		pulsar(generador(), "Siguiente");
		assertEquals("exterior", circuito.getNombre());
		assertTrue(boton(aplicacion.getContentPane(), "Atras").isEnabled());
		PuntoInterconexion z = punto("z");
		// Now on row 3, z, the output of interior, is 1 and its wire is red.
		assertEquals(ValorLogico.UNO, z.getValor());
		assertEquals(Color.red, color(enCable(z.getConexionEntrante(0))));
		// interior also sits at (200,150) inside exterior.
		dobleClic(200, 150);
		assertEquals("interior", circuito.getNombre());
		PuntoInterconexion s = punto("s");
		assertEquals(ValorLogico.UNO, s.getValor());
		// Each Atras goes up one level: from interior to exterior, then to the main circuit, where
		// Atras becomes disabled.
		orden("Atras");
		assertEquals("exterior", circuito.getNombre());
		orden("Atras");
		assertTrue(circuito.esPrincipal());
		Bombilla b = (Bombilla) enEdt(() -> circuito.getComponenteEn(new Point(300, 150)));
		assertEquals(ValorLogico.UNO, b.getValor());
		assertFalse(boton(aplicacion.getContentPane(), "Atras").isEnabled());
	}

	@Test
	public void abrirElCircuitoDeUnComponenteDesdeElArbolYLosMenusContextuales() throws Exception {
		guardarProyectoNuevo();
		montarAnd();
		crearComponente("mi");
		borrarTodo();
		colocarDefinido("mi", 300, 300);
		orden("Guardar");

		// A click followed by a double click on the mi node opens its circuit. The same on node p
		// brings back the main circuit.
		ratonEnArbol("mi", MouseEvent.BUTTON1, false, 1, 2);
		assertEquals("mi", circuito.getNombre());
		assertFalse(circuito.esPrincipal());
		assertTrue(aplicacion.getTitle().contains("mi.cir"));
		assertTrue(boton(aplicacion.getContentPane(), "Atras").isEnabled());
		ratonEnArbol("p", MouseEvent.BUTTON1, false, 1, 2);
		assertTrue(circuito.esPrincipal());

		// A right-button press marked as a popup trigger opens the tree's context menu.
		ratonEnArbol("mi", MouseEvent.BUTTON3, true, 1);
		elegirEnMenuContextual("AbrirCircuitoComponente");
		assertEquals("mi", circuito.getNombre());
		orden("Atras");
		assertTrue(circuito.esPrincipal());
		assertFalse(boton(aplicacion.getContentPane(), "Atras").isEnabled());

		enEdt(() -> {
			// Same menu, reached this time through a right-button press on the placed mi at
			// (300,300) in the circuit.
			circuito.dispatchEvent(new MouseEvent(circuito, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 300, 300, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		elegirEnMenuContextual("AbrirCircuitoComponente");
		assertEquals("mi", circuito.getNombre());
		orden("Atras");
		assertTrue(circuito.esPrincipal());
	}

	@Test
	public void crearComponenteSeRechazaSinEntradasSalidasOSinNombresUnicos() throws Exception {
		// un punto sin cables no es ni entrada ni salida
		contestar(JOptionPane.OK_OPTION, "suelto");
		colocar("PuntoEtiqueta", 400, 400);
		// With no inputs and no outputs, Macro must show ErrorCrearSinES.
		assertEquals(Idioma.getString("ErrorCrearSinES"), dialogoDe("Macro"));
		Componente not = colocar("Not", 200, 150);
		entrada("a", not.getPatillaEntrada(0));
		// An input and an output both labeled a must be refused with ErrorCrearSinNombre.
		salida("a", not.getPatillaSalida(0));
		assertEquals(Idioma.getString("ErrorCrearSinNombre"), dialogoDe("Macro"));
	}

	@Test
	public void unComponenteNoPuedeLlamarseComoOtroQueContieneAunqueSeaAnidado() throws Exception {
		proyectoConComponenteAnidado();
		String[] aviso = new String[1];
		// The warning is a dialog owned by the form. Its message is kept, it is closed with OK,
		// and the form is then disposed on the event thread.
		responder(d -> d.getOwner() instanceof FormularioMacro, d -> {
			JOptionPane panel = buscar(d, JOptionPane.class);
			aviso[0] = String.valueOf(panel.getMessage());
			panel.setValue(JOptionPane.OK_OPTION);
			SwingUtilities.invokeLater(() -> d.getOwner().dispose());
		});
		// "Interior" differs from the nested interior only in case, yet it must be refused, and
		// the tree must keep exactly exterior and interior.
		crearComponente("Interior");
		assertEquals(Idioma.getString("NombreComponentesRepetido"), aviso[0]);
		assertEquals(Arrays.asList("exterior", "interior"), aplicacion.getComponentesArbol());
	}

	@Test
	public void noSeGuardaUnSubcircuitoSiCambiaSuInterfaz() throws Exception {
		guardarProyectoNuevo();
		montarAnd();
		crearComponente("mi");
		orden("Guardar");
		// Opens mi's circuit from the tree. Double-clicking point a with c queued relabels it,
		// which changes the component's inputs.
		ratonEnArbol("mi", MouseEvent.BUTTON1, false, 1, 2);
		Point a = punto("a").getCentro();
		contestar(JOptionPane.OK_OPTION, "c");
		dobleClic(a.x, a.y);
		assertNotNull(punto("c"));
		assertEquals(Idioma.getString("ErrorInterfazCambiada"), dialogoDe("Guardar"));
		File cir = new File(carpeta.getRoot(), "mi.cir");
		// The refused save leaves the file with the old label a.
		assertTrue(new String(Files.readAllBytes(cir.toPath()), StandardCharsets.UTF_8).contains("<etiqueta>a</etiqueta>"));

		// Renaming the point back to a restores the interface, so Guardar shows no dialog and ends
		// up disabled.
		contestar(JOptionPane.OK_OPTION, "a");
		dobleClic(a.x, a.y);
		assertEquals(null, dialogoDe("Guardar"));
		assertFalse(boton(aplicacion.getContentPane(), "Guardar").isEnabled());
	}
}
