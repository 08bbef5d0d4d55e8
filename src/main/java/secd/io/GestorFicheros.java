/*
 * Reads and writes a digital circuit and its project as XML text, using the Circuito given to the
 * constructor as the target of every load and the source of every save. cargarCircuito parses a
 * .cir or .pro file with the DOM parser, rebuilds a component from each <componente> element and
 * then wires a cable for each <conexion> element. Cable ends are resolved by matching their
 * coordinates against the pins of components already loaded, so components must be loaded before
 * connections. guardarCircuito writes the circuit back out by string concatenation, in the element
 * names the readers look for. Other public methods list, rename, close or ZIP the project files.
 */
package secd.io;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import secd.Aplicacion;
import secd.Circuito;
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
import secd.componentes.Uno;
import secd.componentes.Xor;
import secd.utilidades.Distancia;
import secd.utilidades.Idioma;
import secd.utilidades.InfoCircuito;

/**
 * Holds the circuit to fill or dump, plus the version number of the last loaded file; the parsed
 * DOM document is kept in a static field shared by every instance.
 */
public class GestorFicheros {

	/**
	 * Static, so every instance shares it, and each parse in cargarCircuito, getCircuitosProyecto
	 * or getVersion replaces it with the file parsed last.
	 */
	static Document documento = null; // El documento XML

	/**
	 * Written as the version attribute of every saved <componentes> block; getVersion also returns
	 * it when a file has no version attribute, while cargarCircuito treats a missing attribute as
	 * 0.
	 */
	static final int VERSION_COMPONENTES = 1;

	// Metodo para copiar un archivo
	public static void copiarFichero(String sourceFile, String destinationFile) {
		// Copies one byte per read and write call on unbuffered streams; an IOException is printed
		// and rethrown wrapped in a RuntimeException, so callers get an unchecked exception.
		FileInputStream in;
		FileOutputStream out;
		int c;

		try {
			File fin = new File(sourceFile);
			File fout = new File(destinationFile);

			in = new FileInputStream(fin);
			out = new FileOutputStream(fout);

			// read() gives -1 only at end of file; every real byte comes back as 0 to 255.
			while ((c = in.read()) != -1)
				out.write(c);

			in.close();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}

	/**
	 * Loading clears and refills this circuit's components and connections; saving reads them in
	 * list order.
	 */
	private Circuito circuito = null; // El circuito
	/**
	 * Set by cargarCircuito from the root version attribute, or 0 when it is missing;
	 * cargarConexiones reads it to handle the older path layout.
	 */
	private int numVersion;

	// Metodo constructor
	public GestorFicheros(Circuito cir) {
		circuito = cir;
	}

	// Metodo para cambiar el nombre de un proyecto
	public void cambiarNombreProyectoEnFichero(File copiaFicheroProyecto,
			File nuevoFicheroProyecto, String nombreProyectoAntiguo,
			String nombreNuevo) throws Exception {

		// Copies the old project file line by line into the new one, replacing the quoted
		// nombre='old' attribute with nombre='new' on every line except those containing
		// "<circuito", so the circuit entries keep their names. Both names are escaped as they
		// were when written: with old name "a&b" and new name "c", the text nombre='a&amp;b'
		// becomes nombre='c'. Every output line ends in "\n", whatever the input used.
		FileReader fin = null;
		BufferedReader br = null;
		FileWriter fout = null;
		PrintWriter pw = null;
		String linea = null;

		// UTF-8 on both sides matches the encoding guardarCircuito and
		// guardarComponentesImportados write with.
		fin = new FileReader(copiaFicheroProyecto, StandardCharsets.UTF_8);
		br = new BufferedReader(fin);
		fout = new FileWriter(nuevoFicheroProyecto, StandardCharsets.UTF_8);
		pw = new PrintWriter(fout);

		while ((linea = br.readLine()) != null) {
			if (!linea.contains("<circuito")) {
				pw.write(linea.replace("nombre='"
						+ escaparXml(nombreProyectoAntiguo) + "'", "nombre='"
						+ escaparXml(nombreNuevo) + "'")
						+ "\n");
			} else {
				pw.write(linea + "\n");
			}
		}
		br.close();
		pw.close();
		fout.close();
		fin.close();
	}

	// Metodo para cargar un circuito
	public boolean cargarCircuito(Aplicacion aplicacion, String directorio,
			String nombre, boolean importanCables, boolean visible,
			boolean esPrincipal) throws Exception {

		// Returns false when no file is chosen, when the file has no <componente> element, or when
		// its tipo is "main" or missing. It returns true only for any other tipo, such as the
		// "componente" that guardarCircuito writes for sub circuits. Parse errors and bad numbers
		// propagate as exceptions.
		File f = null;
		// With a null directorio or nombre, a load dialog asks the user, and cancelling it gives
		// null.
		f = getFicheroNombreCompleto(aplicacion, directorio, nombre,
				esPrincipal);

		if (f == null) {
			return false;
		}

		String tipo = "";
		int numErroresCables = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With DOCTYPE declarations disallowed, a file that contains one fails to parse with an
		// exception.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		documento = builder.parse(f);
		Element root = documento.getDocumentElement();
		String nombreCircuito = root.getAttribute("nombre");
		tipo = root.getAttribute("tipo");

		// A missing version counts as 0, which cargarConexiones reads as the older layout whose
		// stored path already ends with the destination point.
		String version = root.getAttribute("version");
		if (version.length() == 0) {
			numVersion = 0;
		} else {
			numVersion = Integer.parseInt(version);
		}
		// getElementsByTagName searches all descendants in document order, so the file's order
		// becomes the order of the circuit's component list.
		NodeList componentes = root.getElementsByTagName("componente");
		// The circuit is cleared and renamed before the empty check below, so a file with no
		// components still leaves the circuit empty under the new name.
		circuito.getComponentes().clear();
		circuito.getConexiones().clear();
		circuito.setNombre(nombreCircuito);
		circuito.setEsPrincipal(esPrincipal);

		// A visible main circuit shows the full project name in the title; a sub circuit shows the
		// project path plus its name with ".cir". In both cases the application's action list is
		// reset.
		if (visible) {
			if (esPrincipal) {
				aplicacion.mostrarNombreBarraTitulo(aplicacion
						.getNombreCompletoProyecto());
			} else {
				aplicacion.mostrarNombreBarraTitulo(aplicacion
						.getPathProyecto()
						+ File.separator
						+ nombreCircuito + ".cir");
			}
			aplicacion.resetearListaAcciones();
		}
		if (componentes.getLength() == 0) {
			return false;
		}
		// Every component must exist before any cable is read, because definirCable finds each
		// cable end by testing the loaded components' pins.
		for (int i = 0; i < componentes.getLength(); i++) {

			Node componente = componentes.item(i);
			cargarComponente(componente);
		}

		// The count grows by one for each connection stored with no path points. Each such cable
		// is marked selected, and a single warning dialog is shown for all of them.
		numErroresCables = cargarConexiones(root, importanCables,
				numErroresCables);

		if (numErroresCables > 0) {
			JOptionPane.showMessageDialog(circuito.getAplicacion(),
					Idioma.getString("ErrorCaminoVacio"), Idioma
							.getString("ErrorConectarCable"),
					JOptionPane.WARNING_MESSAGE);
		}

		// Runs after all cables are wired, so notificarEntradaAñadida is called on each point
		// flagged to load as an input with its connections already in place.
		for (int i = 0; i < circuito.getComponentes().size(); i++) {
			Componente c = circuito.getComponentes().get(i);
			if (c instanceof PuntoInterconexion) {
				PuntoInterconexion t = (PuntoInterconexion) c;
				if (t.getCargarComoEntrada()) {
					t.notificarEntradaAñadida();
				}
			}
		}

		// Repainting, recording the initial inputs and outputs, and resetting the modification
		// counter happen only for a visible load.
		if (visible) {
			circuito.repaint();
			circuito.guardarEntradasYSalidasIniciales();
			aplicacion.resetearVecesModificadoCircuito();
		}
		circuito.setEsPrincipal(esPrincipal);
		if (tipo.equals("main") || tipo.length() == 0) {
			return false;
		}
		return true;
	}

	private void cargarComponente(Node componente) {

		// Dispatches on the <nombre> text. "Definido" reads a macro's drawing size, pin offsets
		// and key-to-index maps; "Punto" reads a label and its input and output data; any other
		// name goes to the simple factory. A missing <centro> gives (0,0), and a missing <lado> or
		// <grados> gives 0.
		if (componente != null) {
			String nombre = getNombre(componente);
			Point centro = getCentro(componente);
			int lado = getLado(componente);
			int grados = getGrados(componente);

			if (nombre.equals("Definido")) {
				List<Distancia> offsetsEntradas = getOffsets(componente, true);
				List<Distancia> offsetsSalidas = getOffsets(componente, false);
				Map<String, Integer> mapeoEntradas = getMapeos(componente, true);
				Map<String, Integer> mapeoSalidas = getMapeos(componente, false);
				String nombreEspecifico = getNombreEspecifico(componente);
				boolean mostrarPatillas = getMostrarPatillas(componente);
				int anchoDibujo = getAnchoDibujo(componente);
				int altoDibujo = getAltoDibujo(componente);
				cargarComponenteDefinido(nombre, centro, lado, anchoDibujo,
						altoDibujo, grados, offsetsEntradas, offsetsSalidas,
						mapeoEntradas, mapeoSalidas, nombreEspecifico,
						mostrarPatillas);
			} else {
				if (nombre.equals("Punto")) {
					String etiqueta = getEtiqueta(componente);
					String posicionEntrada = getEsEntrada(componente);
					String posicionSalida = getEsSalida(componente);
					int numeroEntrada = getNumeroEntrada(componente);
					int numeroSalida = getNumeroSalida(componente);
					cargarComponentePunto(nombre, centro, lado, grados,
							etiqueta, posicionEntrada, posicionSalida,
							numeroEntrada, numeroSalida);
				} else {
					cargarComponente(nombre, centro, lado, grados);
				}
			}
		}
	}

	/**
	 * Names are matched exactly and case-sensitively, and must equal the text guardarComponente
	 * writes from getName(). An unknown name leaves c null, so nothing is added, and cables
	 * touching its pins later find no component.
	 */
	private void cargarComponente(String componenteActual, Point punto,
			int lado, int grados) {

		Componente c = null;

		if (componenteActual.equals("And")) {
			c = new And(punto, lado);
		} else {
			if (componenteActual.equals("Or")) {
				c = new Or(punto, lado);
			} else {
				if (componenteActual.equals("Xor")) {
					c = new Xor(punto, lado);
				} else {
					if (componenteActual.equals("Nand")) {
						c = new Nand(punto, lado);
					} else {
						if (componenteActual.equals("Nor")) {
							c = new Nor(punto, lado);
						} else {
							if (componenteActual.equals("Inversor")) {
								c = new Inversor(punto, lado);
							} else {
								if (componenteActual
										.equals("BufferTriestado")) {
									c = new BufferTriestado(punto, lado);
								} else {
									if (componenteActual.equals("Bombilla")) {
										c = new Bombilla(punto, lado, circuito);
									} else {
										if (componenteActual.equals("Uno")) {
											c = new Uno(punto, lado, circuito);
										} else {
											if (componenteActual.equals("Cero")) {
												c = new Cero(punto, lado);
											} else {
												if (componenteActual
														.equals("Biestable")) {
													c = new BiestableD(punto,
															lado, circuito);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// The component is added, then rotated by the loaded angle, and only then are its pins
		// placed at the loaded centre.
		if (c != null) {
			circuito.añadirComponente(c);
			c.setGrados(grados);
			c.posicionarPatillas(punto);
		}
	}

	/**
	 * A macro is sized by the drawing width and height read from the file, not by lado.
	 */
	private void cargarComponenteDefinido(String componenteActual,
			Point punto, int lado, int anchoDibujo, int altoDibujo, int grados,
			List<Distancia> offsetsEntradas, List<Distancia> offsetsSalidas,
			Map<String, Integer> mapeoEntradas,
			Map<String, Integer> mapeoSalidas, String nombreEspecifico,
			boolean mostrarPatillas) {

		Componente c = new ComponenteDefinido(punto, anchoDibujo, altoDibujo,
				nombreEspecifico, offsetsEntradas, offsetsSalidas,
				mapeoEntradas, mapeoSalidas, mostrarPatillas, circuito);

		if (c != null) {
			circuito.añadirComponente(c);
			c.posicionarPatillas(punto);
		}
	}

	/**
	 * posicionEntrada and posicionSalida are null when the file has no es_entrada or es_salida
	 * element, and both numbers are 0 when num_entrada or num_salida is missing.
	 */
	private void cargarComponentePunto(String componenteActual, Point punto,
			int lado, int grados, String etiqueta, String posicionEntrada,
			String posicionSalida, int numeroEntrada, int numeroSalida) {

		PuntoInterconexion c = null;

		c = new PuntoInterconexion(punto, lado, circuito);
		c.setEtiqueta(etiqueta);
		c.setCargarComoEntrada(posicionEntrada);
		c.setCargarComoSalida(posicionSalida);
		c.setNumeroEntrada(numeroEntrada);
		c.setNumeroSalida(numeroSalida);

		if (c != null) {
			circuito.añadirComponente(c);
			c.setGrados(grados);
			c.posicionarPatillas(punto);
		}
	}

	/**
	 * For each <conexion>, reads the origin, the path points and the destination, creates the
	 * cable through definirCable, and then, when importanCables is set, appends the cable's
	 * destination to the path because escribirCamino saved every point but the last. Example: a
	 * version 1 file with points (10,0),(10,20) and destination (30,20) gives the path
	 * (10,0),(10,20),(30,20). When importanCables is false, no path is set on the cable. The
	 * incoming error count is returned after being increased.
	 */
	private int cargarConexiones(Element root, boolean importanCables,
			int numErroresCables) throws Exception {
		NodeList conexiones = root.getElementsByTagName("conexion");

		for (int i = 0; i < conexiones.getLength(); i++) {
			Node conexion = conexiones.item(i);

			if (conexion != null) {
				Point origen = getOrigen(conexion);
				List<Point> camino = getCamino(conexion);
				Point destino = getDestino(conexion);

				Cable c = definirCable(origen, destino);
				// An empty path counts as an error even when cables are not imported, and the
				// cable is marked selected.
				if (camino.size() == 0) {
					c.setSeleccionado(true);
					numErroresCables++;
				}

				if (importanCables) {
					// Version 0 files stored the destination as their last path point, so that
					// point is dropped before the current destination is added, and it is not
					// duplicated.
					if (numVersion == 0 && camino.size() > 0) {
						camino.remove(camino.size() - 1);
					}
					camino.add(c.getCoordenadaDestino());
					c.setCamino(camino);
					c.calcularCaminoParaDibujar();
				}
			}
		}
		return numErroresCables;
	}

	/**
	 * Writes one entry per circuit name from getComponentesArbol, then the .pro file, all under
	 * one folder named from getNombreSinExtensionProyecto(fichero); each entry's bytes are read
	 * from the project path. Example: circuits ["sumador"], project "p" and folder "p" give the
	 * entries p/sumador.cir and p/p.pro. Entry names use "/" on every platform, as ZIP entry names
	 * require.
	 */
	public void comprimirZIP(Aplicacion aplicacion, File fichero)
			throws IOException {
		File path = null;
		path = aplicacion.getPathProyecto();
		String nombreCarpeta = aplicacion
				.getNombreSinExtensionProyecto(fichero);

		aplicacion.setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ZipOutputStream ficheroZIP = new ZipOutputStream(new FileOutputStream(
				fichero));
		ficheroZIP.setLevel(Deflater.DEFAULT_COMPRESSION);
		ficheroZIP.setMethod(ZipOutputStream.DEFLATED);
		List<String> componentesImportados = aplicacion
				.getComponentesArbol();
		// Primero guardaremos los circuitos
		for (String s : componentesImportados) {
			// Creamos una entrada en el fichero ZIP con el fichero .cir
			ZipEntry entradaEnZIP = new ZipEntry(nombreCarpeta + "/"
					+ s + ".cir");
			// Each entry must be opened before its bytes are written and closed before the next
			// putNextEntry.
			ficheroZIP.putNextEntry(entradaEnZIP);
			// Abrimos el fichero a comprimir
			String componente = path.toString() + File.separator + s + ".cir";

			FileInputStream fin = new FileInputStream(componente);
			byte[] buffer = new byte[1024];
			int leido = 0;
			// Escribimos el fichero a comprimir al ZIP
			while ((leido = fin.read(buffer)) > 0) {
				ficheroZIP.write(buffer, 0, leido);
			}

			// Cerramos la entrada
			fin.close();
			ficheroZIP.closeEntry();
		}
		// Luego guardamos el proyecto

		// Creamos una entrada en el fichero ZIP con el fichero .pro
		ZipEntry entradaEnZIP = new ZipEntry(nombreCarpeta + "/"
				+ aplicacion.getNombreProyecto() + ".pro");
		ficheroZIP.putNextEntry(entradaEnZIP);
		// Abrimos el fichero a comprimir
		String proyecto = path.toString() + File.separator
				+ aplicacion.getNombreProyecto() + ".pro";

		FileInputStream fin = new FileInputStream(proyecto);
		byte[] buffer = new byte[1024];
		int leido = 0;
		// Escribimos el fichero a comprimir al ZIP
		while ((leido = fin.read(buffer)) > 0) {
			ficheroZIP.write(buffer, 0, leido);
		}

		// Cerramos la entrada
		fin.close();
		ficheroZIP.closeEntry();

		ficheroZIP.close();
	}

	/**
	 * getComponenteExtremo looks up the components whose pins lie at each end point. Only when
	 * both ends hit a pin is the cable attached and added to the circuit. Otherwise the bare cable
	 * is still returned, and cargarConexiones keeps using it.
	 */
	private Cable definirCable(Point origen, Point destino) throws Exception {

		Cable cableNuevo = new Cable(circuito);
		Componente componenteOrigen = getComponenteExtremo(origen);
		Componente componenteDestino = getComponenteExtremo(destino);

		if (componenteOrigen == null || componenteDestino == null) {
		} else {
			cableNuevo.setOrigen(origen);
			cableNuevo.setDestino(destino);
			cableNuevo.setComponenteOrigen(componenteOrigen);
			cableNuevo.setComponenteDestino(componenteDestino);
			cableNuevo.conectarComponentes(componenteOrigen, origen,
					componenteDestino, destino);
			circuito.añadirConexion(cableNuevo);
		}
		return cableNuevo;
	}

	/**
	 * The last path point equals the destination already written in <destino>, so it is skipped,
	 * and cargarConexiones adds it back. Example: a three point path writes two <punto> lines, and
	 * a one point path writes none, so on reload it counts as an empty path error. An empty path
	 * writes nothing.
	 */
	private void escribirCamino(Writer fout, Cable cable) throws IOException {
		List<Point> camino = cable.getCamino();
		if (camino.size() == 0) {
			return; // error
		}
		// Escribir el camino, excepto el último, que es el destino
		for (int i = 0; i < camino.size() - 1; i++) {
			escribirPunto(fout, camino.get(i));
		}
	}

	/**
	 * Las etiquetas son texto libre, y el nombre nuevo de un componente repetido no se comprueba:
	 * sus caracteres especiales de XML se escriben como entidades
	 */
	private static String escaparXml(String texto) {
		// "&" is replaced first so that the "&" inside the entities added afterwards is not
		// escaped again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	private void escribirPunto(Writer fout, Point punto) throws IOException {
		// Attributes are single quoted and lines end in CRLF, like every other element this class
		// writes.
		fout.write("\t\t\t<punto x='" + punto.x + "' y='" + punto.y + "' />\r\n");
	}

	// Metodo para cerrar la etiqueta del proyecto si falta
	public void escribirUltimaLineaProyecto(File path, String nombre)
			throws Exception {

		// guardarComponentesImportados writes the opening <proyecto> tag without closing it, and
		// guardarCircuito appends to .pro files, so this method supplies the closing tag. It reads
		// the whole file to find its last line and appends "\n</proyecto>" unless that line is
		// exactly "</proyecto>"; trailing spaces count as a difference. The reader uses the
		// platform's default charset, and the writer is opened in append mode on the same file. An
		// empty file leaves ultimaLinea null, and the equals call then throws a
		// NullPointerException.
		FileReader fin = null;
		BufferedReader br = null;
		FileWriter fout = null;
		PrintWriter pw = null;
		String linea = null;
		String ultimaLinea = null;

		File archivo = new File(path.toString() + File.separator + nombre
				+ ".pro");

		fin = new FileReader(archivo);
		br = new BufferedReader(fin);
		fout = new FileWriter(archivo, true);
		pw = new PrintWriter(fout);

		while ((linea = br.readLine()) != null) {
			ultimaLinea = linea;
		}

		if (!ultimaLinea.equals("</proyecto>")) {
			pw.write("\n</proyecto>");
		}

		br.close();
		pw.close();
		fin.close();
		fout.close();
	}

	/**
	 * A missing element leaves "" and parseInt throws NumberFormatException. The text is not
	 * trimmed, so surrounding whitespace inside the element also fails to parse.
	 */
	private int getAltoDibujo(Node componente) {
		String n = "";
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("alto_dibujo")) {
				n = hijo.getTextContent();
				break;
			}
		}
		return Integer.parseInt(n);
	}

	/**
	 * Same rules as getAltoDibujo: the element is required and must hold a bare integer.
	 */
	private int getAnchoDibujo(Node componente) {
		String anchoHijo = "";
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("ancho_dibujo")) {
				anchoHijo = hijo.getTextContent();
				break;
			}
		}
		return Integer.parseInt(anchoHijo);
	}

	/**
	 * Takes every <punto> child in document order. A missing x or y stays 0, and the order of the
	 * attributes does not matter.
	 */
	private List<Point> getCamino(Node conexion) {
		List<Point> camino = new ArrayList<Point>();
		Node hijo = conexion.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("punto")) {
				NamedNodeMap atributos = hijo.getAttributes();
				Point p = new Point(0, 0);
				for (int j = 0; j < atributos.getLength(); j++) {
					Node nodoTemporal = atributos.item(j);
					if (nodoTemporal != null) {
						if (nodoTemporal.getNodeName().equals("x")) {
							p.x = Integer.parseInt(nodoTemporal
									.getTextContent());
						} else {
							if (nodoTemporal.getNodeName().equals("y")) {
								p.y = Integer.parseInt(nodoTemporal
										.getTextContent());
							}
						}
					}
				}
				camino.add(p);
			}
		}
		return camino;
	}

	private Point getCentro(Node componente) {
		return obtenerNodoHijo(componente, "centro");
	}

	/**
	 * Lists each <circuito> element's nombre and url as non-main entries, then appends the project
	 * itself last with an empty url and the main flag set. Example: project "p" with circuits a
	 * and b yields a, b, p. A missing attribute gives a null name or url, and nested <circuito>
	 * elements are found too, since the search covers all descendants.
	 */
	public List<InfoCircuito> getCircuitosProyecto(String directorio,
			String nombreProyecto) throws Exception {

		List<InfoCircuito> lista = new ArrayList<InfoCircuito>();
		File f = new File(directorio + File.separator + nombreProyecto + ".pro");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		documento = builder.parse(f);
		Element raiz = documento.getDocumentElement();
		NodeList circuitos = raiz.getElementsByTagName("circuito");

		for (int i = 0; i < circuitos.getLength(); i++) {
			Node circuito = circuitos.item(i);
			if (circuito != null) {
				String nombre = getNombreCircuito(circuito);
				String url = getUrlCircuito(circuito);
				lista.add(new InfoCircuito(url, nombre, false));
			}
		}
		lista.add(new InfoCircuito("", nombreProyecto, true));
		return lista;
	}

	/**
	 * Linear scan in list order, where the first component whose pin matches the point wins;
	 * overlapping pins therefore resolve to the one loaded earlier. Returns null when no pin
	 * matches.
	 */
	private Componente getComponenteExtremo(Point punto) {
		int i;
		Componente c;

		for (i = 0; i < circuito.getComponentes().size(); i++) {
			c = circuito.getComponentes().get(i);
			if (c.patillaSeleccionada(punto) != null) {
				return c;
			}
		}
		return null;
	}

	private Point getDestino(Node conexion) {
		return obtenerNodoHijo(conexion, "destino");
	}

	/**
	 * Returns the raw text of the first es_entrada child, or null when there is none.
	 */
	private String getEsEntrada(Node componente) {
		Node hijo = componente.getFirstChild();
		String tipoEntrada = null;
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("es_entrada")) {
				tipoEntrada = hijo.getTextContent();
				break;
			}
		}
		return tipoEntrada;
	}

	/**
	 * Returns the raw text of the first es_salida child, or null when there is none.
	 */
	private String getEsSalida(Node componente) {
		Node hijo = componente.getFirstChild();
		String tipoSalida = null;
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("es_salida")) {
				tipoSalida = hijo.getTextContent();
				break;
			}
		}
		return tipoSalida;
	}

	/**
	 * Returns the first etiqueta child's text with XML entities already decoded by the parser, or
	 * null when there is none.
	 */
	private String getEtiqueta(Node componente) {
		String etiquetaHijo = null;
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("etiqueta")) {
				etiquetaHijo = hijo.getTextContent();
				break;
			}
		}
		return etiquetaHijo;
	}

	/**
	 * Main circuits live in the project's .pro file, and sub circuits each have their own .cir
	 * file.
	 */
	String getExtension(boolean esPrincipal) {
		if (esPrincipal) {
			return ".pro";
		} else {
			return ".cir";
		}
	}

	/**
	 * Shows the save dialog again each time the user answers No to overwriting an existing file.
	 * Yes, or closing the confirmation (CLOSED_OPTION, which is not NO_OPTION), accepts the file.
	 * Cancelling the save dialog returns null.
	 */
	private File getFicheroDestino(Aplicacion aplicacion) {
		FileDialog chooser = new FileDialog(aplicacion, Idioma
				.getString("SeleccionarFichero"), FileDialog.SAVE);
		String nombreFichero = null;
		String directorio = null;
		File f = null;
		boolean llegueAlFinal = true;
		do {
			int codigoRetorno = JOptionPane.YES_OPTION;
			// Esperar a que se elija un fichero
			chooser.setVisible(true);
			nombreFichero = chooser.getFile();
			directorio = chooser.getDirectory();
			if (nombreFichero == null || directorio == null) {
				f = null;
				llegueAlFinal = true;
			} else {
				f = new File(directorio + nombreFichero);
				if (f.exists()) {
					codigoRetorno = JOptionPane.showConfirmDialog(aplicacion,
							(Idioma.getString("ArchivoExistente")), Idioma
									.getString("MensajeArchivoExiste"),
							JOptionPane.YES_NO_OPTION);
					if (codigoRetorno == JOptionPane.NO_OPTION) {
						llegueAlFinal = false;
					} else {
						llegueAlFinal = true;
					}
				} else {
					llegueAlFinal = true;
				}
			}
		} while (!llegueAlFinal);
		return f;
	}

	/**
	 * Example: directorio "/p", nombre "x" and esPrincipal false give "/p/x.cir"; a null in either
	 * argument switches to the load dialog.
	 */
	private File getFicheroNombreCompleto(Aplicacion aplicacion,
			String directorio, String nombre, boolean esPrincipal) {

		File f;
		if (directorio == null || nombre == null) {
			f = getFicheroOrigen(aplicacion);
		} else {
			f = new File(directorio + File.separator + nombre
					+ getExtension(esPrincipal));
		}
		return f;
	}

	/**
	 * A cancelled dialog yields a null file or directory, and then null is returned.
	 */
	private File getFicheroOrigen(Aplicacion aplicacion) {

		FileDialog chooser = new FileDialog(aplicacion, Idioma
				.getString("SeleccioneFicheroCargar"), FileDialog.LOAD);
		String fichero = null;
		String directorio = null;
		File f = null;

		chooser.setVisible(true);
		// Si se pulsa cancelar salir
		fichero = chooser.getFile();
		directorio = chooser.getDirectory();
		if (fichero == null || directorio == null) {
			f = null;
			return f;
		}
		f = new File(directorio + fichero);
		return f;
	}

	/**
	 * A missing element gives 0; non-numeric text throws NumberFormatException.
	 */
	private int getGrados(Node componente) {
		int grados = 0;
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("grados")) {
				grados = Integer.parseInt(hijo.getTextContent());
				break;
			}
		}
		return grados;
	}

	/**
	 * A missing element gives 0; non-numeric text throws NumberFormatException.
	 */
	private int getLado(Node componente) {
		int lado = 0;
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("lado")) {
				lado = Integer.parseInt(hijo.getTextContent());
				break;
			}
		}
		return lado;
	}

	/**
	 * Collects clave/valor attribute pairs from every mapeo_entrada or mapeo_salida child. An
	 * element missing either attribute is skipped, a repeated clave keeps its last value, and a
	 * non-numeric valor throws NumberFormatException. A Hashtable is used, matching the cast
	 * guardarMapeos applies to the component's maps.
	 */
	private Map<String, Integer> getMapeos(Node componente, boolean entradas) {
		Map<String, Integer> mapeos = new Hashtable<String, Integer>();
		String clave;
		String valor;
		Node hijo = componente.getFirstChild();
		String tipoMapeo;

		if (entradas) {
			tipoMapeo = "mapeo_entrada";
		} else {
			tipoMapeo = "mapeo_salida";
		}
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals(tipoMapeo)) {
				NamedNodeMap atributos = hijo.getAttributes();
				clave = null;
				valor = null;
				for (int j = 0; j < atributos.getLength(); j++) {
					Node nodoTemporal = atributos.item(j);
					if (nodoTemporal != null) {
						if (nodoTemporal.getNodeName().equals("clave")) {
							clave = nodoTemporal.getTextContent();
						} else {
							if (nodoTemporal.getNodeName().equals("valor")) {
								valor = nodoTemporal.getTextContent();
							}
						}
					}
				}
				if (clave != null && valor != null) {
					mapeos.put(clave, new Integer(valor));
				}
			}
		}
		return mapeos;
	}

	/**
	 * Only the element's presence matters and its content is ignored, matching the empty
	 * <mostrar_patillas/> written when the flag is true.
	 */
	private boolean getMostrarPatillas(Node componente) {
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("mostrar_patillas")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads x and y from the first child with the given name; a missing child gives (0,0), and a
	 * missing attribute leaves that axis at 0.
	 */
	private Point obtenerNodoHijo(Node padre, String nombreHijo) {
		Point p = new Point();
		Node hijo = padre.getFirstChild();

		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals(nombreHijo)) {
				NamedNodeMap atributos = hijo.getAttributes();
				for (int j = 0; j < atributos.getLength(); j++) {
					Node nodoTemporal = atributos.item(j);
					if (nodoTemporal != null) {
						if (nodoTemporal.getNodeName().equals("x")) {
							p.x = Integer.parseInt(nodoTemporal
									.getTextContent());
						} else {
							if (nodoTemporal.getNodeName().equals("y")) {
								p.y = Integer.parseInt(nodoTemporal
										.getTextContent());
							}
						}
					}
				}
				break;
			}
		}
		return p;
	}

	/**
	 * Returns "" when there is no <nombre>, which matches no factory name, so such a component is
	 * skipped.
	 */
	private String getNombre(Node componente) {
		String nombre = "";
		for (Node hijo = componente.getFirstChild(); hijo != null; hijo = hijo
				.getNextSibling()) {
			if (hijo.getNodeName().equals("nombre")) {
				nombre = hijo.getTextContent();
				break;
			}
		}

		return nombre;
	}

	/**
	 * Returns null rather than "" when the attribute is missing.
	 */
	private String getNombreCircuito(Node circuito) {
		String nombre = null;
		NamedNodeMap atributos = circuito.getAttributes();
		for (int j = 0; j < atributos.getLength(); j++) {
			Node nodo = atributos.item(j);
			if (nodo != null && nodo.getNodeName().equals("nombre")) {
				nombre = nodo.getTextContent();
				break;
			}
		}
		return nombre;
	}

	private String getNombreEspecifico(Node componente) {
		String nombreComponente = "";
		Node hijo = componente.getFirstChild();
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("nombre_especifico")) {
				nombreComponente = hijo.getTextContent();
				break;
			}
		}
		return nombreComponente;
	}

	/**
	 * Returns 0 when there is no num_entrada element.
	 */
	private int getNumeroEntrada(Node componente) {
		Node hijo = componente.getFirstChild();
		String numeroEntrada = null;
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("num_entrada")) {
				numeroEntrada = hijo.getTextContent();
				break;
			}
		}
		if (numeroEntrada != null) {
			return Integer.parseInt(numeroEntrada);
		}
		return 0;
	}

	/**
	 * Returns 0 when there is no num_salida element.
	 */
	private int getNumeroSalida(Node componente) {
		Node hijo = componente.getFirstChild();
		String numeroSalida = null;
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals("num_salida")) {
				numeroSalida = hijo.getTextContent();
				break;
			}
		}
		if (numeroSalida != null) {
			return Integer.parseInt(numeroSalida);
		}
		return 0;
	}

	/**
	 * Offsets keep document order, which is the list order guardarOffsets wrote them in, so pin
	 * order survives a save and reload.
	 */
	private List<Distancia> getOffsets(Node componente, boolean entradas) {

		List<Distancia> offsets = new ArrayList<Distancia>();
		Node hijo = componente.getFirstChild();
		String nombreElemento;

		if (entradas) {
			nombreElemento = "offset_entrada";
		} else {
			nombreElemento = "offset_salida";
		}
		for (; hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeName().equals(nombreElemento)) {
				NamedNodeMap atributos = hijo.getAttributes();
				Distancia distancia = new Distancia(0, 0);
				for (int j = 0; j < atributos.getLength(); j++) {
					Node nodoTemporal = atributos.item(j);
					if (nodoTemporal != null) {
						if (nodoTemporal.getNodeName().equals("x")) {
							distancia.x = Integer.parseInt(nodoTemporal
									.getTextContent());
						} else {
							if (nodoTemporal.getNodeName().equals("y")) {
								distancia.y = Integer.parseInt(nodoTemporal
										.getTextContent());
							}
						}
					}
				}
				offsets.add(distancia);
			}
		}
		return offsets;
	}

	private Point getOrigen(Node conexion) {
		return obtenerNodoHijo(conexion, "origen");
	}

	private String getUrlCircuito(Node circuito) {
		String url = null;
		NamedNodeMap atributos = circuito.getAttributes();
		for (int j = 0; j < atributos.getLength(); j++) {
			Node nodoTemporal = atributos.item(j);
			if (nodoTemporal != null && nodoTemporal.getNodeName().equals("url")) {
				url = nodoTemporal.getTextContent();
				break;
			}
		}
		return url;
	}

	/**
	 * Unlike cargarCircuito, a missing version attribute yields VERSION_COMPONENTES here instead
	 * of 0. Any parse or I/O failure is printed and rethrown as a RuntimeException, and the shared
	 * document is replaced.
	 */
	public int getVersion(File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			documento = builder.parse(f);
			Element root = documento.getDocumentElement();
			String version = root.getAttribute("version");
			if (version.length() == 0) {
				return VERSION_COMPONENTES;
			}
			return Integer.parseInt(version);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}

	/**
	 * With a directory and name given, the path is built from them; otherwise the save dialog
	 * picks it, and cancelling returns without writing. A .pro file is opened in append mode, so
	 * the <componentes> block follows whatever the file already holds, while a .cir file is
	 * overwritten. Components are written before connections because loading needs them in that
	 * order. An IOException is rethrown as a plain Exception carrying only its message text.
	 */
	public void guardarCircuito(Aplicacion aplicacion, String directorio,
			String nombreCircuito, boolean esPrincipal) throws Exception {

		File f;
		if (directorio != null && nombreCircuito != null) {
			f = new File(directorio + File.separator + nombreCircuito
					+ getExtension(esPrincipal));
		} else {
			f = getFicheroDestino(aplicacion);
		}
		if (f == null) {
			return;
		}

		Writer fout = null;
		try {
			if (esPrincipal) {
				fout = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(f, true), "UTF8"));
			} else {
				fout = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(f), "UTF8"));
			}

			List<Componente> componentes = circuito.getComponentes();
			String cadTipo;
			if (esPrincipal) {
				cadTipo = "main";

			} else {
				cadTipo = "componente";
			}
			// The leading tab nests the block inside <proyecto>. For circuit files,
			// quitarPrimerTabuladorCadaLinea strips it again after saving.
			fout.write("\t<componentes version='" + VERSION_COMPONENTES
					+ "' nombre='" + escaparXml(nombreCircuito) + "'" + " tipo='"
					+ cadTipo + "'>\r\n");
			for (int i = 0; i < componentes.size(); i++) {
				guardarComponente(fout, componentes.get(i), nombreCircuito,
						esPrincipal);
			}
			List<Cable> conexiones = circuito.getConexiones();
			for (int i = 0; i < conexiones.size(); i++) {
				guardarConexion(fout, conexiones.get(i));
			}
			fout.write("\t</componentes>");
			fout.close();
			// Runs only after fout is closed, so the rewrite reads the complete file.
			if (!esPrincipal) {
				quitarPrimerTabuladorCadaLinea(f);
			}
		} catch (IOException ioex) {
			throw new Exception("Al guardar en disco el circuito " + 
					nombreCircuito + " se ha producido este error: " 
					+ ioex.getMessage());
		} finally {
			// Cerrar otra vez no hace nada; si falló al escribir un componente, libera el fichero
			if (fout != null)
				fout.close();
		}
	}

	/**
	 * The readers look children up by element name, so the order inside <componente> does not
	 * matter for loading. Each element must still appear at most once, since the readers stop at
	 * the first match.
	 */
	private void guardarComponente(Writer fout, Componente c,
			String nombreCircuito, boolean esPrincipal) throws Exception {
		fout.write("\t\t<componente>\r\n");
		fout.write("\t\t\t<nombre>" + c.getName() + "</nombre>\r\n");
		Point p = c.getCentro();
		fout.write("\t\t\t<centro x='" + p.x + "' y='" + p.y + "'/>\r\n");
		fout.write("\t\t\t<lado>" + c.getLado() + "</lado>\r\n");
		fout.write("\t\t\t<grados>" + c.getGrados() + "</grados>\r\n");

		if (c instanceof ComponenteDefinido) {
			guardarComponenteDefinido(fout, c);
		}
		if (c instanceof PuntoInterconexion) {
			guardarPuntoInterconexion(fout, c, nombreCircuito, esPrincipal);
		}
		fout.write("\t\t</componente>\r\n");
	}

	/**
	 * Writes exactly the fields cargarComponente reads back for a "Definido" component: specific
	 * name, drawing size, offsets, maps and the pin display flag.
	 */
	private void guardarComponenteDefinido(Writer fout, Componente c)
			throws IOException {

		ComponenteDefinido macro = ((ComponenteDefinido) c);
		fout.write("\t\t\t<nombre_especifico>" + escaparXml(macro.getNombreEspecifico())
				+ "</nombre_especifico>\r\n");
		fout.write("\t\t\t<ancho_dibujo>" + macro.getAnchoDibujo()
				+ "</ancho_dibujo>\r\n");
		fout.write("\t\t\t<alto_dibujo>" + macro.getAltoDibujo()
				+ "</alto_dibujo>\r\n");
		guardarOffsets(fout, macro);
		guardarMapeos(fout, macro);
		if (macro.getMostrarPatillas()) {
			fout.write("\t\t\t<mostrar_patillas/>\r\n");
		}
	}

	/**
	 * Overwrites the .pro file with an opening <proyecto> tag and one <circuito url=''
	 * nombre='...'/> line per element, using each node's toString as the name. The tag is left
	 * open; escribirUltimaLineaProyecto closes it. Every element must be a DefaultMutableTreeNode,
	 * or the cast throws ClassCastException.
	 */
	public void guardarComponentesImportados(File path, String nombre,
			int version, Enumeration<?> circuitos) throws Exception {

		Writer fout = null;
		File f = new File(path.toString() + File.separator + nombre + ".pro");

		fout = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(f), "UTF8"));

		fout.write("<proyecto version ='" + version + "' nombre='" + nombre
				+ "'>\r\n");
		while (circuitos.hasMoreElements()) {
			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode) circuitos
					.nextElement();
			fout.write("\t<circuito url='' nombre='" + escaparXml(circuito.toString())
					+ "'/>\r\n");
		}

		fout.close();
	}

	/**
	 * Example: a cable from (10,0) to (30,20) with path (10,0),(10,20),(30,20) writes its origin,
	 * its destination and two <punto> lines.
	 */
	private void guardarConexion(Writer fout, Cable cable) throws IOException {

		Point origen = cable.getCoordenadaOrigen();
		Point destino = cable.getCoordenadaDestino();

		fout.write("\t\t<conexion>\r\n");
		fout.write("\t\t\t<origen x='" + origen.x + "' y='" + origen.y
				+ "' />\r\n");
		fout.write("\t\t\t<destino x='" + destino.x + "' y='" + destino.y
				+ "' />\r\n");
		escribirCamino(fout, cable);
		fout.write("\t\t</conexion>\r\n");
	}

	/**
	 * Hashtable key order is unspecified, so the mapping lines may come out in a different order
	 * on each save; loading puts them back into a map, where order does not matter.
	 */
	private void guardarMapeos(Writer fout, ComponenteDefinido c)
			throws IOException {
		// Entradas
		Enumeration<String> claves = ((Hashtable<String, Integer>) c.mapeoEntradas).keys();
		String clave;

		while (claves.hasMoreElements()) {
			clave = claves.nextElement();
			fout.write("\t\t\t<mapeo_entrada clave='" + escaparXml(clave) + "' valor='"
					+ c.mapeoEntradas.get(clave).toString() + "'/>\r\n");
		}
		// Salidas
		claves = ((Hashtable<String, Integer>) c.mapeoSalidas).keys();
		while (claves.hasMoreElements()) {
			clave = claves.nextElement();
			fout.write("\t\t\t<mapeo_salida clave='" + escaparXml(clave) + "' valor='"
					+ c.mapeoSalidas.get(clave).toString() + "'/>\r\n");
		}
	}

	/**
	 * Offsets are written in list order, inputs before outputs, and getOffsets reads them back in
	 * the same order.
	 */
	private void guardarOffsets(Writer fout, ComponenteDefinido componente)
			throws IOException {

		List<Distancia> offsetsEntradas = componente.getOffsetsEntradas();
		for (int i = 0; i < offsetsEntradas.size(); i++) {
			Distancia distancia = offsetsEntradas.get(i);
			fout.write("\t\t\t<offset_entrada x='" + distancia.x + "' y='"
					+ distancia.y + "'/>\r\n");
		}
		List<Distancia> offsetsSalidas = componente.getOffsetsSalidas();
		for (int i = 0; i < offsetsSalidas.size(); i++) {
			Distancia distancia = offsetsSalidas.get(i);
			fout.write("\t\t\t<offset_salida x='" + distancia.x + "' y='"
					+ distancia.y + "'/>\r\n");
		}
	}

	/**
	 * A point can be both an input and an output, in which case both blocks are written. When a
	 * sub circuit has an input or output point with no macro position, a localized Exception stops
	 * the save, and the .cir file keeps only what was written before it; the tab stripping is
	 * skipped too.
	 */
	private void guardarPuntoInterconexion(Writer fout, Componente c,
			String nombreCircuito, boolean esPrincipal) throws Exception {

		PuntoInterconexion t = (PuntoInterconexion) c;
		String posicion;

		if (t.getEtiqueta() != null) {
			fout.write("\t\t\t<etiqueta>" + escaparXml(t.getEtiqueta()) + "</etiqueta>\r\n");
		}
		if (t.esEntrada()) {
			posicion = t.getPosicionMacroEntrada();
			if (!esPrincipal && posicion == null) {
				throw new Exception(Idioma.getString("ErrorInterfazCambiada3"));
			}
			fout.write("\t\t\t<es_entrada>" + t.getPosicionMacroEntrada()
					+ "</es_entrada>\r\n");
			fout.write("\t\t\t<num_entrada>" + t.getNumeroEntrada()
					+ "</num_entrada>\r\n");
		}
		if (t.esSalida()) {
			posicion = t.getPosicionMacroSalida();
			if (!esPrincipal && posicion == null) {
				throw new Exception(Idioma.getString("ErrorInterfazCambiada3"));
			}
			fout.write("\t\t\t<es_salida>" + posicion + "</es_salida>\r\n");
			fout.write("\t\t\t<num_salida>" + t.getNumeroSalida()
					+ "</num_salida>\r\n");
		}
	}

	/**
	 * Removes the first tab of every line, not only of the first line,
	 * shifting the whole file one level left. Example: "\t\t<componente>" becomes
	 * "\t<componente>". It works through a temporary "copia de <name>" in the same directory,
	 * deleted at the end. Lines are rewritten with "\n" endings. Errors are printed and not
	 * rethrown.
	 */
	private void quitarPrimerTabuladorCadaLinea(File f) {
		try {
			String rutaFichero = f.getParent() + File.separator
					+ "copia de " + f.getName();
			copiarFichero(f.toString(), rutaFichero);
			InputStreamReader fin = new InputStreamReader(
					new FileInputStream(rutaFichero), "UTF8");
			BufferedReader br = new BufferedReader(fin);
			Writer fout = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f), "UTF8"));
			String linea = null;

			while ((linea = br.readLine()) != null) {
				// replaceFirst("\\t", "") removes the first tab anywhere on the line, not only at
				// its start. A line with no leading tab, such as "a\tb", becomes "ab".
				linea = linea.replaceFirst("\\t", "");
				fout.write(linea + "\n");
			}
			br.close();
			fout.close();
			fin.close();
			File copiaFichero = new File(rutaFichero);
			// The temporary copy is deleted only when every step before it succeeds.
			copiaFichero.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
