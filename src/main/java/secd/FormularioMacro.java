/*
 * Builds a modal dialog that turns the current circuit into a reusable component. Each input and
 * output interconnection point of the circuit starts in a candidate list. The user assigns each
 * point to one of four sides and orders it there, while a preview canvas redraws the component box
 * with its pins. The four side list models are the state shared by the panel, the canvas and the
 * accept path. On accept, the dialog checks that every candidate is placed and that the name can
 * be used. Then configurarPatillasMacro writes an offset and a number onto each point, and
 * añadirComponenteDefinido reads those values back and passes them to the circuit. This order
 * matters, because both steps use the box size computed by the most recent paint of the canvas.
 */
package secd;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Dialogo;
import secd.utilidades.Distancia;
import secd.utilidades.Idioma;

/**
 * Listens to its own buttons, to keys typed in the name field and to its own window. Every user
 * action lands in actionPerformed, keyTyped or windowClosing.
 */
public class FormularioMacro extends JDialog implements ActionListener,
		KeyListener, WindowListener {

	/**
	 * Clase dibujante de la previsualización de un componente
	 * 
	 */
	class CanvasPreview extends Canvas {

		private static final long serialVersionUID = 1L;
		/**
		 * Size of the component box in pixels. It is set only by calcularDimensionesComponente,
		 * which runs only from paint, so it stays 0 until the canvas has been painted once.
		 */
		private int altoDibujo;
		private int anchoDibujo;
		/**
		 * Length of each drawn pin line, and the inset of the first pin from the box corner.
		 * configurarPatillasMacro repeats this 10 as a literal when it computes pin offsets, so
		 * the two must change together.
		 */
		private final int borde = 10;
		private Point centro;
		/**
		 * Pixel gap between neighbouring pins on one side. configurarPatillasMacro uses the same
		 * 20 as a local variable, so the saved offsets match the preview.
		 */
		private final int separacionPatillas = 20;

		/**
		 * Calcula cual sera el centro del lienzo
		 * 
		 * @return el centro del lienzo
		 */
		private Point calcularCentro() {
			Point p = new Point();
			// Integer halves of the current canvas size, recomputed on every paint so the drawing
			// stays centred after a resize.
			p.x = (getSize().width) / 2;
			p.y = (getSize().height) / 2;
			return (p);
		}

		/**
		 * Calcula el ancho y el alto del dibujo del componente según el
		 * número de patillas de cada cara y el nombre del componente
		 */
		private void calcularDimensionesComponente() {
			// Primero calculo el alto
			int maxAlto, maxAncho, aux, anchoTexto;
			// The height depends on the busier vertical side. For example, 4 pins on the left and
			// 1 on the right give maxAlto 4.
			maxAlto = FormularioMacro.this.datosIzquierda.getSize();
			aux = FormularioMacro.this.datosDerecha.getSize();
			if (aux > maxAlto) {
				maxAlto = aux;
			}
			// A floor of one slot keeps the box at least 20 pixels tall even when no pin sits on
			// either vertical side.
			if (maxAlto == 0) {
				maxAlto = 1;
			}
			// Después el ancho
			maxAncho = FormularioMacro.this.datosArriba.getSize();
			aux = FormularioMacro.this.datosAbajo.getSize();
			if (aux > maxAncho) {
				maxAncho = aux;
			}
			if (maxAncho == 0) {
				maxAncho = 1;
			}
			// (n - 1) * 20 + 20 equals n * 20, so 3 top pins and 2 bottom pins give a width of 60.
			anchoDibujo = (maxAncho - 1) * separacionPatillas + separacionPatillas;
			// The name width is measured with a separate Graphics taken from the canvas, which is
			// released right after use.
			Graphics g = getGraphics();
			anchoTexto = g.getFontMetrics().stringWidth(
					FormularioMacro.this.editNombreComponente.getText());
			g.dispose();
			// Widens the box one pin slot at a time until the name fits. For example, a width of
			// 60 and a 75-pixel name give 80 after one step.
			while (anchoDibujo < anchoTexto) {
				maxAncho++;
				anchoDibujo = (maxAncho - 1) * separacionPatillas
						+ separacionPatillas;
			}
			// With 4 slots this gives a height of 80. The first pin sits 10 below the top edge and
			// the last one 10 above the bottom edge, because the slots are 20 apart.
			altoDibujo = (maxAlto - 1) * separacionPatillas + separacionPatillas;
		}

		/**
		 * Dibuja las patillas de la parte inferior del componente
		 * 
		 * @param g
		 */
		private void dibujarPatillasAbajo(Graphics g) {
			String nombre;
			int origenX, origenY;
			Point p = new Point();
			// The first bottom pin is inset by borde from the box's left edge and starts on the
			// bottom edge.
			p.x = centro.x - anchoDibujo / 2 + borde;
			p.y = centro.y + altoDibujo / 2;
			for (int i = 0; i < FormularioMacro.this.datosAbajo.getSize(); i++) {
				// Each bottom pin is a vertical stroke of length borde that hangs below the box.
				g.drawLine(p.x, p.y, p.x, p.y + borde);
				nombre = FormularioMacro.this.datosAbajo.getElementAt(i);

				// The label column starts 7 pixels left of the pin stroke and 3 pixels below the
				// box edge, so the letters fall alongside the pin.
				origenX = p.x - 7;
				origenY = p.y + 3;
				imprimirTextoVertical(nombre, origenX, origenY, g);

				p.x += separacionPatillas;
			}
		}

		/**
		 * Dibuja las patillas de la parte superior del componente
		 * 
		 * @param g
		 */
		private void dibujarPatillasArriba(Graphics g) {
			String nombre;
			int origenX, origenY;
			Point p = new Point();
			// Top pins share the x positions of the bottom pins, but each one starts borde above
			// the top edge, so its line ends on the edge.
			p.x = centro.x - anchoDibujo / 2 + borde;
			p.y = centro.y - altoDibujo / 2 - borde;
			FontMetrics fontMetrics = g.getFontMetrics();
			for (int i = 0; i < FormularioMacro.this.datosArriba.getSize(); i++) {
				g.drawLine(p.x, p.y, p.x, p.y + borde);
				nombre = FormularioMacro.this.datosArriba.getElementAt(i);
				origenX = p.x - 7;
				// Raises the label by the estimated height of its vertical column, which is length
				// times two thirds of the line height, plus 5 more. The column then ends above the
				// pin tip. For example, a 3-letter name with a line height of 12 is raised by 24 +
				// 5 from the stroke's end.
				origenY = p.y + borde
						- (int) ((nombre.length())
								* (fontMetrics.getHeight() * 2.0 / 3.0)) - 5;
				imprimirTextoVertical(nombre, origenX, origenY, g);
				p.x += separacionPatillas;
			}
		}

		/**
		 * Dibuja las patillas de la parte derecha del componente
		 * 
		 * @param g
		 */
		private void dibujarPatillasDerecha(Graphics g) {
			String nombre;
			int height;
			Point p = new Point();
			// Right pins start on the box's right edge and run borde pixels outward, beginning
			// borde below the top edge.
			p.x = centro.x + anchoDibujo / 2;
			p.y = centro.y - altoDibujo / 2 + borde;
			FontMetrics fontMetrics = g.getFontMetrics();
			for (int i = 0; i < FormularioMacro.this.datosDerecha.getSize(); i++) {
				g.drawLine(p.x, p.y, p.x + borde, p.y);
				nombre = FormularioMacro.this.datosDerecha.getElementAt(i);
				height = fontMetrics.getAscent();
				// The label starts 3 pixels right of the edge and sits slightly above the pin
				// line, because its baseline is shifted by a quarter of the ascent minus 5.
				g.drawString(nombre, p.x + 3, p.y + height / 4 - 5);
				p.y += separacionPatillas;
			}
		}

		/**
		 * Dibuja las patillas de la parte izquierda del componente
		 * 
		 * @param g
		 */
		private void dibujarPatillasIzquierda(Graphics g) {
			String nombre;
			int height, width;
			Point p = new Point();
			// Left pins start borde pixels outside the left edge, so each line ends exactly on the
			// box.
			p.x = centro.x - anchoDibujo / 2 - borde;
			p.y = centro.y - altoDibujo / 2 + borde;
			FontMetrics fontMetrics = g.getFontMetrics();
			for (int i = 0; i < FormularioMacro.this.datosIzquierda.getSize(); i++) {
				g.drawLine(p.x, p.y, p.x + borde, p.y);
				nombre = FormularioMacro.this.datosIzquierda.getElementAt(i);
				width = fontMetrics.stringWidth(nombre);
				height = fontMetrics.getAscent();
				// Right-aligns the label so that its text ends at the box edge: x = start + borde
				// - text width.
				g.drawString(nombre, p.x + borde - width, p.y + height / 4 - 5);
				p.y += separacionPatillas;
			}
		}

		/**
		 * Returns the height from the last paint. The accept path reads it to size the created
		 * component.
		 */
		public int getAltoDibujo() {
			return altoDibujo;
		}

		/**
		 * Returns the width from the last paint, including any widening needed to fit the name.
		 */
		public int getAnchoDibujo() {
			return anchoDibujo;
		}

		/**
		 * Imprime un texto con las letras en vertical
		 * 
		 * @param texto
		 *            texto a imprimir
		 * @param origenX
		 *            posición x
		 * @param origenY
		 *            posición y
		 * @param g
		 */
		private void imprimirTextoVertical(String texto, int origenX,
				int origenY, Graphics g) {
			// El texto vertical
			String letra = "";
			int offset = 0;
			FontMetrics fontMetrics = g.getFontMetrics();
			for (int i = 0; i < texto.length(); i++) {// Por cada letra
				// The compound += narrows to int after each step. With a line height of 13, the
				// step is 8.67 and the offsets come out 8, 16, 25. The first letter is already one
				// step below origenY.
				offset += fontMetrics.getHeight() * 2.0 / 3.0;
				letra = String.valueOf(texto.charAt(i));
				g.drawString(letra, origenX, origenY + offset);
			}
		}

		/**
		 * Clears to white, draws a gray frame and the name, then draws the box and the pins on all
		 * four sides. It reads the live list models and the name field, so a repaint always shows
		 * the current assignment.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(Color.WHITE);
			Rectangle rect = this.getBounds();
			g.setColor(Color.white);
			g.fillRect(0, 0, (int) rect.getWidth(), (int) rect.getHeight());
			g.setColor(Color.gray);
			g.drawRect(1, 1, (int) rect.getWidth() - 2,
					(int) rect.getHeight() - 2);
			g.setColor(Color.black);
			this.centro = calcularCentro();
			// The name and the labels are drawn at size 10.
			Font font = new Font(g.getFont().getName(), Font.PLAIN, 10);
			g.setFont(font);
			FontMetrics fontMetrics = g.getFontMetrics();
			int width = fontMetrics
					.stringWidth(FormularioMacro.this.editNombreComponente
							.getText());
			int height = fontMetrics.getAscent();
			// Must run before the box and pins are drawn, because they all use anchoDibujo and
			// altoDibujo. It also refreshes the values that the accept path reads later.
			calcularDimensionesComponente();
			// Centres the name horizontally. Adding a quarter of the ascent to the centre y puts
			// its baseline near the middle of the box.
			g.drawString(
					FormularioMacro.this.editNombreComponente.getText(),
					centro.x - width / 2, centro.y + height / 4);
			g.drawRect(centro.x - anchoDibujo / 2, centro.y - altoDibujo / 2,
					anchoDibujo, altoDibujo);
			dibujarPatillasIzquierda(g);
			dibujarPatillasDerecha(g);
			dibujarPatillasArriba(g);
			dibujarPatillasAbajo(g);
		}

	};// Fin de la clase CanvasPreview

	private static final long serialVersionUID = 1L;
	private JButton botonAbajo;
	private JButton botonAbajoBajar;
	private JButton botonAbajoSubir;
	private JButton botonAbajoSup;
	private JButton botonArriba;
	private JButton botonArribaBajar;
	private JButton botonArribaSubir;
	private JButton botonArribaSup;
	private JButton botonCancel;
	private JButton botonDerecha;
	private JButton botonDerechaBajar;
	private JButton botonDerechaSubir;
	private JButton botonDerechaSup;
	private JButton botonIzquierda;
	private JButton botonIzquierdaBajar;
	private JButton botonIzquierdaSubir;
	private JButton botonIzquierdaSup;
	private JButton botonOK;
	private CanvasPreview canvasComponente;
	/**
	 * The circuit being packaged. It supplies the interconnection points, the owner window and
	 * name checks, and it receives the created component.
	 */
	private final Circuito circuito;
	/**
	 * Each side's model holds pin labels in drawing order. A label lives in exactly one of these
	 * models or in datosCandidatos, because every move removes it from one model before adding it
	 * to another.
	 */
	private DefaultListModel<String> datosAbajo;
	private DefaultListModel<String> datosArriba;
	/**
	 * Labels not yet assigned to a side. Accept is refused while this model is non-empty.
	 */
	private DefaultListModel<String> datosCandidatos;
	private DefaultListModel<String> datosDerecha;
	private DefaultListModel<String> datosIzquierda;
	private JTextField editNombreComponente;
	private JList<String> listaAbajo;
	private JList<String> listaArriba;
	private JList<String> listaCandidatos;
	private JList<String> listaDerecha;
	private JList<String> listaIzquierda;
	private JScrollPane listScroller;
	private JScrollPane listScrollerAbajo;
	private JScrollPane listScrollerArriba;
	private JScrollPane listScrollerDerecha;
	private JScrollPane listScrollerIzquierda;
	/**
	 * Maps each label to its interconnection point. It is filled once in iniciarComponentes and
	 * used to turn side entries back into points.
	 */
	private Map<String, PuntoInterconexion> patillas;

	public FormularioMacro(Circuito cir) {
		// Modal, owned by the application window and untitled until iniciarInterfazGrafica sets
		// the title.
		super(cir.getAplicacion(), "", true);
		circuito = cir;
		iniciarInterfazGrafica();
	}

	/**
	 * Valida los datos introducidos y, si son correctos, crea el componente
	 */
	private void accionAceptar() {
		// Checks run in order: all points placed, name syntax, then name availability. Any failure
		// shows a message and leaves the dialog open. Only after all pass are offsets assigned,
		// the component added, and the dialog closed.
		String nombreComponente = editNombreComponente.getText();
		// Valido los parámetros
		if (datosCandidatos.getSize() > 0) {
			Dialogo.mostrarMensajeAviso(this, Idioma
					.getString("ColocarTodos"), Idioma
					.getString("FaltanESUbicar"));
			return;
		}

		// A name that fails this test gets an error message that lists the characters not allowed.
		if (!Proyecto.esUnNombreValido(nombreComponente)) {
			JOptionPane
					.showMessageDialog(
							this,
							Idioma.getString("MalNombre")
									+ Aplicacion.CARACTERES_NO_PERMITIDOS,
							Idioma
									.getString("ErrorCrearComponenteNombre"),
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		// sePuedeUsarNombre declares a checked exception. Any exception it throws is printed and
		// rethrown unchecked, which aborts the accept.
		try {
			if (!sePuedeUsarNombre(nombreComponente)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}

		// Obtengo la posición de cada cable de interconexión y la paso
		configurarPatillasMacro();
		// Creo el componente y lo añado al proyecto
		añadirComponenteDefinido();
		// Cierro la ventana de edición del componente
		this.dispose();
	}

	/**
	 * Deplaza hacia abajo en la lista el elemento que ha sido seleccionado
	 * 
	 * @param lista
	 * @param datos
	 */
	private void accionBajarEnLista(JList<String> lista, DefaultListModel<String> datos) {
		int indice = lista.getSelectedIndex();
		// Does nothing with no selection (-1) or when the last item is selected. A moved item
		// keeps its selection so repeated clicks keep moving it.
		if ((indice < datos.size() - 1) && (indice != -1)) {
			String objeto = datos.getElementAt(indice);
			datos.remove(indice);
			datos.insertElementAt(objeto, indice + 1);
			lista.setSelectedIndex(indice + 1);
		}
	}

	/**
	 * Mueve el objeto seleccionado hacia la lista de candidatos
	 */
	private void accionBorrarEnLista(JList<String> lista, DefaultListModel<String> datos) {
		// With no selection this does nothing.
		int indice = lista.getSelectedIndex();
		if (indice != -1) {
			String objeto = datos.getElementAt(indice);
			datos.remove(indice);
			// A removed point goes to the end of the candidate list, not back to its sorted place.
			datosCandidatos.addElement(objeto);
		}
	}

	/**
	 * Mueve el objeto de la caja de candidatos a ser un punto de interconexión
	 * de uno de los lados del componente
	 */
	private void accionInsertarEnPosicion(ActionEvent e) {
		String objetoCandidato;
		// Needs a selected candidate. With nothing selected, a side button does nothing.
		int indiceCandidato = listaCandidatos.getSelectedIndex();
		if (indiceCandidato != -1) {
			objetoCandidato = datosCandidatos.getElementAt(indiceCandidato);
			// The check runs before the candidate is removed, so a rejected move leaves every list
			// unchanged.
			if (hayEntradasSalidasMezcladas(objetoCandidato, e
					.getActionCommand())) {
				return;
			}
			// Como es el punto de interconexión actual es sacado de la lista
			// de candidatos
			datosCandidatos.remove(indiceCandidato);
			// Y se añade al lado que le corresponde
			if (e.getActionCommand().equals("Arriba")) {
				// The action command names the side. New pins are appended, so they appear last on
				// that side.
				datosArriba.addElement(objetoCandidato);
			} else if (e.getActionCommand().equals("Abajo")) {
				datosAbajo.addElement(objetoCandidato);
			} else if (e.getActionCommand().equals("Izquierda")) {
				datosIzquierda.addElement(objetoCandidato);
			} else if (e.getActionCommand().equals("Derecha")) {
				datosDerecha.addElement(objetoCandidato);
			}
			// Selecciono por defecto el primer elemento de la lista de
			// candidatos
			if (datosCandidatos.size() > 0) {
				// Reselects the first candidate so that the next side button can act without a new
				// click.
				listaCandidatos.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Sube en la lista el elemento que ha sido seleccionado
	 * 
	 * @param lista
	 * @param datos
	 */
	private void accionSubirEnLista(JList<String> lista, DefaultListModel<String> datos) {
		String objeto;
		int indice = lista.getSelectedIndex();
		// indice >= 1 rules out both no selection (-1) and the first row, which cannot move up.
		if (indice >= 1) {
			objeto = datos.getElementAt(indice);
			datos.remove(indice);
			datos.insertElementAt(objeto, indice - 1);
			lista.setSelectedIndex(indice - 1);
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Every action scrolls the candidate list back to the top.
		listScroller.getVerticalScrollBar().setValue(0);
		if (e.getActionCommand().equals("Arriba")
				|| e.getActionCommand().equals("Izquierda")
				|| e.getActionCommand().equals("Derecha")
				|| e.getActionCommand().equals("Abajo")) {
			accionInsertarEnPosicion(e);
		} else if (e.getActionCommand().equals("botonArribaSup")) {
		    accionBorrarEnLista(this.listaArriba, this.datosArriba);
		} else if (e.getActionCommand().equals("botonArribaSubir")) {
		    accionSubirEnLista(this.listaArriba, this.datosArriba);
		} else if (e.getActionCommand().equals("botonArribaBajar")) {
		    accionBajarEnLista(this.listaArriba, this.datosArriba);
		} else if (e.getActionCommand().equals("botonAbajoSup")) {
		    accionBorrarEnLista(this.listaAbajo, this.datosAbajo);
		} else if (e.getActionCommand().equals("botonAbajoSubir")) {
		    accionSubirEnLista(this.listaAbajo, this.datosAbajo);
		} else if (e.getActionCommand().equals("botonAbajoBajar")) {
		    accionBajarEnLista(this.listaAbajo, this.datosAbajo);
		} else if (e.getActionCommand().equals("botonIzquierdaSup")) {
		    accionBorrarEnLista(this.listaIzquierda, this.datosIzquierda);
		} else if (e.getActionCommand().equals("botonIzquierdaSubir")) {
		    accionSubirEnLista(this.listaIzquierda, this.datosIzquierda);
		} else if (e.getActionCommand().equals("botonIzquierdaBajar")) {
		    accionBajarEnLista(this.listaIzquierda, this.datosIzquierda);
		} else if (e.getActionCommand().equals("botonDerechaSup")) {
		    accionBorrarEnLista(this.listaDerecha, this.datosDerecha);
		} else if (e.getActionCommand().equals("botonDerechaSubir")) {
		    accionSubirEnLista(this.listaDerecha, this.datosDerecha);
		} else if (e.getActionCommand().equals("botonDerechaBajar")) {
		    accionBajarEnLista(this.listaDerecha, this.datosDerecha);
		} else if (e.getActionCommand().equals("Cancelar")) {
		    // JOptionPane.YES_OPTION and OK_OPTION are both 0, so choosing Yes confirms the
		    // cancel.
		    boolean resultado = JOptionPane
					.showConfirmDialog(
							this,
                            Idioma.getString("MensajeCancelar"),
							Idioma.getString("CancelarCreacion"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION;
			if (resultado) {
			    this.dispose();
			    return;
			}
		} else if (e.getActionCommand().equals("Aceptar")) {
		    // Returns before the repaint, because a successful accept has already disposed of the
		    // dialog.
		    accionAceptar();
			return;
		}
		// Reached after every list edit, and after a declined cancel, so the preview follows the
		// lists.
		canvasComponente.repaint();
	}

	/**
	 * Añade al circuito el componente definido con las patillas configuradas
	 */
	private void añadirComponenteDefinido() {
		// The four sides are read in the same order as in configurarPatillasMacro: left, bottom,
		// top, right. Numbers were handed out in that order, so the position at index i of each
		// list belongs to the pin numbered i.
		String nombreComponente = editNombreComponente.getText();
		int ancho, alto;
		PuntoInterconexion punto;
		List<Distancia> posicionesEntradas = new ArrayList<Distancia>();
		List<Distancia> posicionesSalidas = new ArrayList<Distancia>();
		Map<String, Integer> mapeoEntradas = new Hashtable<String, Integer>();
		Map<String, Integer> mapeoSalidas = new Hashtable<String, Integer>();

		for (int i = 0; i < datosIzquierda.size(); i++) {
            punto = patillas.get(datosIzquierda.getElementAt(i));
            insertarPatilla(punto, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		for (int i = 0; i < datosAbajo.size(); i++) {
            punto = patillas.get(datosAbajo.getElementAt(i));
            insertarPatilla(punto, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		for (int i = 0; i < datosArriba.size(); i++) {
            punto = patillas.get(datosArriba.getElementAt(i));
            insertarPatilla(punto, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		for (int i = 0; i < datosDerecha.size(); i++) {
            punto = patillas.get(datosDerecha.getElementAt(i));
            insertarPatilla(punto, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}

		// Uses the box size from the last paint, which is the same size configurarPatillasMacro
		// used for the offsets.
		ancho = canvasComponente.getAnchoDibujo();// Obtengo el ancho y el alto
		// que tenia en dibujo
		alto = canvasComponente.getAltoDibujo();
        circuito.añadirComponenteDefinido(nombreComponente, ancho, alto, 
                posicionesEntradas, posicionesSalidas, 
                mapeoEntradas, mapeoSalidas);
	}

	/**
	 * Configura las posiciones de las patillas del componente nuevo para
	 * cargarlas
	 */
	private void configurarPatillasMacro() {
		// Inputs and outputs are numbered separately, and each counter keeps running across all
		// four sides. For example, inputs A and B on the left and C on top get 0, 1 and 2, while a
		// single output on the right gets 0.
		int numeroEntrada = 0;
		int numeroSalida = 0;
		int separacionPatillas = 20;
		String etiquetaPatilla;
		int ancho = canvasComponente.getAnchoDibujo();// Obtengo el ancho y el
		// alto que tenia en
		// dibujo
		int alto = canvasComponente.getAltoDibujo();
		// Posicion inicial de la patilla en caso de ir por la izquierda
		Distancia distancia = new Distancia(-10 - ancho / 2, -alto / 2 + 10);
		PuntoInterconexion patilla;

		for (int i = 0; i < datosIzquierda.size(); i++) {
			etiquetaPatilla = datosIzquierda.getElementAt(i);
			patilla = patillas.get(etiquetaPatilla);
			// A point that is neither an input nor an output gets no offset or number, but still
			// takes up a position slot.
			if (patilla.esEntrada()) {
				patilla.setCargarComoEntrada("izquierda");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			} else if (patilla.esSalida()) {
				patilla.setCargarComoSalida("izquierda");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			// Makes a fresh Distancia before stepping, so the object just handed to the current
			// pin is not changed afterwards.
			distancia = new Distancia(distancia.x, distancia.y);
			distancia.y += separacionPatillas;
		}
		// Posicion inicial de la patilla en caso de ir por debajo
		distancia = new Distancia(10 - ancho / 2, alto / 2 + 10);
		for (int i = 0; i < datosAbajo.size(); i++) {
			etiquetaPatilla = datosAbajo.getElementAt(i);
			patilla = patillas.get(etiquetaPatilla);
			if (patilla.esEntrada()) {
				patilla.setCargarComoEntrada("abajo");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			} else if (patilla.esSalida()) {
				patilla.setCargarComoSalida("abajo");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia = new Distancia(distancia.x, distancia.y);
			distancia.x += separacionPatillas;
		}
		// Posicion inicial de la patilla en caso de ir por arriba

		distancia = new Distancia(10 - ancho / 2, -alto / 2 - 10);
		// Top pins use the same x steps as the bottom pins, but at y = -alto / 2 - 10.
		for (int i = 0; i < datosArriba.size(); i++) {
			etiquetaPatilla = datosArriba.getElementAt(i);
			patilla = patillas.get(etiquetaPatilla);
			if (patilla.esEntrada()) {
				patilla.setCargarComoEntrada("arriba");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			} else if (patilla.esSalida()) {
				patilla.setCargarComoSalida("arriba");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia = new Distancia(distancia.x, distancia.y);
			distancia.x += separacionPatillas;
		}
		// Posicion inicial de la patilla en caso de ir por la derecha
		distancia = new Distancia(10 + ancho / 2, -alto / 2 + 10);
		// Right pins sit at x = ancho / 2 + 10 and step down from -alto / 2 + 10, mirroring the
		// left side.
		for (int i = 0; i < datosDerecha.size(); i++) {
			etiquetaPatilla = datosDerecha.getElementAt(i);
			patilla = patillas.get(etiquetaPatilla);
			if (patilla.esEntrada()) {
				patilla.setCargarComoEntrada("derecha");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			} else if (patilla.esSalida()) {
				patilla.setCargarComoSalida("derecha");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia = new Distancia(distancia.x, distancia.y);
			distancia.y += separacionPatillas;
		}
	}

	/**
	 * Construye un panel con todos los componentes
	 */
	public JComponent construirPanel() {
		// Creates every widget and list model first, because the layout below places those fields.
		iniciarComponentes();

		// Column 1 holds labels and lists, column 3 the action buttons, and column 5 the preview.
		// The odd rows hold content and the even rows are gaps.
		FormLayout disposicion = new FormLayout(
				"left:pref, 3dlu, pref, 15dlu, center:pref, 3dlu",
				"p, 3dlu, p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p,"
						+ " 2dlu, p, 2dlu, p, 10dlu,p, 2dlu, p, 2dlu,"
						+ " p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p,"
						+ " 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu,"
						+ " p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu, p ");
		PanelBuilder panel = new PanelBuilder(disposicion);
		panel.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();
		// Introduzco el nombre del componente del nuevo operador
		panel.addLabel(Idioma.getString("NombreComponente"), cc.xyw(1, 3, 5));
		// The name field spans columns 1 to 3 under a label that spans all five columns.
		panel.add(editNombreComponente, cc.xyw(1, 5, 3));
		panel.addLabel(Idioma.getString("PuntosCandidatos"), cc.xy(1, 7));
		panel.add(listScroller, cc.xywh(1, 9, 1, 7));
		panel.add(botonArriba, cc.xy(3, 9));
		panel.add(botonAbajo, cc.xy(3, 11));
		panel.add(botonIzquierda, cc.xy(3, 13));
		panel.add(botonDerecha, cc.xy(3, 15));
		panel.addLabel(Idioma.getString("PuntosArriba"), cc.xy(1, 17));
		panel.add(listScrollerArriba, cc.xywh(1, 19, 1, 5));
		panel.add(botonArribaSup, cc.xy(3, 19));
		panel.add(botonArribaSubir, cc.xy(3, 21));
		panel.add(botonArribaBajar, cc.xy(3, 23));
		panel.addLabel(Idioma.getString("PuntosAbajo"), cc.xy(1, 25));
		panel.add(listScrollerAbajo, cc.xywh(1, 27, 1, 5));
		panel.add(botonAbajoSup, cc.xy(3, 27));
		panel.add(botonAbajoSubir, cc.xy(3, 29));
		panel.add(botonAbajoBajar, cc.xy(3, 31));
		panel.addLabel(Idioma.getString("PuntosIzquierda"), cc.xy(1, 33));
		panel.add(listScrollerIzquierda, cc.xywh(1, 35, 1, 5));
		panel.add(botonIzquierdaSup, cc.xy(3, 35));
		panel.add(botonIzquierdaSubir, cc.xy(3, 37));
		panel.add(botonIzquierdaBajar, cc.xy(3, 39));
		panel.addLabel(Idioma.getString("PuntosDerecha"), cc.xy(1, 41));
		panel.add(listScrollerDerecha, cc.xywh(1, 43, 1, 5));
		panel.add(botonDerechaSup, cc.xy(3, 43));
		panel.add(botonDerechaSubir, cc.xy(3, 45));
		panel.add(botonDerechaBajar, cc.xy(3, 47));
		panel.addLabel(Idioma.getString("Interfaz"), cc.xywh(5, 3, 1, 1));
		// The preview spans rows 5 to 47, the full height of the list section. The OK and Cancel
		// bar sits below it at row 49.
		panel.add(canvasComponente, cc.xywh(5, 5, 1, 43));
		panel.add(ButtonBarFactory.buildOKCancelBar(botonOK, botonCancel), cc
				.xyw(1, 49, 5));
		return panel.getPanel();
	}

	/**
	 * Comprueba si el nombre del nuevo componente permite crearlo
	 * 
	 * @param nombreComponente
	 * @return true si se puede crear el componente con ese nombre
	 * @throws Exception
	 */
	private boolean sePuedeUsarNombre(String nombreComponente)
			throws Exception {
		// Rejects a name made only of spaces.
		if (!(nombreComponente.trim().length() >= 1)) {
			Dialogo.mostrarMensajeAviso(this, Idioma
					.getString("NuevoComponenteNombre"), "Error");
			return false;
		}
		// A name already used by a component inside this circuit is refused outright, with no
		// prompt.
		if (this.circuito.seUsaComponente(nombreComponente)) {
			Dialogo.mostrarMensajeAviso(this, Idioma
					.getString("NombreComponentesRepetido"), "Error");
			return false;
		}

		// A name already in the application's tree, or already in the project directory, is
		// allowed only if the user answers Yes to the matching prompt.
		if (this.circuito
				.getAplicacion().existeComponenteEnArbol(
						nombreComponente)) {
			int respuesta = Dialogo
					.mostrarDialogoComponenteDuplicado(this);
			if (respuesta != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		if (Proyecto.existeComponenteEnDirectorio(nombreComponente)) {
			int respuesta = Dialogo
					.mostrarDialogoComponenteExistente(this);
			if (respuesta != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Comprueba si al insertar el candidato en un lado del componente se
	 * producen mezcla de entradas y salidas
	 * 
	 * @param objetoCandidato
	 * @param ladoElegido
	 * @return true si hay mezcla
	 */
    private boolean hayEntradasSalidasMezcladas(final String objetoCandidato, final String ladoElegido) {
		PuntoInterconexion punto;
		boolean elDatoCandidatoEsEntrada = false;
		boolean elDatoListaEsEntrada = false;
		DefaultListModel<String> datosDelLado;
		String etiqueta;

		// Identifico en que lado voy a dejar el punto de interconexión
		datosDelLado = this.datosCandidatos;
		// Picks the side model from the action command. Candidates is only the fallback when no
		// side name matches.
		if (ladoElegido.equals("Arriba")) {
			datosDelLado = this.datosArriba;
		}
		if (ladoElegido.equals("Derecha")) {
			datosDelLado = this.datosDerecha;
		}
		if (ladoElegido.equals("Abajo")) {
			datosDelLado = this.datosAbajo;
		}
		if (ladoElegido.equals("Izquierda")) {
			datosDelLado = this.datosIzquierda;
		}

		// Solo hago comprobaciones si en este lado hay algún punto de
		// interconexión
		if (!datosDelLado.isEmpty()) {
			// Scans the circuit's points by label to find whether the side's first entry and the
			// candidate are inputs. A label with no match counts as not an input.
			Iterator<Componente> i = circuito.getComponentes().iterator();
			Componente c;
			// Paso por todos componentes del circuito
			while (i.hasNext()) {
				c = i.next();
				if (!(c instanceof PuntoInterconexion)) {
					continue;
				}
				punto = (PuntoInterconexion) c;
				etiqueta = punto.getEtiqueta();
				// Only the first entry is checked. Every entry on a side passed this same test
				// when it was added, so one side holds only inputs or only outputs.
				if ((etiqueta != null) && etiqueta.equals(datosDelLado.get(0))) {
					elDatoListaEsEntrada = punto.esEntrada();
				} else if ((etiqueta != null)
						&& (etiqueta.equals(objetoCandidato))) {
					elDatoCandidatoEsEntrada = punto.esEntrada();
				}
			}
			// Rejects the move when exactly one of the two is an input. For example, a side
			// holding input A with output S as candidate shows the error and returns true.
			if (!((elDatoListaEsEntrada && elDatoCandidatoEsEntrada) || ((!elDatoListaEsEntrada) && (!elDatoCandidatoEsEntrada)))) {
			    Dialogo.mostrarMensajeError(this, 
			            Idioma.getString("MensajeErrorESMezcladas"), 
			            Idioma.getString("ErrorESMezcladas"));
			    return true;
			}
		}
		return false;
	}

	/**
	 * Inicializa todos los componentes
	 */
	private void iniciarComponentes() {
		editNombreComponente = new JTextField(15);
		editNombreComponente.setEnabled(true);
		editNombreComponente.addKeyListener(this);
		// The name field starts with the circuit's name. keyTyped repaints the preview as the user
		// edits it.
		editNombreComponente.setText(circuito.getNombre());

		Vector<String> candidatos = new Vector<String>();
		// Obtengo los puntos de interconexión candidatos
		PuntoInterconexion punto;
		Componente c;
		// Hashtable refuses null keys, so every input or output point needs a non-null label here.
		// If two points share a label, the map keeps the last one put while the list shows the
		// label twice.
		patillas = new Hashtable<String, PuntoInterconexion>();
		// Inputs are collected first and outputs second. Only points that are inputs or outputs
		// become candidates.
		for (int i = 0; i < circuito.getComponentes().size(); i++) {
			c = circuito.getComponentes().get(i);
			if (c instanceof PuntoInterconexion) {
				punto = (PuntoInterconexion) c;
				if (punto.esEntrada()) {
					candidatos.addElement(punto.getEtiqueta());
					patillas.put(punto.getEtiqueta(), punto);
				}
			}
		}
		for (int i = 0; i < circuito.getComponentes().size(); i++) {
			c = circuito.getComponentes().get(i);
			if (c instanceof PuntoInterconexion) {
				punto = (PuntoInterconexion) c;
				if (punto.esSalida()) {
					candidatos.addElement(punto.getEtiqueta());
					patillas.put(punto.getEtiqueta(), punto);
				}
			}
		}

		// Ordeno los candidatos por orden alfabetico inverso
		Collections.sort(candidatos, String.CASE_INSENSITIVE_ORDER);
		// Sorting ignores case and the result is reversed. For example, labels b, A and c end up
		// as c, b, A.
		Collections.reverse(candidatos);

		// Lista de candidatos
		datosCandidatos = new DefaultListModel<String>();
		for (int i = 0; i < candidatos.size(); i++) {
			datosCandidatos.addElement(candidatos.get(i));
		}

		listaCandidatos = new JList<String>(datosCandidatos);
		listScroller = new JScrollPane(listaCandidatos);
		// Every list allows single selection only, because each action reads one selected index.
		insertarListScroller(listaCandidatos, listScroller);

		// Lista de la parte de arriba
		datosArriba = new DefaultListModel<String>();
		listaArriba = new JList<String>(datosArriba);
		listScrollerArriba = new JScrollPane(listaArriba);
		insertarListScroller(listaArriba, listScrollerArriba);

		// Lista de la parte de abajo
		datosAbajo = new DefaultListModel<String>();
		listaAbajo = new JList<String>(datosAbajo);
		listScrollerAbajo = new JScrollPane(listaAbajo);
		insertarListScroller(listaAbajo, listScrollerAbajo);

		// Lista de la parte de la izquierda
		datosIzquierda = new DefaultListModel<String>();
		listaIzquierda = new JList<String>(datosIzquierda);
		listScrollerIzquierda = new JScrollPane(listaIzquierda);
		insertarListScroller(listaIzquierda, listScrollerIzquierda);

		// Lista de la parte de la derecha
		datosDerecha = new DefaultListModel<String>();
		listaDerecha = new JList<String>(datosDerecha);
		listScrollerDerecha = new JScrollPane(listaDerecha);
		insertarListScroller(listaDerecha, listScrollerDerecha);

		botonArriba = new JButton(Idioma.getString("Arriba"));
		botonArriba.setActionCommand("Arriba");
		botonAbajo = new JButton(Idioma.getString("Abajo"));
		botonAbajo.setActionCommand("Abajo");
		botonIzquierda = new JButton(Idioma.getString("Izquierda"));
		botonIzquierda.setActionCommand("Izquierda");
		botonDerecha = new JButton(Idioma.getString("Derecha"));
		botonDerecha.setActionCommand("Derecha");
		botonArriba.addActionListener(this);
		botonAbajo.addActionListener(this);
		botonIzquierda.addActionListener(this);
		botonDerecha.addActionListener(this);

		// Botones de arriba
		botonArribaSup = new JButton(Idioma.getString("Quitar"));
		botonArribaSubir = new JButton(Idioma.getString("Subir"));
		botonArribaBajar = new JButton(Idioma.getString("Bajar"));
		botonArribaSup.setActionCommand("botonArribaSup");
		botonArribaSup.addActionListener(this);
		botonArribaSubir.setActionCommand("botonArribaSubir");
		botonArribaSubir.addActionListener(this);
		botonArribaBajar.setActionCommand("botonArribaBajar");
		botonArribaBajar.addActionListener(this);

		// Botones de abajo
		botonAbajoSup = new JButton(Idioma.getString("Quitar"));
		botonAbajoSubir = new JButton(Idioma.getString("Subir"));
		botonAbajoBajar = new JButton(Idioma.getString("Bajar"));
		botonAbajoSup.setActionCommand("botonAbajoSup");
		botonAbajoSup.addActionListener(this);
		botonAbajoSubir.setActionCommand("botonAbajoSubir");
		botonAbajoSubir.addActionListener(this);
		botonAbajoBajar.setActionCommand("botonAbajoBajar");
		botonAbajoBajar.addActionListener(this);

		// Botones de izquierda
		botonIzquierdaSup = new JButton(Idioma.getString("Quitar"));
		botonIzquierdaSubir = new JButton(Idioma.getString("Subir"));
		botonIzquierdaBajar = new JButton(Idioma.getString("Bajar"));
		botonIzquierdaSup.setActionCommand("botonIzquierdaSup");
		botonIzquierdaSup.addActionListener(this);
		botonIzquierdaSubir.setActionCommand("botonIzquierdaSubir");
		botonIzquierdaSubir.addActionListener(this);
		botonIzquierdaBajar.setActionCommand("botonIzquierdaBajar");
		botonIzquierdaBajar.addActionListener(this);

		// Botones de derecha
		botonDerechaSup = new JButton(Idioma.getString("Quitar"));
		botonDerechaSubir = new JButton(Idioma.getString("Subir"));
		botonDerechaBajar = new JButton(Idioma.getString("Bajar"));
		botonDerechaSup.setActionCommand("botonDerechaSup");
		botonDerechaSup.addActionListener(this);
		botonDerechaSubir.setActionCommand("botonDerechaSubir");
		botonDerechaSubir.addActionListener(this);
		botonDerechaBajar.setActionCommand("botonDerechaBajar");
		botonDerechaBajar.addActionListener(this);

		// Creamos el canvasComponente
		canvasComponente = new CanvasPreview();
		// The preview asks for 300 by 300 pixels. Since the dialog is not resizable, the canvas
		// size after pack() decides where the centre falls.
		canvasComponente.setPreferredSize(new Dimension(300, 300));

		botonOK = new JButton(Idioma.getString("Aceptar"));
		botonCancel = new JButton(Idioma.getString("Cancelar"));
		botonOK.setActionCommand("Aceptar");
		botonCancel.setActionCommand("Cancelar");
		botonOK.addActionListener(this);
		botonCancel.addActionListener(this);
	}

	/**
	 * Inicializa los componentes de la interfaz gráfica
	 */
	private void iniciarInterfazGrafica() {
		try {
			// Switches the whole application's look and feel to the system one, not only this
			// dialog's. Any failure while building the dialog is rethrown unchecked.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			addWindowListener(this);
			// The close button does nothing by itself, so windowClosing can ask for confirmation
			// first.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setTitle(Idioma.getString("FormularioCreacionMacro"));
			// Construimos el panel
			JComponent panel = construirPanel();
			getContentPane().add(panel);
			pack();
			setResizable(false);
			setModal(true);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}

	private void insertarListScroller(JList<String> lista,
			JScrollPane scroll) {
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lista.setLayoutOrientation(JList.VERTICAL);
		// A visible row count of -1 is passed to the list. The preferred size set below on the
		// scroll pane fixes each list's area at 80 by 50.
		lista.setVisibleRowCount(-1);
		scroll.setPreferredSize(new Dimension(80, 50));
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}
	
    private void insertarPatilla(PuntoInterconexion patilla,
            List<Distancia> posicionesEntradas,
            List<Distancia> posicionesSalidas,
            Map<String, Integer> mapeoEntradas,
            Map<String, Integer> mapeoSalidas) {
        // Appends a new Distancia built from the point's stored offset. It also records the label
        // with the number that configurarPatillasMacro gave it, which must already have run.
        if (patilla.esEntrada()) {
            posicionesEntradas.add(new Distancia(patilla.getOffset()));
            mapeoEntradas.put(patilla.getEtiqueta(), 
                    patilla.getNumeroEntrada());
        } else if (patilla.esSalida()) {
            posicionesSalidas.add(new Distancia(patilla.getOffset()));
            mapeoSalidas.put(patilla.getEtiqueta(), 
                    patilla.getNumeroSalida());
        }
    }

	/**
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
		// Repaints on every typed key so the preview name and box width follow the text field.
		canvasComponente.repaint();
	}

	/**
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// Uses the same confirmation as the Cancel button. Answering No leaves the dialog open
		// because closing is disabled.
		boolean resultado = JOptionPane.showConfirmDialog(this, Idioma
				.getString("MensajeCancelar"), Idioma
				.getString("CancelarCreacion"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION;
		if (resultado) {
			this.dispose();
		}
		return;
	}

	/**
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
	}
}
