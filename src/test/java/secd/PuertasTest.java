/*
 * Builds small circuits with simulated mouse actions on the running application and checks And,
 * Nand and Not gates against a truth table after rotation, after a save and reopen, and when
 * copied. Before each test a daemon thread starts watching for error or warning dialogs. It
 * records their title and message in avisos and closes them, so assertion messages can show them.
 * The vigilar flag stops that thread after the test. Placement, clicks and drags come from the
 * PruebaAplicacion helpers. Simulation and reading results run on the event thread through enEdt.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import secd.componentes.And;
import secd.componentes.Componente;
import secd.componentes.Inversor;
import secd.componentes.Nand;
import secd.componentes.PuntoInterconexion;
import secd.componentes.ValorLogico;

/**
 * Puertas And, Nand y Not: colocarlas, girarlas, cablearlas, simular su tabla de verdad y
 * guardarlas y abrirlas de nuevo.
 */
public class PuertasTest extends PruebaAplicacion {
	/** Avisos y errores que el programa mostró durante la prueba: se cierran y la prueba falla. */
	private final List<String> avisos = new CopyOnWriteArrayList<String>();
	/**
	 * Read by the watcher thread on each pass. It is volatile so that thread sees the false
	 * written in dejarDeVigilar.
	 */
	private volatile boolean vigilar = true;

	@Before
	public void vigilarAvisos() {
		// Polls every window about every 50 ms. A window counts only if it is a showing JDialog
		// whose JOptionPane has the error or warning type, so other option panes are left open.
		Thread t = new Thread(() -> {
			while (vigilar) {
				for (Window w : Window.getWindows()) {
					JOptionPane p = w instanceof JDialog && w.isShowing() ? buscar((JDialog) w, JOptionPane.class) : null;
					if (p != null && (p.getMessageType() == JOptionPane.ERROR_MESSAGE
							|| p.getMessageType() == JOptionPane.WARNING_MESSAGE)) {
						// Disposal is queued to the event thread instead of running on this
						// background thread. A dialog that is still showing on the next pass is
						// recorded again.
						avisos.add(((JDialog) w).getTitle() + ": " + p.getMessage());
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the watcher at once. Otherwise it stops only when vigilar
					// turns false.
					return;
				}
			}
		});
		// Daemon, so a watcher that is still sleeping cannot keep the JVM alive after the tests
		// end.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void dejarDeVigilar() {
		// The watcher sees this on its next wake-up, within about 50 ms. The next test starts a
		// new one.
		vigilar = false;
	}

	// Tabla de verdad de las entradas (x, y): And(x,y), Nand(x,y), Not(x).
	private static final String[][] TABLA = {{"0", "0", "0", "1", "1"}, {"0", "1", "0", "1", "1"},
			{"1", "0", "0", "1", "0"}, {"1", "1", "1", "0", "0"}};

	/**
	 * Queues an OK answer carrying the label before placing the labeled point. The cast assumes
	 * PuntoEtiqueta places a PuntoInterconexion.
	 */
	private PuntoInterconexion entrada(String etiqueta, int x, int y) throws Exception {
		contestar(JOptionPane.OK_OPTION, etiqueta);
		return (PuntoInterconexion) colocar("PuntoEtiqueta", x, y);
	}

	/**
	 * Places the tool and clicks it to select it, then issues the rotation command veces times.
	 * With veces at 0 the component is only placed and selected.
	 */
	private Componente girada(String herramienta, int x, int y, String giro, int veces) throws Exception {
		Componente c = colocar(herramienta, x, y);
		clic(x, y);
		for (int i = 0; i < veces; i++)
			orden(giro);
		return c;
	}

	/**
	 * And girada a 90 (a, b -> s1), Nand a 180 (c, d -> s2) y Not a 270 (e -> s3), cableadas
	 * arrastrando de patilla a patilla. Las entradas de puerta a 90: (x±10, y-30), salida (x, y+30);
	 * a 180: (x+30, y±10), salida (x-30, y); Not a 270: entrada (x, y+30), salida (x, y-30).
	 */
	private void montarCircuito() throws Exception {
		entrada("a", 200, 60);
		entrada("b", 400, 60);
		girada("And", 300, 150, "GirarDerecha", 1);
		colocar("Punto", 300, 260);
		// From a's pin at (205,60) to the And's left input. At 90 degrees that input is at
		// (300-10, 150-30) = (290,120).
		arrastrar(205, 60, 290, 120);
		arrastrar(395, 60, 310, 120);
		// The And output at (300,150+30) runs down to the point s1 at (300,260). The wire ends 5
		// px above the point's centre.
		arrastrar(300, 180, 300, 255);
		entrada("c", 850, 100);
		entrada("d", 850, 200);
		// Two right turns give 180 degrees. The inputs are then at (730,140) and (730,160) and the
		// output at (670,150), which feeds s2 at (560,150).
		girada("Nand", 700, 150, "GirarDerecha", 2);
		colocar("Punto", 560, 150);
		arrastrar(845, 100, 730, 140);
		arrastrar(845, 200, 730, 160);
		arrastrar(670, 150, 565, 150);
		entrada("e", 300, 560);
		// One left turn gives 270 degrees. The input is at (300,480), below the gate, and the
		// output is at (300,420), leading up to s3 at (300,340).
		girada("Not", 300, 450, "GirarIzquierda", 1);
		colocar("Punto", 300, 340);
		arrastrar(300, 555, 300, 480);
		arrastrar(300, 420, 300, 345);
	}

	/** Simula cada fila y comprueba las salidas s1 (And), s2 (Nand) y s3 (Not). */
	private void comprobarTablaDeVerdad() throws Exception {
		// Each row feeds x to a, c and e and y to b and d, so all three gates see the same pair.
		// For example, row {1,0} expects And 0, Nand 1 and Not 0.
		for (String[] fila : TABLA) {
			Map<String, String> valores = new HashMap<String, String>();
			valores.put("a", fila[0]);
			valores.put("c", fila[0]);
			valores.put("e", fila[0]);
			valores.put("b", fila[1]);
			valores.put("d", fila[1]);
			// Simulating and reading the three points happen in one event-thread task, so the
			// values read belong to this row.
			String[] salidas = enEdt(() -> {
				circuito.simular(valores);
				return new String[] {valor(300, 260), valor(560, 150), valor(300, 340)};
			});
			// The failure text carries the inputs and any dialogs caught, for example "entradas 10
			// []".
			String fallo = "entradas " + fila[0] + fila[1] + " " + avisos;
			assertEquals(fallo, fila[2], salidas[0]);
			assertEquals(fallo, fila[3], salidas[1]);
			assertEquals(fallo, fila[4], salidas[2]);
		}
	}

	/**
	 * Reads the value of the interconnection point at (x,y). UNO and CERO map to the table's "1"
	 * and "0", and any other value maps to its toString, which is how U is compared below.
	 */
	private String valor(int x, int y) {
		ValorLogico v = ((PuntoInterconexion) circuito.getComponenteEn(new Point(x, y))).getValor();
		return v == ValorLogico.UNO ? "1" : v == ValorLogico.CERO ? "0" : String.valueOf(v);
	}

	@Test
	public void lasPuertasGiradasYCableadasSiguenSuTablaDeVerdad() throws Exception {
		montarCircuito();
		// Eight wires: three for the And, three for the Nand and two for the Not. Each drag in
		// montarCircuito makes one connection.
		assertEquals(avisos.toString(), 8, circuito.getConexiones().size());
		comprobarTablaDeVerdad();
	}

	@Test
	public void unaEntradaSinConectarDaSalidaIndefinida() throws Exception {
		// Only a is wired to the And and its second input is left free, so its output point must
		// read U even with a at 1.
		entrada("a", 200, 60);
		girada("And", 300, 150, "GirarDerecha", 1);
		colocar("Punto", 300, 260);
		arrastrar(205, 60, 290, 120);
		arrastrar(300, 180, 300, 255);
		// Zero turns keep the Not at 0 degrees. Its input is not wired at all, and its output at
		// (630,150) feeds the point at (700,150).
		girada("Not", 600, 150, "GirarDerecha", 0);
		colocar("Punto", 700, 150);
		arrastrar(630, 150, 695, 150);
		Map<String, String> valores = new HashMap<String, String>();
		valores.put("a", "1");
		enEdt(() -> {
			circuito.simular(valores);
			return null;
		});
		assertEquals(avisos.toString(), ValorLogico.U.toString(), valor(300, 260));
		assertEquals(ValorLogico.U.toString(), valor(700, 150));
	}

	@Test
	public void lasPuertasSeGuardanYSeAbrenConSuGiroYSusCables() throws Exception {
		montarCircuito();
		// A temporary directory serves as the project path, with the project named puertas.
		File carpeta = Files.createTempDirectory("puertas").toFile();
		// The gates are recorded before saving so their centres can be looked up again after
		// reopening.
		Componente[] antes = {circuito.getComponenteEn(new Point(300, 150)),
				circuito.getComponenteEn(new Point(700, 150)), circuito.getComponenteEn(new Point(300, 450))};
		enEdt(() -> {
			proyecto.setPath(carpeta);
			aplicacion.setNombreProyectoActual("puertas");
			proyecto.guardarProyecto();
			// Saving and reopening run in one event-thread task, so the circuit has been reloaded
			// before the checks below.
			proyecto.abrirProyecto(carpeta, "puertas");
			return null;
		});
		Class<?>[] clases = {And.class, Nand.class, Inversor.class};
		String[] nombres = {"And", "Nand", "Inversor"};
		int[] grados = {90, 180, 270};
		for (int i = 0; i < 3; i++) {
			Componente c = circuito.getComponenteEn(antes[i].getCentro());
			// A different instance at the same centre shows the gate was rebuilt from the saved
			// project.
			assertNotSame(antes[i], c);
			assertEquals(avisos.toString(), clases[i], c.getClass());
			assertEquals(nombres[i], c.getName());
			// The rotation must survive the reload: 90 for And, 180 for Nand and 270 for the Not,
			// whose class and name are Inversor.
			assertEquals(grados[i], c.getGrados());
		}
		assertTrue(avisos.toString(), avisos.isEmpty());
		// The wires must survive as well, because the reopened circuit still has to follow the
		// truth table.
		comprobarTablaDeVerdad();
	}

	@Test
	public void laCopiaDeUnComponenteGiradoTieneLasPatillasDelOriginal() throws Exception {
		// Each tool is placed, rotated once to 90 degrees, copied, and then compared pin by pin
		// with its copy.
		String[] herramientas = {"And", "Or", "Xor", "Nand", "Nor", "Not", "Uno", "Bombilla"};
		for (int i = 0; i < herramientas.length; i++) {
			// Four columns 120 px apart and rows 200 px apart. For example, i = 5 (Not) lands at
			// (100+120, 150+200) = (220,350).
			Componente c = girada(herramientas[i], 100 + 120 * (i % 4), 150 + 200 * (i / 4), "GirarDerecha", 1);
			Componente copia = c.getCopiaComponente();
			assertEquals(herramientas[i], 90, copia.getGrados());
			// Every input and output pin position of the copy must equal the one on the rotated
			// original.
			for (int e = 0; e < c.getNumeroEntradas(); e++)
				assertEquals(herramientas[i], c.getPatillaEntrada(e), copia.getPatillaEntrada(e));
			for (int s = 0; s < c.getNumeroSalidas(); s++)
				assertEquals(herramientas[i], c.getPatillaSalida(s), copia.getPatillaSalida(s));
		}
	}
}
