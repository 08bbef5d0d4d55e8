package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

import secd.Aplicacion;
import secd.Circuito;
import secd.utilidades.Distancia;
import secd.utilidades.Idioma;

/**
 * Junction point with four pins: 0 left, 1 up, 2 right, 3 down. Each pin is empty or holds one
 * cable. tipoConexiones gives each pin's role from this point's side. Input roles are stored in
 * conexionesEntrantes; outputs and undefined pins are stored in conexionesSalientes.
 */
public class PuntoInterconexion extends Componente {
	private boolean cargarComoEntrada=false; // Solo utilizado al cargar
	private boolean cargarComoSalida=false; // Solo utilizado al cargar
	private final Circuito circuito;
	private boolean comprobandoSiEsEntrada = false;
	private boolean conEtiqueta = false;	// Si estamos detras de un diodo
	private final boolean [] estaConectadaPatilla; // Es true si hay un cable conectado por esa patilla
	private String etiqueta = null;			// Etiqueta mostrada junto al punto
	private int numeroEntrada=0,numeroSalida=0; 	// Numero de la entrada/salida
	
	private Distancia offset = null;	// Offset por defecto;
	private Point patillaCable=null;
	private String posicionMacroEntrada=null; 
	private String posicionMacroSalida=null;
	
	private final TipoConexion [] tipoConexiones;
	private boolean tirandoCable=false;
	private ValorLogico valor=ValorLogico.U;
	private static Logger logger = Logger.getLogger(Aplicacion.class);
	
	public PuntoInterconexion(Point point, int lado, Circuito cir) {
		// grados is set before the centre and pins are placed, so the pins start in the unrotated
		// layout.
		super.grados = 0;
		estaConectadaPatilla = new boolean [4];
		tipoConexiones= new TipoConexion [4];
		
		circuito = cir;
		for (int i=0; i<4; i++) {
			estaConectadaPatilla[i] = false;  // No hay ningun cable conectado
			tipoConexiones[i] = TipoConexion.INDEFINIDO;
		}
		setCentro(point);
		setLado(lado);
		posicionarPatillas(point);
	}
	
	public PuntoInterconexion(Point point, int lado, Circuito cir, boolean etiquetada) {
		this(point,lado,cir);
		conEtiqueta = etiquetada;
	}
	
	@Override
	public void actualizarPuntosConexiones () {
		renovarConexiones (false);
	}
	
	@Override
	public void borrarConexiones() {
		// Desconectamos los cables y se marcan como borrados
		for (int i=0; i<4; i++) {
			// One pin never holds both kinds of cable, so checking the outgoing map first loses
			// nothing.
			Cable cable = conexionesSalientes.get(i);
			if (cable == null) {
				cable = conexionesEntrantes.get(i);
			}
			if (cable != null) {
				desconectarCable(cable);
				cable.setBorrado(true);
			}
		}
	}
	
	@Override
	public void borrarConexionesTemporalmente() {
		for (int i=0; i<salidas.size(); i++) {
			if (estaConectadaPatilla[i]) {
				if (!tipoConexiones[i].esSalida() && tipoConexiones[i] != TipoConexion.INDEFINIDO) {
					Cable c = conexionesEntrantes.get(i);
					c.circuito.borrarConexion(c);
				}
				else {
					Cable c = conexionesSalientes.get(i);
					c.circuito.borrarConexion(c);
				}
			}
		}
	}

	// Devuelve true si la patilla "i" es una salida o lleva a un punto indefinido conectado solo a entradas
	boolean conectadoAEntradaPatilla (int i, Cable c) {
		if (tipoConexiones[i].esSalida())
			return true;
		// An undefined pin that has a cable keeps it in conexionesSalientes, so that map is read
		// here.
		if (tipoConexiones[i] == TipoConexion.INDEFINIDO && estaConectadaPatilla[i]) {
			Cable cable = conexionesSalientes.get(i);
			// Skips the cable the caller arrived by, so the walk does not go straight back to the
			// point that asked.
			if (cable != c) {
				Componente otroExtremo = cable.getOtroExtremo (this);
				if (otroExtremo instanceof PuntoInterconexion) {
					PuntoInterconexion p = (PuntoInterconexion) otroExtremo;
					if (p.conectadoSoloAEntradas(cable)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// Caso particular en que tenemos un punto conectado a un punto indefinido!!
	private boolean conectadoSoloAEntradas(Cable c) {
		if (conexionesEntrantes.size() > 0)
			return false;
		
		// Esta variable es necesaria para evitar una recursion infinita
		// entre conectadoAEntradaPatilla y conectadoSoloAEntradas
		if (comprobandoSiEsEntrada) {
			return false;
		}
		comprobandoSiEsEntrada = true;
		
		boolean conectadoAEntrada = false;
		
		for (int i=0; i<tipoConexiones.length; i++) {
			if (conectadoAEntradaPatilla (i,c))
				conectadoAEntrada = true;
		}
		comprobandoSiEsEntrada = false;
		return conectadoAEntrada;
	}
	
	@Override
	public TipoConexion conectarExtremoCable (Cable cable, Point punto, TipoConexion tipoOtroExtremo) throws Exception {
		// Obtenemos el rectangulo donde comprobamos el punto de conexion
		int unidad = lado / 2;
		boolean encontrada = false;
		int i = 0;
		for (i=0; i<salidas.size(); i++) {
			Rectangle rectangulo = crearRectanguloConexion (unidad, i);
			// Comprobamos si el punto pasado esta contenido dentro del rectangulo
			if (rectangulo.contains (punto)) {
				encontrada = true;
				break;
			}
		}
		// A point outside every pin square leaves the connection untouched, and the other end's
		// type is returned as is.
		if (!encontrada)
			return tipoOtroExtremo;
		
		// Si hay un cable conectado a la patilla, no podremos añadir otro
		if (estaConectadaPatilla[i]) {
			throw new Exception (Idioma.getString("PatillaOcupada"));
		}
		
		if (tipoOtroExtremo == TipoConexion.ENTRADA_BIESTADO) {
			estaConectadaPatilla[i] = true;
			conexionesSalientes.put (i,cable);
			tipoConexiones[i] = TipoConexion.SALIDA_BIESTADO;
			return TipoConexion.SALIDA_BIESTADO;
		}
		else if (tipoOtroExtremo == TipoConexion.INDEFINIDO) {
			tipoConexiones[i] = TipoConexion.INDEFINIDO;
			// The tri-state test comes second, so when both kinds of input are present the new pin
			// becomes SALIDA_TRIESTADO.
			if (yaHayConectada (TipoConexion.ENTRADA_BIESTADO)) {
				tipoConexiones [i] = TipoConexion.SALIDA_BIESTADO;
			}
			if (yaHayConectada (TipoConexion.ENTRADA_TRIESTADO)) {
				tipoConexiones[i] = TipoConexion.SALIDA_TRIESTADO;
			}
			estaConectadaPatilla[i] = true;
			conexionesSalientes.put (i,cable);
			return tipoConexiones[i];
		}
		else {
			// Solo puede haber una salida biestado conectada al punto
			if (tipoOtroExtremo == TipoConexion.SALIDA_BIESTADO && yaHayConectadaEntradaBiestado ()) {
				setSeleccionado (true);			// Ponemos este componente en seleccionado
				logger.info ("Punto con dos salidas: (" + punto.x + ", " + punto.y + ")");
				throw new Exception (Idioma.getString("SalidasBiestado"));
			}		
			estaConectadaPatilla[i] = true;
			conexionesEntrantes.put (i,cable);
			tipoConexiones [i] = tipoOtroExtremo.complemento();
			notificarEntradaAñadida ();
			return tipoConexiones[i];
		}
	}
	
	// Crea el rectangulo donde se comprueba si el raton de un click dentro de la patilla de conexion
	private Rectangle crearRectanguloConexion (int unidad, int i) {
		Point salida = salidas.get(i);
		Rectangle rectangulo = new Rectangle ((int) salida.getX () - unidad,    // x
				                      (int) salida.getY () - unidad, 	// y
					              2 * unidad, 				// ancho
					              2 * unidad);			// alto
		return rectangulo;
	}

	@Override
	public void desconectarExtremoCable (Point punto) throws Exception {
		// Obtenemos el rectangulo donde comprobamos el punto de conexion
		int unidad = lado / 2;
		boolean encontrada = false;
		int i = 0;
		for (i=0; i<salidas.size(); i++) {
			Rectangle rectangulo = crearRectanguloConexion (unidad, i);
			
			// Comprobamos si el punto pasado esta contenido dentro del rectangulo
			if (rectangulo.contains (punto)) {
				encontrada = true;
				break;
			}
		}
		if (!encontrada)
			return;
		// Undefined pins fall into the else branch because their cable is in conexionesSalientes.
		if (tipoConexiones[i].esEntrada()) {
			conexionesEntrantes.remove (i);
			notificarEntradaBorrada ();
		}
		else {
			conexionesSalientes.remove (i);
		}
		estaConectadaPatilla[i] = false;
		tipoConexiones[i] = TipoConexion.INDEFINIDO;	
	}
	
	// Solo se dibujan las flechas si el diseño lo requiere
	private void dibujarFlechaConexion (Graphics g, int i) {
		// Si el punto esta indefinido, no dibujaremos nada
		if (tipoConexiones[i] == TipoConexion.INDEFINIDO)
			return;
		
		// Desplazamiento de la flecha
		int desplazamiento = 7;
		
		switch (i) {
		case 0: // izquierda
			if (tipoConexiones[i].esEntrada()) {
				// Input arrows point toward the centre and output arrows point away. Left and up
				// use a negative offset, while right and down use twice the offset.
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionDerecha, -desplazamiento);
			} else {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionIzquierda, -desplazamiento);	
			}
			break;
		case 1: // arriba
			if (tipoConexiones[i].esEntrada()) {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionAbajo, -desplazamiento);		
			} else {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionArriba, -desplazamiento);
			}
			break;
		case 2: // derecha
			if (tipoConexiones[i].esEntrada()) {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionIzquierda, desplazamiento * 2);
			}
			else {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionDerecha, desplazamiento * 2);
			}
			break;
		case 3: // abajo
			if (tipoConexiones[i].esEntrada()) {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionArriba, desplazamiento * 2);
			}
			else {
				circuito.dibujarFlecha (g, centro, Circuito.Direccion.DireccionAbajo, desplazamiento * 2);
			}
			break;
		default: 
			break;
		}
	}
	
	private void dibujarFlechas (Graphics g) {
		// Dibujamos la punta de las flechas si el diseño tiene flechas
		if (circuito == null || (circuito != null && !circuito.getMostrarFlechas()))
			return;
		for (int i=0; i<tipoConexiones.length; i++) {
			dibujarFlechaConexion (g, i);
		}
	}

	@Override
	public void ejecutarLogicaInterna () throws Exception {
		// A source point reads no inputs; it pushes the value stored through setValor onto its
		// outgoing cables.
		if (esEntrada()) {
			propagarValorSalidas(valor);
			return;
		}
		// Si ya estabamos en ejecucion no se evaluan de nuevo las entradas
		boolean estabaEnEjecucion = isEjecutandose();
		setEjecutandose (true);
		List<ValorLogico> valoresEntradas = obtenerValoresEntradas(estabaEnEjecucion);
		
		// Se hará un bucle para ver que valores llegan
		// Efectivamente, en el caso de un triestado podemos tener valores Z (alta impedancia)
		// y si se encuentra que hay mas de una entrada diferente de Z es un error
		ValorLogico miValor=ValorLogico.Z;
		// A second non-Z value is rejected even when it equals the first. For example, inputs [Z,
		// 1, Z] give 1, but [1, 1] raises ErrorDeCarrera.
		for (int i=0; i<valoresEntradas.size(); i++) {
			if (valoresEntradas.get(i) != ValorLogico.Z) {
				if (miValor != ValorLogico.Z) {
					setSeleccionado(true); // Para que se seleccione el componente si llegamos aqui
					setEjecutandose(false);
					throw new Exception (Idioma.getString("ErrorDeCarrera"));
				}
				miValor = valoresEntradas.get(i);
			}
		}
		valor=miValor;
		propagarValorSalidas(valor);
		setEjecutandose(false);
	}	
	
	private void escribirInformacionDepuracion (Graphics g) {
		if (Componente.nivelDepuracion == nivelDepuracionNulo)
			return;
		int centroX = (int) centro.getX();
		int centroY = (int) centro.getY();
		
		// Pintamos la informacion en el componente
		Font tipoLetra = new Font (g.getFont().getName(), Font.PLAIN , 10);
		g.setFont (tipoLetra);
		String infoCentro = "(" + centroX + ", " + centroY + ")";
		g.drawString (infoCentro, centroX + 5, centroY);
		
		int i;
		// Pintamos informacion de las 4 conexiones
		for (i=0; i<4; i++) {
			String infoSalida = "conexion " + i + ": " + tipoConexiones[i];
			g.drawString (infoSalida,  centroX + 5, centroY + 10 + i * 10);
		}
		String infoTipo = String.valueOf (getTipoConexion (centro));
		g.drawString (infoTipo,  centroX + 5, centroY + 10 + i * 10 + 10);
	}
	
	/**
	 * A source has exactly one cable. It either drives an input directly, or reaches, through
	 * undefined points, nothing but inputs. null means no cable is skipped.
	 */
	public boolean esEntrada () {
		// Solo puede haber una conexion
		if (!hayUnaSolaConexion ()) {
			return false;
		}
		if (!hayEntradasConectadas () && haySalidasConectadas ())
			return true;
		if (conectadoSoloAEntradas (null))
			return true;
		return false;
	}
	
	// Devolvera true si la i-esima patilla esta conectada a un punto de tipo Indefinido, es decir, hay un cable conectado
	// pero el punto indefinido todavia no se sabe que es
	private boolean esPatillaConectadaAPuntoIndefinido (int i) {
		if (tipoConexiones[i] == TipoConexion.INDEFINIDO && estaConectadaPatilla[i]) {
			return true;
		}
		return false;
	}
	
	/**
	 * A sink has at least one input pin and no output pin.
	 */
	public boolean esSalida () {
		if (hayEntradasConectadas() && !haySalidasConectadas ())
			return true;
		return false;
	}
	
	@Override
	public boolean estaEntradaConectada (Point p) {
		int i = 0;
		int unidad = lado / 2;
		boolean existe = false;
		for (i=0; i<salidas.size(); i++) {
			Rectangle rectangulo = crearRectanguloConexion (unidad, i);
			
			// Comprobamos si es punto pasado esta contenido dentro del rectangulo
			if (rectangulo.contains (p)) {
				existe = true;
				break;
			}
		}
		if (existe) {
			// True for a cable in either direction.
			if (conexionesEntrantes.get(i) == null && conexionesSalientes.get(i) == null)
				return false;
			return true;
		}
		return false;
	}
	
	public boolean getCargarComoEntrada() {
		return cargarComoEntrada;
	}
	
	public boolean getCargarComoSalida() {
		return cargarComoSalida;
	}
	
	@Override
	public Componente getCopiaComponente() {
		PuntoInterconexion copia = new PuntoInterconexion (centro, grados, circuito);
		copia.orientacionEntrada = orientacionEntrada;
		copia.lado = lado;
		copia.posicionarPatillas(copia.centro);
		copia.grados = grados;
		return copia;
	}
	
	public String getEtiqueta() {
		return etiqueta;
	}
	
	// Devuelve el indice de la conexion. Si no se encuentra, se devuelve el valor 4
	private int getIndiceConexion (Cable conexion) {
		int i;
		for (i=0; i<4; i++) {
			Cable cable = conexionesEntrantes.get(i);
			if (cable == conexion)
				return i;
			cable = conexionesSalientes.get(i);
			if (cable == conexion)
				return i;
		}
		return i;
	}
	
	// Igual que el indice de entrada pero obtenemos el indice de una conexion saliente
	public int getIndiceConexionSaliente (Point punto) {
		// Obtenemos el rectangulo donde comprobamos el punto de conexion
		int unidad = lado / 2;
		int i = 0;
		for (i=0; i<salidas.size(); i++) {
			Rectangle rectangulo = crearRectanguloConexion (unidad, i);
			// Comprobamos si es punto pasado esta contenido dentro del rectangulo
			if (rectangulo.contains (punto)) {
				break;
			}
		}
		return i;
	}
	
	@Override
	public int getIndiceEntrada (Point patilla) {
		// All pins live in salidas, so the input index is the output index.
		return getIndiceSalida (patilla);
	}
	
	@Override
	public String getName() {
		return "Punto";
	}
	
	public int getNumeroEntrada() {
		return numeroEntrada;
	}
	
	public int getNumeroSalida() {
		return numeroSalida;
	}
	
	public Distancia getOffset() {
		return offset;
	}
	
	private Point getOtraPatilla (Cable cable) {
		if (cable.getComponenteOrigen() == this)
			return cable.getCoordenadaDestino();
		else
			return cable.getCoordenadaOrigen();
	}
	
	public String getPosicionMacroEntrada() {
		return posicionMacroEntrada;
	}
	
	public String getPosicionMacroSalida() {
		return posicionMacroSalida;
	}
	
	@Override
	public TipoConexion getTipoConexion (Point punto) {
		// The pin argument is ignored. Every pin reports the same type, with two-state taking
		// precedence over tri-state.
		if (hayEntradaBiestado ()) {
			return TipoConexion.SALIDA_BIESTADO;
		}
		if (hayEntradaTriestado ()) {
			return TipoConexion.SALIDA_TRIESTADO;
		}
		return TipoConexion.INDEFINIDO;
	}
	
	
	public ValorLogico getValor() {
		return valor;
	}

	private boolean hayEntrada (TipoConexion tipo) {
		for (TipoConexion tipoConexion:tipoConexiones) {
			if (tipoConexion == tipo)
				return true;
		}		
		return false;
	}
	
	public boolean hayEntradaBiestado () {
		return hayEntrada (TipoConexion.ENTRADA_BIESTADO);	
	}
	
	// Para ver si hay conectada alguna entrada
	private boolean hayEntradasConectadas () {
		boolean entradas = false;
		for (TipoConexion tipoConexion:tipoConexiones) {
			if (tipoConexion.esEntrada()) {
				entradas = true;
				break;
			}
		}
		return entradas;
	}
	
	public boolean hayEntradaTriestado () {
		return hayEntrada (TipoConexion.ENTRADA_TRIESTADO);	
	}
	
	// Para ver si hay conectada alguna salida
	private boolean haySalidasConectadas () {
		boolean salidas = false;
		for (TipoConexion tipoConexion:tipoConexiones) {
			if (tipoConexion.esSalida()) {
				salidas = true;
				break;
			}
		}
		return salidas;
	}
	
	private boolean hayUnaSolaConexion () {
		int numeroConexiones = 0;
		numeroConexiones = conexionesEntrantes.size () + conexionesSalientes.size ();
		if (numeroConexiones == 1)
			return true;
		return false;
	}
	
	// Pre-condicion: la i-esima patilla es de entrada (hay un cable alli)
	private void notificaEntradaAñadidaPatilla (int i) throws Exception {
		// Once this point has an input, an undefined pin becomes an output. The neighbouring point
		// then turns its end into an input and repeats this over its own pins, so the direction
		// spreads along chains of undefined points.
		if (esPatillaConectadaAPuntoIndefinido (i)) {
			// Esta patilla esta conectada a un punto indefinido, el otro extremo, proceso a realizar
			
			tipoConexiones[i] = tipoSalida ();
			// Puesto que el punto cambia de tipo, debemos hacer conexiones de entradas, obtenemos el cable
			Cable cable = null;
			
			if (conexionesEntrantes.get(i) != null) {
				cable = conexionesEntrantes.get(i);
			} else {
				cable = conexionesSalientes.get(i);
			}
			PuntoInterconexion otroExtremo = null;
			// The other end must be a PuntoInterconexion. Any other component makes the cast throw
			// ClassCastException before the null check is reached.
			otroExtremo = (PuntoInterconexion) cable.getOtroExtremo (this);
			if (otroExtremo == null)
				throw new Exception("Error interno: conexi\u00f3n no encontrada");
			
			otroExtremo.recibirNotificacionEntradaAñadida (cable);
		}
	}
	
	// Pre-condicion: hay al menos una entrada y la patilla i-esima tiene un cable conectado
	private void notificaEntradaBorrada (int indicePatilla) throws Exception {
		// Only output pins are processed. They are the ones whose neighbour may have been fed by
		// the removed input.
		if (!tipoConexiones[indicePatilla].esSalida())
			return;
		// La patilla indicada es una salida, obtenemos el cable
		Cable conexionAfectada = conexionesSalientes.get(indicePatilla);
		Componente otroExtremo = conexionAfectada.getOtroExtremo(this);
		if (otroExtremo instanceof PuntoInterconexion) {
			PuntoInterconexion p = (PuntoInterconexion) otroExtremo;
			p.recibirNotificacionEntradaBorrada (conexionAfectada);
		}
		Point otraPatilla = getOtraPatilla (conexionAfectada);
		// The neighbour is asked again after it has been notified. If its end is no longer an
		// input, this pin reverts to undefined.
		if (!otroExtremo.getTipoConexion (otraPatilla).esEntrada()) {
			tipoConexiones[indicePatilla] = TipoConexion.INDEFINIDO;
		}
	}
	
	// Metodo que es llamado cuando se conecta una nueva conexion entrante
	// Lo debe comprobar cada patilla, para ver si tiene una conexion en ella
	public void notificarEntradaAñadida () throws Exception {
		for (int i=0; i<4; i++) {
			notificaEntradaAñadidaPatilla (i);
		}
	}
	
	public void notificarEntradaBorrada () throws Exception {
		// Si existe una entrada triestado, no hay que hacer nada!!!!
		// (no se ha modificado nada para el punto actual)
		if (hayEntradaTriestado()) {
			return;
		}
		
		// Notificamos la salida correspondiente
		for (int i=0; i<4; i++) {
			notificaEntradaBorrada(i);
		}
	}

	private List<ValorLogico> obtenerValoresEntradas (boolean estabaEnEjecucion) throws Exception {
		List<ValorLogico> valoresEntradas = new ArrayList<ValorLogico>();
		// Miramos todas las entradas para ver que valor hay
		for (int i=0; i<tipoConexiones.length; i++) {
			Cable unaEntrada = null;
			// Undefined connected pins are also read. Each other end is evaluated first so the
			// cable carries a fresh value.
			if (tipoConexiones[i].esEntrada()) {
				unaEntrada = conexionesEntrantes.get(i);
			}
			if (estaConectadaPatilla[i] && tipoConexiones[i] == TipoConexion.INDEFINIDO) {
				unaEntrada = conexionesSalientes.get(i);
			}
			if (unaEntrada != null && !estabaEnEjecucion) {
				Componente otroExtremo = unaEntrada.getOtroExtremo (this);
				otroExtremo.ejecutarLogicaInterna ();
				valoresEntradas.add (unaEntrada.getValor());
			}
		}
		return valoresEntradas;
	}
	
	@Override
	public void paint(Graphics g) {
		((Graphics2D) g).setStroke (slimStroke);
		if (seleccionado) {
			g.setColor (Color.red);
		} else {
			g.setColor (Color.black);
		}
		if (tieneRatonEncima) {
			((Graphics2D) g).setStroke (wideStroke);
			dibujarSeleccionable(g);
		}
		int unidad = lado;
		int centroX = (int) centro.getX();
		int centroY = (int) centro.getY();
		if (patillaActiva != null) {
			g.fillRect ((int) patillaActiva.getX () - unidad / 2, (int) patillaActiva.getY () - unidad / 2, unidad, unidad);
		}
		if (tirandoCable && patillaCable != null) {
			// Se esta tirando de un cable desde una de las patillas
			switch (getIndiceConexionSaliente (patillaCable)) {	
			case 0:
				g.drawLine (centroX - unidad / 2, centroY, centroX, centroY);
				break;
			case 1:
				g.drawLine (centroX, centroY - unidad / 2, centroX, centroY);
				break;
			case 2:
				g.drawLine (centroX + unidad / 2, centroY, centroX, centroY);
				break;
			case 3:
				g.drawLine (centroX, centroY + unidad / 2, centroX, centroY);
				break;
			}
		}
		if (conEtiqueta) { // Si estamos añadiendo una etiqueta (detras hay un diodo)
			g.drawArc (centroX - unidad, centroY - unidad, 2*unidad/3 + 1, 2*unidad/3 + 1, 0,270);
			
			g.draw3DRect (centroX - unidad + 1, centroY - unidad + 3, 5, 0, true);
		}
		g.fillOval (centroX - unidad / 3, centroY - unidad / 3, 2 * unidad / 3, 2 * unidad / 3);
		if (estaConectadaPatilla[0]) {
			g.drawLine (centroX - unidad / 2, centroY, centroX, centroY);
		}
		if (estaConectadaPatilla[1]) {
			g.drawLine (centroX, centroY - unidad / 2, centroX, centroY);
		}
		if (estaConectadaPatilla[2]) {
			g.drawLine (centroX + unidad / 2, centroY, centroX, centroY);
		}
		if (estaConectadaPatilla[3]) {
			g.drawLine (centroX, centroY + unidad / 2, centroX, centroY);
		}
		if (etiqueta != null) {
			Font tipoLetra = new Font (g.getFont().getName(), Font.PLAIN , 11);
			g.setFont (tipoLetra);
			FontMetrics fontMetrics = g.getFontMetrics ();
			int width = fontMetrics.stringWidth (etiqueta) + 2;
			int height = fontMetrics.getAscent () + 2;
			// x = centroX - width places the label to the left of the point, ending 2 pixels
			// before the centre.
			g.drawString (etiqueta, centroX - width,  centroY + height / 4 - 5);
		}
		dibujarFlechas(g);
		escribirInformacionDepuracion (g);
	}
	
	// Devuelve la patilla donde cogemos el punto donde esta el raton para dibujar un cable, si el raton no 
	// esta localizado sobre una patilla, se devuelve null
	@Override
	public Point patillaSeleccionada (Point point) {
		// Inside a circuit the hit square is fixed at 20x20. Otherwise its half-side is lado/3.
		int unidad = lado / 3;
		Circuito circuito = getCircuito();
		if (circuito != null) {
			unidad = 10;
		}
		for (int i=0; i<salidas.size(); i++) {
			
			Rectangle rectangulo = crearRectanguloConexion (unidad, i);
			
			// Comprobamos si es punto pasado esta contenido dentro del rectangulo
			if (rectangulo.contains (point)) {
				return salidas.get(i);
			}
		}
		return null; 
	}
	
	// Pos-Condicion: se posicionan las 4 patillas, porque genéricamente se puede comprobar todas las patillas
	@Override
	public void posicionarPatillas (Point centroComponente) {
		int centroX = (int) centro.getX();
		int centroY = (int) centro.getY();
		int unidad = lado / 2;
		entradas.clear();
		salidas.clear();
		// Se posicionan siempre todas las patillas
		// Esto sirve para cualquer orientacion y 0 grados
		salidas.add(new Point(centroX - unidad, centroY));
		salidas.add(new Point(centroX, centroY - unidad));
		salidas.add(new Point(centroX + unidad, centroY));
		salidas.add(new Point(centroX, centroY + unidad));
	}
	
	private void propagarValorSalidas (ValorLogico v) throws Exception {
		valor = v;
		// Relies on conexionesSalientes being a Hashtable at runtime; any other map type makes
		// this cast throw ClassCastException.
		for (Enumeration<Integer> e = ((Hashtable) conexionesSalientes).keys(); e.hasMoreElements();) {
			Cable cableSaliente = conexionesSalientes.get (e.nextElement());			
			cableSaliente.setValor (v);
		}
	}
	
	@Override
	public boolean puedeGirar () {
		return false;
	}
	
	public void recibirNotificacionEntradaAñadida (Cable conexionCambiada) throws Exception {
		// Se saca el punto de la conexion, para ver en cual de las patillas estaba
		Point p;
		if (conexionCambiada.getComponenteDestino() == this)
			p = conexionCambiada.getCoordenadaDestino();
		else
			p = conexionCambiada.getCoordenadaOrigen();
		// The pin is found by the cable's coordinate at this end. It moves from the outgoing map
		// to the incoming map and always becomes a two-state input.
		int i = getIndiceConexionSaliente(p); // Obtenemos el indice/numero de este punto
		conexionesSalientes.remove(i); // Se borra porque ahora va a ser una entrada
		conexionesEntrantes.put(i, conexionCambiada);
		// La patilla pasa a ser una entrada biestado
		tipoConexiones[i] = TipoConexion.ENTRADA_BIESTADO; 
		notificarEntradaAñadida(); // Notificamos al resto de patillas
	}
	
	// Recibe una notificacion de que una entrada ha sido borrada
	// La entrada pasara a ser una salida
	public void recibirNotificacionEntradaBorrada (Cable conexionCambiada) throws Exception {
		// The pin is found by cable identity rather than by coordinate. It returns to the outgoing
		// map as undefined.
		int i = getIndiceConexion(conexionCambiada); // Obtenemos el indice/numero de este punto
		tipoConexiones[i] = TipoConexion.INDEFINIDO;
		conexionesEntrantes.remove(i); // Se borra porque ahora va a ser una salida
		conexionesSalientes.put(i, conexionCambiada);

		notificarEntradaBorrada();
	}
	
	@Override
	public boolean redibujarConexiones () {
		// Cables are taken out of the circuit first. renovarConexiones(true) re-adds each one
		// after moving its end and recalculating its path.
		borrarConexionesTemporalmente();
		return renovarConexiones (true);
	}
	
	private boolean renovarConexiones (boolean reconectar) {
		boolean error = false;
		for (int i=0; i<salidas.size(); i++) {
			if (estaConectadaPatilla[i]) {
				
				// The cable gets its own copy of the pin position rather than the Point held in
				// salidas.
				Point patillaAConectar = new Point (salidas.get(i));
				Cable c = null;
				// The map is chosen by the same rule as borrarConexionesTemporalmente. Input types
				// are read from conexionesEntrantes; outputs and undefined pins from
				// conexionesSalientes.
				if (!tipoConexiones[i].esSalida() && tipoConexiones[i] != TipoConexion.INDEFINIDO) {
					c = conexionesEntrantes.get(i);
				}
				else {
					c = conexionesSalientes.get(i);
				}
				if (c.getComponenteDestino() == this) {
					c.setDestino(patillaAConectar);
				}
				else {
					c.setOrigen(patillaAConectar);
				}
				if (reconectar) {
					if (c.recalcularCamino ())
						error = true;
					c.circuito.getConexiones().add(c);
				}
			}
		}
		return error;
	}
	
	/**
	 * null clears the flag but leaves the previous posicionMacroEntrada in place.
	 */
	public void setCargarComoEntrada (String posicionMacro) {
		if (posicionMacro == null) {
			this.cargarComoEntrada = false;
		}
		else {
			this.cargarComoEntrada = true;
			this.posicionMacroEntrada = posicionMacro;
		}
	}
	
	/**
	 * null clears the flag but leaves the previous posicionMacroSalida in place.
	 */
	public void setCargarComoSalida (String posicionMacro) {
		if (posicionMacro == null) {
			this.cargarComoSalida = false;
		}
		else {
			this.cargarComoSalida = true;
			this.posicionMacroSalida = posicionMacro;
		}
	}
	
	public void setEtiqueta(String label) {
		this.etiqueta = label;
	}
	
	public void setNumeroEntrada (int n) {
		this.numeroEntrada = n;
	}
	
	public void setNumeroSalida (int n) {
		this.numeroSalida = n;
	}
	
	public void setOffset(Distancia off) {
		this.offset = off;
	}
	
	public void setPosicionMacroEntrada (String donde) {
		this.posicionMacroEntrada = donde;
	}
	
	public void setPosicionMacroSalida (String donde) {
		this.posicionMacroSalida = donde;
	}
	
	public void setTirandoCable (boolean comienzo) {
		// Si comienza se guarda el punto para saber por donde se suelta
		// Si no comienza se pone a null
		if (comienzo) {
			// The pin under the mouse when the drag starts is kept to draw the stub during the
			// drag.
			patillaCable = patillaActiva;
		} else {
			patillaCable = null;
		}
		tirandoCable = comienzo;
	}

	public void setValor (ValorLogico valor) {
		this.valor = valor;
	}
	
	/**
	 * Two-state wins here. With no input at all, the result is SALIDA_TRIESTADO.
	 */
	private TipoConexion tipoSalida () {
		if (yaHayConectada (TipoConexion.ENTRADA_BIESTADO))
			return TipoConexion.SALIDA_BIESTADO;
		return TipoConexion.SALIDA_TRIESTADO;		
	}
	
	@Override
	public void valorEntradasCambiado () throws Exception {
		ejecutarLogicaInterna ();
	}
	
	private boolean yaHayConectada (TipoConexion tipo) {
		for (TipoConexion t: tipoConexiones) {
			if (t == tipo)
				return true;
		}
		return false;
	}
	
	private boolean yaHayConectadaEntradaBiestado () {
		return yaHayConectada (TipoConexion.ENTRADA_BIESTADO);	
	}
}
