package secd.componentes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import secd.Circuito;

/**
 * Clase base de la que extienden todos los componentes conque se puede
 * crear el simulador.
 */
public abstract class Componente implements ComponenteInterface {
	protected Point centro = new Point(0, 0);
	protected List<Point> entradas = new ArrayList();
	protected List<Point> salidas = new ArrayList();
	/**
	 * Keys are pin indices matching positions in entradas and salidas. Hashtable holds no null
	 * values, so a missing key means the pin is unconnected.
	 */
	public Map<Integer, Cable> conexionesEntrantes = new Hashtable(); //indice, Cable.
	public Map<Integer, Cable> conexionesSalientes = new Hashtable(); //indice, Cable.
	private boolean ejecutandose = false; //Lógica interna ejecutándose.
	public final static int UMBRAL_SEPARACION = 10; //La distancia mínima entre cables en pixels para que consideren diferentes.
	private boolean moviendose = false;
	protected int grados = 0; // Grados de rotación de 0 a 360 sentido agujas del reloj.	
	protected int orientacionEntrada = 0; // Grados de rotación de la primera entrada.
	protected boolean seleccionado = false;
	protected boolean tieneRatonEncima = false;
	static int nivelDepuracionNulo = 0;
	static int nivelDepuracionBasico = 1;
	static int nivelDepuracionAvanzado = 2;
	static int nivelDepuracion = nivelDepuracionNulo;
	static BasicStroke slimStroke = new BasicStroke(1);
	static BasicStroke wideStroke = new BasicStroke(3);
	static BasicStroke ultraWideStroke = new BasicStroke(4);
	protected boolean simulacionCompletada = false; //Modo logico finalizado.
	protected int lado = 0;
	protected Point patillaActiva = null; //Patilla resaltada.
			
	/**
	 * Actualiza los puntos de conexión de los cables enlazados con las patillas del componente.
	 */
	public void actualizarPuntosConexiones() {
		for (int i = 0; i < entradas.size(); i++) {
			Cable c = conexionesEntrantes.get(i);
			if (c != null) {
				// A copy is passed, so the cable endpoint does not share the Point stored in the
				// pin list. Pins moved later reach the cable only when this runs again.
				c.setDestino(new Point(entradas.get(i)));
			}
		}
		
		for (int i = 0; i < salidas.size(); i++) {
			Cable c = conexionesSalientes.get(i);
			if (c != null) {
				c.setOrigen(new Point(salidas.get(i)));
			}
		}
	}
	
	/**
	 * Borra todas las conexiones del componente.
	 */
	public void borrarConexiones() {
		for (int i = 0; i < entradas.size(); i++) {
			Cable cable = conexionesEntrantes.get(i);
			if (cable != null) {
				// The cable is disconnected before it is marked as deleted.
				this.desconectarCable(cable);
				cable.setBorrado(true);
			}
		}
		
		for (int i = 0; i < salidas.size(); i++) {
			Cable cable = conexionesSalientes.get(i);
			if (cable != null) {
				this.desconectarCable(cable);
				cable.setBorrado(true);
			}
		}
	}

	/**
	 * <p>Borra temporalmente del circuito, para posteriormente volver a dibujar, todas las
	 * conexiones del componente.
	 */	
	public void borrarConexionesTemporalmente() {
		for (int i = 0; i < entradas.size(); i++) {
			Cable c = conexionesEntrantes.get(i);
			if (c != null) {
				// Only removes the cable from the circuit's list. The map entries are kept so
				// redibujarConexiones can add the cable back.
				c.circuito.borrarConexion(c);
			}
		}

		for (int i = 0; i < salidas.size(); i++) {
			Cable c = conexionesSalientes.get(i);
			if (c != null) {
				c.circuito.borrarConexion(c);
			}
		}
	}

	/**
	 * Calcula la unidad base para las patillas: una sexta parte del lado,
	 * o 10 si el componente pertenece a un circuito.
	 * @return La unidad calculada.
	 */
	private int calcularUnidad() {
		// Pin hit boxes use this unit as half their side. In this class getCircuito always returns
		// null, so it is lado / 6 unless a subclass returns a circuit, in which case it is a fixed
		// 10. Example: lado 60 gives 10, a 20 x 20 box centred on the pin. A lado under 6 gives 0,
		// and an empty rectangle contains no point.
		int unidad = this.lado / 6;
		Circuito circuito = getCircuito();
		if (circuito != null) {
			unidad = 10;
		}
		
		return unidad;
	}
	
	/** Conecta cable a extremo especifico del componente
	 * @param cable El cable a conectar.
	 * @param punto El punto del componente donde se conecta.
	 */
	public TipoConexion conectarExtremoCable(Cable cable, Point punto, TipoConexion tipoOtroExtremo) throws Exception {
		boolean encontrada = false;
		int i;
		TipoConexion tipoConexion = TipoConexion.INDEFINIDO;
		//PRIMERO COMPROBAR ENTRADAS.
		for (i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			if (this.pertenecePuntoPatilla(punto, entrada)) {
				encontrada = true;
				tipoConexion = TipoConexion.ENTRADA_BIESTADO;
				break;
			}
		}
		
		//DESPUES COMPROBAR SALIDAS.
		if (!encontrada) {
			for (i = 0; i < salidas.size(); i++) {
				Point salida = salidas.get(i);
				if (this.pertenecePuntoPatilla(punto, salida)) {
					encontrada = true;
					// An output's type comes from the overridable getTipoConexionSalida. A type
					// that is neither a salida nor ENTRADA_BIESTADO is returned but stored
					// nowhere.
					tipoConexion = getTipoConexionSalida(i);
					break;
				}
			}
		}

		if (encontrada) {
			if (tipoConexion.esSalida()) {
				// put replaces any cable already held at that index without disconnecting it. A
				// point on no pin returns INDEFINIDO and stores nothing.
				this.conexionesSalientes.put(i, cable);
			}
			else if (tipoConexion == TipoConexion.ENTRADA_BIESTADO) {
				this.conexionesEntrantes.put(i, cable);
			}
		}

		return tipoConexion;
	}

	public boolean contains(Point p) {
		// Adds a 2-pixel margin on every side. Example: lado 40 at centre (100,100) gives the
		// rectangle (78,78,44,44). Odd sides lose half a pixel through integer division.
		int x = (int) (this.centro.getX() - lado / 2);
		int y = (int) (this.centro.getY() - lado / 2);
		Rectangle rectangulo = new Rectangle(x - 2, y - 2, lado + 4, lado + 4);
		if (rectangulo.contains(p)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Crea un rectangulo centrado en el punto base y de lado el doble de la unidad indicada.
	 * @param puntoBase El punto base.
	 * @param unidad Medida de medio lado del rectangulo a crear.
	 * @return Devuelve el rectangulo creado.
	 */
	private Rectangle crearRectangulo(Point puntoBase, int unidad) {
		Rectangle rectangulo;
		rectangulo = new Rectangle((int) puntoBase.getX() - unidad,
									 		 (int) puntoBase.getY() - unidad, 
									 		 2 * unidad, 2 * unidad);
		return rectangulo;
	}
	
	/** Desconecta cable de origen y del destino especificados.
	 * @param cable El cable a desconectar.
	 */
	void desconectarCable(Cable cable) {
		try {
			cable.desconectarComponentes();
		}
		catch (Exception error) {
			// Errors are shown in a warning dialog and are not rethrown, so the calling loop
			// carries on with the next cable.
			JOptionPane.showMessageDialog(this.getCircuito().getAplicacion(), error.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/** Desconecta cable a extremo especifico del componente
	 * @param punto El punto del componente donde se desconecta.
	 */
	public void desconectarExtremoCable(Point punto) throws Exception {
		boolean esSalida = false;
		boolean encontrada = false;
		int i;
		
		//PRIMERO COMPROBAR ENTRADAS.
		for (i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			if (this.pertenecePuntoPatilla(punto, entrada)) {
				encontrada = true;
				break;
			}
		}
		
		//DESPUES COMPROBAR SALIDAS.
		if (!encontrada) {
			for (i = 0; i < salidas.size(); i++) {
				Point salida = salidas.get(i);
				if (this.pertenecePuntoPatilla(punto, salida)) {
					encontrada = true;
					esSalida = true;
					break;
				}
			}
		}

		if (encontrada) {
			if (esSalida) {
				// The int is boxed to an Integer key for Map.remove. Only the map entry is
				// dropped; the cable itself is not changed.
				this.conexionesSalientes.remove(i);
			}
			else {
				this.conexionesEntrantes.remove(i);
			}
		}
	}
	
	public void dibujarSeleccionable(Graphics g) {
		int x = (int) (this.centro.getX() - lado / 2);
		int y = (int) (this.centro.getY() - lado / 2);
		Color colorAnterior = g.getColor();
		// Fills the body square, then restores the previous colour so later drawing is unaffected.
		g.setColor(new Color(255, 255, 175)); // amarillo.
		g.fillRect(x, y, lado, lado);
		g.setColor(colorAnterior);
	}
	
	public void ejecutarLogicaInterna() throws Exception {
	}
	
	public boolean encimaCentro(Point punto) {
		// Screen y grows downward, so this is true for points above the centre or on its row.
		if (punto.y <= this.centro.y) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void escribirInfoDepuracion(Graphics g) {
		// Nothing is drawn at the default level, and nivelDepuracion is static, so the level
		// applies to every component at once.
		if (nivelDepuracion == nivelDepuracionNulo) {
			return;
		}
		
		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();
		// The font stays set on g after this returns.
		Font tipoLetra = new Font(g.getFont().getName(), Font.PLAIN, 10);
		g.setFont(tipoLetra);
		String info = "(" + centroX + ", " + centroY + ")";
		g.drawString(info, centroX + 25, centroY);
	}
	
	/**
	 * Determina si la entrada por la patilla indicada está o no conectada.
	 * @param patilla
	 */
	public boolean estaEntradaConectada(Point patilla) {
		int i;
		for (i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			// Only the first pin that contains the point is checked. A later overlapping pin's
			// connection is ignored.
			if (this.pertenecePuntoPatilla(patilla, entrada)) {
				if (conexionesEntrantes.get(i) != null) {
					return true;
				}
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Comprueba si tiene o no ya conectado un cable en la entrada o salida.
	 * @param patilla La patilla a comprobar.
	 */
	public boolean estaPatillaConectada(Point patilla) {
		if (this.estaEntradaConectada(patilla)) {
			return true;
		}
		
		if (this.estaSalidaConectada(patilla)) {
			return true;
		}

		return false;
	}

	/**
	 * Determina si la salida por la patilla indicada está o no conectada.
	 * @param patilla
	 */
	public boolean estaSalidaConectada(Point patilla) {
		int i;
		for (i = 0; i < salidas.size(); i++) {
			Point salida = salidas.get(i);
			if (this.pertenecePuntoPatilla(patilla, salida)) {
				if (conexionesSalientes.get(i) != null) {
					return true;
				}
				return false;
			}
		}

		return false;
	}
	
	public int getAlto() {
		return this.lado;
	}
	
	public int getAncho() {
		return this.lado;
	}
	
	public Point getCentro() {
		return this.centro;
	}
	
	public Circuito getCircuito() {
		return null;
	}
	
	/**
	 * Devuelve cable de la entrada indicada.
	 */
	public Cable getConexionEntrante(int indice) {
		if (conexionesEntrantes.get(indice) != null) {
			return conexionesEntrantes.get(indice);
		}
		return null;
	}
	
	/**
	 * Devuelve todos los cables conectados al componente.
	 */
	public List<Cable> getConexionesComponente() {
		List<Cable> conexiones = new ArrayList();
		
		// A cable held in both maps is listed twice.
		conexiones.addAll(new ArrayList(this.conexionesEntrantes.values()));
		conexiones.addAll(new ArrayList(this.conexionesSalientes.values()));
		
		return conexiones;
	}
	
	/**
	 * Devuelve el Cable de la salida indicada.
	 */
	public Cable getConexionSaliente(int indice) {
		if (conexionesSalientes.get(indice) != null) {
			return conexionesSalientes.get(indice);
		}
		return null;
	}
	
	/**
	 * Obtiene un clon del componente.
	 */
	public abstract Componente getCopiaComponente();
	
	public int getGrados() {
		return this.grados;
	}
	
	/**
	 * Calcula y devuelve el indice de la entrada en el punto indicado, o -1.
	 * @param patilla punto donde está la entrada.
	 */
	public int getIndiceEntrada(Point patilla) {
		int i;
		boolean encontrada = false;
		for (i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			if (pertenecePuntoPatilla(patilla, entrada)){							
				encontrada = true;
				break;
			}
		}
		
		if (encontrada) {
			return i;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Calcula y devuelve el indice de la salida en el punto indicado, o -1.
	 * @param patilla punto donde está la salida.
	 */
	public int getIndiceSalida(Point patilla) {
		int i;
		boolean encontrada = false;
		for (i = 0; i < salidas.size(); i++) {
			Point salida = salidas.get(i);
			if (pertenecePuntoPatilla(patilla, salida)) {
				encontrada = true;
				break;
			}
		}
		
		if (encontrada) {
			return i;
		}
		else {
			return -1;
		}
	}

	public int getLado() {
		return lado;
	}

	public abstract String getName();
		
	public int getNumeroEntradas() {
		return this.entradas.size();
	}
	
	public int getNumeroSalidas() {
		return this.salidas.size();
	}
	
	/**
	 * Grados de rotación de la primera entrada.
	 */
	public int getOrientacionEntrada() {
		return orientacionEntrada;
	}
	
	/** 
	 * Devuelve el punto de la entrada en la posición index.
	 */
	public Point getPatillaEntrada(int index) {
		// Throws IndexOutOfBoundsException outside 0..getNumeroEntradas()-1.
		return entradas.get(index);
	}
	
	/** 
	 * Devuelve el punto de la salida en la posición index.
	 */
	public Point getPatillaSalida(int index) {
		return salidas.get(index);
	}

	/**
	 * Devuelve el tipo de conexión de la patilla en el punto indicado.
	 * @param punto punto donde se quiere conectar.
	 * @return el TipoConexion.
	 */
	public TipoConexion getTipoConexion(Point punto) throws Exception {
		boolean encontrada = false;
		int i;
		TipoConexion tipoConexion = TipoConexion.INDEFINIDO;
		// Every output is reported as SALIDA_BIESTADO here. getTipoConexionSalida is not
		// consulted.
		for (i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			if (this.pertenecePuntoPatilla(punto, entrada)) {
				encontrada = true;
				tipoConexion = TipoConexion.ENTRADA_BIESTADO;
				break;
			}
		}

		if (encontrada) {
			return tipoConexion;
		}

		for (i = 0; i < salidas.size(); i++) {
			Point salida = salidas.get(i);
			if (this.pertenecePuntoPatilla(punto, salida)) {
				encontrada = true;
				tipoConexion = TipoConexion.SALIDA_BIESTADO;
				break;
			}
		}
		return tipoConexion;
	}

	/**
	 * Devuelve el tipo de conexión de la salida indicada.
	 * @param i Indice de la salida.
	 * @return el TipoConexion.
	 */
	public TipoConexion getTipoConexionSalida(int i) throws Exception {
		return TipoConexion.SALIDA_BIESTADO;
	}
	
	public void girarComponente() {
		if (this.puedeGirar()) {
			// Keeps the angle in 0..270 by steps of 90. Example: 270 gives 0.
			this.grados = (this.grados + 90) % 360;
		}
	}

	public void girarComponenteSentidoInverso() {
		if (this.puedeGirar()) {
			// Any negative result becomes 270. Example: 0 gives 270 and 90 gives 0.
			this.grados = this.grados - 90;
			if (this.grados < 0) {
				this.grados = 270;
			}
		}
	}

	/**
	 * Indica si impide en paso a través del cable indicado.
	 * @param cable El cable a comprobar.
	 * @return True si se impide el paso.
	 */
	public boolean impidePasoCable(Cable cable) {
		boolean dentroComponente = false;
		if (cable.getCamino() != null) {
			// Stops at the first path point inside the component. A cable with no path never
			// blocks.
			for (int i = 0; i < cable.getCamino().size(); i++) {
				Point p = cable.getCamino().get(i);
				if (this.impidePasoCable(p)) {
					dentroComponente = true;
					break;
				}
			}
		}
		
		return dentroComponente;
	}
	
	/**
	 * Indica si impide en paso a través del punto indicado.
	 * @param punto El punto.
	 * @return True si se impide el paso.
	 */
	public boolean impidePasoCable(Point punto) {
		int x = (int) (this.centro.getX() - lado / 2);
		int y = (int) (this.centro.getY() - lado / 2);
		// Adds a 1-pixel margin, one pixel narrower than contains.
		Rectangle rectangulo = new Rectangle(x - 1, y - 1, lado + 2, lado + 2);
		if (rectangulo.contains(punto)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Indica si impide en paso a través del punto indicado cuando se trata del
	 * componente destino. En este caso se permite la conexión por los bordes
	 * del componente.
	 * @param punto El punto.
	 * @return True si se impide el paso.
	 */
	public boolean impidePasoCableComponenteDestino(Point punto) {
		int x = (int) (this.centro.getX() - lado / 2);
		int y = (int) (this.centro.getY() - lado / 2);
		// Inset by 2 pixels, so a route may touch the border band of its target component to reach
		// a pin.
		Rectangle rectangulo = new Rectangle(x + 2, y + 2, lado - 4, lado - 4);
		if (rectangulo.contains(punto)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Determina si el componente está en proceso de ejecución de lógica interna.
	 */
	public boolean isEjecutandose() {
		return ejecutandose;
	}

	public boolean isMoviendose() {
		return moviendose;
	}
	
	public boolean isSeleccionado() {
		return this.seleccionado;
	}
	
	public void ocultarConexiones() {
		for (int i = 0; i < entradas.size(); i++) {
			Cable c = conexionesEntrantes.get(i);
			if (c != null) {
				// Clears only the drawn path. The cable stays connected in both maps.
				c.setCamino(null);
			}
		}
	
		for (int i = 0; i < salidas.size(); i++) {
			Cable c = conexionesSalientes.get(i);
			if (c != null) {
				c.setCamino(null);
			}
		}
	}

	public void paint(Graphics g) {
		((Graphics2D) g).setStroke(slimStroke);
		// The colour is set before dibujarSeleccionable, which restores it afterwards, so the
		// outline keeps red or black.
		if (this.seleccionado) {
			g.setColor(Color.red);
		}
		else {
			g.setColor(Color.black);
		}
		
		if (this.tieneRatonEncima) {
			((Graphics2D) g).setStroke(wideStroke);
			this.dibujarSeleccionable(g);
		}

		if (this.patillaActiva != null) {
			int unidad = this.calcularUnidad();
			// Filled circle of diameter unidad centred on the pin. Example: unidad 10 draws it
			// from 5 pixels left of and above the pin.
			g.fillOval(
					(int) this.patillaActiva.getX() - unidad/2,
					(int) this.patillaActiva.getY() - unidad/2,
					unidad,
					unidad);
		}

		this.escribirInfoDepuracion(g);
	}
	
	/** 
	 * Devuelve la patilla que contiene el punto indicado. Si hay varias superpuestas,
	 * se devuelve la primera, comprobando antes las entradas que las salidas.
	 * @param point punto del ratón.
	 * @return La patilla o null si el punto no pertenece a ninguna.
	 */
	public Point patillaSeleccionada(Point point) {
		for (int i = 0; i < entradas.size(); i++) {
			Point entrada = entradas.get(i);
			if (pertenecePuntoPatilla(point, entrada)){				
				// Returns the stored pin instance, not a copy, so changing it moves the pin
				// itself.
				return entrada;
			}
		}
		
		for (int i = 0; i < salidas.size(); i++) {
			Point salida = salidas.get(i);
			if (pertenecePuntoPatilla(point, salida)) {			
				return salida;
			}
		}
		
		return null;
	}

	/** 
	 * Comprueba si un punto pertenece o no a una patilla dada.
	 * @param punto El punto a comparar.
	 * @param patilla El punto patilla.
	 */
	public boolean pertenecePuntoPatilla(Point punto, Point patilla) {
		int unidad = calcularUnidad();
		
		Rectangle rectangulo = crearRectangulo(patilla, unidad);
		return rectangulo.contains(punto);
	}
	
	/**
	 * Recoloca los puntos de las entradas y salidas.
	 * @param point punto de referencia.
	 */
	public abstract void posicionarPatillas(Point point);

	/** Indica si el elemento puede o no girar.
	 */
	public boolean puedeGirar() {
		return true;
	}
	
	/**
	 * Re-dibuja las conexiones.
	 */
	public boolean redibujarConexiones() {
		boolean error = false;
		// Cables are taken out of the circuit list first and added back below. Otherwise each
		// redraw would add them again.
		this.borrarConexionesTemporalmente();
		for (int i = 0; i < entradas.size(); i++) {
			Cable c = conexionesEntrantes.get(i);
			if (c != null) {
				c.setDestino(new Point(entradas.get(i)));
				// The endpoint is updated before the path is recalculated, so the new route starts
				// from the current pin position. The method returns true if any cable reported an
				// error.
				boolean huboError = c.recalcularCamino();
				c.circuito.getConexiones().add(c);
				if (huboError) {
					error = true;
				}
			}
		}

		for (int i = 0; i < salidas.size(); i++) {
			Cable c = conexionesSalientes.get(i);
			if (c != null) {
				c.setOrigen(new Point(salidas.get(i)));
				boolean huboError = c.recalcularCamino();
				c.circuito.getConexiones().add(c);
				if (huboError) {
					error = true;
				}
			}
		}
		
		return error;
	}
	
	public void setCentro(Point centro) {
		this.centro = centro;
	}
		
	/**
	 * Marca el inicio o fin de ejecución de lógica interna.
	 * @param arg El inicio o fin de ejecución de lógica interna.
	 */
	public void setEjecutandose(boolean arg) {
		this.ejecutandose = arg;
	}
	
	public void setGrados(int g) {
		grados = g;
	}
	
	public void setLado(int lado) {
		this.lado = lado;
	}
	
	public void setMoviendose(boolean moviendose) {
		this.moviendose = moviendose;
	}
	
	public void setOrientacionEntrada(Point entrada) {
		// Records the current rotation. The point argument is not read.
		orientacionEntrada = grados;
	}
	
	public void setPatillaActiva(Point p) {
		patillaActiva = p;
	}
	
	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}

	public void setSimulacionCompletada(boolean arg) {
		this.simulacionCompletada = arg;
	}
	
	public void setTieneRatonEncima(boolean tieneRatonEncima) {
		this.tieneRatonEncima = tieneRatonEncima;
	}
	
	public void valorEntradasCambiado() throws Exception {
	}
}
