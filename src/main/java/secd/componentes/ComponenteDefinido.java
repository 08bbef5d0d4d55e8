package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.io.GestorFicheros;
import secd.utilidades.Distancia;
import secd.utilidades.Idioma;

/**
 * Clase que implementa el componente que corresponde a un circuito definido
 * o macro.
 */
public class ComponenteDefinido extends Componente {

	/** Alto en pixels del rectángulo que caracteriza al componente teniendo en cuenta el margen. */
	private final int alto;
	
	/** Alto en pixels del rectángulo que caracteriza al componente. */
	private final int altoDibujo;

	/** Ancho en pixels del rectángulo que caracteriza al componente teniendo en cuenta el margen. */
	private final int ancho;
	
	/** Ancho en pixels del rectángulo que caracteriza al componente. */
	private final int anchoDibujo;

	/** Circuito en el que está insertado el componente. */
	private final Circuito circuito;

	/** Identificador único del componente. */
	private String id;

	/**
	 * Tabla hash con parejas, donde el primer elemento es la etiqueta de un punto de interconexión y el valor es su índice en esta entrada.
	 */
	public Map<String, Integer> mapeoEntradas = new Hashtable<>();

	/**
	 * Tabla hash con parejas, donde el primer elemento es la etiqueta de un punto de interconexión y el valor es su índice en esta salida.
	 */
	public Map<String, Integer> mapeoSalidas = new Hashtable<>();

	/** Indica si hay que mostrar las patillas. */
	private boolean mostrarPatillas = true;

	/** Nombre particular del componente. */
	private String nombre;

	/**
	 * Desplazamientos de las entradas con respecto a las coordenadas de la caja que las encierra.
	 */
	private final List<Distancia> offsetsEntradas;

	/**
	 * Desplazamientos de las salidas con respecto a las coordenadas de la caja que las encierra.
	 */
	private final List<Distancia> offsetsSalidas;

	/**
	 * Constructor de copia de un componente definido.
	 * @param componenteOrigen componente que se copia
	 * @param punto punto en cuyo entorno se insertará el componente copia
	 * @param cir Circuito en donde está referenciado el componente
	 */
	public ComponenteDefinido(ComponenteDefinido componenteOrigen, Point punto, Circuito cir) {
		// Defined components never rotate (puedeGirar is false), so the copy starts at 0 degrees.
		this.grados = 0;
		this.centro = punto;
		this.nombre = componenteOrigen.nombre;
		this.anchoDibujo = componenteOrigen.anchoDibujo;
		this.altoDibujo = componenteOrigen.altoDibujo;
		this.ancho = componenteOrigen.ancho;
		this.alto = componenteOrigen.alto;
		// Offsets and maps are copied, so changes to the copy's pins do not alter the source. Pins
		// are not positioned here; paint recomputes them from centro on every draw.
		this.offsetsEntradas = new ArrayList<>(componenteOrigen.offsetsEntradas);
		this.offsetsSalidas = new ArrayList<>(componenteOrigen.offsetsSalidas);
		this.mapeoEntradas = new Hashtable<>(componenteOrigen.mapeoEntradas);
		this.mapeoSalidas = new Hashtable<>(componenteOrigen.mapeoSalidas);
		this.mostrarPatillas = componenteOrigen.mostrarPatillas;
		this.circuito = cir;
		this.setLado(this.altoDibujo + 20);
	}


	/**
	 * Constructor de la clase ComponenteDefinido..
	 * @param point punto para el cual se instancia el componente
	 * @param anchoDibujo ancho del rectángulo que caracteriza al componente
	 * @param altoDibujo alto del rectángulo que caracteriza al componente.
	 * @param nombre - nombre específico del componente
	 * @param posicionEntradas offsets de las coordenadas de las entradas con respecto a las del centro del componente
	 * @param posicionSalidas offsets de las coordenadas de las salidas con respecto a las del centro del componente
	 * @param mEntradas Tabla hash con parejas, donde el primer elemento es la etiqueta de un punto de interconexión y el valor es su índice en
	 *        esta entrada
	 * @param mSalidas Tabla hash con parejas, donde el primer elemento es la etiqueta de un punto de interconexión y el valor es su índice en
	 *        esta salida
	 * @param verNombrePatillas Indica si hay que mostrar las patillas
	 * @param circuito Circuito en el que está insertado el componente
	 */
	public ComponenteDefinido(Point point, int anchoDibujo, int altoDibujo, String nombre,
			List<Distancia> posicionEntradas, List<Distancia> posicionSalidas, Map<String, Integer> mEntradas, Map<String, Integer> mSalidas, boolean verNombrePatillas,
			Circuito circuito) {

		this.grados = 0;
		this.nombre = nombre;
		this.circuito = circuito;
		// The offset lists are kept by reference and shared with the caller; getCopiaComponente
		// passes its own lists. The two maps are copied.
		this.offsetsEntradas = posicionEntradas;
		this.offsetsSalidas = posicionSalidas;

		this.mapeoEntradas = new Hashtable<>(mEntradas);
		this.mapeoSalidas = new Hashtable<>(mSalidas);
		this.mostrarPatillas = verNombrePatillas;
		
		// centro must be set before posicionarPatillas, which reads this.centro rather than its
		// argument.
		this.setCentro(point);
		// There is a 10-pixel margin on each side. A drawn width of 80 gives ancho 100, so the box
		// spans 50 px each way from the centre while the drawn rectangle spans 40.
		this.ancho = anchoDibujo + 20;
		this.alto = altoDibujo + 20;
		this.altoDibujo = altoDibujo;
		this.anchoDibujo = anchoDibujo;
	
		this.setLado(altoDibujo + 20);
		this.posicionarPatillas(point);
	}

	/**
	 * Constructor simplificado del componente definido.
	 * @param point punto para el cual se instancia el componente
	 * @param anchoDibujo - ancho en pixels del rectángulo que caracteriza al componente
	 * @param altoDibujo - alto en pixels del rectángulo que caracteriza al componente
	 * @param nombre - nombre específico del componente
	 * @param posicionEntradas posiciones de las pines de entrada
	 * @param posicionSalidas posiciones de las pines de salida
	 * @param mapeoEntradas este puntero contiene para cada entrada definida en el circuito macro, su valor en la referencia que lo llama
	 * @param mapeoSalidas este puntero contiene para cada salida definida en el circuito macro, su valor en la referencia que lo llama
	 * @param circuito circuito en donde está insertado el componente
	 */
	public ComponenteDefinido(Point point, int anchoDibujo, int altoDibujo, String nombre,
			List<Distancia> posicionEntradas, List<Distancia> posicionSalidas, Map<String, Integer> mapeoEntradas, Map<String, Integer> mapeoSalidas,
			Circuito circuito) {

		this.grados = 0;
		this.nombre = nombre;
		this.circuito = circuito;
		// Here the lists and maps are all kept by reference, so later changes made by the caller
		// show in this component. getNombreEntrada and getNombreSalida cast the maps to Hashtable,
		// so callers must pass Hashtable instances.
		this.offsetsEntradas = posicionEntradas;
		this.offsetsSalidas = posicionSalidas;
		this.setCentro(point);
		this.ancho = anchoDibujo + 20;
		this.alto = altoDibujo + 20;
		this.altoDibujo = altoDibujo;
		this.anchoDibujo = anchoDibujo;
		this.mapeoEntradas = mapeoEntradas;
		this.mapeoSalidas = mapeoSalidas;
	
		this.setLado(altoDibujo + 20);
		this.posicionarPatillas(point);
	}

	/**
	 * Carga en memoria los componentes del circuito al que hace referencia el componente.
	 * 
	 * @throws Exception en caso de error al cargar alguno de los componentes del subcircuito
	 * 
	 * @return la lista de componentes del subcircuito
	 */
	private List<Componente> cargarSubcircuitos() throws Exception {

		AplicacionInterface aplicacion = this.circuito.getAplicacion();
		// The macro is loaded into a separate circuit so that its components do not mix with those
		// of the circuit holding this component.
		Circuito circuitoTemporal = new Circuito(aplicacion);
		GestorFicheros gestorFicheros = new GestorFicheros(circuitoTemporal);

		File path = ((Aplicacion) aplicacion).getPathProyecto();

		// Without a project path the .cir file cannot be resolved, so loading fails before any
		// file access.
		if (path == null) {
			throw new Exception("Error en cargarSubcircuitos: no est\u00e1 fijado el path del proyecto");
		}

		String pathProyecto = ((Aplicacion) aplicacion).getPathProyecto().toString();

		String nombreConExtension = this.nombre + ".cir";

		String pathCircuito;

		// If the application has no path for the file, the route becomes the project folder plus a
		// trailing separator.
		if (aplicacion.getPathCircuito(nombreConExtension) != null) {
			pathCircuito = aplicacion.getPathCircuito(nombreConExtension).toString();
		} else {
			pathCircuito = "";
		}

		// The route is a plain concatenation of the project folder, the platform separator and
		// whatever getPathCircuito returned.
		String nuevaRuta = pathProyecto + File.separator + pathCircuito;

		try {

			gestorFicheros.cargarCircuito((Aplicacion) aplicacion, nuevaRuta, this.nombre, false, false, false);
			
		} catch (Exception e) {
			// Any load failure is rethrown with the localized "Cargando" text and the macro name
			// in front. Only the cause's message is kept.
			throw new Exception(Idioma.getString("Cargando") + " " + this.nombre + ": " + e.getMessage());
		}

		List<Componente> componentesSubcircuito = circuitoTemporal.getComponentes();
		// The list is stored under the current id, replacing any earlier entry.
		// ejecutarLogicaInterna and getPuntoInterconexion then reuse it instead of reading the
		// file again.
		this.circuito.getAplicacion().getSubcircuitosCargados().put(this.obtenerId(), componentesSubcircuito);

		return componentesSubcircuito;
	}

	/**
	 * Informa de si el punto que se pasa está dentro del rectángulo abarcado por la caja que contiene al componente.
	 * 
	 * @param p Punto a comprobar en pantalla físico
	 * @return <b>true</b> si el punto cae dentro del rectangulo circunscrito al componente. <b>false</b> en caso contrario
	 */
	@Override
	public boolean contains(Point p) {

		// With centro x 100 and ancho 100, x is 50, so the click area runs from 48 up to 152,
		// exclusive.
		int x = (int) this.centro.getX() - this.ancho / 2;
		int y = (int) this.centro.getY() - this.alto / 2;

		// Se amplía dos pixels para facilitar el pinchado en el caso de los
		// bordes de la caja circunscrita
		Rectangle rectangulo = new Rectangle(x - 2, y - 2, this.ancho + 4, this.alto + 4);

		if (rectangulo.contains(p)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pinta el rectagulo correspondiente a la caja donde vive el componente.
	 * 
	 * @param g Información sobre dónde y cómo pintar
	 */
	@Override
	public void dibujarSeleccionable(Graphics g) {
		int x = (int) this.centro.getX() - this.ancho / 2;
		int y = (int) this.centro.getY() - this.alto / 2;

		Color colorAnterior = g.getColor();

		// The fill covers the whole box including the margin. The previous colour is restored so
		// that later drawing is unaffected.
		g.setColor(new Color(255, 255, 175));
		g.fillRect(x, y, this.ancho, this.alto);

		g.setColor(colorAnterior);
	}

	/**
	 * Ejecuta la lógica interna del componente para una cierta simulación. Se asume que se ejecuta una vez se tienen en las entradas,
	 * los valores correctos. Se planifica la ejecución del componente de modo que los puntos de interconexóón o las macros anidadas tengan en
	 * ese nuevo nivel los valores obtenidos en el anterior.
	 * 
	 * @throws Exception en caso de que surja algún error no controlado.
	 */
	@Override
	public void ejecutarLogicaInterna() throws Exception {

		// The component runs at most once per simulation pass. Later requests from downstream
		// components return here without recomputing.
		if (this.simulacionCompletada) {
			return;
		}

		this.setEjecutandose(true);

		// Antes de ejecutar el componente, hay que asegurarse de que sus
		// entradas están en un estado conocido.
		for (int i = 0; i < this.entradas.size(); i++) {
			// Cables are indexed like the input pins, with the same indices that mapeoEntradas
			// stores. A null entry is an unconnected input and is skipped.
			Cable cable = this.conexionesEntrantes.get(i);
			if (cable != null) {
				cable.getComponenteOrigen().ejecutarLogicaInterna();
			}
		}

		// The cache values are the lists stored by cargarSubcircuitos under obtenerId().
		List<Componente> componentesSubcircuito = this.circuito.getAplicacion().getSubcircuitosCargados().get(this.obtenerId());

		if (componentesSubcircuito != null) { // Ya se habían cargado

			// A cached subcircuit still carries the completion flags of the previous pass.
			// Clearing them lets its points run again on the new input values.
			for (int i = 0; i < componentesSubcircuito.size(); i++) {
				Componente comp = componentesSubcircuito.get(i);
				comp.setSimulacionCompletada(false);
				// y el de ejecucion, que queda puesto si una pasada anterior acabo en excepcion
				comp.setEjecutandose(false);
			}

		} else { // Se cargan por primera vez
			componentesSubcircuito = this.cargarSubcircuitos();
		}

		// Primero se ponen los valores en las entradas
		for (int i = 0; i < componentesSubcircuito.size(); i++) {
			Componente c = componentesSubcircuito.get(i);

			if (c instanceof PuntoInterconexion) {

				PuntoInterconexion punto = (PuntoInterconexion) c;

				if (punto.esEntrada()) {
					// An input point whose label has no index here, or whose cable is missing,
					// keeps the value it already had.
					Integer indice = this.mapeoEntradas.get(punto.getEtiqueta());
					if (indice != null) {
						Cable cable = this.conexionesEntrantes.get(indice);
						if (cable != null) {
							punto.setValor(cable.getValor());
						}
					}
				}
			}
		}

		// Ahora se ejecuta la lógica en cada punto de interconexión de salida
		for (int i = 0; i < componentesSubcircuito.size(); i++) {
			Componente c = componentesSubcircuito.get(i);
			if (c instanceof PuntoInterconexion) {
				PuntoInterconexion punto = (PuntoInterconexion) c;
				if (punto.esSalida()) {
					punto.ejecutarLogicaInterna();
				}
			}
		}

		// Finalmente se mandan a las salidas los valores obtenidos
		for (int i = 0; i < componentesSubcircuito.size(); i++) {
			Componente c = componentesSubcircuito.get(i);
			if (c instanceof PuntoInterconexion) {
				PuntoInterconexion punto = (PuntoInterconexion) c;
				if (punto.esSalida()) {
					Integer indice = this.mapeoSalidas.get(punto.getEtiqueta());
					if (indice != null) {
						// Output cables are found by the indices in mapeoSalidas. An output with
						// no cable is computed but not propagated.
						Cable cableSalida = this.conexionesSalientes.get(indice);
						if (cableSalida != null) {
							cableSalida.setValor(punto.getValor());
						}
					}
				}
			}
		}

		// The component is marked complete only after the outputs are written, so a reader of
		// these cables afterwards sees this pass's values.
		this.simulacionCompletada = true;
		this.setEjecutandose(false);
	}

	/**
	 * Determina si el punto que se le pasa se halla cerca de la patilla inferior.
	 * 
	 * @param patilla Punto a comprobar
	 * @return <b>true</b> si el punto cae dentro de la zona consideraada como cercana a la patilla, en caso contrario devuelve <b>false</b>.
	 */
	public boolean estaAbajo(Point patilla) {

		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		final int borde = 10;

		// The band is 20 px tall, centred on the bottom edge of the box with its margin, and spans
		// the full width. For centro y 100 and alto 100 it covers y from 140 up to 160, exclusive.
		Rectangle zonaInferior = new Rectangle(centroX - this.ancho / 2, centroY + this.alto / 2 - borde, this.ancho, 2 * borde);

		return (zonaInferior.contains(patilla));
	}

	/**
	 * Determina si el punto que se le pasa se halla cerca de la patilla superior.
	 * 
	 * @param patilla Punto a comprobar
	 * @return <b>true</b> si el punto cae dentro de la zona consideraada como cercana a la patilla, en caso contrario devuelve <b>false</b>.
	 */
	public boolean estaArriba(Point patilla) {

		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		final int borde = 10;

		// The same band is centred on the top edge: y from 40 up to 60, exclusive, for the same
		// numbers.
		Rectangle zonaSuperior = new Rectangle(centroX - this.ancho / 2, centroY - this.alto / 2 - borde, this.ancho, 2 * borde);

		return (zonaSuperior.contains(patilla));
	}

	/**
	 * Determina si el punto que se le pasa se halla cerca de la patilla derecha.
	 * 
	 * @param patilla - Punto a comprobar
	 * @return <b>true</b> si el punto cae dentro de la zona consideraada como cercana a la patilla, en caso contrario devuelve <b>false</b>.
	 */
	public boolean estaEnDerecha(Point patilla) {

		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		final int borde = 10;

		// The band is 20 px wide, centred on the right edge, over the full height. It overlaps the
		// top and bottom bands at the corners, so the caller's order of checks decides corner
		// points.
		Rectangle zonaDerecha = new Rectangle(centroX + this.ancho / 2 - borde, centroY - this.alto / 2, 2 * borde, this.alto);

		return (zonaDerecha.contains(patilla));
	}

	/**
	 * Determina si el punto que se le pasa se halla cerca de la patilla izquierda.
	 * 
	 * @param patilla - Punto a comprobar
	 * @return <b>true</b> si el punto cae dentro de la zona consideraada como cercana a la patilla, en caso contrario devuelve <b>false</b>.
	 */
	public boolean estaEnIzquierda(Point patilla) {

		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		final int borde = 10;

		// For centro x 100 and ancho 100 the left band covers x from 40 up to 60, exclusive.
		Rectangle zonaIzquierda = new Rectangle(centroX - this.ancho / 2 - borde, centroY - this.alto / 2, 2 * borde, this.alto);

		return (zonaIzquierda.contains(patilla));
	}

	/**
	 * Devuelve el alto físico del rectángulo que circunscribe al componente.
	 * 
	 * @return el alto.
	 */
	@Override
	public int getAlto() {
		return this.alto;
	}

	/**
	 * Devuelve el alto físico del rectángulo que caracteriza al componente.
	 * 
	 * @return el alto.
	 */
	public int getAltoDibujo() {
		return this.altoDibujo;
	}

	/**
	 * Devuelve el ancho físico del rectángulo que circunscribe al componente.
	 * 
	 * @return el ancho.
	 */
	@Override
	public int getAncho() {
		return this.ancho;
	}

	/**
	 * Devuelve el ancho físico del rectángulo que caracteriza al componente.
	 * 
	 * @return el ancho
	 */
	public int getAnchoDibujo() {
		return this.anchoDibujo;
	}

	/**
	 * Devuelve el circuito en el que está insertado el componente.
	 * 
	 * @return el circuito
	 */
	@Override
	public Circuito getCircuito() {
		return this.circuito;
	}

	/**
	 * Devuelve una copia del componente. Basado en el patrón de diseño Prototype, devuelve una copia exacta del componente.
	 * 
	 * @return el componente copia.
	 */
	@Override
	public Componente getCopiaComponente() {

		// This constructor copies both maps but shares the offset lists with this component.
		ComponenteDefinido copia = new ComponenteDefinido(this.centro, this.anchoDibujo, this.altoDibujo, this.nombre, this.offsetsEntradas,
				this.offsetsSalidas, this.mapeoEntradas, this.mapeoSalidas, this.mostrarPatillas, this.circuito);

		copia.orientacionEntrada = this.orientacionEntrada;
		copia.lado = this.lado;

		copia.posicionarPatillas(copia.centro);

		// grados is set last, because the constructor zeroes it.
		copia.grados = this.grados;

		return copia;
	}

	/**
	 * Devuelve el lado mayor del rectángulo que circunscribe al componente.
	 * 
	 * @return el lado.
	 */
	@Override
	public int getLado() {
		// When width and height are equal, alto is returned.
		if (this.ancho > this.alto) {
			return this.ancho;
		}
		return this.alto;
	}
	
	/**
	 * Devuelve la tabla hash de mapeo de las entradas del componente contra el circuito definido
	 * @return tabla hash
	 */
	public Map<String, Integer> getMapeoEntradas() {
		return this.mapeoEntradas;
	}

	/**
	 * Devuelve la tabla hash de mapeo de las salidas del componente contra el circuito definido
	 * @return tabla hash
	 */
	public Map<String, Integer> getMapeoSalidas() {
		return this.mapeoSalidas;
	}

	/**
	 * Devuelve una valor booleano indicando si el componente tiene mostrar el nombre de los pins.
	 * 
	 * @return un valor booleano indicando si el componente tiene mostrar el nombre de los pins.
	 */
	public boolean getMostrarPatillas() {
		return this.mostrarPatillas;
	}

	/**
	 * Devuelve el identificación genérica del componente.
	 * 
	 * @return el nombre.
	 */
	@Override
	public String getName() {
		return "Definido";
	}

	/**
	 * Devuelve el nombre específico de la entrada correspondiente al índice pasado como argumento.
	 * 
	 * @param i - el índice
	 * @return el nombre.
	 */
	public String getNombreEntrada(int i) {

		// This is a reverse lookup by linear scan, and the cast requires the map to be a
		// Hashtable. It returns null if no label has index i. If several labels share the index,
		// the Hashtable enumeration order decides which is returned.
		Enumeration<String> claves = ((Hashtable<String, Integer>) this.mapeoEntradas).keys();

		while (claves.hasMoreElements()) {
			String clave = claves.nextElement();
			Integer valor = this.mapeoEntradas.get(clave);
			// valor is unboxed, so this is a numeric comparison.
			if (valor == i) {
				return clave;
			}
		}

		return null;
	}

	/**
	 * Obtiene el nombre específico del componente.
	 * 
	 * @return el nombre específico.
	 */
	public String getNombreEspecifico() {
		return this.nombre;
	}

	/**
	 * Devuelve el nombre específico de la salida correspondiente al índice pasado como argumento.
	 * 
	 * @param i - el índice
	 * @return el nombre.
	 */
	public String getNombreSalida(int i) {

		Enumeration<String> claves = ((Hashtable<String, Integer>) this.mapeoSalidas).keys();

		while (claves.hasMoreElements()) {
			String clave = claves.nextElement();
			Integer valor = this.mapeoSalidas.get(clave);

			if (valor == i) {
				return clave;
			}
		}

		return null;
	}

	/**
	 * Obtiene la lista de desplazamientos de las coordenadas de las entradas con respecto al centro del componente
	 * 
	 * @return la lista de desplazamientos para las entradas.
	 */
	public List<Distancia> getOffsetsEntradas() {
		return this.offsetsEntradas;
	}

	/**
	 * Obtiene la lista de desplazamientos de las coordenadas de las salidas con respecto al centro del componente
	 * 
	 * @return la lista de desplazamientos para las salidas.
	 */
	public List<Distancia> getOffsetsSalidas() {
		return this.offsetsSalidas;
	}

	/**
	 * Obtiene un objeto PuntoInterconexion dada la etiqueta que se le pasa como argumento. Para obtenerlo, es necesario cargar previamente en memoria
	 * el circuito asociado con el componente.
	 * 
	 * @param nombreSalida etiqueta del punto de interconexión que se busca
	 * @return el punto de interconexión buscado o null si no se halla
	 * 
	 * @throws Exception en caso de error al cargar el componente correspondiente al subcircuito
	 */
	private PuntoInterconexion getPuntoInterconexion(String nombreSalida) throws Exception {

		List<Componente> componentesSubcircuito = this.circuito.getAplicacion().getSubcircuitosCargados().get(this.obtenerId());

		// Unlike in ejecutarLogicaInterna, a cached list is used as it is, without resetting
		// completion flags.
		if (componentesSubcircuito == null) { // No se había cargado antes
			componentesSubcircuito = this.cargarSubcircuitos();
		}

		for (int i = 0; i < componentesSubcircuito.size(); i++) {

			Componente comp = componentesSubcircuito.get(i);

			if (comp instanceof PuntoInterconexion) {

				PuntoInterconexion p = (PuntoInterconexion) comp;

				// The first point with the label wins, and points without a label are skipped.
				if (p.getEtiqueta() != null && p.getEtiqueta().equals(nombreSalida)) {
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Informa acerca del tipo de conexión que hay en un punto determinado del componente.
	 * 
	 * @param punto punto en el que hay una patilla de entrada o salida
	 * @return Tipo de conexión asociado con el punto.
	 */
	@Override
	public TipoConexion getTipoConexion(Point punto) throws Exception {

		boolean encontrada = false;
		int i = 0;
		TipoConexion tipoConexion = TipoConexion.INDEFINIDO;

		// Inputs are checked first, so a point that matches both an input and an output counts as
		// an input.
		for (i = 0; i < this.entradas.size(); i++) {

			Point entrada = this.entradas.get(i);

			if (this.pertenecePuntoPatilla(punto, entrada)) {
				encontrada = true;
				break;
			}
		}

		if (encontrada) { // se trata de una entrada, que será siempre
			// biestado
			tipoConexion = TipoConexion.ENTRADA_BIESTADO;
			return tipoConexion;
		}

		for (i = 0; i < this.salidas.size(); i++) { // Se busca la salida

			Point salida = this.salidas.get(i);

			if (this.pertenecePuntoPatilla(punto, salida)) {
				encontrada = true;
				// Reading the output type may load the macro file.
				tipoConexion = this.getTipoConexionSalida(i);
				return tipoConexion;
			}
		}
		// The result stays INDEFINIDO if the point lies on no pin.
		return tipoConexion;
	}

	/**
	 * Informar acerca del tipo de conexión que sale por una pin concreto.
	 * 
	 * @param i Indice en el vector de salidas donde están definidas las coordenadas de la salida.
	 * @return Tipo de conexión asociado a la salida correspondiente al índice <b>i</b>.
	 */
	@Override
	public TipoConexion getTipoConexionSalida(int i) throws Exception {

		String nombreSalida = this.getNombreSalida(i);

		// If no label has index i, nombreSalida is null, no point matches, and the exception below
		// is thrown.
		PuntoInterconexion p = this.getPuntoInterconexion(nombreSalida);

		TipoConexion tipoConexion;

		if (p == null) {
			String mensaje = "Error al obtener la salida " + nombreSalida + " del componente " + this.nombre;
			throw new Exception(mensaje);
		}

		if (p.hayEntradaTriestado()) {

			tipoConexion = TipoConexion.SALIDA_TRIESTADO;

		} else {

			tipoConexion = TipoConexion.SALIDA_BIESTADO;
		}

		return tipoConexion;
	}

	/**
	 * Informa de si el punto que se pasa impide el dibujo de un cable.
	 * 
	 * @param punto Punto a comprobar. Se asume que el punto está en pantalla físico.
	 * @return <b>true</b> si el punto cae dentro del rectangulo circunscrito al componente, en caso contrario devuelve <b>false</b>.
	 */
	@Override
	public boolean impidePasoCable(Point punto) {

		int x = (int) this.centro.getX() - this.ancho / 2;
		int y = (int) this.centro.getY() - this.alto / 2;

		// One extra pixel on each side, so points just outside the box edge also block.
		Rectangle rectangulo = new Rectangle(x - 1, y - 1, this.ancho + 2, this.alto + 2);

		if (rectangulo.contains(punto)) {
			return true;
		}

		return false;
	}

	/**
	 * Informa de si el punto que se pasa impide el dibujo de un cable. Se utiliza para adentrarse en el componente y representar el cable en su
	 * interior si es necesario.
	 * 
	 * @param punto Punto a comprobar. Se asume que el punto está en pantalla físico.
	 * @return <b>true</b> si el punto cae dentro del rectangulo circunscrito al componente, en caso contrario devuelve <b>false</b>.
	 */
	@Override
	public boolean impidePasoCableComponenteDestino(Point punto) {

		int x = (int) this.centro.getX() - this.ancho / 2;
		int y = (int) this.centro.getY() - this.alto / 2;

		// Shrunk by 2 px on each side, so the outer 2-pixel band of the box does not block a cable
		// heading into this component.
		Rectangle rectangulo = new Rectangle(x + 2, y + 2, this.ancho - 4, this.alto - 4);

		if (rectangulo.contains(punto)) {
			return true;
		}

		return false;
	}

	/**
	 * Imprime un texto en vertical, letra por letra.
	 * 
	 * @param texto - texto a imprimir
	 * @param origenX - punto de inicio X
	 * @param origenY - punto de inicio Y
	 * @param g - información de pintura
	 */
	private void imprimeTextoVertical(String texto, int origenX, int origenY, Graphics g) {

		String letra = "";
		int offset = 0;

		FontMetrics fontMetrics = g.getFontMetrics();
		double tamañoUnaLetra = fontMetrics.getHeight() * 2.0 / 3.0;

		// This is thrown as an Error, which catch (Exception) blocks do not intercept.
		if (texto == null) {
			throw new Error("Error del programa: intento de escribir texto vertical para el componente: " + this.getNombreEspecifico());
		}

		for (int i = 0; i < texto.length(); i++) {

			// The compound assignment truncates to int at each step. With a font height of 13 the
			// step is 8.67, so the offsets come out as 8, 16, 24 rather than 8.67, 17.33, 26.
			offset += tamañoUnaLetra;
			letra = String.valueOf(texto.charAt(i));
			g.drawString(letra, origenX, origenY + offset);
		}
	}

	/**
	 * Instancia el identificador individual del componente.
	 * 
	 * @return el identificador
	 */
	public String obtenerId() {
		// The id is rebuilt on every call from the specific name and the current centre. For
		// example, the name "sumador" at Point(40,60) gives "sumadorjava.awt.Point[x=40,y=60]". It
		// is the key of the application's cache of loaded subcircuits, so after a move or a
		// rename, calls stop finding the entry stored under the old id. Two macros with the same
		// name at the same point share one entry.
		this.id = this.getNombreEspecifico() + this.getCentro().toString();
		return this.id;
	}
	
	/**
	 * Se encarga del pintado del componente.
	 */
	@Override
	public void paint(Graphics g) {

		super.paint(g);

		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		final int borde = 10;

		// The visible rectangle uses the drawn size, inside the 10-px margin that is counted in
		// ancho and alto.
		g.drawRect(centroX - this.anchoDibujo / 2, centroY - this.altoDibujo / 2, this.anchoDibujo, this.altoDibujo);

		Font tipoLetra = new Font(g.getFont().getName(), Font.PLAIN, 10);
		g.setFont(tipoLetra);

		FontMetrics fontMetrics = g.getFontMetrics();

		int width = fontMetrics.stringWidth(this.nombre);
		int height = fontMetrics.getAscent();

		// The name is centred horizontally, and a quarter of the ascent below the centre roughly
		// centres it vertically.
		g.drawString(this.nombre, centroX - width / 2, centroY + height / 4);

		// Pins are recomputed on every paint from centro, so they follow the component after a
		// move.
		this.posicionarPatillas(this.centro);

		// Pin labels use a 9-point font, one point smaller than the name, and this font stays set
		// on g afterwards.
		tipoLetra = new Font(g.getFont().getName(), Font.PLAIN, 9);
		g.setFont(tipoLetra);

		fontMetrics = g.getFontMetrics();

		this.pintarEntradas(g, borde, fontMetrics);

		this.pintarSalidas(g, borde, fontMetrics);
	}

	/**
	 * Se encarga de pintar las entradas del componente en la orientación fijada.
	 * 
	 * @param g - información de pintado
	 * @param borde - borde no accesible
	 * @param fontMetrics - métrica de la letra con la que se va a pintar
	 */
	private void pintarEntradas(Graphics g, int borde, FontMetrics fontMetrics) {

		for (int i = 0; i < this.entradas.size(); i++) {

			Point p = this.entradas.get(i);

			String nombre = this.getNombreEntrada(i);

			// Every input index needs a label in mapeoEntradas; otherwise painting stops with an
			// Error, not an Exception. Outputs follow the same rule.
			if (nombre == null) {
				throw new Error(
						"No se puede encontrar el nombre de la entrada " + i + " para el componente " + this.getNombreEspecifico() + ".\n" + "Pruebe a intentar rehacer la macro.");
			}

			this.pintarNombrePatilla(g, nombre, borde, fontMetrics, p, true);
		}
	}

	/**
	 * Dibuja el nombre de la patilla del componente que se le pasa.
	 * 
	 *  @param g - información de pintura
	 *  @param nombre - nombre que se le ha asignado a la patilla
	 *  @param borde - borde excluido de entrada o salida de cables
	 *  @param fontMetrics - métrica del tipo de letra que se utiliza para pintar
	 *  @param p - punto donde llega o sale el cable de la patilla
	 *  @param esEntrada - indica si se trata de una entrada o salida
	 */
	private void pintarNombrePatilla(Graphics g, String nombre, int borde, FontMetrics fontMetrics, Point p, boolean esEntrada) {

		// The direction stays DireccionAbajo if the pin lies in none of the four bands, and the
		// arrow is then drawn downwards.
		Circuito.Direccion direccion = Circuito.Direccion.DireccionAbajo;
	
		// Sides are checked in the order left, right, top, bottom, so a corner point takes the
		// first side that matches.
		if (this.estaEnIzquierda(p)) { // Patilla en la parte izquierda del componente
			
			if (this.mostrarPatillas) {

				int width = fontMetrics.stringWidth(nombre);
				int height = fontMetrics.getAscent();

				// The label is right-aligned so that it ends at the inner end of the 10-px pin
				// stub, inside the box.
				g.drawString(nombre, p.x + borde - width, p.y + height / 4 - 5);
			}

			g.drawLine(p.x, p.y, p.x + borde, p.y);

			// On every side, input arrows point into the box and output arrows point out of it.
			if (esEntrada) {
				direccion = Circuito.Direccion.DireccionDerecha;
			} else {
				direccion = Circuito.Direccion.DireccionIzquierda;
			}

		} else if (this.estaEnDerecha(p)) { // Patilla en la parte derecha del componente

			if (this.mostrarPatillas) {

				int height = fontMetrics.getAscent();
				g.drawString(nombre, p.x - borde + 2, p.y + height / 4 - 5);
			}

			g.drawLine(p.x, p.y, p.x - borde, p.y);

			if (esEntrada) {
				direccion = Circuito.Direccion.DireccionIzquierda;
			} else {
				direccion = Circuito.Direccion.DireccionDerecha;
			}

		} else if (this.estaArriba(p)) { // Patilla en la parte superior del componente

			if (this.mostrarPatillas) {

				int origenX = p.x - 7;
				// The vertical text starts one letter height (2/3 of the font height, as in
				// imprimeTextoVertical) per letter above p.y + borde - 5, so it ends near the
				// inner end of the top stub.
				int origenY = p.y + borde - (int) (nombre.length() * (fontMetrics.getHeight() * 2.0 / 3.0)) - 5;

				this.imprimeTextoVertical(nombre, origenX, origenY, g);
			}

			g.drawLine(p.x, p.y, p.x, p.y + borde);
			if (esEntrada) {
				direccion = Circuito.Direccion.DireccionAbajo;
			} else {
				direccion = Circuito.Direccion.DireccionArriba;
			}

		} else if (this.estaAbajo(p)) { // Patilla en la parte inferior del componente

			if (this.mostrarPatillas) {

				int origenX = p.x - 7;
				int origenY = p.y - borde + 2;

				this.imprimeTextoVertical(nombre, origenX, origenY, g);
			}

			g.drawLine(p.x, p.y, p.x, p.y - borde);
			if (esEntrada) {
				direccion = Circuito.Direccion.DireccionArriba;
			} else {
				direccion = Circuito.Direccion.DireccionAbajo;
			}
		}
		// Se pinta una flecha en el punto de la patilla, siempre
		// que se hayan establecido para que se pinten.
	
		if (circuito.getMostrarFlechas()) {
			int desp = 0;
			circuito.dibujarFlecha(g, p, direccion, desp);
		}
	}

	/**
	 * Se encarga de pintar las salidas del componente en la orientación fijada.
	 * 
	 * @param g - información de pintado
	 * @param borde - borde no accesible
	 * @param fontMetrics - métrica de la letra con la que se va a pintar
	 */
	private void pintarSalidas(Graphics g, int borde, FontMetrics fontMetrics) {

		for (int i = 0; i < this.salidas.size(); i++) {

			Point p = this.salidas.get(i);

			String nombre = this.getNombreSalida(i);

			if (nombre == null) {
				throw new Error("No se puede encontrar el nombre de la salida " + i + " para el componente " + this.getNombreEspecifico());
			}

			this.pintarNombrePatilla(g, nombre, borde, fontMetrics, p, false);
		}
	}

	/**
	 * Calcula las coordenadas de las patillas sumando a las del centro del componente
	 * los desplazamientos de cada entrada y salida.
	 * 
	 * @param centroComponente - coordenadas del centro del compoennte
	 */
	@Override
	public void posicionarPatillas(Point centroComponente) {

		// Only this.centro is read and the argument is not used, so centro must be updated before
		// calling.
		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		this.entradas.clear();
		this.salidas.clear();
		for (int i = 0; i < this.offsetsEntradas.size(); i++) {
			Distancia d = this.offsetsEntradas.get(i);
			// For example, centro (200,150) and offset (-50,0) give a pin at (150,150). Index i of
			// entradas matches index i in mapeoEntradas and in conexionesEntrantes.
			Point entrada = new Point(centroX + d.x, centroY + d.y);
			this.entradas.add(entrada);
		}

		for (int i = 0; i < this.offsetsSalidas.size(); i++) {
			Distancia d = this.offsetsSalidas.get(i);
			Point salida = new Point(centroX + d.x, centroY + d.y);
			this.salidas.add(salida);
		}
	}

	/**
	 * Nos indica si el componente puede o no ser girado. Un componente definido nunca puede girar, para que
	 * sus patillas mantengan la posición relativa con la que se definieron.
	 */
	@Override
	public boolean puedeGirar() {
		return false;
	}

	/**
	 * Añade al objeto hash la entrada correspondiente a un objeto PuntoInterconexion que se le pasa como argumento.
	 * @param punto objeto PuntoInterconexion
	 * @param posicion número asociado al objeto PuntoInterconexion
	 */
	public void setMapeoEntrada(PuntoInterconexion punto, int posicion) {
		// A label already present is remapped to the new position. A null label makes Hashtable
		// throw NullPointerException.
		this.mapeoEntradas.put(punto.getEtiqueta(), posicion);
	}

	/**
	 * Añade al objeto hash la salida correspondiente a un objeto PuntoInterconexion que se le pasa como argumento.
	 * @param punto objeto PuntoInterconexion
	 * @param posicion número asociado al objeto PuntoInterconexion
	 */
	public void setMapeoSalida(PuntoInterconexion punto, int posicion) {
		this.mapeoSalidas.put(punto.getEtiqueta(), posicion);
	}

	/**
	 * Especifica explícitamente si la macro debe o no mostrar los nombres de sus patillas.
	 * 
	 * @param arg - indica si se debe o no mostrar
	 */
	public void setMostrarPatillas(boolean arg) {
		this.mostrarPatillas = arg;
	}

	/**
	 * Establece el nombre del componente. 
	 * 
	 * @param n - nombre específico del componente
	 */
	public void setNombreEspecifico(String n) {
		this.nombre = n;
	}
	
	/**
	 * Fija la orientación de la entrada según el lado del componente en el que se
	 * encuentra el punto de entrada.
	 * 
	 * @param puntoEntrada punto de entrada
	 */
	@Override
	public void setOrientacionEntrada(Point puntoEntrada) {

		// Checks run left, then bottom, then top. Any other point, including one in no band, is
		// treated as right (180).
		if (this.estaEnIzquierda(puntoEntrada)) {
			this.orientacionEntrada = 0;
		} else if (this.estaAbajo(puntoEntrada)) {
			this.orientacionEntrada = 270;
		} else if (this.estaArriba(puntoEntrada)) {
			this.orientacionEntrada = 90;
		} else { // Está a la derecha
			this.orientacionEntrada = 180;
		}
	}

	/**
	 * Devuelve el nombre del componente.
	 * @return el nombre específico del componente
	 */
	@Override
	public String toString() {
		return this.nombre;
	}

	/**
	 * Determina si el componente utiliza, directamente o a través de macros anidadas, la macro cuyo nombre se pasa. Si una macro se utiliza a
	 * ella misma como componente, la carga del circuito que la representa sería recursiva sin fin. Devuelve <i>true</i> si no se debe generar
	 * la macro y <i>false</i> en caso contrario.
	 * 
	 * @param nombre <br>
	 *        El <b>nombre</b> de la macro
	 * @return <b>true</b> si se produce el error circular descrito y por lo tanto no se debe tratar como macro; <b>false</b> en caso contrario
	 * 
	 * @throws Exception en caso de que surja algún error al realizar la carga
	 */
	public boolean usaComponente(String nombre) throws Exception {

		// This always reads the file, even when the cache already holds this macro, and it
		// refreshes the cache entry.
		List<Componente> componentesSubcircuito = this.cargarSubcircuitos();

		for (int i = 0; i < componentesSubcircuito.size(); i++) {

			Componente c = componentesSubcircuito.get(i);

			if (c instanceof ComponenteDefinido) {

				ComponenteDefinido macro = (ComponenteDefinido) c;

				// Only the nested name is lowered, so nombre must already be lowercase to match.
				String nombreMacro = macro.getNombreEspecifico().toLowerCase();

				// The search is depth-first and returns as soon as a nested macro has the name or
				// uses it further down. Each nested level loads its own file.
				if (nombreMacro.equals(nombre) || macro.usaComponente(nombre)) {
					return true;
				}
			}
		}

		return false;
	}
}
