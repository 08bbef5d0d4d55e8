package secd;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

import secd.componentes.Componente;

/**
 * Base de las pruebas: arranca la aplicación como lo hace main y la maneja con los eventos de
 * ratón, teclado y órdenes que produciría un usuario. Los diálogos modales se contestan desde otro
 * hilo, para que ninguna prueba se quede esperando.
 */
public abstract class PruebaAplicacion {
	protected Aplicacion aplicacion;
	protected Circuito circuito;
	protected Proyecto proyecto;

	@Before
	public void arrancar() throws Exception {
		enEdt(() -> {
			aplicacion = new Aplicacion();
			aplicacion.setSize(1000, 700);
			aplicacion.setVisible(true);
			return null;
		});
		circuito = (Circuito) campo("circuitoEnPantalla");
		proyecto = (Proyecto) campo("proyecto");
	}

	/** Un diálogo modal sin contestar hace fallar la prueba en lugar de colgarla. */
	@Rule
	public Timeout limite = Timeout.seconds(60);

	/** Hilos que esperan diálogos; se paran al acabar cada prueba. */
	private static final List<Thread> respuestas = new ArrayList<Thread>();

	@After
	public void cerrar() throws Exception {
		synchronized (respuestas) {
			for (Thread t : respuestas)
				t.interrupt();
			respuestas.clear();
		}
		// El directorio del proyecto es estático y pasaría a la prueba siguiente
		if (proyecto != null)
			proyecto.setPath(null);
		enEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	protected Object campo(String nombre) throws Exception {
		Field f = Aplicacion.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(aplicacion);
	}

	protected static <T> T enEdt(Callable<T> tarea) throws Exception {
		AtomicReference<T> resultado = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				resultado.set(tarea.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return resultado.get();
	}

	/** Orden de un menú o de un botón. */
	protected void orden(String comando) throws Exception {
		enEdt(() -> {
			aplicacion.actionPerformed(new ActionEvent(aplicacion, ActionEvent.ACTION_PERFORMED, comando));
			return null;
		});
	}

	/** Pulsa el elemento de la barra de menús con esa orden, como un usuario. */
	protected void menu(String comando) throws Exception {
		enEdt(() -> {
			JMenuItem item = buscarMenu(aplicacion.getJMenuBar(), comando);
			item.doClick(0);
			return null;
		});
	}

	private static JMenuItem buscarMenu(MenuElement elemento, String comando) {
		for (MenuElement hijo : elemento.getSubElements()) {
			if (hijo instanceof JMenuItem && !(hijo instanceof JMenu) && comando.equals(((JMenuItem) hijo).getActionCommand()))
				return (JMenuItem) hijo;
			JMenuItem encontrado = buscarMenu(hijo, comando);
			if (encontrado != null)
				return encontrado;
		}
		return null;
	}

	/** Pinta el circuito en una imagen, como lo haría la pantalla. */
	protected BufferedImage pintar() throws Exception {
		return enEdt(() -> {
			BufferedImage imagen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = imagen.createGraphics();
			g.setClip(0, 0, 400, 400);
			circuito.paint(g);
			g.dispose();
			return imagen;
		});
	}

	private void raton(int id, Point p, int clics, int modificadores) {
		circuito.dispatchEvent(new MouseEvent(circuito, id, System.currentTimeMillis(), modificadores,
				p.x, p.y, clics, false, MouseEvent.BUTTON1));
	}

	/** Pulsa y suelta el botón izquierdo en p, en coordenadas del circuito a escala 1. */
	protected void clic(int x, int y) throws Exception {
		Point p = new Point(x, y);
		enEdt(() -> {
			raton(MouseEvent.MOUSE_MOVED, p, 0, 0);
			raton(MouseEvent.MOUSE_PRESSED, p, 1, InputEvent.BUTTON1_DOWN_MASK);
			raton(MouseEvent.MOUSE_RELEASED, p, 1, 0);
			raton(MouseEvent.MOUSE_CLICKED, p, 1, 0);
			return null;
		});
	}

	protected void dobleClic(int x, int y) throws Exception {
		clic(x, y);
		Point p = new Point(x, y);
		enEdt(() -> {
			raton(MouseEvent.MOUSE_PRESSED, p, 2, InputEvent.BUTTON1_DOWN_MASK);
			raton(MouseEvent.MOUSE_RELEASED, p, 2, 0);
			raton(MouseEvent.MOUSE_CLICKED, p, 2, 0);
			return null;
		});
	}

	/** Arrastra con el botón izquierdo de (x1,y1) a (x2,y2). */
	protected void arrastrar(int x1, int y1, int x2, int y2) throws Exception {
		enEdt(() -> {
			raton(MouseEvent.MOUSE_MOVED, new Point(x1, y1), 0, 0);
			raton(MouseEvent.MOUSE_PRESSED, new Point(x1, y1), 1, InputEvent.BUTTON1_DOWN_MASK);
			raton(MouseEvent.MOUSE_DRAGGED, new Point((x1 + x2) / 2, (y1 + y2) / 2), 0, InputEvent.BUTTON1_DOWN_MASK);
			raton(MouseEvent.MOUSE_DRAGGED, new Point(x2, y2), 0, InputEvent.BUTTON1_DOWN_MASK);
			raton(MouseEvent.MOUSE_RELEASED, new Point(x2, y2), 1, 0);
			return null;
		});
	}

	protected void tecla(int codigo) throws Exception {
		enEdt(() -> {
			circuito.dispatchEvent(new KeyEvent(circuito, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** Coloca un componente con su herramienta y un clic, y lo devuelve. */
	protected Componente colocar(String herramienta, int x, int y) throws Exception {
		orden(herramienta);
		clic(x, y);
		orden("Seleccionar");
		return enEdt(() -> circuito.getComponenteEn(new Point(x, y)));
	}

	/**
	 * Contesta desde otro hilo el próximo diálogo modal que se abra: la respuesta recibe el
	 * diálogo y lo cierra.
	 */
	protected static void responder(Consumer<JDialog> respuesta) {
		responder(dialogo -> true, respuesta);
	}

	/** Como responder, pero solo para el diálogo que cumpla la condición. */
	protected static void responder(Predicate<JDialog> cual, Consumer<JDialog> respuesta) {
		Thread t = new Thread(() -> {
			long fin = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < fin && !Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && cual.test((JDialog) w)) {
						try {
							SwingUtilities.invokeAndWait(() -> respuesta.accept((JDialog) w));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		synchronized (respuestas) {
			respuestas.add(t);
		}
		t.start();
	}

	/** Contesta el próximo JOptionPane con la opción dada (y el texto, si pide uno). */
	protected static void contestar(Object opcion, String texto) {
		responder(dialogo -> {
			JOptionPane panel = buscar(dialogo, JOptionPane.class);
			if (texto != null)
				panel.setInputValue(texto);
			panel.setValue(opcion);
		});
	}

	protected static <T> T buscar(Container contenedor, Class<T> tipo) {
		List<T> encontrados = todos(contenedor, tipo);
		return encontrados.isEmpty() ? null : encontrados.get(0);
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> todos(Container contenedor, Class<T> tipo) {
		List<T> lista = new ArrayList<T>();
		for (Component c : contenedor.getComponents()) {
			if (tipo.isInstance(c))
				lista.add((T) c);
			if (c instanceof Container)
				lista.addAll(todos((Container) c, tipo));
		}
		return lista;
	}

	/** El botón con esa orden dentro del contenedor. */
	protected static AbstractButton boton(Container contenedor, String comando) {
		for (AbstractButton b : todos(contenedor, AbstractButton.class))
			if (comando.equals(b.getActionCommand()))
				return b;
		return null;
	}
}
