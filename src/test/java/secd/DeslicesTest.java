/*
 * Follows user paths through edge cases: rotating a component that cannot turn, stopping the
 * simulation, cancelling exit, compressing a project to a ZIP in a good and a missing folder,
 * cancelling the rename of a duplicate defined component, and keeping tool buttons in step with
 * menu choices. Each test drives the main window through PruebaAplicacion helpers and asserts on
 * the state the application is left in.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Cursor;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;

/** Deslices corregidos en caminos del usuario: cada prueba fallaba antes de la corrección. */
public class DeslicesTest extends PruebaAplicacion {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void girarALaIzquierdaNoGiraLoQueNoPuedeGirar() throws Exception {
		Componente cero = colocar("Cero", 200, 200);
		clic(200, 200);
		// A Cero source does not rotate, so GirarIzquierda must leave it at 0 degrees.
		orden("GirarIzquierda");
		assertEquals(0, cero.getGrados());
	}

	@Test
	public void pararLaSimulacionDejaDeshacerYRehacerComoEstaban() throws Exception {
		colocar("And", 200, 200);
		// Placing the And left one undoable step, which stopping the simulation must keep, while
		// redo stays unavailable.
		orden("PararSimulacion");
		assertTrue(aplicacion.getGestorInterfaz().isPermitidoDeshacer());
		assertFalse(aplicacion.getGestorInterfaz().isPermitidoRehacer());
	}

	@Test
	public void salirCanceladoNoCambiaLaHerramienta() throws Exception {
		colocar("And", 200, 200);
		// Cancel answers the question raised on exit, so the application stays open.
		contestar(JOptionPane.CANCEL_OPTION, null);
		orden("Salir");
		assertEquals("Seleccionar", aplicacion.getComponenteActual());
	}

	@Test
	public void comprimirEnZipDevuelveElCursor() throws Exception {
		File dir = carpeta.getRoot();
		// Saves a project named "p" in the temporary folder so the ZIP command has something to
		// compress.
		enEdt(() -> {
			proyecto.setPath(dir);
			aplicacion.setNombreProyectoActual("p");
			proyecto.guardarProyecto();
			return null;
		});
		responder(d -> {
			JFileChooser chooser = buscar(d, JFileChooser.class);
			chooser.setSelectedFile(new File(dir, "p.zip"));
			chooser.approveSelection();
		});
		orden("ComprimirZIP");
		assertTrue(new File(dir, "p.zip").exists());
		assertEquals(Cursor.DEFAULT_CURSOR, aplicacion.getCursor().getType());

		// en una carpeta que no existe el ZIP falla, y el cursor vuelve igual
		responder(d -> {
			JFileChooser chooser = buscar(d, JFileChooser.class);
			// The folder "no" does not exist, so writing the ZIP fails and its RuntimeException
			// reaches the test through orden.
			chooser.setSelectedFile(new File(dir, "no/p.zip"));
			chooser.approveSelection();
		});
		try {
			orden("ComprimirZIP");
			fail();
		} catch (RuntimeException e) {
			assertFalse(new File(dir, "no/p.zip").exists());
		}
		// The wait cursor must be reset on the failing path too.
		assertEquals(Cursor.DEFAULT_CURSOR, aplicacion.getCursor().getType());
	}

	@Test
	public void cancelarOtroNombreParaUnComponenteRepetidoNoLoAñade() throws Exception {
		enEdt(() -> {
			proyecto.setPath(carpeta.getRoot());
			// The first "sumador" goes into the tree with no questions.
			aplicacion.añadirComponenteAlArbol(componente(), false);
			return null;
		});
		// Adding the same name again asks first; OK there leads to a prompt for another name,
		// which is cancelled.
		responder(d -> {
			buscar(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
			contestar(JOptionPane.CANCEL_OPTION, null);
		});
		enEdt(() -> {
			aplicacion.añadirComponenteNoExistenteAlArbol(componente());
			return null;
		});
		assertEquals(1, aplicacion.getComponentesArbol().size());
	}

	private ComponenteDefinido componente() {
		// A defined component at the origin, 40 by 40, with no pins and empty tables; only its
		// name matters here.
		return new ComponenteDefinido(new Point(0, 0), 40, 40, "sumador", new ArrayList<>(), new ArrayList<>(),
				new Hashtable<>(), new Hashtable<>(), circuito);
	}

	@Test
	public void elegirUnComponenteEnElMenuCambiaElBotonSeleccionado() throws Exception {
		JToggleButton or = boton("Or");
		enEdt(() -> {
			// Selecting the Or button first means the later menu choice has to change the selected
			// toggle.
			or.doClick(0);
			return null;
		});
		menu("And");
		assertFalse(or.isSelected());
		assertTrue(boton("And").isSelected());
	}

	private JToggleButton boton(String comando) {
		return (JToggleButton) boton(aplicacion.getContentPane(), comando);
	}
}
