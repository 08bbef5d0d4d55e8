package secd;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.freehep.util.export.ExportDialog;

import secd.acciones.AccionAlinear;
import secd.acciones.AccionBorrarCable;
import secd.acciones.AccionBorrarComponente;
import secd.acciones.AccionCopiar;
import secd.acciones.AccionGirarComponenteSeleccionado;
import secd.acciones.AccionPegar;
import secd.acciones.AccionSituarPuntos;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.InfoComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.io.GestorFicheros;
import secd.listeners.AplicacionMouseListener;
import secd.listeners.ArbolMouseListener;
import secd.listeners.PopupListener;
import secd.simulacion.ColorChooser;
import secd.simulacion.GeneradorEntradas;
import secd.utilidades.Dialogo;
import secd.utilidades.Idioma;
import secd.utilidades.InfoSubCircuito;
import secd.utilidades.ManejadorExcepcionesPorDefecto;
import secd.utilidades.Printer;

/**
 * Aplicación principal
 * 
 * Construye la ventana principal, muestra el árbol de componentes y el panel donde se editan los circuitos.
 * Los menús se gestionan con GestorInterfazGrafica, que comunica cada acción a la aplicación
 * a través del método actionPerformed(...).
 */
public class Aplicacion extends JFrame implements ActionListener,TreeSelectionListener, AplicacionInterface, WindowListener,  AdjustmentListener {

	// to avoid serial warning
	private static final long serialVersionUID = 1L;
	
	/**
	 * Maximum number of edits kept for undo/redo.
	 */
	private static final int UNDO_LIMIT = 100;
	
	/**
	 * Shown to the user when a project name is rejected.
	 */
	public static final String CARACTERES_NO_PERMITIDOS = "/ \\ \" < > * ? : | & \'"; 
	
	/**
	 * Read from the user preferences at startup and changed by the language menu. The change only
	 * takes effect after a restart, as the message shown to the user says.
	 */
	public static String idioma = null;

	// logger de la clase
	private static Logger logger = Logger.getLogger(Aplicacion.class);

	
	private JTree arbol;
	
	public static void main(String args[]) {

		// The frame is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				Aplicacion aplicacion = new Aplicacion();
				aplicacion.setIconImage(new ImageIcon(getClass().getClassLoader().getResource("secd/iconos/logo.png")).getImage());
				// The window is not closed automatically. windowClosing asks about unsaved changes
				// and calls System.exit itself.
				aplicacion.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				aplicacion.setExtendedState(JFrame.MAXIMIZED_BOTH);
				aplicacion.setVisible(true);

				// The handler is installed only after the window exists. Exceptions thrown while
				// constructing it are not routed to this handler.
				Thread.setDefaultUncaughtExceptionHandler(new ManejadorExcepcionesPorDefecto(aplicacion));
			}

		});

	}

	// Archivos abiertos recientemente
	private final List<File> archivosRecientes = new ArrayList<File>();
	/**
	 * One-shot flag: set by calcularPosicionBarrasScroll and cleared once adjustmentValueChanged
	 * applies the two stored positions.
	 */
	private boolean cambiarPosicionTrasZoom;
	/** circuito principal que se muestra en la pantalla */
	private final Circuito circuitoEnPantalla;
	/**
	 * Stack used by the back button, with "principal" always at index 0.
	 */
	private final List<InfoSubCircuito> colaSubcircuitosVisitados = new ArrayList<InfoSubCircuito>();

	// Última acción
	private String componenteActual = "Seleccionar";
	private ComponenteDefinido componenteDefinidoSeleccionado;
	/**
	 * Together with proyectoAsociadoAlGeneradorEntradas, this decides whether the input generator
	 * can be reused.
	 */
	private List<PuntoInterconexion> entradasAsociadasAlGeneradorEntradas = new ArrayList<PuntoInterconexion>();
	private boolean errorAlColocarPunto = false;
	private boolean esPuntoConEtiqueta = false;
	private GeneradorEntradas generadorEntradas = null;
	private final GestorInterfazGrafica gestorInterfaz;

	/** id utilizado para los subcircuitos cuando se crean sin nombre */
	private int idSubcircuitoActual = 0;
	/**
	 * Maps a circuit name with its extension to its path relative to the project directory.
	 */
	private final Map<String,File> infoCircuitos = new Hashtable<String,File>();
	private final Map<String,InfoComponenteDefinido> infoComponentesDefinidos = new Hashtable<String,InfoComponenteDefinido>();

	private DefaultTreeModel modeloArbol;

	// variable que guarda el último circuito seleccionado del árbol
	private String nombreCircuitoSeleccionado;

	private int nuevaPosXTrasZoom;
	private int nuevaPosYTrasZoom;

	// path al circuito cargado
	private File pathCircuitoCargado = null ;

	/** Preferencias del editor */
	private Preferencias preferencias = null;

	/** engloba toda la información del proyecto */
	private final Proyecto proyecto;

	// guardo el nombre del proyecto la última vez que se cerró el generador de entradas
	// y las entradas del circuito
	private String proyectoAsociadoAlGeneradorEntradas= "";

	private AplicacionModeloArbol raizArbol = null;  

	/** scroller del canvas */
	private JScrollPane scroller;
	/**
	 * Set when a simulation is requested and cleared if loading the principal circuit is
	 * cancelled.
	 */
	private boolean seVaASimular = false;

	// indica si se está en medio de una simulación
	private boolean simulando = false;

	// guarda los últimos subcircuitos cargados en una misma sesión evitando la carga repetida de estos subcircuitos
	// si no ha habido cambios
	private final Map<String,List<Componente>> subcircuitosCargados = new Hashtable<String,List<Componente>>();

	/** tamaño por defecto del Canvas */
	private Dimension tamañoCanvas = new Dimension();

	/**
	 * Records every edit posted through undoSupport, up to UNDO_LIMIT.
	 */
	private final UndoManager undoManager = new UndoManager();

	private final UndoableEditSupport undoSupport = new UndoableEditSupport();

	/**
	 * Incremented by undoableEditHappened and accionRehacer, decremented by accionDeshacer, and
	 * reset to 0 on save, open and new project. hayCambios() tests it against 0.
	 */
	private int vecesModificadoCircuito=0;

	private JScrollPane vistaArbol;

	public Aplicacion() {
		
		Properties props = new Properties();
		try (InputStream configuracion = getClass().getResourceAsStream("log4j.properties")) { 
			// The resource name is resolved relative to this class's package. A missing or
			// unreadable file aborts construction.
			props.load(configuracion); 
			PropertyConfigurator.configure(props); 
		} catch (Exception e) { 
			throw new RuntimeException(e); 
		}
				
		logger.info("--------¡Comienza la sesión!--------");

		// This must run before any Swing component is created, because JComponent.setDefaultLocale
		// only affects components built afterwards.
		cargarIdioma();

		gestorInterfaz = new GestorInterfazGrafica(this);

		// creo el circuito principal que luego tendrá asociado el proyecto
		// podré cambiarlo por los subcircuitos una vez que cargue éstos
		circuitoEnPantalla = new Circuito(this);
		circuitoEnPantalla.setEsPrincipal(true);

		// establezco el tamaño del canvas del circuito actual
		tamañoCanvas = new Dimension(1800,1200);

		// establezco el proyecto y el circuito principal
		proyecto = new Proyecto(this,circuitoEnPantalla);
		proyecto.setNombre(Idioma.getString("Nuevo"));

		// creo las preferencias del editor con los archivos recientes
		preferencias = new Preferencias(this,circuitoEnPantalla,archivosRecientes);

		// pongo el título de la ventana principal y pongo el look and feel
		setTitle(Idioma.getString("TituloNuevoProyecto"));
		// Closing goes through windowClosing because the default close operation is
		// DO_NOTHING_ON_CLOSE.
		addWindowListener(this);
		cambiarLookAndFeel();

		//añado soporte para las acciones deshacer/rehacer
		undoSupport.addUndoableEditListener(this);
		// Beyond 100 edits, the UndoManager discards the oldest ones.
		undoManager.setLimit(UNDO_LIMIT);

		// añado el circuito principal a la lista de circuitos visitados
		// mediante el botón "Atrás"
		InfoSubCircuito subcircuitoPrincipal = new InfoSubCircuito();
		subcircuitoPrincipal.setNombreSubCircuito("principal");
		// This entry is the bottom of the back queue and is never popped by
		// desencolarCircuitoSuperior.
		colaSubcircuitosVisitados.add(subcircuitoPrincipal);

		// creo todos los recursos para la aplicación
		iniciarInterfazGrafica();

		// cargo las preferencias
		preferencias.cargarPreferencias();
	}

	public void abrirComponenteDefinido(String nombreCircuito, boolean esPrincipal) throws Exception { 

		//añado la extensión al circuito que se quiere abrir, de esta manera con un nombre ya tengo todo
		String nombreConExtension = nombreCircuito + proyecto.obtenerExtension(esPrincipal);

		// restablezco la raíz del árbol cada vez que se abre un nuevo circuito
		modeloArbol.setRoot(raizArbol);
		arbol.scrollPathToVisible(new TreePath(raizArbol.getPath()));

		// Si el circuito que se quiere abrir es el mismo que el actual no hago
		// nada
		if (nombreConExtension.equals(circuitoEnPantalla.getNombreConExtension())){
			return;
		}

		// si ha habido cambios pregunto antes de cargar uno nuevo
		boolean seguir = preguntarSiGuardarCambios();

		// Cancelling also clears seVaASimular, which accionSimularProyecto checks after calling
		// this method. Outside the principal circuit the back button is re-enabled.
		if (!seguir){			
			// Se cancela abrir el componente definido antes de cargarlo
			seVaASimular = false;
			if (!circuitoEnPantalla.esPrincipal())
				gestorInterfaz.permitirIrAtras(true);
			return;
		}

		// guardo la última acción del usuario antes de abrir el nuevo circuito
		String componenteAnterior = componenteActual;
		// pongo la interfaz gráfica en estado de espera
		setComponenteActual("CargandoCircuito");

		File pathCircuito = getPathCircuito(nombreConExtension);

		if (pathCircuito != null) {
			// The stored circuit path is relative to the project directory.
			String nuevaRuta = proyecto.getPath().toString() + File.separator + pathCircuito;

			// cargo el nuevo componente definido
			GestorFicheros gestorFicheros = new GestorFicheros(circuitoEnPantalla);

			gestorFicheros.cargarCircuito(this,nuevaRuta,nombreCircuito,true,true,esPrincipal);

			pathCircuitoCargado = pathCircuito;

			// Restauro la posicion de las scroll bars
			restaurarViewport();
			
			// The principal circuit is cached under the fixed key "principal" rather than the
			// project name. The cache is cleared on every save.
			if (nombreCircuito.equals(proyecto.getNombre())){
				nombreCircuito = "principal";
				subcircuitosCargados.put(nombreCircuito, circuitoEnPantalla.getComponentes());
			}

			// refresco la información sobre las acciones rehacer/deshacer
			gestorInterfaz.refreshUndoRedo(undoManager);
			
			logger.info("Se metio dentro del componente definido " + nombreCircuito);

			setComponenteActual(componenteAnterior);
		} else {
			// Thrown when the name plus extension is not registered in infoCircuitos through
			// añadirInfoCircuito.
			throw new Exception(Idioma.getString("ErrorEncontrarCircuito") + " " + nombreConExtension);
		}
	}

	private void accionAbrir() {

		// detengo cualquier simulación que estuviera activada
		setSimulando(false);

		// realizo el diálogo de abrir y cargo todos los circuitos
		boolean seAbrio = proyecto.abrirProyecto();
		gestorInterfaz.rellenarComboComponentes();

		// establezco el proyecto apropiado al nodo principal
		setNombreProyectoActual(proyecto.getNombre());
		raizArbol.setUserObject(proyecto.getNombre());
		modeloArbol.nodeChanged(raizArbol);

		// compruebo los componentes borrados del árbol del proyecto
		// si todos se hubieran insertado restauraría la interfaz
		if (proyecto.comprobarCoherenciaComponentes() && seAbrio) {

			// hasta que se haga una modificación no se podrá guardar
			gestorInterfaz.permitirGuardar(false);

			// si todo ha ido bien entonces añado el item al menú
			// de archivos recientes
			File archivo = new File (proyecto.getPath() + File.separator + proyecto.getNombre() + ".pro");

			// File equality is by path, so the same project is listed only once.
			if(!archivosRecientes.contains(archivo)){
				archivosRecientes.add(archivo);
			}
			
			// Sitúo el estilo del botón "Atrás" en función del circuito que se carga
			if (!circuitoEnPantalla.esPrincipal()) {
				gestorInterfaz.permitirIrAtras(true);
			} else {
				gestorInterfaz.permitirIrAtras(false);
			}

			// selecciono el arbolito del proyecto
			arbol.scrollPathToVisible(new TreePath(raizArbol.getPath()));
			arbol.repaint();

			// nuevo componente actual
			accionSeleccionar();

			// restauro la scroll bar
			restaurarViewport();

			// Habilito el item correspondiente en el menú ArchivosRecientes
			gestorInterfaz.rellenarArchivosRecientes();

			// Establezco el zoom al normal
			establecerZoomNormal();

			// pongo el contador de veces que se ha modificado el circuito
			// al estado inicial
			vecesModificadoCircuito=0;

			logger.info("Se abrio el proyecto " + proyecto.getNombreCompleto());

		} else {
			gestorInterfaz.refreshUndoRedo(undoManager);
		}

		// Habilito el Item del menú
		if (proyecto.getPath() != null) {
			gestorInterfaz.permitirCambiarNombreProyecto(true);
			gestorInterfaz.permitirComprimirProyecto(true);
		}		
	}

	private void accionAbrirComponente(){

		try {
			abrirComponenteDefinido(nombreCircuitoSeleccionado,false);
		} catch (Exception error) {							
			Dialogo.mostrarMensajeError(this, error.getMessage(), Idioma.getString("ErrorCargarCircuito") + " " + nombreCircuitoSeleccionado);
		}

		circuitoEnPantalla.repaint();
	}

	private void accionAcercaDe() {

		int versionMayor = 2;
		int versionMenor = 0;
		Integer build = Integer.valueOf(Version.getString("buildNumber"));

		String version = versionMayor + "." + versionMenor + "." + build;
		String fecha = Version.getString("fecha");

		String mensaje = "SECD v" + version + "\n" + "http://proyecto.example/\n\n" 
				+ Idioma.getString("Fecha") + " " + fecha + "\n";

		String titulo = Idioma.getString("AcercaDe2");

		JOptionPane.showMessageDialog(this, mensaje, titulo, JOptionPane.INFORMATION_MESSAGE);

		logger.info("Se visita Acerca De"); 
		
	}

	private void accionArchivoReciente(JMenuItem item){

		boolean seguir = preguntarSiGuardarCambios();

		if (!seguir)
			return;

		File archivo = new File(item.getText());
		String nombre = proyecto.extraerNombreSinExtension(archivo);

		//Nos quedamos con el anterior proyecto por si no se pudiera cargar el nuevo
		File pathAnterior = proyecto.getPath();

		try {

			// An unsupported version returns without refreshing the recent-files menu.
			if (!proyecto.esUnaVersionCorrecta(archivo)) {
				return;
			}

			proyecto.abrirProyecto(new File(archivo.getParent()), nombre);

			gestorInterfaz.rellenarComboComponentes();

			// el nombre del proyecto se establece tras cargar el proyecto
			setNombreProyectoActual(proyecto.getNombre());

			// Habilito el Item del menú
			if (proyecto.getPath() != null) {
				gestorInterfaz.permitirCambiarNombreProyecto(true);
				gestorInterfaz.permitirComprimirProyecto(true);
			}

		} catch (Exception e) {

			Dialogo.mostrarMensajeError(this, Idioma.getString("ErrorArchivoReciente") + nombre + ".pro" + Idioma.getString("ErrorArchivoReciente2"), Idioma.getString("ErrorAbrirProyecto"));
			// If loading fails, the entry is dropped from the recent list and the previous project
			// path is restored.
			archivosRecientes.remove(archivo);
			proyecto.setPath(pathAnterior);
		}

		gestorInterfaz.rellenarArchivosRecientes();

		logger.info("Se carga el siguiente proyecto desde archivos recientes: " + item.getText());
	}


	public void accionAtras() {
		InfoSubCircuito circuitoSuperior = desencolarCircuitoSuperior();
		String nombreSubCircuito = circuitoSuperior.getNombreSubCircuito();

		try {

			// si el componente Anterior es el principal
			if (nombreSubCircuito.equals("principal")) {

				abrirComponenteDefinido(proyecto.getNombre(), true);
				// actualizo los valores de los componentes macro
				// porque se haya podido cargar alguno de ellos previamente
				circuitoEnPantalla.actualizarValoresComponentesMacro("principal");

				if (circuitoEnPantalla.esPrincipal()) {
					// simulo añadiendo la tabla anterior de valores del generador de entradas
					// si el componente es principal

					if (simulando) {
						
						if (generadorEntradas != null) 
							simular(circuitoEnPantalla,generadorEntradas.getTablaValores());
						else
							simular(circuitoEnPantalla,null);

					}

					gestorInterfaz.permitirIrAtras(false);
				}
			} else {
				abrirComponenteDefinido(nombreSubCircuito, false);
				// actualizo los valores de los componentes macro
				// porque se haya podido cargar alguno de ellos previamente
				circuitoEnPantalla.actualizarValoresComponentesMacro(circuitoSuperior.getComponenteDefinido().obtenerId());
			}

			logger.info("Se vuelve Atras en el circuito");

		} catch (Exception e) {
			logger.info("Excepción al abrir circuito: " + nombreSubCircuito, e);
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorCargarCircuito") + " " + nombreSubCircuito + Idioma.getString("ErrorCargarCircuito2"));
		}

		circuitoEnPantalla.repaint();

	}

	private void accionBorrar(AbstractAction accion) {
		// sin componente seleccionado se borra el cable
		if (!circuitoEnPantalla.hayComponenteSeleccionado()) {
			accion = new AccionBorrarCable (circuitoEnPantalla);
		}
		else {
			accion = new AccionBorrarComponente (circuitoEnPantalla);
		}

		accion.actionPerformed(new ActionEvent(this, 1, ""));         
	}

	private void accionCambiarNombreProyecto() {

		String nombreNuevo = JOptionPane.showInputDialog(
				this,
				Idioma.getString("NuevoNombreProyecto"),
				Idioma.getString("NuevoNombre"),
				JOptionPane.PLAIN_MESSAGE);

		if (nombreNuevo==null) 
			return;

		// evitar caracteres especiales en el nombre del fichero
		if(!Proyecto.esUnNombreValido(nombreNuevo)) {
			JOptionPane.showMessageDialog(this, Idioma.getString("MalNombre") + CARACTERES_NO_PERMITIDOS, Idioma.getString("ErrorCambiarNombreProyecto"), JOptionPane.ERROR_MESSAGE);
			// The dialog re-prompts recursively until a valid name is given or the dialog is
			// cancelled (null).
			accionCambiarNombreProyecto();
			return;
		} else if (nombreNuevo.isEmpty()) {
			JOptionPane.showMessageDialog(this, Idioma.getString("ErrorCadenaVacia"), Idioma.getString("ErrorCambiarNombreProyecto"), JOptionPane.WARNING_MESSAGE);
			accionCambiarNombreProyecto();
			return;
		}

		String nombreAntiguo = proyecto.getNombre();
		// The old full name is kept so its recent-file entry can be replaced by the renamed one.
		File rutaProyectoAntiguo = new File(proyecto.getNombreCompleto());

		proyecto.cambiarNombreProyecto(nombreNuevo);

		// quito de los archivos recientes la ruta antigua y añado la nueva
		archivosRecientes.remove(rutaProyectoAntiguo);

		actualizarArchivosRecientes();

		gestorInterfaz.rellenarArchivosRecientes();

		logger.info("Se cambió el nombre del proyecto \"" + nombreAntiguo + "\" a " + "\"" + nombreNuevo + "\"");

	}

	private void accionComprimirZIP() {
		boolean seguir = preguntarSiGuardarCambios();

		if (!seguir)
			return;

		File nombre = Dialogo.mostrarDialogoObtenerNombreZIP(this, proyecto);

		// un nombre vacío indica que se ha cancelado
		if (nombre.toString().length() == 0){
			gestorInterfaz.refreshUndoRedo(undoManager);
			return;
		}

		GestorFicheros gestorFicheros;
		try {
			gestorFicheros = new GestorFicheros(circuitoEnPantalla);
			gestorFicheros.comprimirZIP(this, nombre);
			gestorInterfaz.refreshUndoRedo(undoManager);
			
			logger.info("Se comprimió el proyecto en un ZIP aquí " + nombre);
			
		} catch (IOException e) {

			e.printStackTrace();
			// The checked IOException is rethrown unchecked; on the event thread it reaches the
			// default uncaught-exception handler.
			throw new RuntimeException(e.toString(), e);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void accionCopiar(AbstractAction accion) {

		accion = new AccionCopiar(circuitoEnPantalla);
		accion.actionPerformed(new ActionEvent(this, 1, ""));

	}

	private void accionDeshacer() {
		vecesModificadoCircuito--;

		undoManager.undo();
		gestorInterfaz.permitirGuardar(true);
		gestorInterfaz.refreshUndoRedo(undoManager);
		circuitoEnPantalla.repaint();
		logger.info("Acción: " + undoManager.getUndoPresentationName());
	}

	private void accionExportarGrafico() {

		ExportDialog export = new ExportDialog();
		// No tomo el tamaño del componente porque si el circuito se expande éste no
		// cambia de tamaño
		// Le añado una cantidad de píxeles a las coordenadas
		// para mostrar el propio nombre del componente con etiqueta
		int margen = 60;
		// The canvas component's own size is not used. Example: maximum coordinates 800 x 500 give
		// an exported area of 860 x 560 at zoom 1, times the zoom scale at which the circuit is drawn.
		int escala = circuitoEnPantalla.getEscala();
		Dimension dim = new Dimension((circuitoEnPantalla.getMaxX() + margen) * escala, (circuitoEnPantalla.getMaxY() + margen) * escala);
		export.showExportDialog(this, Idioma.getString("Exportar"), circuitoEnPantalla, dim, circuitoEnPantalla.getNombre());
		logger.info("Se exportó un gráfico del circuito en pantalla");
	}

	private void accionGuardar() {

		// desactivo la simulación por si hubiera alguna activa
		setSimulando(false);

		// The name dialog is skipped only when both the project directory and the loaded circuit
		// path are known.
		if ((proyecto.getPath() != null && pathCircuitoCargado != null) || proyecto.solicitarNombreProyecto(true)) {

			//Si existe ya almacena el proyecto en primer lugar
			actualizarArchivosRecientes();

			// si el circuito en pantalla no es el principal solo guardo ese circuito
			if (!circuitoEnPantalla.esPrincipal()) {

				// no dejo guardar cambios en la interfaz si lo hubiera habido
				if (circuitoEnPantalla.interfazCambiada()) {
					Dialogo.mostrarMensajeAviso(this, 
							Idioma.getString("ErrorInterfazCambiada"),
							Idioma.getString("ErrorGuardarCircuito"));

					return;
				}
				
				String rutaProyecto = proyecto.getPath().toString() + File.separator + pathCircuitoCargado.toString();
				proyecto.guardarCircuitoEnPantalla(rutaProyecto, circuitoEnPantalla.getNombre(), circuitoEnPantalla.esPrincipal());

				// pongo el contador de veces que se ha modificado el circuito
				// al estado inicial
				vecesModificadoCircuito=0;
				gestorInterfaz.permitirGuardar(false);
				subcircuitosCargados.clear();
				return;

			} else {
				// The whole project is saved only if no deleted components are still waiting to be
				// restored.
				if (proyecto.comprobarCoherenciaComponentes()) {

					proyecto.guardarProyecto();
					
					mostrarNombreBarraTitulo(proyecto.getNombreCompleto());
					
					// pongo el contador de veces que se ha modificado el circuito
					// al estado inicial
					vecesModificadoCircuito=0;

					gestorInterfaz.permitirGuardar(false);					
					subcircuitosCargados.clear();

					logger.info("Se guardo el proyecto " + proyecto.getNombreCompleto());

				} else {

					Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
					gestorInterfaz.permitirGuardar(true);
				}
			}			
		}
	}
	
	private void accionGuardarComo() {

		// Save As is only available from the principal circuit.
		if (!circuitoEnPantalla.esPrincipal()) {
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("ErrorGuardarNoPrincipal"), Idioma.getString("ErrorGuardarComo"));
			return;
		}

		// desactivo la simulación por si hubiera alguna activa
		setSimulando(false);

		if (proyecto.comprobarCoherenciaComponentes()) {

			if (!proyecto.guardarProyectoComo()) {
				return;
			}

		} else {
			Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
			return;
		}

		// el archivo de proyecto se habrá guardado correctamente en este punto
		if (proyecto.getPath() != null){
			gestorInterfaz.permitirCambiarNombreProyecto(true);
			gestorInterfaz.permitirComprimirProyecto(true);
		}

		actualizarArchivosRecientes();

		// pongo el contador de veces que se ha modificado el circuito
		// al estado inicial
		gestorInterfaz.permitirGuardar(false);
		vecesModificadoCircuito=0;
		subcircuitosCargados.clear();
		
		logger.info("Se guardo el proyecto como: " + proyecto.getNombreCompleto());
	}
	
	private void accionIdiomaEspañol(){
		idioma = "es";
		Dialogo.mostrarMensajeAviso(this, Idioma.getString("ReiniciarAplicacion"), Idioma.getString("CambioIdioma"));
		logger.info("Se cambio el idioma a Español");
	}
	
	private void accionIdiomaIngles(){
		
		idioma = "en";
		Dialogo.mostrarMensajeAviso(this, Idioma.getString("ReiniciarAplicacion"), Idioma.getString("CambioIdioma"));
		logger.info("Se cambio el idioma a Ingles");
	}
	
	private void accionImprimir() {
		
		Printer printer = new Printer(circuitoEnPantalla);
		printer.print();
		
		logger.info("Se imprimió el circuito principal");
	}

	public void accionInsertarMacro() {

		String nombre = gestorInterfaz.getItemSeleccionadoDelCombo();
		establecerComponenteDefinido(nombre);
	}

	private void accionMacro() {

		// A macro needs at least one input/output, and all of them must be named; otherwise an
		// error explains which rule failed.
		if (circuitoEnPantalla.todasEntradasSalidasNombradasCorrectamente()
				&& circuitoEnPantalla.getNumEntradasSalidas() > 0) {

			FormularioMacro formularioMacro = new FormularioMacro(circuitoEnPantalla);
			formularioMacro.setVisible(true);

			logger.info("Se comenzo la creación de una macro");
		} else if (circuitoEnPantalla.getNumEntradasSalidas() > 0) {
			Dialogo.mostrarMensajeError(this, Idioma.getString("ErrorCrearSinNombre"), Idioma.getString("ErrorInformacionIncompleta"));
		}
		else {
			Dialogo.mostrarMensajeError(this, Idioma.getString("ErrorCrearSinES"), Idioma.getString("ErrorInformacionIncompleta"));
		}

		// en el circuito principal el botón "atrás" queda bloqueado
		if (circuitoEnPantalla.esPrincipal())
			gestorInterfaz.permitirIrAtras(false);
	}

	public void accionMostrarFlechas(boolean b) {

		circuitoEnPantalla.mostrarFlechas(b);
		circuitoEnPantalla.repaint();
		gestorInterfaz.permitirVerFlechas(b);
	}

	private void accionMostrarNombrePatillas() {

		// Only the first selected defined component is toggled; the loop returns after it.
		for (int i=0;i<circuitoEnPantalla.getComponentes().size();i++) {
			Componente c = circuitoEnPantalla.getComponentes().get(i);
			if (c.isSeleccionado() && c instanceof ComponenteDefinido) {
				ComponenteDefinido componente = (ComponenteDefinido) c;
				componente.setMostrarPatillas(!componente.getMostrarPatillas());
				gestorInterfaz.permitirGuardar(true);
				circuitoEnPantalla.repaint();
				return;
			}
		}
	}
	
	public void accionMostrarRejilla(boolean b) {

		circuitoEnPantalla.mostrarRejilla(b);
		circuitoEnPantalla.repaint();
		gestorInterfaz.permitirVerRejilla(b);
	}
	
	private void accionNuevoProyecto(){

		boolean seguir = preguntarSiGuardarCambios();

		if (!seguir) {
			// refresco la información sobre las acciones rehacer/deshacer
			gestorInterfaz.refreshUndoRedo(undoManager);
			return;
		}
		
		circuitoEnPantalla.setNombre(Idioma.getString("Nuevo"));
		circuitoEnPantalla.setEsPrincipal(true);
		circuitoEnPantalla.getComponentes().clear();
		circuitoEnPantalla.getConexiones().clear();
		accionSeleccionar();

		// borro los componentes definidos y pongo el proyecto en ruta nula
		borrarReferenciasAComponentesDefinidos();
		resetearCircuitosVisitados();
		setTitle(Idioma.getString("TituloNuevoProyecto"));
		proyecto.setPath(null);
		setNombreProyectoActual(Idioma.getString("Nuevo"));
		circuitoEnPantalla.repaint();
		arbol.repaint();

		// Deshabilito el menú de cambiar el nombre al proyecto
		gestorInterfaz.permitirCambiarNombreProyecto(false);
		gestorInterfaz.permitirComprimirProyecto(false);
		gestorInterfaz.rellenarArchivosRecientes();

		// Establezco el zoom al normal
		establecerZoomNormal();
		
		resetearListaAcciones();
		vecesModificadoCircuito=0;

		gestorInterfaz.permitirIrAtras(false);
		gestorInterfaz.permitirGuardar(true);
		
		logger.info("Se comenzó un nuevo proyecto");
	}
	
	public void accionPararLaSimulacion(){

		setSimulando(false);
		gestorInterfaz.ponerLogicaPararDeSimular();
		repaint();
		
		logger.info("Se paró la simulación");
	}
	
	private void accionPegar(AbstractAction accion){
		/** En caso de que ningún componente hubiera sido copiado */
		if (AccionCopiar.elementosCopiados!=null) {
			accion = new AccionPegar(circuitoEnPantalla, circuitoEnPantalla.getPosicionActualRaton());
			accion.actionPerformed(new ActionEvent(this, 1, ""));
		}
	}

	private void accionRehacer() {
		vecesModificadoCircuito++;

		undoManager.redo();
		gestorInterfaz.permitirGuardar(true);
		gestorInterfaz.refreshUndoRedo(undoManager);
		circuitoEnPantalla.repaint();

		logger.info("Se rehizo la acción: " + undoManager.getPresentationName());
	}

	public void accionSeleccionar(){
		componenteActual = "Seleccionar";
		gestorInterfaz.comprobarCoherenciaMenu(componenteActual);
	}

	private void accionSimular() {
		seVaASimular = true;

		try {
			// deselecciono por si hubiera alguna componente con alguna etiqueta
			// seleccionada
			circuitoEnPantalla.deseleccionarTodosLosComponentes();

			gestorInterfaz.ponerLogicaAlSimular();
			accionSimularProyecto();	
			// Reset on success; the cancel path in abrirComponenteDefinido also clears it.
			seVaASimular = false;
			
			logger.info("Comenzó la simulación");
			
		} catch (Exception excepcion) {

			String mensaje = excepcion.getMessage();
			Dialogo.mostrarMensajeError(this, mensaje, Idioma.getString("ErrorSimulacion2"));
			logger.error("Excepcion al simular",excepcion);

			// si el error que hubiera provocado fuera uno de los dos
			// el botón se dejará de simular para poder cambiar algo e intentar
			// simular luego
			if (mensaje.equals(Idioma.getString("ErrorEtiquetasSinNombre"))
					|| mensaje.equals(Idioma.getString("ErrorSimularSinSalidas"))) {

				// The exception message is compared with the localized texts. Only these two
				// errors switch simulation off so the user can fix the circuit and retry; other
				// errors leave the simulating state as it was.
				setSimulando(false);
				gestorInterfaz.ponerLogicaPararDeSimular();
	        }
		}
	}

	private void accionSimularProyecto() throws Exception {

		boolean eraPrincipal = true;
		String circuitoCargado = "";

		// si el circuito actual no es el principal entonces lo
		// cargo primero para simular sobre él
		if (!circuitoEnPantalla.esPrincipal()) {

			eraPrincipal = false;
			circuitoCargado = circuitoEnPantalla.getNombre();			
			// Loading the principal may prompt to save changes. If the user cancels,
			// abrirComponenteDefinido clears seVaASimular, and the check below then stops the
			// simulation.
			abrirComponenteDefinido(proyecto.getNombre(), true);
			
			gestorInterfaz.permitirIrAtras(false);

			repaint();
		}

		// False here means the switch to the principal circuit was cancelled. The stop/back
		// buttons are restored instead of simulating.
		if (seVaASimular) {
			comenzarSimulacion(eraPrincipal,circuitoCargado);
		} else {
			gestorInterfaz.ponerLogicaPararDeSimular();
			gestorInterfaz.permitirIrAtras(true);
		}
	}

	/**
	 * Simula el circuito en pantalla. Si hay entradas muestra el generador de entradas.
	 * Lanza una excepción si alguna entrada no tiene nombre, además de otras
	 * excepciones que se pueden producir por las entradas y salidas
	 */
	private void comenzarSimulacion(boolean eraPrincipal, String circuitoCargado) throws Exception {

		// si hay alguna etiqueta sin nombre lo notifico
		if (!circuitoEnPantalla.todasEntradasNombradas()) {
			throw new Exception(Idioma.getString("ErrorEtiquetasSinNombre"));
		}

		setSimulando(true);

		gestorInterfaz.permitirSimular(false);
		gestorInterfaz.permitirPararDeSimular(true);

		if (circuitoEnPantalla.getNumeroEntradas()==0) {

			circuitoEnPantalla.simular(new Hashtable<String, String>());

		} else {

			// si no se ha creado generador de entradas o he cambiado algún circuito
			// entonces lo creo de nuevo para adaptarlo al circuito actual
			if ((generadorEntradas == null) 
					|| !proyecto.getNombreCompleto().equals(proyectoAsociadoAlGeneradorEntradas)		
					|| !circuitoEnPantalla.getEntradas().equals(entradasAsociadasAlGeneradorEntradas))
				generadorEntradas = new GeneradorEntradas(circuitoEnPantalla);
			

			// Reaching here, the generator either matches the current project and inputs or was
			// just rebuilt for them.
			generadorEntradas.setVisible(true);

			// An empty value table means no simulation step is run yet; the inputs are still
			// marked below.
			if (!generadorEntradas.getTablaValores().isEmpty()) {
				circuitoEnPantalla.simular(generadorEntradas.getTablaValores());
			}

			marcarEntradas();
		}
		
		// The simulation always runs on the principal circuit. If the user started it from a
		// subcircuit, that subcircuit is reopened so the simulated values show there.
		if (!eraPrincipal)
			volverACargarCircuito(circuitoCargado);
	}

	public void volverACargarCircuito(String circuitoCargado) {
		
		for (ComponenteDefinido c : getComponentesDefinidosVisitados()) {
			if (c.getNombreEspecifico().equals(circuitoCargado)) {
				// se carga lo simulado para que se vea en la pantalla
				circuitoEnPantalla.abrirComponenteDefinido(c, c.getCentro(), false);
				break;
			}
		}
	}

	private void accionSituarPuntos(){
		List<Componente> componenteSeleccionado = circuitoEnPantalla.getComponentesSeleccionados();

		// The selection must be non-empty and its first element a ComponenteDefinido; otherwise
		// get(0) or the cast throws.
		ComponenteDefinido c = (ComponenteDefinido) componenteSeleccionado.get(0);
		c.posicionarPatillas(c.getCentro());
		
		// llamo a esta acción para que quede registrada
		AbstractAction accion = new AccionSituarPuntos(circuitoEnPantalla, c);
		accion.actionPerformed(new ActionEvent(this, 1, ""));
		
		logger.info("Se situaron los puntos del componente definido " + c);
	}

	public void accionZoomIn(){
		// Calculo en que posición está la barra scroll para mantener
		// el centro de la vista tras el zoom
		calcularPosicionBarrasScroll("ZoomIn");

		circuitoEnPantalla.zoomIn();
		gestorInterfaz.ponerLogicaBotonesDeZoom();
		circuitoEnPantalla.revalidate();
		scroller.revalidate();
		circuitoEnPantalla.repaint();		
		scroller.repaint();
		
		logger.info("Se aumentó el zoom");
	}

	public void accionZoomOut(){
		// Calculo en que posición está la barra scroll para mantener
		// el centro de la vista tras el zoom
		calcularPosicionBarrasScroll("ZoomOut");

		circuitoEnPantalla.zoomOut();
		gestorInterfaz.ponerLogicaBotonesDeZoom();
		circuitoEnPantalla.revalidate();
		scroller.revalidate();
		circuitoEnPantalla.repaint();		
		scroller.repaint();
		
		logger.info("Se disminuyó el zoom");
	}

	/**
	 * Commands that return skip the menu-coherence update at the end. Commands reassigned to
	 * "Seleccionar" return the tool to selection afterwards.
	 */
	public void actionPerformed(ActionEvent e) {

		AbstractAction accion = null;

		String comando = e.getActionCommand();

		// recorro todos los items buscando el seleccionado
		for (int i = 0; i < infoComponentesDefinidos.size(); i++) {

			// The lookup uses the command, not i. A match selects that defined component in the
			// combo and leaves the loop.
			InfoComponenteDefinido info = infoComponentesDefinidos.get(comando);

			if (info != null) {

				JMenuItem item = info.getMenuItem();
				String nombreComponente = item.getActionCommand();

				if (comando.equals(nombreComponente)) {
					gestorInterfaz.setItemSeleccionadoDelCombo(comando);
					// The combo fires no event when it already shows this component.
					establecerComponenteDefinido(comando);
					gestorInterfaz.seleccionarBotonInsertarComponenteDefinido(true);
					break;
				}
			}
		}
		
		// si se ha seleccionado alguno de los items de los últimos archivos
		// abiertos
		JMenuItem archivoRecienteSeleccionado = gestorInterfaz.getItemArchivoReciente(comando);
		if (archivoRecienteSeleccionado != null) {
			// ejecuto la acción correspondiente al archivo seleccionado
			accionArchivoReciente(archivoRecienteSeleccionado);
			// After a recent file is opened, the command becomes "Seleccionar" so the code below
			// returns the tool to selection.
			comando = "Seleccionar";
		}

		// Se va a limpiar la lista de archivos recientes
		if (comando.equals("LimpiarRecientes")) {

			eliminarArchivosRecientesDeLasPreferencias();
			// borro el ArrayList
			archivosRecientes.clear();
			// desactivo todos los item
			gestorInterfaz.limpiarItemsArchivosRecientes();
			gestorInterfaz.rellenarArchivosRecientes();
			
			logger.info("Se limpiaron los archivos recientes");
			
			return;
		}

		//Abrir la ventana para cambiar el color de la simulación
		if (comando.equals("ColoresSimulacion")) {
			ColorChooser colorChooser = new ColorChooser(circuitoEnPantalla);
			colorChooser.setLocationRelativeTo(null);
			colorChooser.setVisible(true);
			logger.info("Se cambiaron los colores de simulación");
			return;
		}

		if (comando.equals("ImportarArchivo")) {

			proyecto.importarComponente();
			gestorInterfaz.rellenarComboComponentes();
			comando = "Seleccionar";
		} else if (comando.equals("Pegar")) {

			accionPegar(accion);
			return;
		} else if (comando.equals("BorrarComponente")) {

			borrarComponenteProyecto(nombreCircuitoSeleccionado,false);
			comando = "Seleccionar";

		} else if (comando.equals("Seleccionar")) {

			InfoComponenteDefinido info = infoComponentesDefinidos.get(comando);

			if (info != null) {
				gestorInterfaz.setItemSeleccionadoDelCombo(comando);
			}

		} else if (comando.equals("Mostrar rejilla")) {

			circuitoEnPantalla.mostrarRejilla(gestorInterfaz.getEstadoRejilla());
			circuitoEnPantalla.repaint();
			
			logger.info("Se mostro/oculto la rejilla");
			
			return;

		} else if (comando.equals("Mostrar flechas")) {

			circuitoEnPantalla.mostrarFlechas(gestorInterfaz.getEstadoFlechas());
			circuitoEnPantalla.repaint();
			
			logger.info("Se mostro/oculto las flechas");

			return;

		} else if (comando.equals("Antialiasing")) {

			circuitoEnPantalla.setAntialiasing(gestorInterfaz.isActivadoAntialiasing());
			circuitoEnPantalla.repaint();
			
			logger.info("Se mostro/oculto el antialiasing");
			
			return;
			
		} else if (comando.equals("Girar")) {

			accion = new AccionGirarComponenteSeleccionado(circuitoEnPantalla);
			accion.actionPerformed(new ActionEvent(this, 1, "Normal"));
			return;

		} else if (comando.equals("Macro")) {

			accionMacro();
			// vacío lo que pudiera haber y vuelvo a rellenar el combo con la nueva macro
			gestorInterfaz.rellenarComboComponentes();
			comando = "Seleccionar";

		} else if (comando.equals("NuevoProyecto")) {

			accionNuevoProyecto();
			return;

		} else if (comando.equals("Copiar")) {

			accionCopiar(accion);
			return;

		} else if (comando.equals("AbrirCircuitoComponente")) {

			accionAbrirComponente();
			return;

		} else if (comando.equals("Acerca de")) {

			accionAcercaDe();
			comando = "Seleccionar";

		} else if (comando.equals("Deshacer")) {

			accionDeshacer();
			return;	

		} else if (comando.equals("SituarPuntos")) {

			accionSituarPuntos();
			return;

		} else if (comando.equals("Rehacer")) {
			
			accionRehacer();			
			return;

		} else if (comando.equals("Guardar")) {
			
			accionGuardar();
			
			if (proyecto.getPath() != null){
				gestorInterfaz.permitirCambiarNombreProyecto(true);
				gestorInterfaz.permitirComprimirProyecto(true);
			}
			
			return;

		} else if (comando.equals("Simular")) {

			accionSimular();
			return;						

		} else if (comando.equals("PararSimulacion")) {

			accionPararLaSimulacion();
			return;						

		} else if (comando.equals("Atras")) {

			accionAtras();
			return;						

		} else if (comando.equals("Abrir")) {

			accionAbrir();
			comando = "Seleccionar";

		} else if (comando.equals("CambiarNombreProyecto")) {

			accionCambiarNombreProyecto();
			comando = "Seleccionar";

		} else if (comando.equals("GuardarComo")) {

			accionGuardarComo();
			return;						

		} else if (comando.equals("ExportarGrafico")) {

			accionExportarGrafico();
			return;						

		} else if (comando.equals("InsertarMacro")) {

			accionInsertarMacro();
			return;						
			
		} else if (comando.equals("Borrar")) {

			accionBorrar(accion);
			return;						
			
		} else if (comando.equals("ZoomIn")) {

			accionZoomIn();            
			return;						

		} else if (comando.equals("ZoomOut")) {

			accionZoomOut();
			return;						

		} else if (comando.equals("GirarIzquierda")) {

			accion = new AccionGirarComponenteSeleccionado(circuitoEnPantalla);
			accion.actionPerformed(new ActionEvent(this, 1, "Inverso"));
			return;

		} else if (comando.equals("GirarDerecha")) {

			accion = new AccionGirarComponenteSeleccionado(circuitoEnPantalla);
			accion.actionPerformed(new ActionEvent(this, 1, "Normal"));
			return;	
			
		} else if (comando.equals("AlinearH")) {

			accion = new AccionAlinear(circuitoEnPantalla);
			accion.actionPerformed(new ActionEvent(this, 1, "Horizontalmente"));
			return;	
			
		} else if (comando.equals("AlinearV")) {

			accion = new AccionAlinear(circuitoEnPantalla);
			accion.actionPerformed(new ActionEvent(this, 1, "Verticalmente"));
			return;	
			
		} else if (comando.equals("MostrarNombrePatillas")) {

			accionMostrarNombrePatillas();
			return;
			
		} else if (comando.equals("Imprimir")) {

			accionImprimir();
			return;
			
		} else if (comando.equals("IdiomaEspañol")) {

			accionIdiomaEspañol();
			return;
			
		} else if (comando.equals("IdiomaIngles")) {

			accionIdiomaIngles();
			return;
			
		} else if (comando.equals("ComprimirZIP")) {

			accionComprimirZIP();
			return;
			
		} else if (comando.equals("Salir")) {
			// windowClosing ends the process unless the user cancels. On cancel, the current tool
			// stays as it was.
			windowClosing(new WindowEvent(this, 1));
			return;
		}

		gestorInterfaz.comprobarCoherenciaMenu(comando);

		// si el componente seleccionado no es un componente definido
		if (infoComponentesDefinidos.get(comando) == null) {
			// Defined-component names are map keys and do not become componenteActual here; any
			// other command that reaches this point becomes the current tool.
			componenteActual = comando;
			if (componenteActual.equals("Seleccionar")) {
				circuitoEnPantalla.setCursorActual(Cursor.DEFAULT_CURSOR);
				circuitoEnPantalla.repaint();
			}
		}
	}

	private void actualizarArchivosRecientes() {
		// The recent-file entry is the project directory plus the project name plus ".pro". The
		// list is re-sorted after each addition.
		File archivo = new File (proyecto.getPath() + File.separator + proyecto.getNombre() + ".pro");
		if(!archivosRecientes.contains(archivo)){
			archivosRecientes.add(archivo);
		}

		// los ordeno
		ordenarArchivosRecientes();
	}


	public void adjustmentValueChanged(AdjustmentEvent arg0) {
		// Only the horizontal bar has this listener (see iniciarInterfazGrafica), but both bars
		// are positioned here. Clearing the flag makes this a one-shot, so later scrolling by the
		// user is not overridden.
		if(cambiarPosicionTrasZoom){
			scroller.getVerticalScrollBar().getModel().setValue(nuevaPosYTrasZoom);
			scroller.getHorizontalScrollBar().getModel().setValue(nuevaPosXTrasZoom);
			cambiarPosicionTrasZoom=false;
		}
	}

	/**
	 * Añade al log el mensaje de error
	 */
	public void añadirAlLogError(String mensaje, Throwable e){

		logger.info(mensaje,e);
	}

	/**
	 * Añade al log el mensaje informativo
	 */ 
	public void añadirAlLogInfo(String mensaje){

		logger.info(mensaje);
	}

	/**
	 * Añade al árbol de componentes
	 */
	public void añadirComponenteAlArbol(ComponenteDefinido componenteDefinido,boolean guardarFichero){

		if (proyecto.getPath() == null) {
			//obtengo el path y el nombre del proyecto si es que todavía no habían sido asignados
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("ErrorAlCrearComponente"), Idioma.getString("ErrorProyectoSinUbicacion"));

			proyecto.obtenerNombreProyecto();
		}

		// Guardando los últimos cambios de los subcircuitos porque al convertirse en macro
		// se guarda el subcircuito y no el principal
		if(guardarFichero) proyecto.guardarCircuitoEnPantalla(proyecto.getPath().toString(), componenteDefinido.toString(), false);

		// compruebo si ya existe el componente en el árbolito
		// lo cual indicaría que el usuario está rehaciendo esta acción
		if (existeComponenteEnArbol(componenteDefinido.getNombreEspecifico())) {

			// si existiera lo borro
			borrarComponenteProyecto(componenteDefinido.getNombreEspecifico(),true);
			// lo quito de la lista de componentes borrados del proyecto
			proyecto.getComponentesBorrados().remove(componenteDefinido.getNombreEspecifico());
		}

		if (guardarFichero) {
			// le pongo la extensión para después añadirlo al modelo del árbolito
			String extension = proyecto.obtenerExtension(false);
			proyecto.setPathCircuito(componenteDefinido.toString() + extension, new File(""));
			preferencias.setUltimoDirectorioAbrirOGuardar(proyecto.getPath().toString());
			
			// Queda pendiente guardar el circuito
			gestorInterfaz.permitirGuardar(true);
		}

		// Se tiene que insertar el nodo en orden alfabético,
		// así que buscamos su posición
		Enumeration<?> circuitos = raizArbol.children();
		// The insertion index is the number of existing children whose names sort before the new
		// one (case-sensitive compareTo). It yields alphabetical order only if the children are
		// already sorted. Example: children [ALU, Mux] and new "Reg" give index 2.
		int posicion = 0;
		while (circuitos.hasMoreElements()) {
			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode) circuitos.nextElement() ;
			String nombreCircuito = circuito.toString();
			if (componenteDefinido.getNombreEspecifico().compareTo(nombreCircuito) > 0) {
				posicion++;
			}
		}

		// Creo el nodo para el modelo
		DefaultMutableTreeNode nodoNuevo = new DefaultMutableTreeNode(componenteDefinido);
		modeloArbol.insertNodeInto(nodoNuevo, raizArbol, posicion);

		modeloArbol.setRoot(raizArbol);
		arbol.scrollPathToVisible(new TreePath(nodoNuevo.getPath()));
		// Ahora debo actualizar el modelo
		modeloArbol.nodeChanged(nodoNuevo);

		// Añado el componente al menú de componentes

		// creo el item para el menú y lo añado a la interfaz principal
		JMenuItem itemNuevoComponente = new JRadioButtonMenuItem();

		// si es el primer componente
		if (infoComponentesDefinidos.size() == 0) {
			// A separator precedes the first defined-component item; borrarItemsMenuComponentes
			// removes it again.
			gestorInterfaz.añadirSeparadorMenuComponentes();
		}

		gestorInterfaz.añadirComponenteMenuComponentes(itemNuevoComponente);
		itemNuevoComponente.setText(componenteDefinido.toString());
		itemNuevoComponente.setActionCommand(componenteDefinido.toString());
		itemNuevoComponente.setSelected(false);
		itemNuevoComponente.addActionListener(this);
		itemNuevoComponente.setIcon(gestorInterfaz.getItemIconImage("insertarmacro"));

		gestorInterfaz.añadirItemAlGrupo(itemNuevoComponente);

		// guardo información sobre el nuevo componente así podré recuperar el
		// item al que está asociado
		InfoComponenteDefinido info = new InfoComponenteDefinido(componenteDefinido,itemNuevoComponente);
		// The key is toString(), which is also the item's text and action command, so
		// actionPerformed can find it by command.
		infoComponentesDefinidos.put(componenteDefinido.toString(), info);

	}

	public void añadirComponenteDefinidoVisitado(ComponenteDefinido macro){

		// si ya tenía alguna macro con ese nombre la borro y la
		// cambio por la nueva que añado	
		proyecto.borrarComponenteDefinidoVisitado(macro);			

		// guardo el componente definido
		proyecto.getComponentesDefinidosVisitados().add(macro);
	}

	public boolean añadirComponenteNoExistenteAlArbol(ComponenteDefinido componenteDefinido){

		setSimulando(false);
		subcircuitosCargados.clear();

		// compruebo antes que la macro no se encuentre ya
		// declarada en el árbol
		while (existeComponenteEnArbol(componenteDefinido.getNombreEspecifico())) {

			// This keeps asking until the name no longer matches any node in the tree.
			Dialogo.mostrarMensajeError(this, Idioma.getString("ErrorComponenteDuplicado"), Idioma.getString("ErrorAñadirArchivo"));
	
			String nuevoNombre = (String) JOptionPane.showInputDialog(
					this,
					Idioma.getString("IntroduceDeNuevo"),
					Idioma.getString("NuevoNombre"),
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					componenteDefinido.toString());

			// Cancelling the prompt leaves the component out of the tree.
			if (nuevoNombre == null)
				return false;
			componenteDefinido.setNombreEspecifico(nuevoNombre);
		} 

		añadirComponenteAlArbol(componenteDefinido,false);
		return true;
	}

	public void añadirInfoCircuito(String nombreCircuitoConExtension, File pathCircuito) {
		infoCircuitos.put(nombreCircuitoConExtension,pathCircuito);
	}

	private void borrarComponenteDelArbol(String nombreCircuito) {

		for (int i = 0;i<modeloArbol.getChildCount(raizArbol);i++) {

			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode) modeloArbol.getChild(raizArbol, i);
			if (circuito.toString().equals(nombreCircuito)) {
				modeloArbol.removeNodeFromParent(circuito);

				// If the deleted circuit is the subcircuit on screen, the principal circuit is
				// loaded in its place.
				if ((circuitoEnPantalla.getNombre()).equals(nombreCircuito) && !circuitoEnPantalla.esPrincipal()) {

					// Cargo el proyecto entero
					GestorFicheros gestorFicheros = new GestorFicheros(circuitoEnPantalla);
					try {
						gestorFicheros.cargarCircuito(this,proyecto.getPath().toString(),proyecto.getNombre(), true,true,true);
					} catch (Exception e) {
						Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorCargarPrincipal"));
					}

				}

				// quito el componente de la tabla de componentes
				// incluyéndole la extensión .cir
				infoCircuitos.remove(proyecto.ponerExtensionCir(nombreCircuito));
				// The tree, circuit table and menu item are removed before saving is re-enabled.
				borrarItemMenuComponentes(nombreCircuito);

				// permitir guardar
				gestorInterfaz.permitirGuardar(true);
				break;
			}

		} 

		// selecciono el arbolito del proyecto
		arbol.scrollPathToVisible(new TreePath(raizArbol.getPath()));
	}

	void borrarComponenteProyecto(String nombreCircuito, boolean seEstaRehaciendo) {

		// si estuviera dentro del circuito principal no podría borrarlo
		boolean existeEnPrincipal = false;
		// Only the circuit currently on screen is scanned for instances of this component.
		for (Componente c : circuitoEnPantalla.getComponentes()) {
			if (c instanceof ComponenteDefinido) {
				ComponenteDefinido componente = (ComponenteDefinido)c;
				if (componente.getNombreEspecifico().equals(nombreCircuito))
					existeEnPrincipal = true;
			}
		}
		
		// si no existiera en el principal lo podría eliminar del proyecto
		if (!existeEnPrincipal) {
			// elimino el componente del árbol, del combo y del menú
			borrarComponenteDelArbol(nombreCircuito);
			gestorInterfaz.borrarComponenteDelCombo(nombreCircuito);
			// lo elimino de la lista de componentes insertados
			proyecto.borrarComponenteProyecto(nombreCircuito,seEstaRehaciendo);
			circuitoEnPantalla.repaint();
		} else {
			Dialogo.mostrarMensajeError(this, Idioma.getString("CircuitoEnPrincipal"), Idioma.getString("ErrorCircuitoEnPrincipal"));
		}

	}

	private void borrarItemMenuComponentes(String nombre){

		InfoComponenteDefinido info = infoComponentesDefinidos.remove(nombre);

		if (info != null) {
			gestorInterfaz.eliminarComponenteMenuComponentes(info.getMenuItem());
			// sin componentes definidos sobra el separador que los precedía, que queda el último
			if (infoComponentesDefinidos.isEmpty())
				gestorInterfaz.eliminarComponenteMenuComponentes(gestorInterfaz.getNumeroComponentes()-1);
		}

	}

	private void borrarItemsMenuComponentes(){

		boolean hayComponentes = false;
		// recorro todos los componentes cargados
		final Iterator<String> iterador = infoComponentesDefinidos.keySet().iterator();

		// Emptiness must be tested before the loop, because the loop consumes the iterator.
		if (iterador.hasNext()) 
			hayComponentes = true;
		
		while (iterador.hasNext()) {

			InfoComponenteDefinido info = infoComponentesDefinidos.get(iterador.next());
			gestorInterfaz.eliminarComponenteMenuComponentes(info.getMenuItem());
		}
		
		// necesito borrar también el último separador
		if (hayComponentes) {
			int numeroDeComponentes = gestorInterfaz.getNumeroComponentes();
			// The separator was added before the first defined-component item. Once all the items
			// are gone it sits at the last index, so that index is removed.
			gestorInterfaz.eliminarComponenteMenuComponentes(numeroDeComponentes-1);
		}

		infoComponentesDefinidos.clear();
	}

	private void borrarNodosArbol(){

		int numeroNodos = modeloArbol.getChildCount(raizArbol);

		for (int i=0;i < numeroNodos;i++) {
			// The child count is read once before the loop, and index 0 is always removed because
			// each removal shifts the remaining children down.
			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode) modeloArbol.getChild(raizArbol, 0);
			modeloArbol.removeNodeFromParent(circuito);
		}
	}

	/**
	 * Borra todos los componentes definidos insertados en el proyecto
	 */
	void borrarReferenciasAComponentesDefinidos() {

		borrarNodosArbol();
		gestorInterfaz.vaciarComboComponentes();
		borrarItemsMenuComponentes();
		infoCircuitos.clear();
		subcircuitosCargados.clear();
	}

	/*
	 * Calcula la posición de las barras scroll tras el zoom para mantener el centro visible
	 */
	private void calcularPosicionBarrasScroll(String accion) {

		// tamaño visible de la barra scroll
		int visibleBarraHorizontal = scroller.getHorizontalScrollBar().getVisibleAmount();
		int visibleBarraVertical = scroller.getVerticalScrollBar().getVisibleAmount();

		// posición de la barra scroll
		int posicionBarraHorizontal = scroller.getHorizontalScrollBar().getValue();
		int posicionBarraVertical = scroller.getVerticalScrollBar().getValue();

		// escala anterior a la acción
		int escalaVieja = circuitoEnPantalla.getEscala();	    
		
		// posición relativa del centro dentro de la barra scroll
		int centroX = (posicionBarraHorizontal + visibleBarraHorizontal/2) / escalaVieja;
		int centroY = (posicionBarraVertical + visibleBarraVertical/2) / escalaVieja;
	    
		// This method runs before zoomIn/zoomOut, so getEscala still returns the old scale. The
		// new scale is assumed to be exactly one step away from it.
		int escalaNueva = circuitoEnPantalla.getEscala();
	    
		if (accion.equals("ZoomIn")) {
			escalaNueva += 1;
		} else {
			escalaNueva -= 1;
		}
	    
		// posición relativa del centro dentro de la vista del componente
		nuevaPosYTrasZoom = centroY * escalaNueva - visibleBarraVertical / 2;
		nuevaPosXTrasZoom = centroX * escalaNueva - visibleBarraHorizontal / 2;

		// The target positions cannot be applied yet: the canvas has not been revalidated at the
		// new scale, and the scroll bar model clamps its value to the old range. The flag defers
		// the jump to adjustmentValueChanged, which runs once the horizontal bar's range changes.
		cambiarPosicionTrasZoom = true;
	}

	/**
	 * Asigna el look and feel del sistema a la aplicación.
	 */
	private void cambiarLookAndFeel() {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(),e);	
		}
	}
	
	private void cargarIdioma(){
		
	    // Get preferences
	    Preferences prefs = Preferences.userNodeForPackage(getClass());
	
		// Defaults to "en". A stored value other than "en" or "es" leaves the default locale
		// untouched.
		idioma = prefs.get("Idioma", "en");
		
		if(idioma.equals("en")){
			JComponent.setDefaultLocale(Locale.ENGLISH);
		}
		
		if(idioma.equals("es")){
			JComponent.setDefaultLocale(new Locale("ES"));
		}
	}

	public void cerrarGeneradorEntradas() {
		if (generadorEntradas == null) 
			return;
	
		generadorEntradas.dispose();
		// fijo el nombre del proyecto sobre el cual se ha creado el generador
		proyectoAsociadoAlGeneradorEntradas = proyecto.getNombreCompleto();
		entradasAsociadasAlGeneradorEntradas = circuitoEnPantalla.getEntradas();

	}

	/**
	 * Desencola el último circuito añadido a la cola: los circuitos se añaden
	 * al encolar un componente definido. El circuito principal nunca se desencola.
	 * @return el circuito superior al actual
	 */
	private InfoSubCircuito desencolarCircuitoSuperior() {
		InfoSubCircuito subcircuito = null;

		// Index 0 always holds the "principal" entry, which is added by the constructor and by
		// resetearCircuitosVisitados. With two or more entries, the last one is dropped and the
		// entry before it is returned, and that entry stays in the list. Example: [principal, A,
		// B] returns A and leaves [principal, A]. With only principal left, it is returned and
		// never removed.
		if (colaSubcircuitosVisitados.size() >= 2) {
			subcircuito = colaSubcircuitosVisitados.get(colaSubcircuitosVisitados.size() - 2);
			colaSubcircuitosVisitados.remove(colaSubcircuitosVisitados.size() - 1);
		}

		if (subcircuito != null)
			return subcircuito;

		subcircuito = colaSubcircuitosVisitados.get(colaSubcircuitosVisitados.size() - 1);
		return subcircuito;
	}

	private void eliminarArchivosRecientesDeLasPreferencias() {

		Preferences preferencias = Preferences.userNodeForPackage(getClass());

		int i = 1;
		// Keys are "ArchivoReciente1", "ArchivoReciente2" and so on. The scan stops at the first
		// missing or empty key, so entries after a gap are left alone.
		while (preferencias.get("ArchivoReciente"+i,"").length()!=0) {
			preferencias.remove("ArchivoReciente"+i);
			i++;
		}
	}

	public void encolarCircuitoSuperior(ComponenteDefinido componente) {
		InfoSubCircuito ultimo = new InfoSubCircuito();
		ultimo.setNombreSubCircuito(componente.getNombreEspecifico());
		ultimo.setComponenteDefinido(componente);

		colaSubcircuitosVisitados.add(ultimo);
		gestorInterfaz.permitirIrAtras(true);
	}

	private void establecerComponenteDefinido(String nombre){

		componenteActual = "ComponenteDefinido";
		InfoComponenteDefinido info = infoComponentesDefinidos.get(nombre);
		// info is null when nombre is not registered, and the next line then throws.
		componenteDefinidoSeleccionado = info.getComponenteDefinido();

		gestorInterfaz.comprobarCoherenciaMenu(componenteActual);
	}

	private void establecerZoomNormal(){
		// Scale 1 is the normal zoom.
		circuitoEnPantalla.setEscala(1);
		gestorInterfaz.ponerLogicaBotonesDeZoom();
		circuitoEnPantalla.revalidate();
		circuitoEnPantalla.repaint();
		scroller.revalidate();
		scroller.repaint();
	}

	/**
	 * @param nombre del circuito
	 * @return true si ya existe el componente en el arbolito
	 */
	public boolean existeComponenteEnArbol(String nombre) {

		int numeroNodos = modeloArbol.getChildCount(raizArbol);

		for (int i=0; i<numeroNodos;i++) {
			DefaultMutableTreeNode nodo = (DefaultMutableTreeNode) modeloArbol.getChild(raizArbol, i);

			if (nodo.toString().equals(nombre))
				return true;
		}

		return false;
	}

	public List<File> getArchivosRecientes() { return archivosRecientes; }

	public Enumeration<?> getCircuitosNodoRaiz() {
		return raizArbol.children();
	}

	public String getComponenteActual() {
		return componenteActual;
	}

	public ComponenteDefinido getComponenteDefinidoSeleccionado() {
		return componenteDefinidoSeleccionado;
	}

	public List<String> getComponentesArbol() {

		List<String> componentes = new ArrayList<String>();

		Enumeration<?> circuitos = raizArbol.children();

		while (circuitos.hasMoreElements()) {

			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode) circuitos.nextElement();
			componentes.add(circuito.toString());
		}

		return componentes;
	}

	public List<ComponenteDefinido> getComponentesDefinidosVisitados() {
		return proyecto.getComponentesDefinidosVisitados();
	}

	public int getEscalaCircuito() {
		return circuitoEnPantalla.getEscala();
	}

	public int getFilaSeleccionadaArbol(MouseEvent e){
		return arbol.getRowForLocation(e.getX(), e.getY());
	}

	public GeneradorEntradas getGeneradorEntradas() { return generadorEntradas; }

	public GestorInterfazGrafica getGestorInterfaz() { return gestorInterfaz; }

	public int getIdSiguienteSubcircuito() {
		// Pre-increment: the first id handed out is 1.
		++idSubcircuitoActual;
		return idSubcircuitoActual;
	}

	public InfoComponenteDefinido getInfoComponenteDefinido() {
		// componenteDefinidoSeleccionado must be set before this is called.
		return infoComponentesDefinidos.get(componenteDefinidoSeleccionado.getNombreEspecifico());
	}

	public DefaultMutableTreeNode getNodoSeleccionadoArbol() {

		return (DefaultMutableTreeNode) arbol.getLastSelectedPathComponent();
	}

	public String getNombreCircuitoEnPantalla() { return circuitoEnPantalla.getNombre(); }

	public String getNombreCompletoProyecto() { return proyecto.getNombreCompleto(); }

	public String getNombreComponenteDefinido() {

		if (componenteDefinidoSeleccionado != null)
			return componenteDefinidoSeleccionado.getNombreEspecifico();
		else
			return "";
	}

	public String getNombreProyecto() {	return proyecto.getNombre();	}

	public String getNombreSinExtensionProyecto(File fichero) {

		return proyecto.extraerNombreSinExtension(fichero);
	}

	public File getPathCircuito(String nombreCircuitoConExtension) {
		return infoCircuitos.get(nombreCircuitoConExtension);
	}

	public File getPathCircuitoCargado() { return pathCircuitoCargado; }

	public File getPathProyecto() {

		return proyecto.getPath();
	}

	public Map<String, List<Componente>> getSubcircuitosCargados() { return subcircuitosCargados; }
	
	public Dimension getTamañoCanvas() { return tamañoCanvas; }

	public String getUltimoDirectorioAbiertoGuardado() { return preferencias.getUltimoDirectorioAbrirOGuardar(); }

	public String getUltimoDirectorioImportar() { return preferencias.getUltimoDirectorioImportar(); }

	public UndoableEditSupport getUndoableSupport() {
		return undoSupport;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public JScrollBar getVerticalScrollBar() {
		return scroller.getVerticalScrollBar();
	}

	public boolean hayCambios() {
		// This is a net counter, not a flag. Edits and redos add one and undos subtract one, so
		// undoing every edit since the last save or load reports no changes. Example: two edits
		// and one undo leave 1.
		if (vecesModificadoCircuito != 0)
			return true;
		return false;
	}

	public boolean hayComponentesEnCircuitoQuePuedenGirar() {
		return circuitoEnPantalla.hayComponentesQuePuedenGirar();
	}

	public boolean hayErrorAlColocarPunto() { return errorAlColocarPunto; }

	public boolean hayVariosComponentesEnCircuitoSeleccionados() {

		return circuitoEnPantalla.hayVariosComponentesSeleccionados();
	}

	/**
	 * Inicia los recursos del editor gráfico de circuitos.
	 * */
	private void iniciarInterfazGrafica() {

		try {
			gestorInterfaz.crearMenuPrincipal();

			// *** Panel Izquierdo: Árbol de Proyectos
			String circuitoPrincipal = Idioma.getString("Nuevo");
			raizArbol = new AplicacionModeloArbol(circuitoPrincipal);
			modeloArbol = new DefaultTreeModel(raizArbol);
			arbol = new JTree(modeloArbol);

			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			renderer.setOpenIcon(gestorInterfaz.getItemIconImage("abrir"));
			renderer.setClosedIcon(gestorInterfaz.getItemIconImage("abrir"));
			renderer.setLeafIcon(new ImageIcon(getClass().getClassLoader().getResource("secd/iconos/iconoarbol.png")));
			
			arbol.setCellRenderer(renderer);
					
			// Only one tree node can be selected at a time.
			arbol.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			
			// escuchador de la selección en el arbolito
			arbol.addTreeSelectionListener(this);

			Dimension tamañoArbol = new Dimension(200, 600);
			arbol.setPreferredSize(tamañoArbol);

			arbol.scrollPathToVisible(new TreePath(raizArbol.getPath()));

			//barra scroll para el arbolito
			vistaArbol = new JScrollPane(arbol);
			vistaArbol.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			vistaArbol.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


			// *** Terminado el Panel Izquierdo
			setPreferredSize(new Dimension(900, 400));
			setSize(getPreferredSize());

			// circuito de pantalla
			circuitoEnPantalla.setPreferredSize(tamañoCanvas);

			// barra de scroll para el canvas
			scroller = new JScrollPane(circuitoEnPantalla);

			// Only the horizontal bar is listened to; adjustmentValueChanged also moves the
			// vertical bar from the same event.
			scroller.getHorizontalScrollBar().addAdjustmentListener(this);

			// oyente de ratón del canvas
			AplicacionMouseListener listener = new AplicacionMouseListener(this,circuitoEnPantalla);
			// oyente asociado al circuito actual
			circuitoEnPantalla.addMouseListener(listener);
			circuitoEnPantalla.addMouseWheelListener(listener);

			// oyente asociado al árbol de componentes
			ArbolMouseListener listenerArbol = new ArbolMouseListener(this,circuitoEnPantalla);
			arbol.addMouseListener(listenerArbol);

			// el mismo oyente asociado también al scroller del canvas
			scroller.addMouseListener(listenerArbol);

			// *** Creo las barras de arriba que dan acceso a las opciones que
			// necesito
			JPanel barrasHerramientas = new JPanel(new GridLayout(2, 1));
			barrasHerramientas.add(gestorInterfaz.creaBarraHerramientas());
			barrasHerramientas.add(gestorInterfaz.creaBarraComponentes());
			
		
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vistaArbol, scroller);

			// barras de herramientas arriba
			add(barrasHerramientas, BorderLayout.NORTH);

			// se mezclan las barras de la parte izquierda con el canvas a la derecha
			add(splitPane, BorderLayout.CENTER);
			
			// modifico el mapa de escuchadores de las acciones del teclado
			// del scroller del canvas
			InputMap inputMap = scroller.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			// quito los eventos que se necesitan para las teclas y el scroller
			inputMap.put(KeyStroke.getKeyStroke("UP"),"do-nothing");
			// These replace the scroll pane's arrow-key bindings, so the arrows no longer scroll
			// the canvas.
			inputMap.put(KeyStroke.getKeyStroke("DOWN"),"do-nothing");
			inputMap.put(KeyStroke.getKeyStroke("LEFT"),"do-nothing");
			inputMap.put(KeyStroke.getKeyStroke("RIGHT"),"do-nothing");

			// menús contextuales
			List<JPopupMenu> menus = gestorInterfaz.getMenusContextuales();
			// The first two context menus from the interface manager are used, in this order.
			arbol.addMouseListener(new PopupListener(this,menus.get(0),menus.get(1)));

		} catch (Exception e) {	
			e.printStackTrace();
			throw new RuntimeException(e.toString(),e);
		}

	}

	public boolean isEventoDesdeArbol(MouseEvent e) {

		if (e.getSource() == arbol)
			return true;

		return false;
	}

	public boolean isGeneradorEntradasSinSimular() {

		if (generadorEntradas != null)
			return generadorEntradas.sinSimular();

		return false;
	}

	public boolean isNodoSeleccionadoLaRaiz() {

		if (arbol.getLastSelectedPathComponent() == raizArbol)
			return true;

		return false;
	}

	public boolean isPuntoConEtiqueta(){ return esPuntoConEtiqueta; }

	public boolean isSimulando(){	return simulando;}

	private void marcarEntradas() throws Exception {

		for (int i = 0; i < circuitoEnPantalla.getComponentes().size(); i++) {

			Componente c = circuitoEnPantalla.getComponentes().get(i);

			if (c instanceof PuntoInterconexion) {

				PuntoInterconexion punto = (PuntoInterconexion) c;

				if (punto.esEntrada()) {
					punto.notificarEntradaAñadida();
				}
			}
		}
	}

	public void mostrarNombreBarraTitulo(String nombre) {
		String tipoCircuito = "";

		if (circuitoEnPantalla.esPrincipal())
			tipoCircuito = " " + Idioma.getString("CircuitoPrincipal"); 
		else
			tipoCircuito = " " + Idioma.getString("CircuitoNoPrincipal"); 

		setTitle(Idioma.getString("TituloSolo") + nombre + " " + tipoCircuito);
	}

	/**
	 * Ordena alfabéticamente archivosRecientes sin distinguir mayúsculas.
	 */
	public void ordenarArchivosRecientes() {

		// Sorting is by full path, ignoring case. Example: "b/x.pro" and "A/y.pro" become
		// [A/y.pro, b/x.pro].
		String[] auxiliar = new String[archivosRecientes.size()];

		for (int i = 0; i < archivosRecientes.size(); i++) {
			auxiliar[i] = archivosRecientes.get(i).toString();
		}

		// ordeno alfabéticamente, se ve mejor
		Arrays.sort(auxiliar,String.CASE_INSENSITIVE_ORDER);

		// copio los elementos al original ordenados
		archivosRecientes.clear();
		for (String s : auxiliar) {
			archivosRecientes.add(new File(s));
		}
	}

	/**
	 * Si el circuito ha sufrido cambios lanza una pregunta para saber si
	 * se quiere guardar el proyecto
	 * 
	 * @return true si se puede seguir sin problemas
	 */
	boolean preguntarSiGuardarCambios() {
		if (hayCambios()) {

			int opcionElegida = Dialogo.mostrarDialogoGuardarCambios(this, circuitoEnPantalla.esPrincipal());

			// Closing the dialog without choosing (CLOSED_OPTION) is treated like Cancel.
			if (opcionElegida == JOptionPane.NO_OPTION) {

				return true;

			} else if (opcionElegida == JOptionPane.CANCEL_OPTION || opcionElegida == JOptionPane.CLOSED_OPTION) {

				return false;

			} else {
				// salvar únicamente un circuito si no es el principal
				if (!circuitoEnPantalla.esPrincipal() && circuitoEnPantalla.interfazCambiada()) {
					Dialogo.mostrarMensajeAviso(this, Idioma.getString("ErrorInterfazCambiada3"), Idioma.getString("ErrorInterfazCambiada2"));
					return false;
				}

				// comprobar si hay componentes borrados para restaurarlos
				if (!proyecto.comprobarCoherenciaComponentes()) {
					Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
					return false;
				}

				// guardar el proyecto/circuito que estuviera cargado
				File path = proyecto.getPath();

				// si no hay ruta se pide un nombre para el proyecto
				if (pathCircuitoCargado == null || path == null) {

					// With no project path or no loaded circuit path, the user is asked for a
					// project name and the whole project is saved. Declining the name aborts the
					// caller's operation.
					if (proyecto.solicitarNombreProyecto(true)) {

						proyecto.guardarProyecto();

						vecesModificadoCircuito=0;
						gestorInterfaz.permitirGuardar(false);						
						subcircuitosCargados.clear();

						logger.info("Se guardo el proyecto " + proyecto.getNombreCompleto());
						
						return true;
					}

					return false;
				}

				String pathProyecto = proyecto.getPath().toString();

				// permito guardar el circuito principal sin importar si se llama como el proyecto o no				
				if (circuitoEnPantalla.esPrincipal() &&	pathProyecto != null) {
					// On the principal circuit the whole project is saved, whatever the circuit's
					// name.
					proyecto.guardarProyecto();

					vecesModificadoCircuito=0;
					gestorInterfaz.permitirGuardar(false);
					subcircuitosCargados.clear();
					
					logger.info("Se guardo el proyecto " + proyecto.getNombreCompleto());
					
					return true;
				}

				// se guarda el archivo .cir
				String rutaProyecto = pathProyecto + File.separator + pathCircuitoCargado.toString();
				
				// Only the subcircuit file on screen is written here, at the project directory
				// plus its relative path. Its interface must not have changed; that was checked
				// above.
				proyecto.guardarCircuitoEnPantalla(rutaProyecto, circuitoEnPantalla.getNombre(), circuitoEnPantalla.esPrincipal());				

				subcircuitosCargados.clear();
				// These three buttons are disabled after saving a subcircuit.
				gestorInterfaz.setEstadoDeGuardar(false);
				gestorInterfaz.setEstadoDeDeshacer(false);
				gestorInterfaz.setEstadoDeRehacer(false);
			}
		}
		// Also reached when nothing changed, or after saving a subcircuit, so the caller proceeds.
		return true;
	}

	public void resetearCircuitosVisitados(){
		colaSubcircuitosVisitados.clear();

		InfoSubCircuito subcircuitoPrincipal = new InfoSubCircuito();
		subcircuitoPrincipal.setNombreSubCircuito("principal");
		colaSubcircuitosVisitados.add(subcircuitoPrincipal);
	}

	public void resetearListaAcciones(){
		undoManager.discardAllEdits();
		gestorInterfaz.refreshUndoRedo(undoManager);
	}

	public void resetearVecesModificadoCircuito(){

		vecesModificadoCircuito=0;
	}

	void restaurarViewport() {

		//Coloco la scroll bar hacia la posición inicial
		Point origen = new Point(0,0);
		// Scrolls the canvas back to its top-left corner.
		scroller.getViewport().setViewPosition(origen);
	}

	public void setCircuitoUsadoRaizArbol(String nombre){
		raizArbol.setUserObject(nombre);
	}

	public void setComponenteActual(String componente){
		componenteActual = componente;
		gestorInterfaz.comprobarCoherenciaMenu(componente);
	}

	public void setErrorAlColocarPunto(boolean b) { errorAlColocarPunto = b; }

	public void setEsPuntoConEtiqueta(boolean b) {esPuntoConEtiqueta = b;}
	
	public void setFilaSeleccionadaArbol(int filaSeleccionada){
		arbol.setSelectionRow(filaSeleccionada);
	}

	public void setNombreCircuitoSeleccionado(String nombre){

		nombreCircuitoSeleccionado = nombre; 
	}

	public void setNombreProyectoActual(String nombre) {

		proyecto.setNombre(nombre);

		raizArbol.setUserObject(nombre);
		if (circuitoEnPantalla.esPrincipal()) {

			// Only the principal circuit takes the project's name; a subcircuit on screen keeps
			// its own.
			circuitoEnPantalla.setNombre(nombre);
		}

		arbol.scrollPathToVisible(new TreePath(raizArbol.getPath()));
		modeloArbol.nodeChanged(raizArbol);
		arbol.repaint();
	}

	public void setPathCircuitoCargado(File path) {
		pathCircuitoCargado = path;
	}

	public void setScroller(JScrollPane scroller) { this.scroller = scroller; }
	public void setSeVaASimular(boolean b) { seVaASimular = b; }

	public void setSimulando(boolean b) {

		// The old value is tested before assigning. The generator is closed and the buttons are
		// reset only when a simulation was running, so calling this with false while idle changes
		// nothing else.
		if (simulando) {
			// se para la simulación en curso
			cerrarGeneradorEntradas();
			gestorInterfaz.permitirSimular(true);
			gestorInterfaz.permitirPararDeSimular(false);
		}
		simulando = b;
	}

	public void setUltimoDirectorioAbiertoGuardado(String directorio) { preferencias.setUltimoDirectorioAbrirOGuardar(directorio); }

	public void setUltimoDirectorioImportar(String directorio) { preferencias.setUltimoDirectorioImportar(directorio); }

	public boolean seVaASimular(){	return seVaASimular; }
	
	/** Hace la simulación del circuito con los valores de entrada dados */
	public void simular(Circuito circuito, Map<String, String> valoresEntradas) {

		try {

			// A row of -1 means the generator has not stepped yet, so it is first set to these
			// input values.
			if (generadorEntradas!= null && generadorEntradas.getFilaActual() == -1) 
				generadorEntradas.ponerEstadoInicial(valoresEntradas);

			circuito.simular(valoresEntradas);

		} catch (Exception excepcion) {

			Dialogo.mostrarMensajeError(this, excepcion.getMessage(), Idioma.getString("ErrorSimulacion2"));
		}

	}

	/**
	 * registra el último cambio en el circuito para deshacer/rehacer
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		UndoableEdit efecto = e.getEdit();
		undoManager.addEdit(efecto);
		// Every recorded edit counts as one pending change and enables saving.
		vecesModificadoCircuito++;
		gestorInterfaz.permitirGuardar(true);
		gestorInterfaz.refreshUndoRedo(undoManager);
	}

	public void valueChanged(TreeSelectionEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}
	
	public void windowClosing(WindowEvent e) {

		// Preferences are saved first, even if the user then cancels closing.
		preferencias.guardarPreferencias();

		if (hayCambios()) {

			/* Si el proyecto tiene un nombre se dice cual es 
			 * si no existe el String es vacío y no sale nada */
			int codigoRetorno = JOptionPane.showConfirmDialog(
					this, Idioma.getString("HayCambios") + " " + circuitoEnPantalla.getNombre() + " " + 
					Idioma.getString("HayCambios2"),
					Idioma.getString("Cerrar"),
					JOptionPane.YES_NO_CANCEL_OPTION);

			// Any answer other than Cancel, including closing the dialog, ends the application,
			// unless the project can't be saved because deleted components are still in use.
			if (codigoRetorno != JOptionPane.CANCEL_OPTION) {

				if (codigoRetorno == JOptionPane.YES_OPTION) {

					// si no fue creado
					if (proyecto.getPath() == null && !proyecto.solicitarNombreProyecto(true)) {
						// If the user declines to name an unsaved project, the application exits
						// without saving.
						System.exit(0);
					}
					
					if (proyecto.comprobarCoherenciaComponentes()) {
						proyecto.guardarProyecto();

						vecesModificadoCircuito=0;
						gestorInterfaz.permitirGuardar(false);

						logger.info("Se guardo el proyecto " + proyecto.getNombreCompleto());
						
					} else {
						// Sin guardar no se sale: el usuario restaura los componentes o sale sin guardar
						Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
						return;
					}
				}

				logger.info("--------¡Finaliza la sesión!--------");
				System.exit(0);
			}
		} else {
			logger.info("--------¡Finaliza la sesión!--------");
			System.exit(0);
		}

	}

	public void windowDeactivated(WindowEvent arg0) {
		// Podría ser que el raton siguiera creando un cable al pasar por encima de la interfaz Java
		// Este problema es resuelto al desactivar esta variable
		circuitoEnPantalla.setTirandoCable(false);
	}
	public void windowDeiconified(WindowEvent arg0) {
	}
	public void windowIconified(WindowEvent arg0) {
	}
	public void windowOpened(WindowEvent arg0) {
	}
}
