package secd;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.io.GestorFicheros;
import secd.utilidades.Dialogo;
import secd.utilidades.Distancia;
import secd.utilidades.ExampleFileFilter;
import secd.utilidades.Idioma;
import secd.utilidades.InfoCircuito;

/**
 * Proyecto actual: nombre, directorio, archivo .pro y archivos .cir de sus componentes.
 * 
 * El archivo .pro lista los componentes del árbol y guarda el circuito principal; cada
 * componente se guarda en su propio archivo .cir dentro del directorio del proyecto.
 */
public class Proyecto {

	/**
	 * Versión escrita en la cabecera del .pro. GestorFicheros.cargarCircuito la lee como versión
	 * del formato de los cables, así que debe coincidir con la de los circuitos (1).
	 */
	private static final int VERSION_PROYECTO = 1;

	/** Separación entre patillas de un componente definido, como en FormularioMacro */
	private static final int SEPARACION_PATILLAS = 20;

	/** Lados de un componente definido en el orden en que FormularioMacro numera sus patillas */
	private static final List<String> LADOS = Arrays.asList("izquierda", "abajo", "arriba", "derecha");

	/**
	 * Directorio del proyecto, null mientras no se ha guardado ni abierto. Es estático porque
	 * existeComponenteEnDirectorio lo necesita sin instancia (solo hay un proyecto).
	 */
	private static File path = null;

	private final Aplicacion aplicacion;

	/** circuito principal, el que se muestra en pantalla */
	private final Circuito circuito;

	/** componentes quitados del proyecto que todavía usan otros componentes */
	private final List<String> componentesBorrados = new ArrayList<String>();

	/** macros en las que ha entrado el usuario */
	private final List<ComponenteDefinido> componentesDefinidosVisitados = new ArrayList<ComponenteDefinido>();

	private String nombre;

	public Proyecto(Aplicacion aplicacion, Circuito circuito) {
		this.aplicacion = aplicacion;
		this.circuito = circuito;
	}

	public void setNombre(String nombre) { this.nombre = nombre; }

	public String getNombre() { return nombre; }

	public File getPath() { return path; }

	public void setPath(File path) { Proyecto.path = path; }

	/**
	 * @return la ruta completa del archivo .pro, o solo el nombre si el proyecto no tiene directorio
	 */
	public String getNombreCompleto() {
		if (path == null)
			return nombre;
		return path + File.separator + nombre + obtenerExtension(true);
	}

	public String obtenerExtension(boolean esPrincipal) {
		if (esPrincipal)
			return ".pro";
		return ".cir";
	}

	public String ponerExtensionCir(String nombre) {
		return nombre + obtenerExtension(false);
	}

	/**
	 * @return el nombre del archivo sin directorio y sin la última extensión
	 */
	public String extraerNombreSinExtension(File f) {
		String nombreArchivo = f.getName();
		int punto = nombreArchivo.lastIndexOf('.');
		if (punto < 0)
			return nombreArchivo;
		return nombreArchivo.substring(0, punto);
	}

	/**
	 * @return false si el nombre contiene alguno de los caracteres de Aplicacion.CARACTERES_NO_PERMITIDOS
	 * (los espacios de esa constante solo separan los caracteres)
	 */
	public static boolean esUnNombreValido(String nombre) {
		for (String caracter : Aplicacion.CARACTERES_NO_PERMITIDOS.split(" ")) {
			if (nombre.contains(caracter))
				return false;
		}
		return true;
	}

	/**
	 * @return true si ya hay un archivo .cir con ese nombre en el directorio del proyecto
	 */
	public static boolean existeComponenteEnDirectorio(String nombreComponente) {
		return path != null && new File(path, nombreComponente + ".cir").exists();
	}

	/**
	 * Pide un archivo .pro y abre el proyecto
	 * 
	 * @return true si se abrió
	 */
	public boolean abrirProyecto() {

		if (!aplicacion.preguntarSiGuardarCambios())
			return false;

		JFileChooser chooser = crearDialogoArchivos(aplicacion.getUltimoDirectorioAbiertoGuardado(), "pro", "SeleccioneFicheroCargar");
		if (chooser.showOpenDialog(aplicacion) != JFileChooser.APPROVE_OPTION)
			return false;

		File archivo = chooser.getSelectedFile();
		File pathAnterior = path;
		String nombreAnterior = nombre;

		try {
			if (!esUnaVersionCorrecta(archivo))
				return false;

			abrirProyecto(archivo.getParentFile(), extraerNombreSinExtension(archivo));
			return true;

		} catch (Exception e) {
			mostrarError(e, "ErrorAbrirProyecto");
			// se vuelve al proyecto anterior
			path = pathAnterior;
			nombre = nombreAnterior;
			return false;
		}
	}

	/**
	 * Carga el proyecto directorio/nombre.pro: los componentes que lista pasan al árbol y el
	 * circuito principal a la pantalla
	 */
	public void abrirProyecto(File directorio, String nombre) throws Exception {

		// se lee primero el .pro para no perder el proyecto actual si no se puede leer
		List<InfoCircuito> circuitos = new GestorFicheros(circuito).getCircuitosProyecto(directorio.toString(), nombre);

		aplicacion.borrarReferenciasAComponentesDefinidos();
		aplicacion.resetearCircuitosVisitados();
		componentesBorrados.clear();
		componentesDefinidosVisitados.clear();

		// el directorio tiene que estar fijado antes de añadir componentes al árbol
		path = directorio;
		this.nombre = nombre;

		// el último de la lista es el propio proyecto
		for (InfoCircuito info : circuitos) {

			setPathCircuito(info.getNombre() + obtenerExtension(info.esPrincipal()), new File(info.getUrl()));

			if (!info.esPrincipal()) {
				Circuito circuitoCargado = cargarCircuito(directorio + File.separator + info.getUrl(), info.getNombre());
				if (circuitoCargado == null)
					throw new Exception(Idioma.getString("ErrorCargarCircuito") + " " + ponerExtensionCir(info.getNombre()));
				aplicacion.añadirComponenteAlArbol(crearComponenteDefinido(circuitoCargado, info.getNombre()), false);
			}
		}

		new GestorFicheros(circuito).cargarCircuito(aplicacion, directorio.toString(), nombre, true, true, true);

		aplicacion.setPathCircuitoCargado(new File(""));
		aplicacion.setUltimoDirectorioAbiertoGuardado(directorio.toString());
		aplicacion.restaurarViewport();
		aplicacion.getGestorInterfaz().permitirIrAtras(false);
		aplicacion.getGestorInterfaz().permitirGuardar(false);
	}

	/**
	 * @return true si el programa puede abrir la versión del archivo; si no, lo avisa
	 */
	public boolean esUnaVersionCorrecta(File archivoPro) throws Exception {

		if (new GestorFicheros(circuito).getVersion(archivoPro) <= VERSION_PROYECTO)
			return true;

		Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorVersionProyecto") + " " + archivoPro, Idioma.getString("ErrorAbrirProyecto"));
		return false;
	}

	/**
	 * Olvida los componentes borrados que ya se han vuelto a añadir al árbol o que ya no usa nadie
	 * 
	 * @return true si no queda ningún componente borrado que se siga usando
	 */
	public boolean comprobarCoherenciaComponentes() {

		try {
			Iterator<String> iterador = componentesBorrados.iterator();
			while (iterador.hasNext()) {
				String componenteBorrado = iterador.next();
				if (aplicacion.existeComponenteEnArbol(componenteBorrado) || getComponentesQueLoUsan(componenteBorrado).isEmpty())
					iterador.remove();
			}
		} catch (Exception e) {
			mostrarError(e, "ErrorCargarCircuito");
		}

		return componentesBorrados.isEmpty();
	}

	public List<String> getComponentesBorrados() { return componentesBorrados; }

	/**
	 * Aplicacion ya ha quitado el componente del árbol y de los menús. Si otros componentes del
	 * proyecto lo usan, se anota como borrado (no se podrá guardar hasta restaurarlo) y se avisa.
	 */
	public void borrarComponenteProyecto(String nombreCircuito, boolean seEstaRehaciendo) {

		try {
			List<String> componentesQueLoUsan = getComponentesQueLoUsan(nombreCircuito);

			if (!componentesQueLoUsan.isEmpty()) {

				if (!componentesBorrados.contains(nombreCircuito))
					componentesBorrados.add(nombreCircuito);

				if (!seEstaRehaciendo)
					Dialogo.mostrarDialogoComponentesBorrados(aplicacion, this, nombreCircuito, componentesQueLoUsan);
			}
		} catch (Exception e) {
			mostrarError(e, "BorrarComponente");
		}
	}

	/**
	 * Pide el nombre y la carpeta del proyecto con un diálogo de guardar
	 * 
	 * @param preguntarSiExiste si se pide confirmación para sobrescribir un .pro que ya existe
	 * @return false si se cancela
	 */
	public boolean solicitarNombreProyecto(boolean preguntarSiExiste) {

		JFileChooser chooser = crearDialogoArchivos(aplicacion.getUltimoDirectorioAbiertoGuardado(), "pro", "SeleccionarFichero");

		while (chooser.showSaveDialog(aplicacion) == JFileChooser.APPROVE_OPTION) {

			File archivo = chooser.getSelectedFile();
			File directorio = archivo.getParentFile();

			// solo se quita la extensión .pro: el nombre puede llevar otros puntos
			String nombreNuevo = archivo.getName();
			if (nombreNuevo.endsWith(obtenerExtension(true)))
				nombreNuevo = extraerNombreSinExtension(archivo);

			if (!esUnNombreValido(nombreNuevo)) {
				Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("MalNombre") + Aplicacion.CARACTERES_NO_PERMITIDOS, Idioma.getString("Error"));
				continue;
			}

			if (preguntarSiExiste && new File(directorio, nombreNuevo + obtenerExtension(true)).exists()
					&& Dialogo.mostrarDialogoSobreescribirFicheroProyecto(aplicacion) != JOptionPane.YES_OPTION) {
				continue;
			}

			path = directorio;
			aplicacion.setNombreProyectoActual(nombreNuevo);
			aplicacion.setUltimoDirectorioAbiertoGuardado(directorio.toString());
			return true;
		}

		return false;
	}

	/**
	 * Da ubicación a un proyecto que no la tiene y lo guarda. No se puede cancelar: quien lo llama
	 * necesita el directorio del proyecto.
	 */
	public void obtenerNombreProyecto() {

		while (!solicitarNombreProyecto(true));

		guardarProyecto();
	}

	/**
	 * Guarda el .pro: cabecera con los componentes del árbol, circuito principal y cierre
	 */
	public void guardarProyecto() {

		// con un subcircuito en pantalla (al salir de la aplicación) solo se puede guardar su .cir:
		// escribirlo en el .pro como circuito principal estropearía el proyecto
		if (!circuito.esPrincipal()) {
			guardarCircuitoEnPantalla(path + File.separator + aplicacion.getPathCircuitoCargado(), circuito.getNombre(), false);
			return;
		}

		try {
			GestorFicheros gestorFicheros = new GestorFicheros(circuito);
			gestorFicheros.guardarComponentesImportados(path, nombre, VERSION_PROYECTO, aplicacion.getCircuitosNodoRaiz());
			gestorFicheros.guardarCircuito(aplicacion, path.toString(), nombre, true);
			gestorFicheros.escribirUltimaLineaProyecto(path, nombre);

			// el circuito principal queda registrado y cargado desde el directorio del proyecto
			setPathCircuito(nombre + obtenerExtension(true), new File(""));
			aplicacion.setPathCircuitoCargado(new File(""));
			aplicacion.setUltimoDirectorioAbiertoGuardado(path.toString());
			aplicacion.mostrarNombreBarraTitulo(getNombreCompleto());

		} catch (Exception e) {
			mostrarError(e, "ErrorGuardarCircuito");
		}
	}

	/**
	 * Guarda el proyecto con otro nombre o en otra carpeta, a la que se copian sus componentes
	 * 
	 * @return false si se cancela
	 */
	public boolean guardarProyectoComo() {

		File pathAnterior = path;

		if (!solicitarNombreProyecto(true))
			return false;

		if (pathAnterior != null && !pathAnterior.equals(path)) {
			try {
				for (String componente : aplicacion.getComponentesArbol()) {
					GestorFicheros.copiarFichero(new File(pathAnterior, ponerExtensionCir(componente)).toString(), new File(path, ponerExtensionCir(componente)).toString());
				}
			} catch (Exception e) {
				mostrarError(e, "ErrorGuardarComo");
			}
		}

		guardarProyecto();
		return true;
	}

	public void guardarCircuitoEnPantalla(String directorio, String nombreCircuito, boolean esPrincipal) {

		try {
			new GestorFicheros(circuito).guardarCircuito(aplicacion, directorio, nombreCircuito, esPrincipal);
		} catch (Exception e) {
			mostrarError(e, "ErrorGuardarCircuito");
		}
	}

	/**
	 * Renombra el archivo .pro y el nombre que lleva dentro
	 */
	public void cambiarNombreProyecto(String nombreNuevo) {

		File archivoAntiguo = new File(path, nombre + obtenerExtension(true));
		File archivoNuevo = new File(path, nombreNuevo + obtenerExtension(true));
		// se trabaja sobre una copia para poder reescribir el mismo archivo si el nombre no cambia
		File copia = new File(path, "copia de " + archivoAntiguo.getName());

		try {
			GestorFicheros.copiarFichero(archivoAntiguo.toString(), copia.toString());
			new GestorFicheros(circuito).cambiarNombreProyectoEnFichero(copia, archivoNuevo, nombre, nombreNuevo);

			if (!archivoAntiguo.equals(archivoNuevo))
				archivoAntiguo.delete();
			copia.delete();

			setPathCircuito(nombreNuevo + obtenerExtension(true), new File(""));
			aplicacion.setNombreProyectoActual(nombreNuevo);

			if (circuito.esPrincipal())
				aplicacion.mostrarNombreBarraTitulo(getNombreCompleto());

		} catch (Exception e) {
			mostrarError(e, "ErrorCambiarNombreProyecto");
		}
	}

	/**
	 * Añade al proyecto un componente (.cir) de otra carpeta junto con los subcomponentes que usa.
	 * Si ya hay un componente con su nombre en el árbol se pide otro.
	 */
	public void importarComponente() {

		JFileChooser chooser = crearDialogoArchivos(aplicacion.getUltimoDirectorioImportar(), "cir", "SeleccioneFicheroCargar");
		if (chooser.showOpenDialog(aplicacion) != JFileChooser.APPROVE_OPTION)
			return;

		File archivo = chooser.getSelectedFile();
		String directorio = archivo.getParent();
		String nombreComponente = extraerNombreSinExtension(archivo);
		aplicacion.setUltimoDirectorioImportar(directorio);

		File pathProyecto = path;

		try {
			// subcomponentes, a cualquier profundidad, que están en la misma carpeta
			Map<String, ComponenteDefinido> subcomponentes = new LinkedHashMap<String, ComponenteDefinido>();
			Circuito circuitoCargado;

			// ComponenteDefinido carga las macros anidadas desde el directorio del proyecto, así que
			// mientras se leen los archivos el proyecto apunta a la carpeta de origen
			path = new File(directorio);
			try {
				circuitoCargado = cargarCircuito(directorio, nombreComponente);
				if (circuitoCargado != null)
					buscarSubcomponentes(circuitoCargado, directorio, subcomponentes);
			} finally {
				path = pathProyecto;
			}

			// cargarCircuito solo devuelve true para un archivo de componente
			if (circuitoCargado == null) {
				Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorAñadirArchivo") + " " + archivo, Idioma.getString("Error"));
				return;
			}

			ComponenteDefinido componente = crearComponenteDefinido(circuitoCargado, nombreComponente);

			List<String> nombresSubcomponentes = new ArrayList<String>(subcomponentes.keySet());
			List<String> existentes = new ArrayList<String>();
			for (String s : nombresSubcomponentes) {
				if (aplicacion.existeComponenteEnArbol(s))
					existentes.add(s);
			}

			if (!existentes.isEmpty()) {
				if (Dialogo.mostrarDialogoSobreescribirImportarFicherosComponentes(aplicacion, archivo, existentes, nombresSubcomponentes) != JOptionPane.YES_OPTION)
					return;
			} else if (!nombresSubcomponentes.isEmpty()) {
				Dialogo.mostrarDialogoNuevosComponentes(aplicacion, archivo, nombresSubcomponentes);
			}

			if (path == null) {
				Dialogo.mostrarMensajeAviso(aplicacion, Idioma.getString("ErrorAlCrearComponente"), Idioma.getString("ErrorProyectoSinUbicacion"));
				obtenerNombreProyecto();
			}

			// los subcomponentes conservan su nombre; los que ya estaban en el árbol solo se sobrescriben
			for (String s : nombresSubcomponentes) {
				copiarComponente(directorio, s, s);
				setPathCircuito(ponerExtensionCir(s), new File(""));
				if (!aplicacion.existeComponenteEnArbol(s))
					aplicacion.añadirComponenteAlArbol(subcomponentes.get(s), false);
			}

			// puede cambiar el nombre del componente si ya existía en el árbol; si se cancela, no se copia
			if (!aplicacion.añadirComponenteNoExistenteAlArbol(componente))
				return;
			copiarComponente(directorio, nombreComponente, componente.getNombreEspecifico());
			setPathCircuito(ponerExtensionCir(componente.getNombreEspecifico()), new File(""));

			// el .pro todavía no lista los componentes nuevos
			aplicacion.getGestorInterfaz().permitirGuardar(true);

		} catch (Exception e) {
			mostrarError(e, "ErrorAñadirArchivo");
		}
	}

	public void setPathCircuito(String nombreConExtension, File rutaRelativa) {
		aplicacion.añadirInfoCircuito(nombreConExtension, rutaRelativa);
	}

	public List<ComponenteDefinido> getComponentesDefinidosVisitados() { return componentesDefinidosVisitados; }

	public void borrarComponenteDefinidoVisitado(ComponenteDefinido macro) {
		componentesDefinidosVisitados.removeIf(c -> c.getNombreEspecifico().equals(macro.getNombreEspecifico()));
	}

	/**
	 * Busca recursivamente los componentes definidos que usa el circuito y crea su prototipo
	 * a partir de su archivo .cir, que tiene que estar en el directorio dado
	 */
	private void buscarSubcomponentes(Circuito circuitoCargado, String directorio, Map<String, ComponenteDefinido> subcomponentes) throws Exception {

		for (Componente c : circuitoCargado.getComponentes()) {
			if (c instanceof ComponenteDefinido) {
				String nombreSubcomponente = ((ComponenteDefinido) c).getNombreEspecifico();

				if (!subcomponentes.containsKey(nombreSubcomponente)) {
					Circuito subcircuito = cargarCircuito(directorio, nombreSubcomponente);
					if (subcircuito == null)
						throw new Exception(Idioma.getString("ErrorAñadirArchivo") + " " + new File(directorio, ponerExtensionCir(nombreSubcomponente)));

					subcomponentes.put(nombreSubcomponente, crearComponenteDefinido(subcircuito, nombreSubcomponente));
					buscarSubcomponentes(subcircuito, directorio, subcomponentes);
				}
			}
		}
	}

	/**
	 * Carga directorio/nombre.cir en un circuito temporal que no se muestra
	 * 
	 * @return el circuito, o null si el archivo no es de un componente
	 */
	private Circuito cargarCircuito(String directorio, String nombreCircuito) throws Exception {

		Circuito circuitoTemporal = new Circuito(aplicacion);

		if (!new GestorFicheros(circuitoTemporal).cargarCircuito(aplicacion, directorio, nombreCircuito, false, false, false))
			return null;

		return circuitoTemporal;
	}

	/**
	 * Copia el .cir de un componente al directorio del proyecto, cambiándole el nombre si hace falta
	 */
	private void copiarComponente(String directorioOrigen, String nombreOrigen, String nombreDestino) throws Exception {

		File origen = new File(directorioOrigen, ponerExtensionCir(nombreOrigen));
		File destino = new File(path, ponerExtensionCir(nombreDestino));

		if (!nombreOrigen.equals(nombreDestino)) {
			// cambia nombre='...' de la cabecera del circuito al copiarlo
			new GestorFicheros(circuito).cambiarNombreProyectoEnFichero(origen, destino, nombreOrigen, nombreDestino);
		} else if (!origen.equals(destino)) {
			GestorFicheros.copiarFichero(origen.toString(), destino.toString());
		}
	}

	/**
	 * Crea el prototipo de un componente definido a partir de su circuito cargado: cada punto de
	 * interconexión guarda su lado y su número, y con ellos se rehacen el tamaño, los offsets y los
	 * mapeos tal como los calcula FormularioMacro
	 */
	private ComponenteDefinido crearComponenteDefinido(Circuito circuitoCargado, String nombreComponente) {

		List<PuntoInterconexion> patillas = new ArrayList<PuntoInterconexion>();
		Map<String, Integer> patillasPorLado = new Hashtable<String, Integer>();

		for (Componente c : circuitoCargado.getComponentes()) {
			if (c instanceof PuntoInterconexion) {
				PuntoInterconexion punto = (PuntoInterconexion) c;
				if ((punto.getCargarComoEntrada() || punto.getCargarComoSalida()) && LADOS.contains(getLado(punto))) {
					patillas.add(punto);
					patillasPorLado.merge(getLado(punto), 1, Integer::sum);
				}
			}
		}

		// en cada lado solo hay entradas o solo salidas, numeradas en el orden en que se colocaron
		patillas.sort(Comparator.comparingInt(p -> p.getCargarComoEntrada() ? p.getNumeroEntrada() : p.getNumeroSalida()));

		// CanvasPreview.calcularDimensionesComponente: 20 píxeles por patilla y ancho suficiente para
		// el nombre, medido con el tipo de letra del panel como en el formulario
		int anchoDibujo = SEPARACION_PATILLAS * Math.max(1, Math.max(patillasPorLado.getOrDefault("arriba", 0), patillasPorLado.getOrDefault("abajo", 0)));
		int altoDibujo = SEPARACION_PATILLAS * Math.max(1, Math.max(patillasPorLado.getOrDefault("izquierda", 0), patillasPorLado.getOrDefault("derecha", 0)));
		int anchoTexto = circuito.getFontMetrics(circuito.getFont()).stringWidth(nombreComponente);
		while (anchoDibujo < anchoTexto)
			anchoDibujo += SEPARACION_PATILLAS;

		// primera posición de cada lado, como en FormularioMacro.configurarPatillasMacro
		Map<String, Distancia> siguientePosicion = new Hashtable<String, Distancia>();
		siguientePosicion.put("izquierda", new Distancia(-10 - anchoDibujo / 2, -altoDibujo / 2 + 10));
		siguientePosicion.put("abajo", new Distancia(10 - anchoDibujo / 2, altoDibujo / 2 + 10));
		siguientePosicion.put("arriba", new Distancia(10 - anchoDibujo / 2, -altoDibujo / 2 - 10));
		siguientePosicion.put("derecha", new Distancia(10 + anchoDibujo / 2, -altoDibujo / 2 + 10));

		List<Distancia> offsetsEntradas = new ArrayList<Distancia>();
		List<Distancia> offsetsSalidas = new ArrayList<Distancia>();
		// tienen que ser Hashtable: ComponenteDefinido los convierte a Hashtable
		Map<String, Integer> mapeoEntradas = new Hashtable<String, Integer>();
		Map<String, Integer> mapeoSalidas = new Hashtable<String, Integer>();

		for (PuntoInterconexion patilla : patillas) {
			String lado = getLado(patilla);
			Distancia offset = siguientePosicion.get(lado);

			// los lados izquierdo y derecho avanzan hacia abajo, los otros hacia la derecha
			if (lado.equals("izquierda") || lado.equals("derecha"))
				siguientePosicion.put(lado, new Distancia(offset.x, offset.y + SEPARACION_PATILLAS));
			else
				siguientePosicion.put(lado, new Distancia(offset.x + SEPARACION_PATILLAS, offset.y));

			if (patilla.getCargarComoEntrada()) {
				offsetsEntradas.add(offset);
				mapeoEntradas.put(patilla.getEtiqueta(), patilla.getNumeroEntrada());
			} else {
				offsetsSalidas.add(offset);
				mapeoSalidas.put(patilla.getEtiqueta(), patilla.getNumeroSalida());
			}
		}

		return new ComponenteDefinido(new Point(0, 0), anchoDibujo, altoDibujo, nombreComponente,
				offsetsEntradas, offsetsSalidas, mapeoEntradas, mapeoSalidas, circuito);
	}

	/**
	 * @return los componentes del árbol del proyecto que usan, directamente o anidado, el componente
	 */
	private List<String> getComponentesQueLoUsan(String nombreCircuito) throws Exception {

		List<String> componentes = new ArrayList<String>();
		Enumeration<?> nodos = aplicacion.getCircuitosNodoRaiz();

		while (nodos.hasMoreElements()) {
			ComponenteDefinido componente = (ComponenteDefinido) ((DefaultMutableTreeNode) nodos.nextElement()).getUserObject();
			// usaComponente espera el nombre en minúsculas
			if (componente.usaComponente(nombreCircuito.toLowerCase()))
				componentes.add(componente.getNombreEspecifico());
		}

		return componentes;
	}

	private String getLado(PuntoInterconexion punto) {
		if (punto.getCargarComoEntrada())
			return punto.getPosicionMacroEntrada();
		return punto.getPosicionMacroSalida();
	}

	private JFileChooser crearDialogoArchivos(String directorio, String extension, String claveTitulo) {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(directorio));
		ExampleFileFilter filtro = new ExampleFileFilter();
		filtro.addExtension(extension);
		chooser.setFileFilter(filtro);
		chooser.setDialogTitle(Idioma.getString(claveTitulo));
		return chooser;
	}

	private void mostrarError(Exception e, String claveTitulo) {
		aplicacion.añadirAlLogError(Idioma.getString(claveTitulo), e);
		Dialogo.mostrarMensajeError(aplicacion, e.getMessage(), Idioma.getString(claveTitulo));
	}
}
