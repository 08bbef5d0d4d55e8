/*
 * These tests drive a running application through its project commands and check what they leave
 * on screen, in the menus and in files under a temporary folder. Commands are fired through the
 * base class helpers, and modal dialogs are answered by background threads queued with enOrden.
 * Each answered dialog's title is recorded in titulos, so a test can assert the exact sequence of
 * dialogs a command opened. Helpers build projects on disk: a labelled input wired through a Not
 * gate to a labelled output is saved and then turned into the defined component inv with the Macro
 * form. The static enMarcha stops a responder thread left over from an earlier test from answering
 * dialogs in the current one.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.utilidades.Idioma;

/**
 * Trabajos sobre el proyecto: nuevo, guardar, guardar como, abrir (también desde archivos
 * recientes), cambiar el nombre, añadir archivos, comprimir, quitar componentes y salir.
 */
public class ProyectoTest extends PruebaAplicacion {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so no project, component or
	 * zip file written here is seen by another test.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** Títulos de los diálogos contestados, en orden. */
	private final List<String> titulos = Collections.synchronizedList(new ArrayList<String>());

	/** Prueba en marcha: lo que quede por contestar de una prueba anterior no contesta en esta. */
	private static volatile ProyectoTest enMarcha;

	/**
	 * JUnit creates a new instance for every test. Pointing enMarcha at it makes the enOrden
	 * predicate false for threads queued by older instances, so they ignore the dialogs of this
	 * test.
	 */
	@Before
	public void sinDirectorio() {
		enMarcha = this;
	}

	// ----------------------------------------------------------------------------------------
	// Trabajos

	@Test
	public void nuevoProyectoVaciaLienzoArbolYMenus() throws Exception {
		// Starting from a saved project with a defined component means the reset has a path, a
		// tree entry and a menu entry to clear.
		guardarProyectoConComponente("p");
		orden("NuevoProyecto");
		assertEquals(0, circuito.getNumeroElementos());
		assertEquals(Collections.emptyList(), aplicacion.getComponentesArbol());
		assertEquals(Idioma.getString("Nuevo"), aplicacion.getNombreProyecto());
		assertEquals(Idioma.getString("TituloNuevoProyecto"), aplicacion.getTitle());
		assertNull(proyecto.getPath());
		assertFalse(itemMenu("CambiarNombreProyecto").isEnabled() || itemMenu("ComprimirZIP").isEnabled());
		// A null lookup shows that the menu entry for the defined component was removed along with
		// the project.
		assertNull(itemMenu("inv"));
	}

	@Test
	public void guardarPideNombreYCarpetaSoloLaPrimeraVez() throws Exception {
		colocar("And", 200, 200);
		File dir = carpeta.newFolder();
		// The name containing a colon is refused with an Error dialog. After that dialog is
		// acknowledged, the chooser opens again and accepts p, and the .pro extension is added to
		// make p.pro.
		enOrden(archivo(new File(dir, "ma:l")), opcion(JOptionPane.OK_OPTION, null), archivo(new File(dir, "p")));
		orden("Guardar");
		assertEquals(Arrays.asList(Idioma.getString("SeleccionarFichero"), Idioma.getString("Error"),
				Idioma.getString("SeleccionarFichero")), titulos);
		File pro = new File(dir, "p.pro");
		assertTrue(leer(pro).contains("<nombre>And</nombre>"));
		// Right after a successful save there is nothing left to save.
		assertFalse(aplicacion.getGestorInterfaz().isPermitidoGuardar());
		assertTrue(aplicacion.getTitle().contains(pro.toString()));
		assertTrue(aplicacion.getArchivosRecientes().contains(pro));
		assertTrue(itemMenu("CambiarNombreProyecto").isEnabled());

		colocar("Or", 400, 200);
		// The project now has a path, so a second Guardar writes to it directly. ordenSinDialogos
		// fails if any dialog appears.
		ordenSinDialogos("Guardar");
		assertTrue(leer(pro).contains("<nombre>Or</nombre>"));
		assertTrue(leer(pro).trim().endsWith("</proyecto>"));
	}

	@Test
	public void guardarComoEscribeOtroProyectoConSusComponentes() throws Exception {
		File p1 = guardarProyectoConComponente("p1");
		File otra = carpeta.newFolder();
		// un proyecto que ya existe solo se sobrescribe si se confirma
		enOrden(archivo(p1), opcion(JOptionPane.NO_OPTION, null), archivo(new File(otra, "p2.pro")));
		orden("GuardarComo");
		String elegir = Idioma.getString("SeleccionarFichero");
		assertEquals(Arrays.asList(elegir, Idioma.getString("SobrescribirProyecto"), elegir), titulos);
		assertEquals("p2", aplicacion.getNombreProyecto());
		// The project file refers to inv with an empty url, and the component's .cir file is
		// copied into the new folder.
		assertTrue(leer(new File(otra, "p2.pro")).contains("<circuito url='' nombre='inv'/>"));
		assertTrue(new File(otra, "inv.cir").exists());
		assertTrue(aplicacion.getArchivosRecientes().contains(new File(otra, "p2.pro")));
		assertTrue(aplicacion.getTitle().contains(new File(otra, "p2.pro").toString()));
	}

	@Test
	public void unProyectoGuardadoYAbiertoMuestraElMismoCircuitoYComponentes() throws Exception {
		File pro = guardarProyectoConComponente("p");
		ponerComponente("inv", 500, 300);
		orden("Guardar");
		// The snapshot is taken after saving, so NuevoProyecto opens no unsaved-changes question
		// and the reopened project must match it.
		String antes = describir();
		orden("NuevoProyecto");

		// Only the open chooser is expected, so any other dialog would show up as an extra title.
		enOrden(archivo(pro));
		orden("Abrir");
		assertEquals(Arrays.asList(Idioma.getString("SeleccioneFicheroCargar")), titulos);
		// describir compares each component's name, centre and rotation plus the cable count. This
		// catches lost, moved or rotated elements and dropped wires.
		assertEquals(antes, describir());
		assertEquals(Arrays.asList("inv"), aplicacion.getComponentesArbol());
		assertNotNull(itemMenu("inv"));
		assertTrue(aplicacion.getTitle().contains(pro.toString()));
		assertFalse(aplicacion.getGestorInterfaz().isPermitidoGuardar());
		assertTrue(itemMenu("ComprimirZIP").isEnabled());
		// el componente cargado se puede volver a colocar
		ponerComponente("inv", 500, 450);
		assertEquals("Definido", circuito.getComponenteEn(new Point(500, 450)).getName());
	}

	@Test
	public void lasEtiquetasConSignosDeXmlSeGuardanYSeVuelvenAAbrir() throws Exception {
		// The label mixes <, & and quotes, which must be escaped in the XML project file and
		// restored on load.
		String etiqueta = "<a & 'b'>";
		File pro = guardarProyecto("p", carpeta.newFolder());
		dibujarInversor(etiqueta);
		crearComponente("inv");
		ponerComponente("inv", 500, 300);
		orden("Guardar");
		orden("NuevoProyecto");

		// The OK answer only matters if an error dialog appears. The titles check below shows that
		// none did.
		enOrden(archivo(pro), opcion(JOptionPane.OK_OPTION, null));
		orden("Abrir");
		assertEquals(Arrays.asList(Idioma.getString("SeleccioneFicheroCargar")), titulos);
		ComponenteDefinido inv = (ComponenteDefinido) circuito.getComponenteEn(new Point(500, 300));
		assertTrue(inv.mapeoEntradas.containsKey(etiqueta));
		// After the double click, the on-screen circuit's inputs must include the escaped label
		// restored to its original text.
		dobleClic(500, 300);
		assertTrue(circuito.getEntradas().stream().anyMatch(p -> etiqueta.equals(p.getEtiqueta())));
	}

	@Test
	public void abrirUnProyectoDeUnaVersionPosteriorSeRechaza() throws Exception {
		File pro = guardarProyecto("p", carpeta.newFolder());
		// Raising the version attribute of the saved file from 1 to 2 makes it look newer than the
		// application supports. The open must fail with ErrorAbrirProyecto and leave the path
		// null, as NuevoProyecto left it.
		Files.write(pro.toPath(), leer(pro).replace("version ='1'", "version ='2'").getBytes("UTF-8"));
		orden("NuevoProyecto");
		enOrden(archivo(pro), opcion(JOptionPane.OK_OPTION, null));
		orden("Abrir");
		assertEquals(Arrays.asList(Idioma.getString("SeleccioneFicheroCargar"), Idioma.getString("ErrorAbrirProyecto")),
				titulos);
		assertNull(proyecto.getPath());
	}

	@Test
	public void archivosRecientesAbreElProyectoYQuitaElQueSeHaMovido() throws Exception {
		File pro = guardarProyectoConComponente("p");
		File movido = new File(carpeta.newFolder(), "movido.pro");
		enOrden(archivo(movido));
		// Save as leaves both p.pro and movido.pro in the recent list. The titles are cleared so
		// only later dialogs are checked.
		orden("GuardarComo");
		titulos.clear();
		orden("NuevoProyecto");

		// Recent entries use the file path as their action command.
		menu(pro.toString());
		assertEquals("p", aplicacion.getNombreProyecto());
		assertEquals(Arrays.asList("inv"), aplicacion.getComponentesArbol());
		assertEquals(3, circuito.getNumeroElementos());

		guardarPreferencias(); // como al salir con los dos en la lista
		// After the rename, the recent entry for movido points to a file that no longer exists.
		assertTrue(movido.renameTo(new File(movido.getParentFile(), "otro.pro")));
		enOrden(opcion(JOptionPane.OK_OPTION, null));
		menu(movido.toString());
		assertEquals(Arrays.asList(Idioma.getString("ErrorAbrirProyecto")), titulos);
		assertFalse(aplicacion.getArchivosRecientes().contains(movido));
		assertNull(itemMenu(movido.toString()));
		// The failed open leaves the previously opened project's folder as the current path.
		assertEquals(pro.getParentFile(), proyecto.getPath());

		// tras salir y volver a arrancar la lista es la misma
		List<File> recientes = new ArrayList<File>(aplicacion.getArchivosRecientes());
		// cerrar and arrancar are the base class @After and @Before methods, called here to
		// restart the application inside one test. The reloaded recent list must equal the saved
		// one.
		guardarPreferencias();
		cerrar();
		arrancar();
		assertEquals(recientes, aplicacion.getArchivosRecientes());
		// Emptying the list again leaves the recent entries from this test out of later starts.
		menu("LimpiarRecientes");
	}

	@Test
	public void limpiarArchivosRecientesVaciaLaLista() throws Exception {
		File pro = guardarProyecto("p", carpeta.newFolder());
		orden("NuevoProyecto");
		assertNotNull(itemMenu(pro.toString()));
		menu("LimpiarRecientes");
		assertTrue(aplicacion.getArchivosRecientes().isEmpty());
		assertNull(itemMenu(pro.toString()));
		// With no entries, the recent files submenu itself is disabled.
		assertFalse(menuRecientes().isEnabled());
	}

	@Test
	public void cambiarNombreRechazaCaracteresNoValidosYNombreVacio() throws Exception {
		File pro = guardarProyecto("p", carpeta.newFolder());
		// Five answers in order: a/b is refused, its error is acknowledged, the empty name is
		// refused, its error is acknowledged, and nuevo is accepted.
		enOrden(opcion(JOptionPane.OK_OPTION, "a/b"), opcion(JOptionPane.OK_OPTION, null),
				opcion(JOptionPane.OK_OPTION, ""), opcion(JOptionPane.OK_OPTION, null),
				opcion(JOptionPane.OK_OPTION, "nuevo"));
		menu("CambiarNombreProyecto");
		String error = Idioma.getString("ErrorCambiarNombreProyecto");
		assertEquals(Arrays.asList(Idioma.getString("NuevoNombre"), error, Idioma.getString("NuevoNombre"), error,
				Idioma.getString("NuevoNombre")), titulos);
		File nuevo = new File(pro.getParentFile(), "nuevo.pro");
		// Renaming moves the file, so p.pro is gone and nuevo.pro carries the new name attribute.
		assertFalse(pro.exists());
		assertTrue(leer(nuevo).contains("nombre='nuevo'"));
		assertEquals("nuevo", aplicacion.getNombreProyecto());
		assertTrue(aplicacion.getTitle().contains(nuevo.toString()));
		assertTrue(aplicacion.getArchivosRecientes().contains(nuevo));
		assertFalse(aplicacion.getArchivosRecientes().contains(pro));
	}

	@Test
	public void anadirArchivoImportaElCirYLosComponentesQueUsa() throws Exception {
		// The origin folder ends up holding inv.cir and doble.cir, and doble is built from an inv
		// instance.
		File origen = guardarProyectoConComponente("origen").getParentFile();
		crearComponenteQueUsaInv("doble");
		orden("Guardar");

		File destino = carpeta.newFolder();
		orden("NuevoProyecto");
		guardarProyecto("q", destino);
		// Importing doble.cir also brings in inv.cir, which doble depends on, and a
		// NuevosComponentes notice reports the added components.
		enOrden(archivo(new File(origen, "doble.cir")), opcion(JOptionPane.OK_OPTION, null));
		menu("ImportarArchivo");
		assertEquals(Arrays.asList(Idioma.getString("SeleccioneFicheroCargar"), Idioma.getString("NuevosComponentes")),
				titulos);
		assertEquals(Arrays.asList("doble", "inv"), aplicacion.getComponentesArbol());
		assertTrue(new File(destino, "doble.cir").exists() && new File(destino, "inv.cir").exists());
		// An import counts as an unsaved change.
		assertTrue(aplicacion.getGestorInterfaz().isPermitidoGuardar());
		ponerComponente("doble", 300, 300);
		assertEquals("Definido", circuito.getComponenteEn(new Point(300, 300)).getName());
	}

	@Test
	public void anadirArchivoConNombreRepetidoPideOtro() throws Exception {
		File origen = guardarProyectoConComponente("origen").getParentFile();
		File destino = carpeta.newFolder();
		orden("NuevoProyecto");
		guardarProyecto("q", destino);
		// The first import of inv.cir succeeds without further dialogs. The second one clashes by
		// name, shows ErrorAñadirArchivo and then asks for a new name, and inv2 is given.
		enOrden(archivo(new File(origen, "inv.cir")));
		orden("ImportarArchivo");
		enOrden(archivo(new File(origen, "inv.cir")), opcion(JOptionPane.OK_OPTION, null),
				opcion(JOptionPane.OK_OPTION, "inv2"));
		orden("ImportarArchivo");
		String elegir = Idioma.getString("SeleccioneFicheroCargar");
		assertEquals(Arrays.asList(elegir, elegir, Idioma.getString("ErrorAñadirArchivo"), Idioma.getString("NuevoNombre")),
				titulos);
		assertEquals(Arrays.asList("inv", "inv2"), aplicacion.getComponentesArbol());
		// The copy is written as inv2.cir with its name attribute rewritten to match.
		assertTrue(leer(new File(destino, "inv2.cir")).contains("nombre='inv2'"));

		// otro inv.cir, y se cancela el nombre nuevo: no se copia nada
		File otro = new File(origen, "inv.cir");
		String propio = leer(new File(destino, "inv.cir"));
		// The origin's inv.cir is rewritten from the destination's copy with only the label
		// changed, so it is a different component under the same file name.
		Files.write(otro.toPath(), propio.replace("<etiqueta>a</etiqueta>", "<etiqueta>e</etiqueta>").getBytes("UTF-8"));
		enOrden(archivo(otro), opcion(JOptionPane.OK_OPTION, null), opcion(JOptionPane.CANCEL_OPTION, null));
		orden("ImportarArchivo");
		assertEquals(Arrays.asList("inv", "inv2"), aplicacion.getComponentesArbol());
		// Cancelling the name prompt leaves the destination file byte for byte as it was.
		assertEquals(propio, leer(new File(destino, "inv.cir")));
	}

	@Test
	public void comprimirZipGuardaElProyectoYSusComponentes() throws Exception {
		File pro = guardarProyectoConComponente("p");
		File zip = new File(carpeta.getRoot(), "copia.zip");
		// The chooser gets copia without an extension, and the archive is written as copia.zip
		// with every entry under a copia/ folder.
		enOrden(archivo(new File(carpeta.getRoot(), "copia")));
		menu("ComprimirZIP");
		assertEquals(Arrays.asList(Idioma.getString("SelecionarUbicacionGuardarZIP")), titulos);
		try (ZipFile z = new ZipFile(zip)) {
			List<String> entradas = z.stream().map(e -> e.getName()).collect(Collectors.toList());
			assertEquals(Arrays.asList("copia/inv.cir", "copia/p.pro"), entradas);
			// The stored uncompressed size must equal the project file's size on disk, so the
			// project is zipped unchanged.
			assertEquals(pro.length(), z.getEntry("copia/p.pro").getSize());
		}
	}

	@Test
	public void quitarComponenteDelArbolSeRechazaMientrasSeUsa() throws Exception {
		guardarProyectoConComponente("p");
		// Tree row 0 is the project root and row 1 is inv. Removing it while an instance sits on
		// the main circuit is refused with ErrorCircuitoEnPrincipal.
		Componente instancia = ponerComponente("inv", 500, 300);
		enOrden(opcion(JOptionPane.OK_OPTION, null));
		menuArbol(1, "BorrarComponente");
		assertEquals(Arrays.asList(Idioma.getString("ErrorCircuitoEnPrincipal")), titulos);
		assertEquals(Arrays.asList("inv"), aplicacion.getComponentesArbol());

		// Once the instance is selected and deleted, the same removal succeeds.
		clic(instancia.getCentro().x, instancia.getCentro().y);
		orden("Borrar");
		menuArbol(1, "BorrarComponente");
		assertEquals(Collections.emptyList(), aplicacion.getComponentesArbol());
		assertNull(itemMenu("inv"));
		// Removing the component also clears the combo selection and marks the project as changed.
		assertNull(aplicacion.getGestorInterfaz().getItemSeleccionadoDelCombo());
		assertTrue(aplicacion.getGestorInterfaz().isPermitidoGuardar());
	}

	@Test
	public void quitarUnComponenteQueUsaOtroAvisaYNoDejaGuardarHastaRestaurarlo() throws Exception {
		// Whatever sits at 500,300 after doble is created is deleted and the project saved. The
		// saved text is the baseline the file must keep.
		File pro = guardarProyectoConComponente("p");
		crearComponenteQueUsaInv("doble");
		clic(500, 300);
		orden("Borrar");
		orden("Guardar");
		String guardado = leer(pro);

		enOrden(opcion(JOptionPane.OK_OPTION, null));
		// Row 2 is inv, which doble uses. Removing it brings up the BorrarComponente warning and
		// leaves only doble in the tree.
		menuArbol(2, "BorrarComponente");
		assertEquals(Arrays.asList("doble"), aplicacion.getComponentesArbol());
		colocar("And", 700, 500);
		enOrden(opcion(JOptionPane.OK_OPTION, null));
		// With a used component missing, saving is refused with ProhibidoGuardar and the file is
		// left untouched.
		orden("Guardar");
		assertEquals(Arrays.asList(Idioma.getString("BorrarComponente"), Idioma.getString("ProhibidoGuardar")), titulos);
		assertEquals(guardado, leer(pro));

		// salir guardando tampoco guarda, y el programa sigue con los cambios
		enOrden(opcion(JOptionPane.YES_OPTION, null), opcion(JOptionPane.OK_OPTION, null));
		menu("Salir");
		// Index 3 is the fourth dialog: ProhibidoGuardar, which follows the exit question answered
		// yes.
		assertEquals(Idioma.getString("ProhibidoGuardar"), titulos.get(3));
		assertTrue(aplicacion.isDisplayable() && aplicacion.hayCambios());
		assertEquals(guardado, leer(pro));
	}

	@Test
	public void salirConCambiosPreguntaYCancelarSigueEnElPrograma() throws Exception {
		colocar("And", 200, 200);
		// Cancel on the exit question must keep the window open and the changes pending.
		enOrden(opcion(JOptionPane.CANCEL_OPTION, null));
		menu("Salir");
		assertEquals(Arrays.asList(Idioma.getString("Cerrar")), titulos);
		assertTrue(aplicacion.isDisplayable() && aplicacion.hayCambios());
	}

	@Test
	public void losCambiosSinGuardarSePreguntanAntesDeDejarElProyecto() throws Exception {
		colocar("And", 200, 200);
		// Cancelling the unsaved-changes question aborts the new project, so the placed And
		// remains.
		enOrden(opcion(JOptionPane.CANCEL_OPTION, null));
		orden("NuevoProyecto");
		assertEquals(1, circuito.getNumeroElementos());

		File dir = carpeta.newFolder();
		// Yes saves first through the chooser, and then the new project is created empty.
		enOrden(opcion(JOptionPane.YES_OPTION, null), archivo(new File(dir, "p")));
		orden("NuevoProyecto");
		assertEquals(Arrays.asList(Idioma.getString("MensajeGuardar"), Idioma.getString("MensajeGuardar"),
				Idioma.getString("SeleccionarFichero")), titulos);
		assertTrue(leer(new File(dir, "p.pro")).contains("<nombre>And</nombre>"));
		assertEquals(0, circuito.getNumeroElementos());

		colocar("Or", 200, 200);
		// No skips saving, and then the open chooser is cancelled, so the Or stays on screen and
		// is never written.
		enOrden(opcion(JOptionPane.NO_OPTION, null), archivo(null));
		orden("Abrir");
		assertEquals(1, circuito.getNumeroElementos());
		assertFalse(leer(new File(dir, "p.pro")).contains("<nombre>Or</nombre>"));
	}

	@Test
	public void crearUnComponenteConOtroDentroNoOlvidaLosCambiosSinGuardar() throws Exception {
		guardarProyectoConComponente("p");
		crearComponenteQueUsaInv("doble");
		// Building a component that contains another must still leave the project marked as
		// changed.
		assertTrue(aplicacion.hayCambios());
	}

	@Test
	public void menuDeLaRaizDelArbolGuardaGuardaComoYAnadeArchivo() throws Exception {
		File dir = carpeta.newFolder();
		enOrden(archivo(new File(dir, "p1")));
		// Row 0 is the project root, whose context menu offers the same project commands as the
		// menu bar.
		menuArbol(0, "Guardar");
		assertTrue(new File(dir, "p1.pro").exists());

		dibujarInversor();
		crearComponente("inv");
		File otra = carpeta.newFolder();
		enOrden(archivo(new File(otra, "p2")));
		menuArbol(0, "GuardarComo");
		assertTrue(new File(otra, "p2.pro").exists() && new File(otra, "inv.cir").exists());

		// inv is removed from the tree and then brought back by importing inv.cir through the root
		// menu.
		menuArbol(1, "BorrarComponente");
		enOrden(archivo(new File(dir, "inv.cir")));
		menuArbol(0, "ImportarArchivo");
		assertEquals(Arrays.asList("inv"), aplicacion.getComponentesArbol());
	}

	// ----------------------------------------------------------------------------------------
	// Pasos de usuario

	/** Guarda las preferencias, como al cerrar la ventana. */
	private void guardarPreferencias() throws Exception {
		// Preferencias is read by reflection from the application's private field and written on
		// the event thread, as closing the window would do.
		enEdt(() -> {
			((Preferencias) campo("preferencias")).guardarPreferencias();
			return null;
		});
	}

	/** Guarda con la orden Guardar el proyecto en pantalla como dir/nombre.pro. */
	private File guardarProyecto(String nombre, File dir) throws Exception {
		// The name is given without an extension, and the returned path adds .pro to match what
		// Guardar writes. Clearing the titles keeps setup dialogs out of the caller's assertions.
		enOrden(archivo(new File(dir, nombre)));
		orden("Guardar");
		titulos.clear();
		return new File(dir, nombre + ".pro");
	}

	/** Guarda un proyecto nuevo con a -> Not -> s convertido en el componente «inv». */
	private File guardarProyectoConComponente(String nombre) throws Exception {
		// The project is saved before drawing, so it already has a folder when inv is created. The
		// final Guardar writes the component into the project.
		File pro = guardarProyecto(nombre, carpeta.newFolder());
		dibujarInversor();
		crearComponente("inv");
		orden("Guardar");
		return pro;
	}

	private void dibujarInversor() throws Exception {
		dibujarInversor("a");
	}

	private void dibujarInversor(String entrada) throws Exception {
		// The input label goes at x=100, the gate at 200 and the output label at 300. Each wire
		// starts or ends 5 pixels inside the gap next to a label point and snaps to the gate pin.
		etiquetado(entrada, 100, 200);
		Componente not = colocar("Not", 200, 200);
		etiquetado("s", 300, 200);
		arrastrar(105, 200, not.getPatillaEntrada(0).x, not.getPatillaEntrada(0).y);
		arrastrar(not.getPatillaSalida(0).x, not.getPatillaSalida(0).y, 295, 200);
	}

	private void etiquetado(String etiqueta, int x, int y) throws Exception {
		// Placing a label point opens a modal asking for its text, so the answer is queued first.
		// contestar does not record the title.
		contestar(JOptionPane.OK_OPTION, etiqueta);
		colocar("PuntoEtiqueta", x, y);
	}

	/** Convierte el circuito en pantalla en un componente con la orden Macro. */
	private void crearComponente(String nombre) throws Exception {
		// The form is answered before Macro runs, because Macro opens it modally. The titles are
		// cleared afterwards so the form never shows up in assertions.
		enOrden(formularioMacro(nombre));
		orden("Macro");
		titulos.clear();
	}

	/** Añade al circuito b -> inv -> t y lo convierte en un componente que usa «inv». */
	private void crearComponenteQueUsaInv(String nombre) throws Exception {
		// The same pattern as the inverter drawing, one row lower, wired around an inv instance
		// instead of a Not gate.
		Componente inv = ponerComponente("inv", 500, 300);
		etiquetado("b", 400, 300);
		etiquetado("t", 600, 300);
		arrastrar(405, 300, inv.getPatillaEntrada(0).x, inv.getPatillaEntrada(0).y);
		arrastrar(inv.getPatillaSalida(0).x, inv.getPatillaSalida(0).y, 595, 300);
		crearComponente(nombre);
	}

	/** Coloca un componente definido eligiéndolo en el menú Componentes y haciendo clic. */
	private Componente ponerComponente(String nombre, int x, int y) throws Exception {
		// The component's menu entry uses its name as action command and selects it. InsertarMacro
		// arms the tool for the click, and Seleccionar is restored so later clicks select.
		menu(nombre);
		orden("InsertarMacro");
		clic(x, y);
		orden("Seleccionar");
		return enEdt(() -> circuito.getComponenteEn(new Point(x, y)));
	}

	/** Clic derecho en una fila del árbol del proyecto y elige la orden en su menú contextual. */
	private void menuArbol(int fila, String comando) throws Exception {
		enEdt(() -> {
			JTree arbol = buscar(aplicacion.getContentPane(), JTree.class);
			Rectangle r = arbol.getRowBounds(fila);
			// A right-button press flagged as popup trigger opens the tree's context menu for the
			// row at its vertical middle.
			arbol.dispatchEvent(new MouseEvent(arbol, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		JMenuItem item = enEdt(() -> {
			// The open popup is the first element of the current menu selection path. It is hidden
			// before its item is looked up by action command.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			menu.setVisible(false);
			for (java.awt.Component c : menu.getComponents())
				if (comando.equals(((JMenuItem) c).getActionCommand()))
					return (JMenuItem) c;
			return null;
		});
		enEdt(() -> {
			// The click runs in its own event-thread call, after the popup has been found and
			// hidden.
			item.doClick(0);
			return null;
		});
	}

	/** Da la orden y comprueba que no abre ningún diálogo. */
	private void ordenSinDialogos(String comando) throws Exception {
		// invokeLater lets the command run after this call returns. If it opens a modal dialog,
		// that dialog's event loop still runs the check queued next, which closes the dialog and
		// reports its title.
		SwingUtilities.invokeLater(() -> aplicacion.actionPerformed(new ActionEvent(aplicacion,
				ActionEvent.ACTION_PERFORMED, comando)));
		String abierto = enEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
					return ((JDialog) w).getTitle();
				}
			return null;
		});
		assertNull(abierto);
	}

	// ----------------------------------------------------------------------------------------
	// Respuestas a los diálogos

	/** Contesta los próximos diálogos, uno tras otro, con estas respuestas. */
	@SafeVarargs
	private final void enOrden(Consumer<JDialog>... respuestas) {
		// An empty list ends the chain.
		if (respuestas.length == 0)
			return;
		// Each step waits for one dialog, records its title, applies the first answer and only
		// then queues the rest. This keeps the answers in the order the dialogs open.
		responder(d -> enMarcha == this, d -> {
			titulos.add(d.getTitle());
			respuestas[0].accept(d);
			enOrden(Arrays.copyOfRange(respuestas, 1, respuestas.length));
		});
	}

	/** Elige el archivo en el diálogo de archivos (null cancela). */
	private static Consumer<JDialog> archivo(File f) {
		return d -> {
			JFileChooser selector = buscar(d, JFileChooser.class);
			// A dialog without a chooser is closed unanswered, so the test does not hang and the
			// recorded title exposes the mismatch.
			if (selector == null) {
				d.dispose();
			} else if (f == null) {
				selector.cancelSelection();
			} else {
				// Selecting the file and approving it behaves like the chooser's accept button.
				selector.setSelectedFile(f);
				selector.approveSelection();
			}
		};
	}

	/** Pulsa la opción del JOptionPane, escribiendo antes el texto si lo pide. */
	private static Consumer<JDialog> opcion(Object valor, String texto) {
		return d -> {
			JOptionPane panel = buscar(d, JOptionPane.class);
			// A dialog that is not an option pane is closed, as in archivo.
			if (panel == null) {
				d.dispose();
				return;
			}
			// The input text must be set before setValue, because setting the value closes the
			// pane and the caller reads the input at that moment.
			if (texto != null)
				panel.setInputValue(texto);
			panel.setValue(valor);
		};
	}

	/**
	 * Rellena el formulario de creación de componentes: nombre, entradas a la izquierda y salidas a
	 * la derecha, y Aceptar.
	 */
	private Consumer<JDialog> formularioMacro(String nombre) {
		return d -> {
			// A dialog other than the component form is closed unanswered.
			if (!(d instanceof FormularioMacro)) {
				d.dispose();
				return;
			}
			buscar(d, JTextField.class).setText(nombre);
			JList<?> candidatos = buscar(d, JList.class);
			// The first candidate is always taken, since moving it takes it off the list. Labels
			// that are circuit inputs go left and all others go right.
			while (candidatos.getModel().getSize() > 0) {
				String etiqueta = (String) candidatos.getModel().getElementAt(0);
				candidatos.setSelectedIndex(0);
				boolean entrada = circuito.getEntradas().stream().anyMatch(p -> etiqueta.equals(p.getEtiqueta()));
				boton(d, entrada ? "Izquierda" : "Derecha").doClick(0);
			}
			// la vista previa se pinta como en pantalla: el tamaño del componente sale de ella
			Canvas vista = buscar(d, Canvas.class);
			vista.paint(vista.getGraphics());
			boton(d, "Aceptar").doClick(0);
		};
	}

	// ----------------------------------------------------------------------------------------
	// Lo que ve el usuario

	/** Elemento de la barra de menús con esa orden, o null. */
	private JMenuItem itemMenu(String comando) throws Exception {
		return enEdt(() -> {
			// Every top-level menu is searched. A null result is how the tests check that an entry
			// was removed.
			for (int i = 0; i < aplicacion.getJMenuBar().getMenuCount(); i++) {
				JMenuItem item = buscarItem(aplicacion.getJMenuBar().getMenu(i), comando);
				if (item != null)
					return item;
			}
			return null;
		});
	}

	private static JMenuItem buscarItem(JMenu menu, String comando) {
		for (java.awt.Component c : menu.getMenuComponents()) {
			// Submenus are searched into rather than matched, so only leaf items are returned.
			if (c instanceof JMenu) {
				JMenuItem item = buscarItem((JMenu) c, comando);
				if (item != null)
					return item;
			} else if (c instanceof JMenuItem && comando.equals(((JMenuItem) c).getActionCommand())) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	private JMenu menuRecientes() throws Exception {
		// LimpiarRecientes sits inside the recent files submenu. Its parent is that submenu's
		// popup, whose invoker is the submenu itself.
		return (JMenu) ((JPopupMenu) itemMenu("LimpiarRecientes").getParent()).getInvoker();
	}

	/** Componentes y cables del circuito en pantalla, como texto comparable. */
	private String describir() throws Exception {
		return enEdt(() -> {
			List<String> partes = new ArrayList<String>();
			for (Componente c : circuito.getComponentes())
				partes.add(c.getName() + c.getCentro() + c.getGrados());
			// Sorting makes the text independent of the order in which the circuit lists its
			// components.
			Collections.sort(partes);
			return partes + " cables=" + circuito.getNumeroConexiones();
		});
	}

	private static String leer(File f) throws Exception {
		// Read as UTF-8, the same encoding the tests use when they rewrite files.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
