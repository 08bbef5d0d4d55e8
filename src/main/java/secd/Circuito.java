/*
 * Holds the components and wires of one circuit, draws them scaled on a Swing panel, turns mouse
 * and key gestures into edits, and simulates the circuit. A press decides which gesture is under
 * way: pulling a wire from a free pin, moving one component, moving a selected group, or drawing a
 * selection box. Drags update the gesture fields, and the release turns them into an action object
 * that performs the edit. Selection is kept in each component's own selected flag plus a
 * remembered selection rectangle. Simulation sets the labelled inputs, then evaluates every output
 * point and bulb, and can copy simulated values into a nested circuit shown on screen.
 */
package secd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import secd.acciones.AccionEtiquetarEntrada;
import secd.acciones.AccionInsertarCable;
import secd.acciones.AccionMoverComponente;
import secd.acciones.AccionMoverComponenteSeleccionadoEnDireccion;
import secd.acciones.AccionMoverGrupo;
import secd.componentes.And;
import secd.componentes.BiestableD;
import secd.componentes.Bombilla;
import secd.componentes.BufferTriestado;
import secd.componentes.Cable;
import secd.componentes.Cero;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.Inversor;
import secd.componentes.Nand;
import secd.componentes.Nor;
import secd.componentes.Or;
import secd.componentes.PuntoInterconexion;
import secd.componentes.TipoConexion;
import secd.componentes.Uno;
import secd.componentes.ValorLogico;
import secd.componentes.Xor;
import secd.listeners.ComponentPopupListener;
import secd.utilidades.Dialogo;
import secd.utilidades.Distancia;
import secd.utilidades.Idioma;

/**
 * Area de trabajo en la que se dibuja y se edita un circuito: guarda sus componentes y cables,
 * los pinta, atiende los gestos del raton y del teclado y simula el circuito.
 */
public class Circuito extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Direccion en la que apunta una flecha de las patillas. */
	public enum Direccion { DireccionArriba, DireccionAbajo, DireccionIzquierda, DireccionDerecha }

	/** Paso de la rejilla a la que se ajustan los componentes. */
	private static final int REJILLA = 10;

	/**
	 * The owning application. getAplicacion casts it to Aplicacion, and every context-menu item
	 * uses it as its ActionListener, so it must be both.
	 */
	private final AplicacionInterface aplicacion;
	/**
	 * Components kept in insertion order. The order sets paint order, decides which component a
	 * click finds, and is how actualizarValoresComponentesMacro pairs components by index.
	 */
	private final List<Componente> componentes = new ArrayList<Componente>();
	/**
	 * Wires, painted after all components so they are drawn over them.
	 */
	private final List<Cable> conexiones = new ArrayList<Cable>();
	/**
	 * Colour per logic value, filled in by the constructor. setColor ignores null, so each of the
	 * four values keeps a colour.
	 */
	private final Map<ValorLogico, Color> colores = new HashMap<ValorLogico, Color>();

	private String nombre;
	private boolean esPrincipal = false;
	/**
	 * Zoom factor, kept between 1 and 4 by setEscala. Mouse coordinates are divided by it and
	 * drawing is multiplied by it.
	 */
	private int escala = 1;
	private boolean mostrarRejilla = false;
	private boolean mostrarFlechas = false;
	private boolean antialiasing = true;
	/**
	 * Last mouse position in circuit coordinates, updated on move and drag. It is the free end of
	 * the dashed wire preview.
	 */
	private Point posicionActualRaton = new Point(50, 50);
	/**
	 * Sorted "E:"/"S:" entries captured by guardarEntradasYSalidasIniciales, which
	 * interfazCambiada compares against.
	 */
	private List<String> interfazInicial = new ArrayList<String>();

	// Estado de la seleccion
	private Rectangle rectanguloSeleccionAnterior = null;
	/**
	 * Set after a paste. The next press rebuilds the selection rectangle from the pasted
	 * components before testing whether the press hits the group.
	 */
	private boolean acaboDePegar = false;

	// Estado de los gestos del raton
	private Point inicioRectangulo = null;		// seleccion por recuadro en curso
	/**
	 * Box being dragged out for selection; null when no box is in progress.
	 */
	private Rectangle rectanguloEnCurso = null;
	/**
	 * Component dragged on its own. posicionInicial is its centre at the press, which the move
	 * action receives so it can go back to it.
	 */
	private Componente componenteMoviendose = null;
	private Point posicionInicial = null;
	/**
	 * Whether the mouse has moved since the press. The first drag hides the moving component's
	 * connections.
	 */
	private boolean huboArrastre = false;
	/**
	 * Press point of a group move; destinoGrupo is its latest drag point. Together they place the
	 * ghost rectangle.
	 */
	private Point origenGrupo = null;			// movimiento de grupo en curso
	private Point destinoGrupo = null;
	/**
	 * Wire-pulling state: the flag, the component and the pin the wire starts from.
	 */
	private boolean tirandoCable = false;
	private Componente componenteOrigenCable = null;
	private Point patillaOrigenCable = null;
	/**
	 * Component currently highlighted because the mouse is over it.
	 */
	private Componente componenteBajoRaton = null;

	public Circuito(AplicacionInterface aplicacion) {
		this.aplicacion = aplicacion;
		nombre = Idioma.getString("Nuevo");
		colores.put(ValorLogico.UNO, Color.red);
		colores.put(ValorLogico.CERO, Color.blue);
		colores.put(ValorLogico.Z, Color.orange);
		colores.put(ValorLogico.U, Color.gray);
		setBackground(Color.white);
		setFocusable(true);

		// A single handler receives press, release and motion events, so every gesture reads and
		// writes the same fields.
		GestorRaton gestorRaton = new GestorRaton();
		addMouseListener(gestorRaton);
		addMouseMotionListener(gestorRaton);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				teclaPulsada(e);
			}
		});
		// mousePressed returns early for popup triggers and for buttons other than the left one,
		// which leaves those presses to this listener.
		addMouseListener(new ComponentPopupListener(aplicacion, this, crearMenuContextual()));
	}

	/**
	 * Menu contextual de los componentes. ComponentPopupListener lee sus elementos por posicion.
	 */
	private JPopupMenu crearMenuContextual() {
		JPopupMenu popup = new JPopupMenu();
		// Each pair is the action command sent to the application and the key of its translated
		// text. null becomes a separator, which also takes a position in the menu.
		String[][] elementos = {
				{"AbrirCircuitoComponente", "AbrirCircuitoMenu"},
				{"MostrarNombrePatillas", "MostrarCircuitoMenu"},
				{"SituarPuntos", "SituarPuntos"},
				null,
				{"Copiar", "Copiar"},
				{"Pegar", "Pegar"},
				{"Girar", "Girar"},
				{"AlinearH", "AlinearH"},
				{"AlinearV", "AlinearV"},
				{"Borrar", "Borrar"}};
		for (String[] elemento : elementos) {
			if (elemento == null) {
				popup.addSeparator();
			} else {
				JMenuItem item = new JMenuItem(Idioma.getString(elemento[1]));
				item.setActionCommand(elemento[0]);
				// Throws ClassCastException while building the panel if the application does not
				// implement ActionListener.
				item.addActionListener((ActionListener) aplicacion);
				popup.add(item);
			}
		}
		return popup;
	}

	/**
	 * The cast fails if the AplicacionInterface given to the constructor is not an Aplicacion.
	 */
	public Aplicacion getAplicacion() {
		return (Aplicacion) aplicacion;
	}

	//
	// ********************** Componentes y cables **********************
	//

	public List<Componente> getComponentes() {
		// Returns the live list, not a copy, so callers that change it change the circuit.
		return componentes;
	}

	public List<Cable> getConexiones() {
		return conexiones;
	}

	public int getNumeroElementos() {
		return componentes.size();
	}

	public int getNumeroConexiones() {
		return conexiones.size();
	}

	public void añadirComponente(Componente c) {
		componentes.add(c);
	}

	public void añadirComponentes(List<Componente> l) {
		componentes.addAll(l);
	}

	public void insertarComponente(int posicion, Componente c) {
		// The position is clamped to the list. With 3 components, position 7 inserts at 3 (the
		// end) and -2 inserts at 0.
		componentes.add(Math.max(0, Math.min(posicion, componentes.size())), c);
	}

	public void borrarComponente(int posicion) {
		// No clamping here: an index outside the list throws IndexOutOfBoundsException.
		componentes.remove(posicion);
	}

	public void borrarComponentes(List<Componente> l) {
		// Matches by identity, not equals. Every occurrence of the same object is removed, while
		// an equal but distinct component stays.
		for (Componente c : l)
			componentes.removeIf(otro -> otro == c);
	}

	public void añadirConexion(Cable c) {
		// Skips null and any wire already present according to equals.
		if (c != null && !conexiones.contains(c))
			conexiones.add(c);
	}

	public void insertarConexion(int posicion, Cable c) {
		// Unlike añadirConexion, this does not check for duplicates.
		conexiones.add(Math.max(0, Math.min(posicion, conexiones.size())), c);
	}

	public void borrarConexion(Cable c) {
		// Removes by identity, like borrarComponentes.
		conexiones.removeIf(otro -> otro == c);
	}

	public void borrarConexiones(List<Cable> l) {
		for (Cable c : l)
			borrarConexion(c);
	}

	//
	// ****************************** Seleccion ******************************
	//

	public void deseleccionarTodosLosComponentes() {
		// Clears the selection flags, the box in progress and the paste flag, but keeps
		// rectanguloSeleccionAnterior.
		for (Componente c : componentes)
			c.setSeleccionado(false);
		for (Cable c : conexiones)
			c.setSeleccionado(false);
		rectanguloEnCurso = null;
		acaboDePegar = false;
	}

	public List<Componente> getComponentesSeleccionados() {
		// Rebuilt on every call by scanning all components in list order. The three checks below
		// each repeat that scan.
		List<Componente> seleccionados = new ArrayList<Componente>();
		for (Componente c : componentes)
			if (c.isSeleccionado())
				seleccionados.add(c);
		return seleccionados;
	}

	public List<Cable> getConexionesSeleccionadas() {
		List<Cable> seleccionados = new ArrayList<Cable>();
		for (Cable c : conexiones)
			if (c.isSeleccionado())
				seleccionados.add(c);
		return seleccionados;
	}

	public boolean hayComponenteSeleccionado() {
		return !getComponentesSeleccionados().isEmpty();
	}

	public boolean hayVariosComponentesSeleccionados() {
		return getComponentesSeleccionados().size() > 1;
	}

	public boolean hayComponentesQuePuedenGirar() {
		for (Componente c : getComponentesSeleccionados())
			if (c.puedeGirar())
				return true;
		return false;
	}

	/**
	 * Rectangulo de la ultima seleccion; sin seleccion por recuadro, el que abarca los componentes
	 * seleccionados.
	 */
	public Rectangle getRectanguloSeleccionAnterior() {
		// Computed lazily and cached until it is set to null or replaced, so later changes to the
		// selection do not update it by themselves.
		if (rectanguloSeleccionAnterior == null)
			rectanguloSeleccionAnterior = getRectanguloSeleccionados();
		return rectanguloSeleccionAnterior;
	}

	public void setRectanguloSeleccionAnterior(Rectangle r) {
		rectanguloSeleccionAnterior = r;
	}

	/** Lo pegado queda seleccionado: el rectangulo de seleccion pasa a ser el suyo. */
	public void setAcaboDePegar(boolean b) {
		acaboDePegar = b;
		// The pasted components are the selected ones at this point, so their bounds become the
		// group rectangle.
		if (b)
			rectanguloSeleccionAnterior = getRectanguloSeleccionados();
	}

	private Rectangle getRectangulo(Componente c) {
		// Bounding box from the centre using integer halving. A 60-wide component centred at x=100
		// spans 70 to 130.
		return new Rectangle(c.getCentro().x - c.getAncho() / 2, c.getCentro().y - c.getAlto() / 2,
				c.getAncho(), c.getAlto());
	}

	/**
	 * Union of the selected components' boxes. With nothing selected it returns an empty Rectangle
	 * at the origin rather than null.
	 */
	private Rectangle getRectanguloSeleccionados() {
		Rectangle r = null;
		for (Componente c : getComponentesSeleccionados()) {
			if (r == null)
				r = getRectangulo(c);
			else
				r.add(getRectangulo(c));
		}
		return r == null ? new Rectangle() : r;
	}

	//
	// *********************** Geometria y comprobaciones ***********************
	//

	public Componente getComponenteEn(Point p) {
		// Components are checked before wires, so a point over both returns the component. Within
		// each list the first match wins.
		for (Componente c : componentes)
			if (c.contains(p))
				return c;
		for (Cable c : conexiones)
			if (c.contains(p))
				return c;
		return null;
	}

	public boolean hayComponenteEn(Point p) {
		return getComponenteEn(p) != null;
	}

	public boolean caeFuera(Componente c) {
		// The canvas is taken as a rectangle at the origin with the canvas size. The component is
		// outside if any part of its box leaves it.
		Rectangle lienzo = new Rectangle(getAplicacion().getTamañoCanvas());
		return !lienzo.contains(getRectangulo(c));
	}

	public boolean caeFuera(Point centro) {
		// Only the centre point is tested here, not the component's extent.
		return !new Rectangle(getAplicacion().getTamañoCanvas()).contains(centro);
	}

	public boolean hayColisionComponentes(Componente c, int margen) {
		// grow widens each side by margen, so a 60x60 box with margen 10 is tested as 80x80. c
		// itself is skipped by identity.
		Rectangle r = getRectangulo(c);
		r.grow(margen, margen);
		for (Componente otro : componentes)
			if (otro != c && r.intersects(getRectangulo(otro)))
				return true;
		return false;
	}

	public Point redondearPunto(Point p) {
		// Rounds each coordinate to the nearest grid multiple. (23,27) gives 2.3→2 and 2.7→3, so
		// the result is (20,30).
		return new Point(Math.round(p.x / (float) REJILLA) * REJILLA, Math.round(p.y / (float) REJILLA) * REJILLA);
	}

	public int getMaxX() {
		// Starts at 0, so negative coordinates never lower the result. It covers the right edges
		// of components and every point of the wire paths; getMaxY does the same for bottoms.
		int max = 0;
		for (Componente c : componentes)
			max = Math.max(max, c.getCentro().x + c.getAncho() / 2);
		for (Cable c : conexiones)
			if (c.getCamino() != null)
				for (Point p : c.getCamino())
					max = Math.max(max, p.x);
		return max;
	}

	public int getMaxY() {
		int max = 0;
		for (Componente c : componentes)
			max = Math.max(max, c.getCentro().y + c.getAlto() / 2);
		for (Cable c : conexiones)
			if (c.getCamino() != null)
				for (Point p : c.getCamino())
					max = Math.max(max, p.y);
		return max;
	}

	public Point getPosicionActualRaton() {
		return posicionActualRaton;
	}

	/** Busca otro camino para los cables ajenos a c que c obstaculiza. */
	public void recalcularCablesAfectados(Componente c) {
		// Goes backwards because each affected wire is removed and appended at the end. A forward
		// loop would skip the following wire and meet the moved one again.
		for (int i = conexiones.size() - 1; i >= 0; i--) {
			Cable k = conexiones.get(i);
			// Wires attached to c are left alone; only wires that c blocks get a new path.
			if (!k.esConexionDe(c) && c.impidePasoCable(k)) {
				borrarConexion(k);
				k.recalcularCamino();
				añadirConexion(k);
			}
		}
	}

	//
	// ******************* Creacion de componentes y cables *******************
	//

	/**
	 * Crea, sin añadirlo, el componente de la herramienta indicada. Devuelve null si la
	 * herramienta no crea componentes.
	 */
	public Componente crearNuevoComponente(String tipo, Point punto) {
		// Tool names map to a component and its size: 10 for points, 40 for sources, bulb and
		// buffer, 60 for gates and the flip-flop. Unknown names give null.
		switch (tipo) {
		case "PuntoEtiqueta":
			// This flag is set on the application as soon as the point is created, whether or not
			// the caller adds it.
			getAplicacion().setEsPuntoConEtiqueta(true);
			return new PuntoInterconexion(punto, 10, this);
		case "Punto":
			return new PuntoInterconexion(punto, 10, this);
		case "Uno":
			return new Uno(punto, 40, this);
		case "Cero":
			return new Cero(punto, 40);
		case "Bombilla":
			return new Bombilla(punto, 40, this);
		case "Biestable":
			return new BiestableD(punto, 60, this);
		case "And":
			return new And(punto, 60);
		case "Or":
			return new Or(punto, 60);
		case "Xor":
			return new Xor(punto, 60);
		case "Nand":
			return new Nand(punto, 60);
		case "Nor":
			return new Nor(punto, 60);
		case "Not":
			return new Inversor(punto, 60);
		case "BufferTriestado":
			return new BufferTriestado(punto, 40);
		case "ComponenteDefinido":
			// Uses whichever definition is currently selected in the application.
			return new ComponenteDefinido(getAplicacion().getComponenteDefinidoSeleccionado(), punto, this);
		default:
			return null;
		}
	}

	/**
	 * Crea un cable conectado y con su camino, sin añadirlo al circuito. Si no se pueden conectar
	 * los componentes se avisa y se devuelve null.
	 */
	public Cable crearNuevoCable(Componente origen, Componente destino, Point pOrigen, Point pDestino) {
		// Ends and components are set before conectarComponentes. If that throws, the user is
		// warned and null is returned without computing a path.
		Cable k = new Cable(this);
		k.setOrigen(pOrigen);
		k.setDestino(pDestino);
		k.setComponenteOrigen(origen);
		k.setComponenteDestino(destino);
		try {
			k.conectarComponentes(origen, pOrigen, destino, pDestino);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getAplicacion(), e.getMessage(),
					Idioma.getString("ErrorConectarComponentes"), JOptionPane.WARNING_MESSAGE);
			return null;
		}
		k.recalcularCamino();
		return k;
	}

	/** Pide la etiqueta del punto y la pone de forma que se pueda deshacer. */
	public void dobleClicSobrePunto(Point punto, Componente c) {
		// When no component is given, it is looked up at the point. Anything other than an
		// interconnection point is ignored.
		if (c == null)
			c = getComponenteEn(punto);
		if (!(c instanceof PuntoInterconexion))
			return;
		PuntoInterconexion p = (PuntoInterconexion) c;
		String vieja = p.getEtiqueta();
		String nueva = JOptionPane.showInputDialog(getAplicacion(), Idioma.getString("PuntoEtiqueta"), vieja);
		// Cancelling the dialog gives null and an unchanged label creates nothing. Otherwise the
		// change runs through an action object.
		if (nueva != null && !nueva.equals(vieja))
			new AccionEtiquetarEntrada(this, p, vieja, nueva).actionPerformed(new ActionEvent(this, 1, ""));
	}

	//
	// ************************* Vista y pintado *************************
	//

	public void mostrarRejilla(boolean b) {
		mostrarRejilla = b;
	}

	public void mostrarFlechas(boolean b) {
		mostrarFlechas = b;
	}

	public boolean getMostrarFlechas() {
		return mostrarFlechas;
	}

	public void setAntialiasing(boolean b) {
		antialiasing = b;
	}

	/**
	 * Dibuja una punta de flecha de 7 pixels que apunta en la direccion d, desplazada desp pixels
	 * de p sobre el eje de la direccion.
	 */
	public void dibujarFlecha(Graphics g, Point p, Direccion d, int desp) {
		// Example: Derecha, desp=5, p=(100,50) gives tip 5 and base -2, so the points are
		// (105,50), (98,47) and (98,53). For Izquierda the tip moves to desp-7 and the base to
		// desp.
		boolean horizontal = d == Direccion.DireccionDerecha || d == Direccion.DireccionIzquierda;
		boolean positiva = d == Direccion.DireccionDerecha || d == Direccion.DireccionAbajo;
		int punta = desp - (positiva ? 0 : 7);
		int base = desp - (positiva ? 7 : 0);
		int[] eje = {punta, base, base};
		int[] lado = {0, -3, 3};
		int[] xs = new int[3], ys = new int[3];
		for (int i = 0; i < 3; i++) {
			xs[i] = p.x + (horizontal ? eje[i] : lado[i]);
			ys[i] = p.y + (horizontal ? lado[i] : eje[i]);
		}
		g.fillPolygon(xs, ys, 3);
	}

	public Color obtenerColor(ValorLogico v) {
		// Returns null for a value that has no colour.
		return colores.get(v);
	}

	public void setColor(ValorLogico v, Color c) {
		if (c != null)
			colores.put(v, c);
	}

	public void setCursorActual(int tipoCursor) {
		setCursor(Cursor.getPredefinedCursor(tipoCursor));
	}

	/** Con false cancela el cable que se estuviera tirando. */
	public void setTirandoCable(boolean b) {
		// The point's own wire flag is cleared while the origin component is still known. The
		// fields are only reset afterwards.
		if (!b && componenteOrigenCable instanceof PuntoInterconexion)
			((PuntoInterconexion) componenteOrigenCable).setTirandoCable(false);
		tirandoCable = b;
		if (!b) {
			componenteOrigenCable = null;
			patillaOrigenCable = null;
		}
		repaint();
	}

	public int getEscala() {
		return escala;
	}

	public void setEscala(int escala) {
		// Clamps the scale to 1..4. The preferred size is the canvas size times the scale, so
		// 800x600 at scale 3 becomes 2400x1800.
		this.escala = Math.max(1, Math.min(4, escala));
		setPreferredSize(new java.awt.Dimension(getAplicacion().getTamañoCanvas().width * this.escala,
				getAplicacion().getTamañoCanvas().height * this.escala));
	}

	public void zoomIn() {
		setEscala(escala + 1);
	}

	public void zoomOut() {
		setEscala(escala - 1);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		// Works on a copy so that the scale, hints and dashed stroke do not leak to the caller.
		// The copy is disposed at the end.
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		// After scaling, everything below is drawn in circuit coordinates. aCircuito converts
		// mouse events back to the same space.
		g.scale(escala, escala);
		if (mostrarRejilla) {
			g.setColor(Color.lightGray);
			// The clip is in circuit coordinates after scaling, so only the visible area gets
			// dots. The start is snapped down to the grid: a clip x of 37 starts at 30.
			Rectangle zona = g.getClipBounds();
			for (int x = zona.x / REJILLA * REJILLA; x <= zona.x + zona.width; x += REJILLA)
				for (int y = zona.y / REJILLA * REJILLA; y <= zona.y + zona.height; y += REJILLA)
					g.drawLine(x, y, x, y);
		}
		for (Componente c : componentes)
			c.paint(g);
		// Iterates over a copy, so a change to the wire list while painting does not disturb the
		// loop.
		for (Cable c : new ArrayList<Cable>(conexiones))
			c.paint(g);
		// Dashed stroke, 4 pixels on and 4 off, shared by the wire preview, the selection box and
		// the group ghost.
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
		g.setColor(Color.gray);
		if (tirandoCable && patillaOrigenCable != null)
			g.drawLine(patillaOrigenCable.x, patillaOrigenCable.y, posicionActualRaton.x, posicionActualRaton.y);
		if (rectanguloEnCurso != null)
			g.draw(rectanguloEnCurso);
		if (origenGrupo != null && destinoGrupo != null) {
			// The remembered selection rectangle is shifted by the drag. Origin (100,100) to
			// (130,90) moves it by (30,-10).
			Rectangle fantasma = new Rectangle(getRectanguloSeleccionAnterior());
			fantasma.translate(destinoGrupo.x - origenGrupo.x, destinoGrupo.y - origenGrupo.y);
			g.draw(fantasma);
		}
		g.dispose();
	}

	//
	// ************************ Nombre del circuito ************************
	//

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNombreConExtension() {
		// ".pro" for the main circuit and ".cir" for any other, matching
		// Proyecto.obtenerExtension.
		return nombre + (esPrincipal ? ".pro" : ".cir");
	}

	public boolean esPrincipal() {
		return esPrincipal;
	}

	public void setEsPrincipal(boolean b) {
		esPrincipal = b;
	}

	//
	// *********************** Entradas y salidas ***********************
	//

	private List<PuntoInterconexion> getPuntos() {
		// Interconnection points in component order; inputs, outputs and the interface below all
		// derive from this.
		List<PuntoInterconexion> puntos = new ArrayList<PuntoInterconexion>();
		for (Componente c : componentes)
			if (c instanceof PuntoInterconexion)
				puntos.add((PuntoInterconexion) c);
		return puntos;
	}

	public List<PuntoInterconexion> getEntradas() {
		List<PuntoInterconexion> entradas = new ArrayList<PuntoInterconexion>();
		for (PuntoInterconexion p : getPuntos())
			if (p.esEntrada())
				entradas.add(p);
		return entradas;
	}

	public int getNumeroEntradas() {
		return getEntradas().size();
	}

	private static boolean tieneNombre(PuntoInterconexion p) {
		// A null, empty or whitespace-only label counts as unnamed.
		return p.getEtiqueta() != null && !p.getEtiqueta().trim().isEmpty();
	}

	public boolean todasEntradasNombradas() {
		for (PuntoInterconexion p : getEntradas())
			if (!tieneNombre(p))
				return false;
		return true;
	}

	/**
	 * A point that is both input and output is counted once here, but getInterfaz lists it twice.
	 */
	public int getNumEntradasSalidas() {
		int n = 0;
		for (PuntoInterconexion p : getPuntos())
			if (p.esEntrada() || p.esSalida())
				n++;
		return n;
	}

	/** Todas las entradas y salidas tienen etiqueta y no se repite ninguna. */
	public boolean todasEntradasSalidasNombradasCorrectamente() {
		// Labels are compared exactly and are case sensitive. An input and an output sharing a
		// label also fail.
		List<String> etiquetas = new ArrayList<String>();
		for (PuntoInterconexion p : getPuntos()) {
			if (p.esEntrada() || p.esSalida()) {
				if (!tieneNombre(p) || etiquetas.contains(p.getEtiqueta()))
					return false;
				etiquetas.add(p.getEtiqueta());
			}
		}
		return true;
	}

	/**
	 * Sorting makes the result independent of component order. A null label is added as "E:null"
	 * or "S:null".
	 */
	private List<String> getInterfaz() {
		List<String> interfaz = new ArrayList<String>();
		for (PuntoInterconexion p : getPuntos()) {
			if (p.esEntrada())
				interfaz.add("E:" + p.getEtiqueta());
			if (p.esSalida())
				interfaz.add("S:" + p.getEtiqueta());
		}
		Collections.sort(interfaz);
		return interfaz;
	}

	/** Guarda las entradas y salidas del circuito recien cargado para saber luego si cambiaron. */
	public void guardarEntradasYSalidasIniciales() {
		interfazInicial = getInterfaz();
	}

	public boolean interfazCambiada() {
		return !interfazInicial.equals(getInterfaz());
	}

	//
	// ****************************** Simulacion ******************************
	//

	/**
	 * Da a cada entrada etiquetada su valor ("1", "0" o "-1") y evalua las salidas y las bombillas,
	 * que piden a su vez el valor de los componentes que las alimentan.
	 */
	public void simular(Map<String, String> valoresEntradas) throws Exception {
		// A null map is treated as empty, so every input becomes U.
		Map<String, String> valores = valoresEntradas == null ? new HashMap<String, String>() : valoresEntradas;
		for (Componente c : componentes) {
			// Clears the done and running flags of every component so that this run evaluates
			// afresh.
			c.setSimulacionCompletada(false);
			c.setEjecutandose(false);
		}
		for (PuntoInterconexion p : getEntradas()) {
			String v = p.getEtiqueta() == null ? null : valores.get(p.getEtiqueta());
			// "1" gives UNO and "0" gives CERO. Anything else, including "-1", a missing label or
			// no entry, gives U.
			p.setValor("1".equals(v) ? ValorLogico.UNO : "0".equals(v) ? ValorLogico.CERO : ValorLogico.U);
			p.ejecutarLogicaInterna();
		}
		boolean haySalidas = false;
		try {
			// Each output point and each bulb is evaluated in turn, and they ask the components
			// feeding them for values.
			for (Componente c : componentes) {
				if ((c instanceof PuntoInterconexion && ((PuntoInterconexion) c).esSalida()) || c instanceof Bombilla) {
					c.ejecutarLogicaInterna();
					haySalidas = true;
				}
			}
		} catch (StackOverflowError e) {
			throw new Exception(e.toString(), e);
		}
		// Whether any output exists is only known after the loop, so this error comes after the
		// evaluation.
		if (!haySalidas)
			throw new Exception(Idioma.getString("ErrorSimularSinSalidas"));
		repaint();
	}

	/**
	 * Copia en los componentes en pantalla los valores simulados del subcircuito que se cargo
	 * para la simulacion con el identificador indicado.
	 */
	public void actualizarValoresComponentesMacro(String id) {
		// Nothing is copied if no list was loaded under id, if it is this circuit's own list, or
		// if the sizes differ, because components are paired by index.
		List<Componente> simulados = getAplicacion().getSubcircuitosCargados().get(id);
		if (simulados == null || simulados == componentes || simulados.size() != componentes.size())
			return;
		for (int i = 0; i < componentes.size(); i++) {
			Componente c = componentes.get(i);
			Componente s = simulados.get(i);
			// Values are copied only when both components at the same index have the matching
			// type.
			if (c instanceof PuntoInterconexion && s instanceof PuntoInterconexion)
				((PuntoInterconexion) c).setValor(((PuntoInterconexion) s).getValor());
			if (c instanceof Bombilla && s instanceof Bombilla)
				((Bombilla) c).setValor(((Bombilla) s).getValor());
			// Wire values are matched by the pin-number key of each connection map.
			copiarValores(c.conexionesEntrantes, s.conexionesEntrantes);
			copiarValores(c.conexionesSalientes, s.conexionesSalientes);
		}
		repaint();
	}

	private static void copiarValores(Map<Integer, Cable> destino, Map<Integer, Cable> origen) {
		// Walks the shown wires. A key with no simulated wire leaves that wire's value as it was.
		for (Map.Entry<Integer, Cable> e : destino.entrySet()) {
			Cable simulado = origen.get(e.getKey());
			if (simulado != null)
				e.getValue().setValor(simulado.getValor());
		}
	}

	/**
	 * Carga en pantalla el circuito del componente definido c y, si se esta simulando, muestra en
	 * el los valores simulados. Con registrar, el usuario navega hacia dentro y se puede volver
	 * atras.
	 */
	public void abrirComponenteDefinido(ComponenteDefinido c, Point punto, boolean registrar) {
		// The key is the specific name followed by Point.toString. For a component named "sumador"
		// at (120,80) it is "sumadorjava.awt.Point[x=120,y=80]".
		String id = c.getNombreEspecifico() + punto.toString();
		if (registrar) {
			getAplicacion().encolarCircuitoSuperior(c);
			getAplicacion().añadirComponenteDefinidoVisitado(c);
		}
		// con un subcircuito en pantalla siempre se puede volver atras
		getAplicacion().getGestorInterfaz().permitirIrAtras(true);
		try {
			// A load failure is shown in a dialog. The method still goes on to copy values and
			// repaint.
			getAplicacion().abrirComponenteDefinido(c.getNombreEspecifico(), false);
		} catch (Exception e) {
			Dialogo.mostrarMensajeError(getAplicacion(), e.getMessage(),
					Idioma.getString("ErrorCargarCircuito") + " " + c.getNombreEspecifico());
		}
		if (getAplicacion().isSimulando())
			actualizarValoresComponentesMacro(id);
		repaint();
	}

	//
	// ************************ Componentes definidos ************************
	//

	/** Crea el componente definido a partir de este circuito y lo añade al proyecto. */
	public void añadirComponenteDefinido(String nombre, int anchoDibujo, int altoDibujo,
			List<Distancia> offsetsEntradas, List<Distancia> offsetsSalidas,
			Map<String, Integer> mapeoEntradas, Map<String, Integer> mapeoSalidas) {
		// The definition is built at the origin, with its maps copied into Hashtables. Resetting
		// the interface baseline then makes interfazCambiada false until inputs or outputs change
		// again.
		ComponenteDefinido cd = new ComponenteDefinido(new Point(0, 0), anchoDibujo, altoDibujo, nombre,
				offsetsEntradas, offsetsSalidas, new Hashtable<String, Integer>(mapeoEntradas),
				new Hashtable<String, Integer>(mapeoSalidas), this);
		getAplicacion().añadirComponenteAlArbol(cd, true);
		guardarEntradasYSalidasIniciales();
	}

	/** Indica si el circuito contiene, directamente o anidado, el componente con ese nombre. */
	public boolean seUsaComponente(String nombre) throws Exception {
		for (Componente c : componentes) {
			if (c instanceof ComponenteDefinido) {
				ComponenteDefinido cd = (ComponenteDefinido) c;
				// The direct name match ignores case. The nested check receives the name in lower
				// case.
				if (cd.getNombreEspecifico().equalsIgnoreCase(nombre) || cd.usaComponente(nombre.toLowerCase()))
					return true;
			}
		}
		return false;
	}

	//
	// ************************* Gestos del usuario *************************
	//

	private Point aCircuito(MouseEvent e) {
		// Integer division: at scale 3, screen point (100,50) becomes (33,16).
		return new Point(e.getX() / escala, e.getY() / escala);
	}

	private boolean seEdita() {
		// Editing gestures work only with the "Seleccionar" tool and never during simulation.
		return getAplicacion().getComponenteActual().equals("Seleccionar") && !getAplicacion().isSimulando();
	}

	/** Componente (no cable) con una patilla libre en p, o null. */
	private Componente getComponenteConPatillaLibre(Point p, Componente excepto) {
		// Returns the first component in list order whose pin at p is unconnected. excepto keeps a
		// wire from ending on the component it started from.
		for (Componente c : componentes) {
			Point patilla = c.patillaSeleccionada(p);
			if (c != excepto && patilla != null && !c.estaPatillaConectada(patilla))
				return c;
		}
		return null;
	}

	private void teclaPulsada(KeyEvent e) {
		String direccion = null;
		// Arrow keys become the direction names passed as the action command. Any other key is
		// ignored.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP: direccion = "Arriba"; break;
		case KeyEvent.VK_DOWN: direccion = "Abajo"; break;
		case KeyEvent.VK_LEFT: direccion = "Izquierda"; break;
		case KeyEvent.VK_RIGHT: direccion = "Derecha"; break;
		default: return;
		}
		if (seEdita() && hayComponenteSeleccionado())
			new AccionMoverComponenteSeleccionadoEnDireccion(this).actionPerformed(new ActionEvent(this, 1, direccion));
	}

	private class GestorRaton extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// Takes focus so that arrow keys reach teclaPulsada.
			requestFocusInWindow();
			if (e.getButton() != MouseEvent.BUTTON1 || e.isPopupTrigger())
				return;
			Point p = aCircuito(e);
			// Double clicks are handled before the edit check, so a definition can be opened
			// during simulation. dobleClic checks editing itself for labels.
			if (e.getClickCount() == 2) {
				dobleClic(p);
				return;
			}
			if (!seEdita())
				return;
			huboArrastre = false;
			// A free pin takes priority over the component body, so pressing on one starts a wire.
			Componente conPatilla = getComponenteConPatillaLibre(p, null);
			if (conPatilla != null) {
				// Se empieza a tirar un cable desde la patilla libre
				componenteOrigenCable = conPatilla;
				patillaOrigenCable = conPatilla.patillaSeleccionada(p);
				conPatilla.setPatillaActiva(patillaOrigenCable);
				if (conPatilla instanceof PuntoInterconexion)
					((PuntoInterconexion) conPatilla).setTirandoCable(true);
				tirandoCable = true;
				return;
			}
			Componente c = null;
			// The last match wins, which is the component painted last and therefore on top.
			for (Componente otro : componentes)
				if (otro.contains(p))
					c = otro;
			if (acaboDePegar)
				rectanguloSeleccionAnterior = getRectanguloSeleccionados();
			// With several components selected, pressing on a selected one or inside the group
			// rectangle starts a group move. Nothing changes until release.
			if (hayVariosComponentesSeleccionados()
					&& ((c != null && c.isSeleccionado()) || getRectanguloSeleccionAnterior().contains(p))) {
				origenGrupo = p;
				return;
			}
			// A single component becomes the only selection, the group rectangle is dropped, and
			// its centre is recorded for the move action.
			if (c != null) {
				deseleccionarTodosLosComponentes();
				c.setSeleccionado(true);
				rectanguloSeleccionAnterior = null;
				componenteMoviendose = c;
				posicionInicial = new Point(c.getCentro());
				c.setMoviendose(true);
				return;
			}
			// Pressing on empty area clears the selection. A wire under the point is then
			// selected; otherwise a selection box starts.
			deseleccionarTodosLosComponentes();
			rectanguloSeleccionAnterior = null;
			for (Cable k : conexiones) {
				if (k.contains(p)) {
					k.setSeleccionado(true);
					repaint();
					return;
				}
			}
			inicioRectangulo = p;
			rectanguloEnCurso = new Rectangle(p);
			repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			Point p = aCircuito(e);
			posicionActualRaton = p;
			// Connections are hidden once, on the first drag. The centre then follows the mouse
			// without grid snapping.
			if (componenteMoviendose != null) {
				if (!huboArrastre)
					componenteMoviendose.ocultarConexiones();
				huboArrastre = true;
				componenteMoviendose.setCentro(new Point(p));
				componenteMoviendose.posicionarPatillas(componenteMoviendose.getCentro());
			} else if (origenGrupo != null) {
				destinoGrupo = p;
			} else if (inicioRectangulo != null) {
				rectanguloEnCurso = new Rectangle(inicioRectangulo);
				rectanguloEnCurso.add(p);
			}
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Releases of buttons other than the left one are ignored, whatever gesture is in
			// progress.
			if (e.getButton() != MouseEvent.BUTTON1)
				return;
			Point p = aCircuito(e);
			// Checked in the same priority as the press: wire, single component, group, box.
			if (tirandoCable) {
				soltarCable(p);
			} else if (componenteMoviendose != null) {
				Componente c = componenteMoviendose;
				componenteMoviendose = null;
				// The action receives the original centre. If the component was dragged but came
				// back to it, the connections hidden on the first drag are redrawn here.
				new AccionMoverComponente(Circuito.this, c, posicionInicial).actionPerformed(new ActionEvent(Circuito.this, 1, ""));
				if (huboArrastre && c.getCentro().equals(posicionInicial))
					c.redibujarConexiones();
			} else if (origenGrupo != null) {
				Point origen = origenGrupo;
				origenGrupo = null;
				destinoGrupo = null;
				// A release at the press point moves nothing. Offsets are taken from the press
				// point: centre (150,120) with origin (140,100) gives (10,20).
				if (!origen.equals(p)) {
					List<Componente> grupo = getComponentesSeleccionados();
					List<Distancia> offsets = new ArrayList<Distancia>();
					for (Componente c : grupo)
						offsets.add(new Distancia(c.getCentro().x - origen.x, c.getCentro().y - origen.y));
					new AccionMoverGrupo(Circuito.this, grupo, getConexionesSeleccionadas(), origen, p, offsets,
							getRectanguloSeleccionAnterior()).actionPerformed(new ActionEvent(Circuito.this, 1, ""));
				}
			} else if (inicioRectangulo != null) {
				// The box selects its contents and is then cleared.
				seleccionarEn(rectanguloEnCurso);
				inicioRectangulo = null;
				rectanguloEnCurso = null;
			}
			repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			Point p = aCircuito(e);
			posicionActualRaton = p;
			Componente c = getComponenteEn(p);
			// Highlight and active pin are reset only when the component under the mouse changes.
			if (componenteBajoRaton != c) {
				if (componenteBajoRaton != null) {
					componenteBajoRaton.setTieneRatonEncima(false);
					componenteBajoRaton.setPatillaActiva(null);
				}
				if (c != null)
					c.setTieneRatonEncima(true);
				componenteBajoRaton = c;
			}
			// Wires have no pins, so only components get an active pin.
			if (c != null && !(c instanceof Cable))
				c.setPatillaActiva(c.patillaSeleccionada(p));
			repaint();
		}
	}

	/**
	 * Like mousePressed, the last component containing p wins. Wires are not considered.
	 */
	private void dobleClic(Point p) {
		Componente c = null;
		for (Componente otro : componentes)
			if (otro.contains(p))
				c = otro;
		if (c instanceof ComponenteDefinido)
			abrirComponenteDefinido((ComponenteDefinido) c, c.getCentro(), true);
		else if (c instanceof PuntoInterconexion && seEdita())
			dobleClicSobrePunto(p, c);
	}

	/** Selecciona los componentes que caben en el recuadro y los cables entre ellos. */
	private void seleccionarEn(Rectangle r) {
		// Replaces the previous selection. A component is selected only if its whole box fits
		// inside r, and a wire only if both of its end components are selected.
		for (Componente c : componentes)
			c.setSeleccionado(r.contains(getRectangulo(c)));
		for (Cable k : conexiones)
			k.setSeleccionado(k.getComponenteOrigen().isSeleccionado() && k.getComponenteDestino().isSeleccionado());
		rectanguloSeleccionAnterior = r;
		getAplicacion().getGestorInterfaz().activarOpcionesMenu();
	}

	/**
	 * Termina el cable en la patilla libre bajo p. El origen del cable es siempre el extremo que
	 * da el valor.
	 */
	private void soltarCable(Point p) {
		// Origin and pin are saved first because setTirandoCable(false) clears those fields.
		Componente origen = componenteOrigenCable;
		Point pOrigen = patillaOrigenCable;
		origen.setPatillaActiva(null);
		setTirandoCable(false);
		// Releasing away from a free pin of another component drops the wire without creating
		// anything.
		Componente destino = getComponenteConPatillaLibre(p, origen);
		if (destino == null)
			return;
		Point pDestino = destino.patillaSeleccionada(p);
		TipoConexion tipoOrigen = tipoDe(origen, pOrigen), tipoDestino = tipoDe(destino, pDestino);
		// Makes the wire run from output to input. Pulling from an input to an output gives
		// input/output types, so the ends are swapped.
		if (tipoDestino.esSalida() && !tipoOrigen.esSalida() || tipoOrigen.esEntrada() && !tipoDestino.esEntrada()) {
			Componente c = origen; origen = destino; destino = c;
			Point q = pOrigen; pOrigen = pDestino; pDestino = q;
		}
		// Copies of the pin points are passed, so later changes to the components' own Point
		// objects do not move the wire ends.
		Cable cable = crearNuevoCable(origen, destino, new Point(pOrigen), new Point(pDestino));
		if (cable != null)
			new AccionInsertarCable(this, cable).actionPerformed(new ActionEvent(this, 1, ""));
	}

	private static TipoConexion tipoDe(Componente c, Point patilla) {
		try {
			// Any exception while reading the type yields INDEFINIDO, so the wire is still
			// attempted without swapping on that end.
			return c.getTipoConexion(patilla);
		} catch (Exception e) {
			return TipoConexion.INDEFINIDO;
		}
	}
}
