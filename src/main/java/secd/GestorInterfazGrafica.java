package secd;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.UndoManager;

import secd.componentes.InfoComponenteDefinido;
import secd.listeners.ComboListener;
import secd.utilidades.Idioma;

/**
 * Clase GestorInterfazGrafica.
 * Se encarga de gestionar todo lo referente a la interfaz gráfica.
 * Es la clase que mantiene todos los botones y menús, y se encarga de habilitarlos y deshabilitarlos.
 */
public class GestorInterfazGrafica {
	/**
	 * Declared as the interface but cast throughout to Aplicacion, JFrame and ActionListener, so
	 * the object must be all three.
	 */
	AplicacionInterface aplicacion;

	private JMenuBar menuPrincipal;
	private JMenu menuArchivo, menuArchivosRecientes,
					menuEdicion,
					menuVer, menuIdioma,
					menuComponentes,
					menuCircuito, menuAyuda;

	private JMenuItem itemNuevoProyecto, itemAbrirProyecto, itemCambiarNombreProyecto, itemComprimirZIP, itemGuardarComo, itemAñadirArchivo,
						itemExportarGrafico, itemImprimir, itemSalir, itemDeshacer, itemRehacer, itemSeleccionar, itemCopiar, itemPegar,
						itemGirar, itemAlinearH, itemAlinearV, itemBorrar, itemZoomIn, itemZoomOut, itemAtras, itemIdiomaEspañol,
						itemIdiomaIngles, itemPunto, itemPuntoEtiqueta, itemUno, itemCero, itemAnd, itemOr, itemXor, itemNand, itemNor, itemNot, itemBiestable,
						itemBombilla, itemSimular, itemPararSimulacion, itemCrearSubcircuito, itemAcercaDe, itemLimpiarRecientes, itemGuardar;

	/**
	 * Items of the recent files submenu, looked up by action command, which is the file path.
	 */
	private final List<JMenuItem> itemsArchivosRecientes = new ArrayList<JMenuItem>();

	private JCheckBoxMenuItem itemAntialiasing, itemVerRejilla, itemVerFlechas;
	private JMenuItem itemColoresSimulacion;
	private JToolBar barraSuperior, barraComponentes;

	private JButton botonNuevoProyecto, botonAbrirProyecto, botonGuardar, botonDeshacer, botonRehacer,
					botonZoomIn, botonZoomOut, botonMacro, botonSimular, botonPararSimulacion, botonAtras,
					botonGirarIzquierda, botonGirarDerecha, botonAlinearHorizontalmente, botonAlinearVerticalmente;
	private JToggleButton botonSeleccionar, botonPunto, botonPuntoEtiqueta, botonUno, botonCero, botonAnd, botonOr, botonXor, botonNand, botonNor,
			botonNot, botonBiestable, botonBombilla, botonComponenteDefinido;

	private JComboBox<String> comboComponentes;

	/**
	 * These hold the save, redo and undo states captured when a simulation starts and reapplied
	 * when it stops.
	 */
	private boolean estadoDeGuardar = false;
	private boolean estadoDeRehacer = false;
	private boolean estadoDeDeshacer = false;

	private ButtonGroup grupoItems, grupoBotones, grupoBotonesComponentes;

	public GestorInterfazGrafica(Aplicacion aplicacion) {
		this.aplicacion = aplicacion;
	}

	/**
	 * Activa las opciones del menú que se pueden realizar cuando se ha seleccionado
	 * algún componente o hueco libre del circuito. 
	 */
	public void activarOpcionesMenu(){
		// Se activa siempre que haya seleccionado algo.
		permitirBorrar(true);
		permitirCopiar(true);
		
		// Alignment is only switched on here. Turning it off is left to desactivarOpcionesMenu,
		// while rotation is set in both directions.
		if (((Aplicacion)aplicacion).hayVariosComponentesEnCircuitoSeleccionados()){
			// La alineación solo se activa cuando hay más de un componente seleccionado.
			permitirAlinearHorizontalmente(true);
			permitirAlinearVerticalmente(true);
		}

		if (((Aplicacion)aplicacion).hayComponentesEnCircuitoQuePuedenGirar()){
			// Se activa el girar solo cuando alguno de los seleccionados pueda girar.
			permitirGirar(true);
			permitirGirarIzquierda(true);
			permitirGirarDerecha(true);
		}
		else{
			permitirGirar(false);
			permitirGirarIzquierda(false);
			permitirGirarDerecha(false);
		}

	}

	/**
	 * Añade el botón con el nombre especificado en la barra de herramientas,
	 * además de poner un manejador de eventos al mismo y un tooltip.
	 * @param nombreAccion nombre del evento del botón.
	 * @param toolTip mensaje tooltip que muestra el botón al seleccionarlo.
	 * @return el botón creado.
	 */
	private JButton añadirBotonBarraHerramientas(String nombreAccion, String toolTip) {
		JButton boton = new JButton();

		boton.setToolTipText(toolTip);
		// The delay belongs to the shared ToolTipManager, so it sets 400 ms for every tooltip in
		// the application. Each call repeats the same value.
		ToolTipManager.sharedInstance().setInitialDelay(400);

		// The icon name is the lower-cased action command. For example, "NuevoProyecto" loads
		// secd/iconos/nuevoproyecto.png from the classpath.
		boton.setIcon(getIconImage(nombreAccion.toLowerCase()));
		boton.setSize(35, 35);

		// aplicacion must implement ActionListener. Every button and item in this class reports
		// its action command to it.
		boton.addActionListener((ActionListener)aplicacion);
		boton.setActionCommand(nombreAccion);

		barraSuperior.add(boton);

		return boton;
	}

	/**
	 * Añade el JToggleButton con el nombre especificado en la barra de herramientas de componentes,
	 * además de poner un manejador de eventos al mismo y un tooltip.
	 * @param nombreAccion nombre del evento del botón.
	 * @param toolTip mensaje tooltip que muestra el botón al seleccionarlo.
	 * @return el botón creado.
	 */
	private JToggleButton añadirBotonBiestadoBarraComponentes(String nombreAccion, String toolTip) {
		JToggleButton boton = new JToggleButton();

		boton.setToolTipText(toolTip);
		ToolTipManager.sharedInstance().setInitialDelay(400);

		boton.setIcon(getIconImage(nombreAccion.toLowerCase()));
		boton.setSize(40, 40);

		boton.addActionListener((ActionListener)aplicacion);
		boton.setActionCommand(nombreAccion);

		// The group keeps at most one component tool selected at a time.
		grupoBotonesComponentes.add(boton);
		barraComponentes.add(boton);

		return boton;
	}

	/**
	 * Añade el componente recibido como parámetro al menú componentes.
	 * @param item el objeto a añadir.
	 */
	public void añadirComponenteMenuComponentes(JMenuItem item){
		menuComponentes.add(item);
		
	}

	/**
	 * Añade el item al grupo de componentes, de modo que solo uno de ellos
	 * aparezca seleccionado a la vez.
	 * @param itemNuevoComponente el objeto a añadir al grupo.
	 */
	public void añadirItemAlGrupo(JMenuItem itemNuevoComponente) {
		grupoItems.add(itemNuevoComponente);
		
	}

	/**
	 * Añade un separador al menú componentes.
	 */
	public void añadirSeparadorMenuComponentes(){
		menuComponentes.addSeparator();
	}

	/**
	 * Borra el componente recibido como parámetro del combo de los componentes definidos.
	 * @param nombreCircuito el nombre del circuito que se desea borrar del combo.
	 */
	public void borrarComponenteDelCombo(String nombreCircuito){
		for (int i = 0; i < comboComponentes.getItemCount(); i++){
			if (comboComponentes.getItemAt(i).equals(nombreCircuito))
				comboComponentes.removeItemAt(i);
		}
		// Once the last name is gone, inserting defined components is disabled.
		if (comboComponentes.getItemCount() == 0)
			permitirInsertarComponenteDefinido(false);
	}

	/**
	 * Marca como seleccionados el botón y el ítem de menú que corresponden a la
	 * acción recibida, para que la barra y los menús muestren lo mismo.
	 * @param elementoActivo la acción activa.
	 */
	public void comprobarCoherenciaMenu(String elementoActivo){
		// Every element of grupoBotonesComponentes is cast to JToggleButton, so only toggle buttons
		// may be added to that group. The one whose command matches is selected and all others are
		// cleared.
		Enumeration<AbstractButton> botones = grupoBotonesComponentes.getElements();
		while (botones.hasMoreElements()){
			JToggleButton boton = (JToggleButton)botones.nextElement();
			if (boton.getActionCommand().equals(elementoActivo)){
				boton.setSelected(true);
			}
			else boton.setSelected(false);
		}

		if (elementoActivo.equals("And")){
			itemAnd.setSelected(true);
		}
		else if (elementoActivo.equals("Or")){
			itemOr.setSelected(true);
		}
		else if (elementoActivo.equals("Xor")){
			itemXor.setSelected(true);
		}
		else if (elementoActivo.equals("Nand")){
			itemNand.setSelected(true);
		}
		else if (elementoActivo.equals("Nor")){
			itemNor.setSelected(true);
		}
		else if (elementoActivo.equals("Punto")){
			itemPunto.setSelected(true);
		}
		else if (elementoActivo.equals("Not")){
			itemNot.setSelected(true);
		}
		else if (elementoActivo.equals("Bombilla")){
			itemBombilla.setSelected(true);
		}
		else if (elementoActivo.equals("Uno")){
			itemUno.setSelected(true);
		}
		else if (elementoActivo.equals("Cero")){
			itemCero.setSelected(true);
		}
		else if (elementoActivo.equals("Biestable")){
			itemBiestable.setSelected(true);
		}
		else if (elementoActivo.equals("Seleccionar")){
			permitirSeleccionar(true);
			itemSeleccionar.setSelected(true);
			botonSeleccionar.setSelected(true);
		}
		else if (elementoActivo.equals("ComponenteDefinido")){
			// The defined-component toolbar button has the command "InsertarMacro", not this one,
			// so it is selected explicitly here. getInfoComponenteDefinido must return a value
			// whenever this command arrives.
			seleccionarBotonInsertarComponenteDefinido(true);
			InfoComponenteDefinido info = ((Aplicacion)aplicacion).getInfoComponenteDefinido();
			info.getMenuItem().setSelected(true);
		}
	}

	/**
	 * Crea la barra de herramientas y devuelve su referencia con todos sus botones.
	 * @return JToolBar barraSuperior la barra de herramientas.
	 */
	public JToolBar creaBarraHerramientas() {
		// Must run before any method that touches the toolbar buttons, which are null until this
		// point.
		grupoBotones = new ButtonGroup();

		barraSuperior = new JToolBar();
		barraSuperior.setFloatable(false);
		barraSuperior.setRollover(true);
		barraSuperior.setPreferredSize(new Dimension(800, 40));

		botonNuevoProyecto = añadirBotonBarraHerramientas("NuevoProyecto", Idioma.getString("NuevoProyecto") + " (Ctrl+N)");
		botonAbrirProyecto = añadirBotonBarraHerramientas("Abrir", Idioma.getString("AbrirProyecto") + " (Ctrl+A)");
		botonGuardar = añadirBotonBarraHerramientas("Guardar", Idioma.getString("GuardarProyecto") + " (Ctrl+S)");
		barraSuperior.addSeparator();
		botonDeshacer = añadirBotonBarraHerramientas("Deshacer", Idioma.getString("Deshacer") + " (Ctrl+Z)");
		// Undo, redo, zoom out, back, rotate and align start disabled. They stay that way until
		// the matching permitir method or ponerLogicaBotonesDeZoom turns them on.
		botonDeshacer.setEnabled(false);
		botonRehacer = añadirBotonBarraHerramientas("Rehacer", Idioma.getString("Rehacer") + " (Ctrl+Y)");
		botonRehacer.setEnabled(false);
		barraSuperior.addSeparator();
		botonZoomIn = añadirBotonBarraHerramientas("ZoomIn", Idioma.getString("AumentarZoom"));
		botonZoomOut = añadirBotonBarraHerramientas("ZoomOut", Idioma.getString("ReducirZoom"));
		botonZoomOut.setEnabled(false);
		barraSuperior.addSeparator();
		botonMacro = añadirBotonBarraHerramientas("Macro", Idioma.getString("CrearComponenteNuevo"));
		barraSuperior.addSeparator();
		botonSimular = añadirBotonBarraHerramientas("Simular", Idioma.getString("Simular"));
		botonPararSimulacion = añadirBotonBarraHerramientas("PararSimulacion", Idioma.getString("PararSimulacion"));
		// Stop is hidden rather than disabled. permitirPararDeSimular and permitirSimular switch
		// the visibility of these two buttons.
		botonPararSimulacion.setVisible(false);
		botonAtras = añadirBotonBarraHerramientas("Atras", Idioma.getString("Atras"));
		botonAtras.setEnabled(false);
		barraSuperior.addSeparator();
		botonGirarIzquierda = añadirBotonBarraHerramientas("GirarIzquierda", Idioma.getString("GirarIzquierda"));
		botonGirarIzquierda.setEnabled(false);
		botonGirarDerecha = añadirBotonBarraHerramientas("GirarDerecha", Idioma.getString("GirarDerecha"));
		botonGirarDerecha.setEnabled(false);
		botonAlinearHorizontalmente = añadirBotonBarraHerramientas("AlinearH", Idioma.getString("AlinearH"));
		botonAlinearHorizontalmente.setEnabled(false);
		botonAlinearVerticalmente = añadirBotonBarraHerramientas("AlinearV", Idioma.getString("AlinearV"));
		botonAlinearVerticalmente.setEnabled(false);

		return barraSuperior;
	}

	/**
	 * Crea la barra de herramientas con los botones de insertar componentes y la devuelve.
	 * @return JToolBar la barra de herramientas.
	 */
	public JToolBar creaBarraComponentes() {
		// Must run before any method that uses the component buttons or comboComponentes,
		// including rellenarComboComponentes, permitirInsertarComponenteDefinido and
		// ponerLogicaAlSimular.
		grupoBotonesComponentes = new ButtonGroup();

		barraComponentes = new JToolBar();
		barraComponentes.setFloatable(false);
		barraComponentes.setRollover(true);
		barraComponentes.setPreferredSize(new Dimension(800, 40));

		botonSeleccionar = añadirBotonBiestadoBarraComponentes("Seleccionar", Idioma.getString("SeleccionarElementos"));
		botonSeleccionar.setSelected(true);
		botonPunto = añadirBotonBiestadoBarraComponentes("Punto", Idioma.getString("PuntoConexion"));
		
		botonPuntoEtiqueta = añadirBotonBiestadoBarraComponentes("PuntoEtiqueta", Idioma.getString("PuntoConexionConEtiqueta"));
		botonUno = añadirBotonBiestadoBarraComponentes("Uno", Idioma.getString("UnoLogico"));
		botonCero = añadirBotonBiestadoBarraComponentes("Cero", Idioma.getString("CeroLogico"));
		botonAnd = añadirBotonBiestadoBarraComponentes("And", Idioma.getString("PuertaAND"));
		botonOr = añadirBotonBiestadoBarraComponentes("Or", Idioma.getString("PuertaOR"));
		botonXor = añadirBotonBiestadoBarraComponentes("Xor", Idioma.getString("PuertaXOR"));
		botonNand = añadirBotonBiestadoBarraComponentes("Nand", Idioma.getString("PuertaNAND"));
		botonNor = añadirBotonBiestadoBarraComponentes("Nor", Idioma.getString("PuertaNOR"));
		botonNot = añadirBotonBiestadoBarraComponentes("Not", Idioma.getString("PuertaNOT"));
		botonBiestable = añadirBotonBiestadoBarraComponentes("Biestable", Idioma.getString("BiestableD"));
		botonBombilla = añadirBotonBiestadoBarraComponentes("Bombilla", Idioma.getString("Bombilla"));

		botonComponenteDefinido = añadirBotonBiestadoBarraComponentes("InsertarMacro", Idioma.getString("InsertarComponente"));
		// Stays disabled until the combo holds at least one circuit.
		botonComponenteDefinido.setEnabled(false);

		comboComponentes = new JComboBox<String>();
		comboComponentes.setMaximumSize(new Dimension(250, 32));
		comboComponentes.setEnabled(false);
		
		ComboListener listener = new ComboListener((Aplicacion)aplicacion);
		// Selection changes in the combo are handled by ComboListener.
		comboComponentes.addItemListener(listener);


		barraComponentes.add(comboComponentes);
		
		return barraComponentes;
	}

	/**
	 * Crea el menú archivo y todos sus elementos.
	 */
	private void crearMenuArchivo() {
		menuArchivo = new JMenu();
		menuArchivo.setText(Idioma.getString("BotonArchivo"));
		menuArchivo.setDoubleBuffered(true);

		itemNuevoProyecto = new JMenuItem();
		itemNuevoProyecto.setText(Idioma.getString("NuevoProyecto"));
		itemNuevoProyecto.setActionCommand("NuevoProyecto");
		itemNuevoProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		itemNuevoProyecto.setIcon(getItemIconImage("nuevoproyecto"));
		itemNuevoProyecto.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemNuevoProyecto);

		itemAbrirProyecto = new JMenuItem();
		itemAbrirProyecto.setText(Idioma.getString("AbrirProyecto"));
		itemAbrirProyecto.setActionCommand("Abrir");
		itemAbrirProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		itemAbrirProyecto.setIcon(getItemIconImage("abrir"));
		itemAbrirProyecto.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemAbrirProyecto);

		itemCambiarNombreProyecto = new JMenuItem();
		itemCambiarNombreProyecto.setText(Idioma.getString("CambiarNombreProyecto"));
		itemCambiarNombreProyecto.setActionCommand("CambiarNombreProyecto");
		itemCambiarNombreProyecto.setEnabled(false);
		itemCambiarNombreProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));
		itemCambiarNombreProyecto.setIcon(getItemIconImage("cambiarnombre"));
		itemCambiarNombreProyecto.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemCambiarNombreProyecto);

		menuArchivosRecientes = new JMenu();
		menuArchivosRecientes.setText(Idioma.getString("ArchivosRecientes"));
		menuArchivosRecientes.setDoubleBuffered(true);
		menuArchivosRecientes.setIcon(getItemIconImage("reciente"));
		
		itemLimpiarRecientes = new JMenuItem();
		itemLimpiarRecientes.setText(Idioma.getString("ItemLimpiarRecientes"));
		itemLimpiarRecientes.setActionCommand("LimpiarRecientes");
		itemLimpiarRecientes.setIcon(getItemIconImage("limpiar"));
		itemLimpiarRecientes.addActionListener((ActionListener)aplicacion);
		
		// The separator and the clear item are the fixed tail of this submenu.
		// rellenarArchivosRecientes rebuilds everything else and re-appends these two.
		menuArchivosRecientes.addSeparator();
		menuArchivosRecientes.add(itemLimpiarRecientes);

		menuArchivo.add(menuArchivosRecientes);
		menuArchivo.addSeparator();

		itemGuardar = new JMenuItem();
		itemGuardar.setText(Idioma.getString("Guardar"));
		itemGuardar.setActionCommand("Guardar");
		itemGuardar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		itemGuardar.setIcon(getItemIconImage("guardar"));
		itemGuardar.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemGuardar);

		itemGuardarComo = new JMenuItem();
		itemGuardarComo.setText(Idioma.getString("GuardarComo"));
		itemGuardarComo.setActionCommand("GuardarComo");
		itemGuardarComo.setIcon(getItemIconImage("guardarcomo"));
		itemGuardarComo.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemGuardarComo);

		itemAñadirArchivo = new JMenuItem();
		itemAñadirArchivo.setText(Idioma.getString("AñadirArchivo"));
		itemAñadirArchivo.setActionCommand("ImportarArchivo");
		itemAñadirArchivo.setIcon(getItemIconImage("añadir"));
		itemAñadirArchivo.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemAñadirArchivo);
		menuArchivo.addSeparator();

		itemComprimirZIP = new JMenuItem();
		itemComprimirZIP.setText(Idioma.getString("ComprimirZIP"));
		itemComprimirZIP.setActionCommand("ComprimirZIP");
		itemComprimirZIP.setEnabled(false);
		itemComprimirZIP.setIcon(getItemIconImage("zip"));
		itemComprimirZIP.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemComprimirZIP);

		itemExportarGrafico = new JMenuItem();
		itemExportarGrafico.setText(Idioma.getString("Exportar"));
		itemExportarGrafico.setActionCommand("ExportarGrafico");
		itemExportarGrafico.setIcon(getItemIconImage("exportar"));
		itemExportarGrafico.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemExportarGrafico);

		itemImprimir = new JMenuItem();
		itemImprimir.setText(Idioma.getString("Imprimir"));
		itemImprimir.setActionCommand("Imprimir");
		itemImprimir.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		itemImprimir.setIcon(getItemIconImage("imprimir"));
		itemImprimir.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemImprimir);

		itemSalir = new JMenuItem();
		itemSalir.setText(Idioma.getString("Salir"));
		itemSalir.setActionCommand("Salir");
		itemSalir.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
		itemSalir.setIcon(getItemIconImage("salir"));
		itemSalir.addActionListener((ActionListener)aplicacion);

		menuArchivo.add(itemSalir);

	}

	/**
	 * Crea el menú ayuda y sus elementos.
	 */
	private void crearMenuAyuda() {
		menuAyuda = new JMenu();
		menuAyuda.setText(Idioma.getString("BotonAyuda"));
		menuAyuda.setDoubleBuffered(true);

		itemAcercaDe = new JMenuItem();
		itemAcercaDe.setText(Idioma.getString("AcercaDe"));
		itemAcercaDe.setActionCommand("Acerca de");
		itemAcercaDe.setIcon(getItemIconImage("acercade"));
		itemAcercaDe.addActionListener((ActionListener)aplicacion);

		menuAyuda.add(itemAcercaDe);

	}

	/**
	 * Crea el menú circuito y sus elementos.
	 */
	private void crearMenuCircuito() {
		menuCircuito = new JMenu();
		menuCircuito.setText(Idioma.getString("BotonCircuito"));
		menuCircuito.setDoubleBuffered(true);

		itemSimular = new JMenuItem();
		itemSimular.setText(Idioma.getString("Simular"));
		itemSimular.setActionCommand("Simular");
		itemSimular.setIcon(getItemIconImage("simular"));
		itemSimular.addActionListener((ActionListener)aplicacion);

		menuCircuito.add(itemSimular);

		itemPararSimulacion = new JMenuItem();
		itemPararSimulacion.setText(Idioma.getString("PararSimulacion"));
		itemPararSimulacion.setActionCommand("PararSimulacion");
		itemPararSimulacion.setVisible(false);
		itemPararSimulacion.addActionListener((ActionListener)aplicacion);

		menuCircuito.add(itemPararSimulacion);

		itemCrearSubcircuito = new JMenuItem();
		itemCrearSubcircuito.setText(Idioma.getString("CrearComponenteNuevo"));
		itemCrearSubcircuito.setActionCommand("Macro");
		itemCrearSubcircuito.setIcon(getItemIconImage("macro"));
		itemCrearSubcircuito.addActionListener((ActionListener)aplicacion);

		menuCircuito.add(itemCrearSubcircuito);

	}

	/**
	 * Crea el menú componentes y añade los nuevos elementos.
	 */
	private void crearMenuComponentes() {
		menuComponentes = new JMenu();
		menuComponentes.setText(Idioma.getString("BotonComponentes"));
		menuComponentes.setDoubleBuffered(true);

		grupoItems = new ButtonGroup();

		// Component items are radio items in grupoItems, so choosing one clears the previous
		// choice. Items passed to añadirItemAlGrupo join the same group.
		itemPunto = new JRadioButtonMenuItem();
		itemPunto.setText(Idioma.getString("Punto"));
		itemPunto.setActionCommand("Punto");
		itemPunto.setIcon(getItemIconImage("punto"));
		itemPunto.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemPunto);

		menuComponentes.add(itemPunto);

		itemPuntoEtiqueta = new JRadioButtonMenuItem();
		itemPuntoEtiqueta.setText(Idioma.getString("PuntoEtiqueta"));
		itemPuntoEtiqueta.setActionCommand("PuntoEtiqueta");
		itemPuntoEtiqueta.setIcon(getItemIconImage("puntoetiqueta"));
		itemPuntoEtiqueta.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemPuntoEtiqueta);

		menuComponentes.add(itemPuntoEtiqueta);

		itemUno = new JRadioButtonMenuItem();
		itemUno.setText(Idioma.getString("Uno"));
		itemUno.setActionCommand("Uno");
		itemUno.setIcon(getItemIconImage("uno"));
		itemUno.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemUno);

		menuComponentes.add(itemUno);

		itemCero = new JRadioButtonMenuItem();
		itemCero.setText(Idioma.getString("Cero"));
		itemCero.setActionCommand("Cero");
		itemCero.setIcon(getItemIconImage("cero"));
		itemCero.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemCero);

		menuComponentes.add(itemCero);

		itemAnd = new JRadioButtonMenuItem();
		// No action command is set, so Swing reports the item's text as its command. This text
		// must therefore stay equal to the literal "And" that comprobarCoherenciaMenu checks, and
		// it is not passed through Idioma.
		itemAnd.setText("And");
		itemAnd.setIcon(getItemIconImage("and"));
		itemAnd.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemAnd);

		menuComponentes.add(itemAnd);

		itemOr = new JRadioButtonMenuItem();
		// Same rule as itemAnd: the text doubles as the command.
		itemOr.setText("Or");
		itemOr.setIcon(getItemIconImage("or"));
		itemOr.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemOr);

		menuComponentes.add(itemOr);

		itemXor = new JRadioButtonMenuItem();
		itemXor.setText("Xor");
		itemXor.setIcon(getItemIconImage("xor"));
		itemXor.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemXor);

		menuComponentes.add(itemXor);

		itemNand = new JRadioButtonMenuItem();
		itemNand.setText("Nand");
		itemNand.setIcon(getItemIconImage("nand"));
		itemNand.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemNand);

		menuComponentes.add(itemNand);

		itemNor = new JRadioButtonMenuItem();
		itemNor.setText("Nor");
		itemNor.setIcon(getItemIconImage("nor"));
		itemNor.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemNor);

		menuComponentes.add(itemNor);

		itemNot = new JRadioButtonMenuItem();
		itemNot.setText("Not");
		itemNot.setActionCommand("Not");
		itemNot.setIcon(getItemIconImage("not"));
		itemNot.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemNot);

		menuComponentes.add(itemNot);

		itemBiestable = new JRadioButtonMenuItem();
		itemBiestable.setText(Idioma.getString("BiestableD"));
		itemBiestable.setActionCommand("Biestable");
		itemBiestable.setIcon(getItemIconImage("biestable"));
		itemBiestable.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemBiestable);

		menuComponentes.add(itemBiestable);

		itemBombilla = new JRadioButtonMenuItem();
		itemBombilla.setText(Idioma.getString("Bombilla"));
		itemBombilla.setActionCommand("Bombilla");
		itemBombilla.setIcon(getItemIconImage("bombilla"));
		itemBombilla.addActionListener((ActionListener)aplicacion);

		grupoItems.add(itemBombilla);

		menuComponentes.add(itemBombilla);
	}

	/**
	 * Crea el menú edición y sus elementos.
	 */
	private void crearMenuEdicion() {
		menuEdicion = new JMenu();
		menuEdicion.setText(Idioma.getString("BotonEdicion"));
		menuEdicion.setDoubleBuffered(true);

		itemDeshacer = new JMenuItem();
		itemDeshacer.setText(Idioma.getString("Deshacer"));
		itemDeshacer.setActionCommand("Deshacer");
		itemDeshacer.setEnabled(false);
		itemDeshacer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		itemDeshacer.setIcon(getItemIconImage("deshacer"));
		itemDeshacer.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemDeshacer);

		itemRehacer = new JMenuItem();
		itemRehacer.setText(Idioma.getString("Rehacer"));
		itemRehacer.setActionCommand("Rehacer");
		itemRehacer.setEnabled(false);
		itemRehacer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		itemRehacer.setIcon(getItemIconImage("rehacer"));
		itemRehacer.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemRehacer);

		menuEdicion.addSeparator();

		itemSeleccionar = new JMenuItem();
		itemSeleccionar.setText(Idioma.getString("Seleccionar"));
		itemSeleccionar.setActionCommand("Seleccionar");
		itemSeleccionar.setSelected(true);
		itemSeleccionar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		itemSeleccionar.setIcon(getItemIconImage("seleccionar"));
		itemSeleccionar.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemSeleccionar);

		itemCopiar = new JMenuItem();
		itemCopiar.setText(Idioma.getString("Copiar"));
		itemCopiar.setActionCommand("Copiar");
		itemCopiar.setEnabled(false);
		itemCopiar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		itemCopiar.setIcon(getItemIconImage("copiar"));
		itemCopiar.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemCopiar);

		itemPegar = new JMenuItem();
		itemPegar.setText(Idioma.getString("Pegar"));
		itemPegar.setActionCommand("Pegar");
		itemPegar.setEnabled(false);
		itemPegar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		itemPegar.setIcon(getItemIconImage("pegar"));
		itemPegar.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemPegar);

		menuEdicion.addSeparator();

		itemGirar = new JMenuItem();
		itemGirar.setText(Idioma.getString("Girar"));
		itemGirar.setActionCommand("Girar");
		itemGirar.setEnabled(false);
		itemGirar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
		itemGirar.setIcon(getItemIconImage("girar"));
		itemGirar.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemGirar);

		itemAlinearH = new JMenuItem();
		itemAlinearH.setText(Idioma.getString("AlinearH"));
		itemAlinearH.setActionCommand("AlinearH");
		itemAlinearH.setEnabled(false);
		itemAlinearH.setIcon(getItemIconImage("alinearh"));
		itemAlinearH.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemAlinearH);

		itemAlinearV = new JMenuItem();
		itemAlinearV.setText(Idioma.getString("AlinearV"));
		itemAlinearV.setActionCommand("AlinearV");
		itemAlinearV.setEnabled(false);
		itemAlinearV.setIcon(getItemIconImage("alinearv"));
		itemAlinearV.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemAlinearV);

		menuEdicion.addSeparator();

		itemBorrar = new JMenuItem();
		itemBorrar.setText(Idioma.getString("Borrar"));
		itemBorrar.setActionCommand("Borrar");
		itemBorrar.setEnabled(false);
		itemBorrar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		itemBorrar.setIcon(getItemIconImage("borrar"));
		itemBorrar.addActionListener((ActionListener)aplicacion);

		menuEdicion.add(itemBorrar);
	}

	/**
	 * Crea el menú principal y todos sus elementos, y lo coloca en la ventana de la aplicación.
	 */
	public void crearMenuPrincipal() {
		menuPrincipal = new JMenuBar();
		
		((JFrame)aplicacion).setJMenuBar(menuPrincipal);
		menuPrincipal.setPreferredSize(new Dimension(453, 33));

		// Each crearMenu method creates its own menu and item fields, so all of them must run
		// before the menus are added below.
		crearMenuArchivo();
		crearMenuEdicion();
		crearMenuVer();
		crearMenuComponentes();
		crearMenuCircuito();
		crearMenuAyuda();

		// The order of these adds is the left-to-right order of the menu bar.
		menuPrincipal.add(menuArchivo);
		menuPrincipal.add(menuEdicion);
		menuPrincipal.add(menuVer);
		menuPrincipal.add(menuComponentes);
		menuPrincipal.add(menuCircuito);
		menuPrincipal.add(menuAyuda);

	}

	/**
	 * Crea el menú ver y todos sus elementos.
	 */
	private void crearMenuVer() {
		menuVer = new JMenu();
		menuVer.setText(Idioma.getString("BotonVer"));

		itemZoomIn = new JMenuItem();
		itemZoomIn.setText(Idioma.getString("ZoomIn"));
		itemZoomIn.setActionCommand("ZoomIn");
		itemZoomIn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK));
		itemZoomIn.setIcon(getItemIconImage("zoom_in"));
		itemZoomIn.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemZoomIn);

		itemZoomOut = new JMenuItem();
		itemZoomOut.setText(Idioma.getString("ZoomOut"));
		itemZoomOut.setActionCommand("ZoomOut");
		itemZoomOut.setEnabled(false);
		itemZoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK));
		itemZoomOut.setIcon(getItemIconImage("zoom_out"));
		itemZoomOut.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemZoomOut);

		itemAtras = new JMenuItem();
		itemAtras.setText(Idioma.getString("Atras"));
		itemAtras.setActionCommand("Atras");
		itemAtras.setEnabled(false);
		itemAtras.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		itemAtras.setIcon(getItemIconImage("atras"));
		itemAtras.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemAtras);

		menuVer.addSeparator();

		itemAntialiasing = new JCheckBoxMenuItem();
		itemAntialiasing.setState(true);
		itemAntialiasing.setText(Idioma.getString("Antialiasing"));
		itemAntialiasing.setActionCommand("Antialiasing");
		itemAntialiasing.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemAntialiasing);

		itemVerRejilla = new JCheckBoxMenuItem();
		itemVerRejilla.setState(false);
		itemVerRejilla.setText(Idioma.getString("MostrarRejilla"));
		itemVerRejilla.setActionCommand("Mostrar rejilla");
		itemVerRejilla.setIcon(getItemIconImage("rejilla"));
		itemVerRejilla.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemVerRejilla);

		itemVerFlechas = new JCheckBoxMenuItem();
		itemVerFlechas.setState(false);
		itemVerFlechas.setText(Idioma.getString("MostrarFlechas"));
		itemVerFlechas.setActionCommand("Mostrar flechas");
		itemVerFlechas.setIcon(getItemIconImage("flechas"));
		itemVerFlechas.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemVerFlechas);

		menuVer.addSeparator();

		itemColoresSimulacion = new JMenuItem();
		itemColoresSimulacion.setText(Idioma.getString("Colores"));
		itemColoresSimulacion.setActionCommand("ColoresSimulacion");
		itemColoresSimulacion.setIcon(getItemIconImage("colores"));
		itemColoresSimulacion.addActionListener((ActionListener)aplicacion);

		menuVer.add(itemColoresSimulacion);

		menuIdioma = new JMenu();

		menuVer.add(menuIdioma);

		menuIdioma.setText(Idioma.getString("BotonIdioma"));
		menuIdioma.setDoubleBuffered(true);
		menuIdioma.setIcon(getItemIconImage("idioma"));

		itemIdiomaEspañol = new JMenuItem();
		itemIdiomaEspañol.setText(Idioma.getString("Español"));
		itemIdiomaEspañol.setActionCommand("IdiomaEspañol");
		// The item for the current language is disabled. Aplicacion.idioma must be set before the
		// menu is built.
		if (Aplicacion.idioma.equals("es")) itemIdiomaEspañol.setEnabled(false);
		itemIdiomaEspañol.setIcon(getItemIconImage("español"));
		itemIdiomaEspañol.addActionListener((ActionListener)aplicacion);

		menuIdioma.add(itemIdiomaEspañol);

		itemIdiomaIngles = new JMenuItem();
		itemIdiomaIngles.setText(Idioma.getString("Ingles"));
		itemIdiomaIngles.setActionCommand("IdiomaIngles");
		if (Aplicacion.idioma.equals("en")) itemIdiomaIngles.setEnabled(false);
		itemIdiomaIngles.setIcon(getItemIconImage("ingles"));
		itemIdiomaIngles.addActionListener((ActionListener)aplicacion);

		menuIdioma.add(itemIdiomaIngles);
	}

	/**
	 * Desactiva las opciones del menú que dependen de que haya algo seleccionado.
	 */
	public void desactivarOpcionesMenu(){
		// Clears every option that activarOpcionesMenu may enable, including alignment, which that
		// method never turns off.
		permitirGirar(false);
		permitirBorrar(false);
		permitirCopiar(false);
		permitirGirarIzquierda(false);
		permitirGirarDerecha(false);
		permitirAlinearHorizontalmente(false);
		permitirAlinearVerticalmente(false);
	}

	/**
	 * Elimina el componente especificado por el parámetro <i>posicion</i> del menú componentes.
	 * @param posicion la posición del componente.
	 */
	public void eliminarComponenteMenuComponentes(int posicion){
		// Positions count separators as well as items.
		menuComponentes.remove(posicion);
	}

	/**
	 * Elimina el componente recibido del menú componentes.
	 * @param item el componente a eliminar.
	 */
	public void eliminarComponenteMenuComponentes(JMenuItem item){
		menuComponentes.remove(item);
	}

	/**
	 * Devuelve <code>true</code> si las flechas están activadas y <code>false</code> en otro caso.
	 * @return true <i>estadoFlechas</i> si las flechas están activadas o no.
	 */
	public boolean getEstadoFlechas(){
		return itemVerFlechas.getState();
	}

	/**
	 * Devuelve <code>true</code> si la <i>rejilla</i> está activada y <code>false</code> en otro caso.
	 * @return true  si la <i>rejilla</i> está activada.
	 */
	public boolean getEstadoRejilla(){
		return itemVerRejilla.getState();
	}

	/**
	 * Devuelve el ImageIcon <i>nombre</i> 
	 * @param nombre el nombre del recurso.
	 * @return ImageIcon <i>nombre</i> la imagen cargada.
	 */
	private ImageIcon getIconImage(String nombre){
		// getResource returns null for a file not on the classpath, and ImageIcon cannot be built
		// from null. A missing icon therefore fails while the bar or menu is being created.
		String ruta = "secd/iconos/" + nombre + ".png";
		return new ImageIcon(getClass().getClassLoader().getResource(ruta));
	}

	/**
	 * Devuelve una referencia al item perteneciente al menú archivos recientes con el nombre recibido como parámetro.
	 * @param comando texto del item deseado.
	 * @return JMenuItem el item correspondiente, si lo hay.
	 */
	public JMenuItem getItemArchivoReciente(String comando){
		// Returns the first item whose action command equals comando, or null when none does.
		// comando must not be null.
		Iterator<JMenuItem> iterator = itemsArchivosRecientes.iterator();
		
		while (iterator.hasNext()){
			JMenuItem item = iterator.next();
			if (comando.equals(item.getActionCommand())) return item;
		}
		return null;
	}

	/**
	 * Devuelve el ImageIcon correspondiente al ítem con nombre <i>nombre</i>.
	 * @param nombre nombre de la imagen a poner.
	 * @return ImageIcon el icono con la imagen recibida.
	 */
	public ImageIcon getItemIconImage(String nombre){
		// Menu icons come from the items subfolder. For example, "zoom_in" loads
		// secd/iconos/items/zoom_in.png.
		String ruta = "secd/iconos/items/" + nombre + ".png";
		return new ImageIcon(getClass().getClassLoader().getResource(ruta));
	}

	/**
	 * Devuelve el item seleccionado del combo de componentes definidos.
	 * @return String el nombre del item seleccionado del combo de componentes definidos.
	 */
	public String getItemSeleccionadoDelCombo(){
		return (String) comboComponentes.getSelectedItem();
		
	}

	/**
	 * Devuelve los menús contextuales con todos sus ítems.
	 * @return List<JPopupMenu> la lista con los dos posibles menús contextuales.
	 */
	public List<JPopupMenu> getMenusContextuales(){
		// New popups are built on every call. Index 0 holds the open and remove component items,
		// and index 1 holds the save and import items.
		List<JPopupMenu> menus = new ArrayList<JPopupMenu>();
		JPopupMenu popup = new JPopupMenu();
		
		JMenuItem menuItem = new JMenuItem(Idioma.getString("AbrirComponente"));
		menuItem.setActionCommand("AbrirCircuitoComponente");
		menuItem.addActionListener((ActionListener)aplicacion);
		
		popup.add(menuItem);
		menuItem = new JMenuItem(Idioma.getString("QuitarComponente"));
		menuItem.setActionCommand("BorrarComponente");
		menuItem.addActionListener((ActionListener)aplicacion);
		
		popup.add(menuItem);
		
		JPopupMenu popupRoot = new JPopupMenu();
		
		menuItem = new JMenuItem(Idioma.getString("Guardar"));
		menuItem.setActionCommand("Guardar");
		menuItem.setIcon(getItemIconImage("guardar"));
		menuItem.addActionListener((ActionListener)aplicacion);
		
		popupRoot.add(menuItem);
		menuItem = new JMenuItem(Idioma.getString("GuardarComo"));
		menuItem.setActionCommand("GuardarComo");
		menuItem.setIcon(getItemIconImage("guardarcomo"));
		menuItem.addActionListener((ActionListener)aplicacion);
		// The Save As state is copied once from the main menu item. Later changes to that item do
		// not reach this popup.
		menuItem.setEnabled(isPermitidoGuardarComo());
		
		popupRoot.add(menuItem);
		menuItem = new JMenuItem(Idioma.getString("AñadirArchivo"));
		menuItem.setActionCommand("ImportarArchivo");
		menuItem.setIcon(getItemIconImage("añadir"));
		menuItem.addActionListener((ActionListener)aplicacion);
		
		popupRoot.add(menuItem);
		menus.add(popup);
		menus.add(popupRoot);

		return menus;
	}

	/**
	 * Devuelve el número de componentes en el menú componentes.
	 * @return int <i>número</i> de componentes.
	 */
	public int getNumeroComponentes(){
		// getItemCount includes separators, so this is not only the number of components.
		return menuComponentes.getItemCount();
	}

	/**
	 * Devuelve <code>true</code> si está activado el <i>antialiasing</i>, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si está activado el <i>antialiasing</i>, <code>false</code> en otro caso.
	 */
	public boolean isActivadoAntialiasing(){
		return itemAntialiasing.getState();	
	}

	/**
	 * Devuelve <code>true</code> si las flechas están activadas y <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si las flechas están activadas y <code>false</code> en otro caso.
	 */
	public boolean isFlechasActivadas(){
		return itemVerFlechas.isSelected();
	}

	/**
	 * Devuelve <code>true</code> si está permitido <i>deshacer</i> una acción, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si está permitido <i>deshacer</i> una acción, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoDeshacer(){
		return (botonDeshacer.isEnabled());
	}

	/**
	 * Devuelve <code>true</code> si está permitido <i>guardar</i> el proyecto, <code>false</code> en otro caso.
	 * @return result <code>true</code> si está permitido guardar el proyecto, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoGuardar() {
		return (itemGuardar.isEnabled());
	}

	/**
	 *	 Devuelve <code>true</code> si está permitido <i>guardar como</i> el proyecto, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si está permitido <i>guardar como</i> el proyecto, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoGuardarComo(){
		return itemGuardarComo.isEnabled();
	}

	/**
	 * Devuelve <code>true</code> se está permitido <i>pegar</i> una acción, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> se está permitido <i>pegar</i> una acción, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoPegar(){
		return itemPegar.isEnabled();
	}

	/**
	 * Devuelve <code>true</code> si está permitido <i>rehacer</i> una acción, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si está permitido <i>rehacer</i> una acción, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoRehacer(){
		return (botonRehacer.isEnabled());
	}

	/**
	 * Devuelve <code>true</code> si se puede ampliar el circuito, <code>false</code> no.
	 * @return boolean <code>true</code> si se puede ampliar el circuito, <code>false</code> no.
	 */
	public boolean isPermitidoZoomIn(){
		return (botonZoomIn.isEnabled());
	}

	/**
	 * Devuelve <code>true</code> si se puede reducir el circuito, <code>false</code> en otro caso.
	 * @return boolean <code>true</code> si se puede reducir el circuito, <code>false</code> en otro caso.
	 */
	public boolean isPermitidoZoomOut(){
		return (botonZoomOut.isEnabled());
	}

	/**
	 * Devuelve el estado de activación de la rejilla. <code>true</code> si está activada y <code>false</code>
	 * en otro caso.
	 * @return boolean <code>true</code> si la rejilla está activada, <code>false</code> en otro caso.
	 */
	public boolean isRejillaActivada(){
		return itemVerRejilla.isSelected();
	}

	/**
	 * Limpia la lista de items de los archivos recientes.
	 */
	public void limpiarItemsArchivosRecientes(){
		itemsArchivosRecientes.clear();
	}

	/**
	 * Permite a la aplicación alinear horizontalmente los componentes seleccionados.
	 * @param b si se activa o se desactiva la opción de alinear.
	 */
	public void permitirAlinearHorizontalmente(boolean b) {
		itemAlinearH.setEnabled(b);
		botonAlinearHorizontalmente.setEnabled(b);
	}

	/**
	 * Permite a la aplicación alinear verticalmente los componentes seleccionados.
	 * @param b si se activa o se desactiva la opción de alinear.
	 */
	public void permitirAlinearVerticalmente(boolean b) {
		itemAlinearV.setEnabled(b);
		botonAlinearVerticalmente.setEnabled(b);
	}

	/**
	 * Permite a la aplicación borrar hilos y componentes.
	 * @param b si se activa o se desactiva la opción de borrar.
	 */
	public void permitirBorrar(boolean b){
		itemBorrar.setEnabled(b);
	}

	/**
	 * Permite a la aplicación cambiar el nombre al proyecto.
	 * @param b si se activa o se desactiva la opción de cambiar el nombre.
	 */
	public void permitirCambiarNombreProyecto(boolean b){
		itemCambiarNombreProyecto.setEnabled(b);
	}

	/**
	 * Permite a la aplicación comprimir el proyecto en formato zip.
	 * @param b si se activa o se desactiva la opción de comprimir el proyecto.
	 */
	public void permitirComprimirProyecto(boolean b){
		itemComprimirZIP.setEnabled(b);
	}

	/**
	 * Permite al usuario copiar los hilos y componentes seleccionados.
	 * @param b si se activa o se desactiva la opción de copiar.
	 */
	public void permitirCopiar(boolean b) {
		itemCopiar.setEnabled(b);
	}

	/**
	 * Permite a la aplicación deshacer.
	 * @param b si se activa la opción de deshacer o no.
	 */
	public void permitirDeshacer(boolean b) {
		itemDeshacer.setEnabled(b);
		botonDeshacer.setEnabled(b);
	}

	/**
	 * Permite al usuario que se puedan girar los componentes seleccionados.
	 * @param b la selección o no de la posibilidad de girar componentes.
	 */
	public void permitirGirar(boolean b) {
		itemGirar.setEnabled(b);
	}

	/**
	 * Permite al usuario que se puedan girar los componentes seleccionados a derechas.
	 * @param b la selección o no de la posibilidad de girar componentes.
	 */
	public void permitirGirarDerecha(boolean b){
		botonGirarDerecha.setEnabled(b);
	}

	/**
	 * Permite al usuario que se puedan girar los componentes seleccionados a izquierdas.
	 * @param b la selección o no de la posibilidad de girar componentes.
	 */
	public void permitirGirarIzquierda(boolean b){
		botonGirarIzquierda.setEnabled(b);
	}

	/**
	 * Habilita o deshabilita la opción guardar.
	 * @param b si está activada la opción o no.
	 */
	public void permitirGuardar (boolean b) {
		// Also updates the stored save state that is applied when a simulation stops.
		botonGuardar.setEnabled(b);
		itemGuardar.setEnabled(b);
		estadoDeGuardar = b;
		
	}

	/**
	 * Permite a la aplicación insertar componentes definidos.
	 * @param b si se activa o se desactiva la opción de insertar componentes.
	 */
	public void permitirInsertarComponenteDefinido(boolean b) {
		comboComponentes.setEnabled(b);
		botonComponenteDefinido.setEnabled(b);
	}

	/**
	 * Permite al usuario volver atrás.
	 * @param b si se activa o se desactiva la opción de volver atrás.
	 */
	public void permitirIrAtras(boolean b){
		itemAtras.setEnabled(b);
		botonAtras.setEnabled(b);
	}

	/**
	 * Permite al usuario parar una simulación.
	 * @param b si se activa o se desactiva la opción de parar la simulación.
	 */
	public void permitirPararDeSimular (boolean b) {
		botonPararSimulacion.setVisible(b);
	}

	/**
	 * Permite al usuario pegar unos componentes que se han copiado anteriormente.
	 * @param b si se activa o se desactiva la opción de pegar.
	 */
	public void permitirPegar(boolean b){
		itemPegar.setEnabled(b);
	}

	/**
	 * Permite al usuario rehacer una acción.
	 * @param b si se activa o se desactiva la opción de rehacer.
	 */
	public void permitirRehacer(boolean b) {
		itemRehacer.setEnabled(b);
		botonRehacer.setEnabled(b);
	}

	/**
	 * Permite al usuario seleccionar componentes mediante el puntero.
	 * @param b si se activa o se desactiva la opción de seleccionar.
	 */
	public void permitirSeleccionar(boolean b) {
		itemSeleccionar.setEnabled(b);
	}

	/**
	 * Permite al usuario simular el circuito actual.
	 * @param b si se activa o se desactiva la opción de simular.
	 */
	public void permitirSimular(boolean b){
		botonSimular.setVisible(b);
	}

	/**
	 * Permite a la aplicación ver las flechas del circuito.
	 * @param b si se activa o se desactiva la opción de ver las flechas.
	 */
	public void permitirVerFlechas(boolean b){
		// Only the check mark changes. No action event is fired, so aplicacion is not notified.
		itemVerFlechas.setState(b);
	}

	/**
	 * Permite a la aplicación ver la rejilla del circuito.
	 * @param b si se activa o se desactiva la opción de ver la rejilla.
	 */
	public void permitirVerRejilla(boolean b){
		itemVerRejilla.setState(b);
	}

	/**
	 * Permite a la aplicación ampliar el tamaño de los componentes del circuito.
	 * @param b si se activa o se desactiva la opción de aumentar el zoom.
	 */
	public void permitirZoomIn(boolean b) {
		itemZoomIn.setEnabled(b);
		botonZoomIn.setEnabled(b);
	}

	/**
	 * Permite a la aplicación reducir el tamaño de los componentes del circuito.
	 * @param b si se activa o se desactiva la opción de disminuir el zoom.
	 */
	public void permitirZoomOut(boolean b) {
		itemZoomOut.setEnabled(b);
		botonZoomOut.setEnabled(b);
	}

	/**
	 * Pone la lógica de los botones y menús cuando se activa la simulación.
	 */
	public void ponerLogicaAlSimular() {
		// The three enabled states are read before anything below is switched off. Reading them
		// afterwards would always store false, and ponerLogicaPararDeSimular would then leave
		// save, undo and redo disabled when the simulation stops.
		estadoDeGuardar = botonGuardar.isEnabled();
		estadoDeRehacer = botonRehacer.isEnabled();
		estadoDeDeshacer = botonDeshacer.isEnabled();
		
		menuComponentes.setEnabled(false);
		menuCircuito.setEnabled(false);
		menuAyuda.setEnabled(false);
		menuIdioma.setEnabled(false);
		menuArchivosRecientes.setEnabled(false);
		itemNuevoProyecto.setEnabled(false);
		itemAbrirProyecto.setEnabled(false);
		itemCambiarNombreProyecto.setEnabled(false);
		itemAñadirArchivo.setEnabled(false);
		itemComprimirZIP.setEnabled(false);
		itemCopiar.setEnabled(false);
		itemPegar.setEnabled(false);
		itemBorrar.setEnabled(false);
		itemGirar.setEnabled(false);
		itemAlinearH.setEnabled(false);
		itemAlinearV.setEnabled(false);
		itemColoresSimulacion.setEnabled(false);
		botonNuevoProyecto.setEnabled(false);
		botonAbrirProyecto.setEnabled(false);
		botonMacro.setEnabled(false);
		botonComponenteDefinido.setEnabled(false);
		botonPunto.setEnabled(false);
		botonPuntoEtiqueta.setEnabled(false);
		botonUno.setEnabled(false);
		botonCero.setEnabled(false);
		botonAnd.setEnabled(false);
		botonOr.setEnabled(false);
		botonXor.setEnabled(false);
		botonNand.setEnabled(false);
		botonNor.setEnabled(false);
		botonNot.setEnabled(false);
		botonBiestable.setEnabled(false);
		botonBombilla.setEnabled(false);
		botonGuardar.setEnabled(false);
		botonRehacer.setEnabled(false);
		botonDeshacer.setEnabled(false);
		comboComponentes.setEnabled(false);
		botonGirarIzquierda.setEnabled(false);
		botonGirarDerecha.setEnabled(false);
		botonAlinearHorizontalmente.setEnabled(false);
		botonAlinearVerticalmente.setEnabled(false);
		itemGuardar.setEnabled(false);
		itemRehacer.setEnabled(false);
		itemDeshacer.setEnabled(false);
		itemGuardarComo.setEnabled(false);
		
		// Shortcuts are removed for the simulation and put back in ponerLogicaPararDeSimular. They
		// are restored with the same key strokes used when the menus are built.
		itemCopiar.setAccelerator(null);
		itemPegar.setAccelerator(null);
		itemBorrar.setAccelerator(null);
		itemGirar.setAccelerator(null);
		itemNuevoProyecto.setAccelerator(null);
		itemAbrirProyecto.setAccelerator(null);
		itemCambiarNombreProyecto.setAccelerator(null);
		itemImprimir.setAccelerator(null);

	}

	/**
	 * Pone la lógica de los botones de zoom in y zoom out teniendo en cuenta cuál es la escala actual.
	 */
	public void ponerLogicaBotonesDeZoom() {
		int escala = ((Aplicacion)aplicacion).getEscalaCircuito();
		// The scale runs from 1 to 4. At 1 only zoom in is allowed. At 2 zoom out is enabled and
		// the case falls through to enable zoom in. At 3 only zoom in is set, and zoom out keeps
		// its previous state. At 4 only zoom in is turned off. Any other value leaves both
		// unchanged.
		switch (escala) {
			case 1:
				permitirZoomIn(true);
				permitirZoomOut(false);
				break;

			case 2:
				permitirZoomOut(true);
				// continúa en el caso siguiente
			case 3:
				permitirZoomIn(true);
				break;

			case 4:
				permitirZoomIn(false);
				break;

			default:
				break;
		}
		
	}

	/**
	 * Pone la lógica de los botones y menús cuando se para la simulación.
	 */
	public void ponerLogicaPararDeSimular(){
		menuComponentes.setEnabled(true);
		menuCircuito.setEnabled(true);
		menuAyuda.setEnabled(true);
		menuIdioma.setEnabled(true);
		itemNuevoProyecto.setEnabled(true);
		itemAbrirProyecto.setEnabled(true);
		// Renaming and zipping come back only when the project has a path. A project without one
		// keeps both disabled.
		if (((Aplicacion)aplicacion).getPathProyecto() != null){
			itemCambiarNombreProyecto.setEnabled(true);
			itemComprimirZIP.setEnabled(true);
		}
		itemAñadirArchivo.setEnabled(true);
		itemCopiar.setEnabled(true);
		itemPegar.setEnabled(true);
		itemBorrar.setEnabled(true);
		// Save, undo and redo go back to the states stored when the simulation started or set
		// through the setEstadoDe methods, not simply to true.
		itemGuardar.setEnabled(estadoDeGuardar);
		itemGuardarComo.setEnabled(true);
		itemDeshacer.setEnabled(estadoDeDeshacer);
		itemRehacer.setEnabled(estadoDeRehacer);
		itemColoresSimulacion.setEnabled(true);
		botonNuevoProyecto.setEnabled(true);
		botonAbrirProyecto.setEnabled(true);
		botonMacro.setEnabled(true);
		botonPunto.setEnabled(true);
		botonPuntoEtiqueta.setEnabled(true);
		botonUno.setEnabled(true);
		botonCero.setEnabled(true);
		botonAnd.setEnabled(true);
		botonOr.setEnabled(true);
		botonXor.setEnabled(true);
		botonNand.setEnabled(true);
		botonNor.setEnabled(true);
		botonNot.setEnabled(true);
		botonBiestable.setEnabled(true);
		botonBombilla.setEnabled(true);
		botonDeshacer.setEnabled(estadoDeDeshacer);
		botonRehacer.setEnabled(estadoDeRehacer);
		botonGuardar.setEnabled(estadoDeGuardar);
		
		// The combo, the insert button and the recent files submenu are not re-enabled directly
		// above. These two calls turn them on, and only when there is at least one circuit or
		// recent file.
		rellenarComboComponentes();
		rellenarArchivosRecientes();
		
		((Aplicacion)aplicacion).accionSeleccionar();
		
		// These key strokes repeat the ones set in crearMenuArchivo and crearMenuEdicion. The two
		// places must match, or a shortcut will change after the first simulation.
		itemCopiar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		itemPegar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		itemBorrar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		itemGirar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
		itemNuevoProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		itemAbrirProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		itemCambiarNombreProyecto.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));
		itemImprimir.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));

	}

	/**
	 * Pone el texto de la acción a deshacer al lado del botón o item de deshacer.
	 * @param nombre el nombre de la acción a deshacer.
	 */
	public void ponerNombrePresentacionDeshacer(String nombre){
		itemDeshacer.setText(nombre);
		botonDeshacer.setToolTipText(nombre);
	}

	/**
	 * Pone el texto de la acción a rehacer al lado del botón o item de rehacer.
	 * @param nombre el nombre de la acción a rehacer.
	 */
	public void ponerNombrePresentacionRehacer(String nombre){
		itemRehacer.setText(nombre);
		botonRehacer.setToolTipText(nombre);
	}

	/**
	 * Método auxiliar que se encarga de refrescar los botones de <i>deshacer</i> y <i>rehacer</i>
	 * con las nuevas acciones posibles que puede realizar el usuario.
	 * @param undoManager el manejador <i>undo</i> común.
	 */
	public void refreshUndoRedo(UndoManager undoManager){
		// The item text and the button tooltip follow the undo manager's presentation names, so
		// both change after every edit.
		permitirDeshacer(undoManager.canUndo());
		ponerNombrePresentacionDeshacer(undoManager.getUndoPresentationName());
		permitirRehacer(undoManager.canRedo());
		ponerNombrePresentacionRehacer(undoManager.getRedoPresentationName());

		estadoDeDeshacer = isPermitidoDeshacer();
		estadoDeRehacer = isPermitidoRehacer();

		// Save is disabled only when there are no changes and the project has a path. A project
		// whose path is null keeps save enabled even without changes.
		if (!aplicacion.hayCambios() && ((Aplicacion)aplicacion).getPathProyecto() != null)
			permitirGuardar(false);
		else
			permitirGuardar(true);

	}

	/**
	 * Pone en el menú Archivos Recientes los archivos recientes que se hayan
	 * guardado o abierto.
	 */
	public void rellenarArchivosRecientes(){
		// removeAll also drops the separator and the clear item. They are appended again at the
		// end so they always stay last.
		menuArchivosRecientes.removeAll();
		// la lista sigue al menú: sus elementos anteriores ya no están en él
		itemsArchivosRecientes.clear();
		
		List<File> archivosRecientes = ((Aplicacion) aplicacion).getArchivosRecientes();
		// An empty list disables the whole submenu, but the separator and clear item are still
		// re-added.
		if (!archivosRecientes.isEmpty()){
			((Aplicacion) aplicacion).ordenarArchivosRecientes();
			for (File f : archivosRecientes){
				JMenuItem archivo = new JMenuItem(f.toString());
				// The action command is the file path, which getItemArchivoReciente compares
				// against.
				archivo.setActionCommand(f.toString());
				archivo.addActionListener((ActionListener)aplicacion);
				archivo.setIcon(getItemIconImage("archivoreciente"));

				if (!itemsArchivosRecientes.contains(archivo)){
					// Items are kept in this list as well as in the menu.
					// limpiarItemsArchivosRecientes empties only the list, not the menu.
					itemsArchivosRecientes.add(archivo);
					menuArchivosRecientes.add(archivo);
				}
			}
			if (!itemsArchivosRecientes.isEmpty())
				menuArchivosRecientes.setEnabled(true);
		}
		else
			menuArchivosRecientes.setEnabled(false);
		
		menuArchivosRecientes.addSeparator();
		menuArchivosRecientes.add(itemLimpiarRecientes);
	}

	/**
	 * Rellena o repuebla el combo de componentes definidos con los circuitos,
	 * comprobando si hay alguno y activando o desactivando según corresponda
	 * la inserción de componentes definidos por el usuario.
	 */
	public void rellenarComboComponentes(){
		vaciarComboComponentes();

		Enumeration<?> circuitos = ((Aplicacion)aplicacion).getCircuitosNodoRaiz();
		while (circuitos.hasMoreElements()){
			DefaultMutableTreeNode circuito = (DefaultMutableTreeNode)circuitos.nextElement();
			// The combo shows each node's toString. borrarComponenteDelCombo and
			// setItemSeleccionadoDelCombo match against that same name.
			String nombreCircuito = circuito.toString();
			comboComponentes.addItem(nombreCircuito);
				
		}
		// With no circuits, both the combo and the insert button stay disabled.
		if (comboComponentes.getItemCount() == 0)
			permitirInsertarComponenteDefinido(false);
		else{
			// Lets the drop-down show every circuit without scrolling. For example, 12 circuits
			// give a list of 12 rows.
			comboComponentes.setMaximumRowCount(comboComponentes.getItemCount());
			permitirInsertarComponenteDefinido(true);
		}

	}

	/**
	 * Selecciona o deselecciona el botón de insertar componentes definidos.
	 * @param seleccionado si se quiere o no seleccionar el botón de los componentes definidos.
	 */
	public void seleccionarBotonInsertarComponenteDefinido(boolean seleccionado){
		botonComponenteDefinido.setSelected(seleccionado);
	}

	/**
	 * Pone el valor a través del parámetro <code>true</code> si se ha podido deshacer y <code>false</code>
	 * en otro caso.
	 * @param bol si la acción de deshacer se ha producido correctamente o no.
	 */
	public void setEstadoDeDeshacer (boolean bol) {
		// These setters override the stored states that ponerLogicaPararDeSimular reapplies.
		this.estadoDeDeshacer = bol;
	}

	/**
	 * Pone el valor a través del parámetro <code>true</code> si se ha podido guardar y <code>false</code>
	 * en otro caso.
	 * @param bol si la acción de guardar se ha producido correctamente o no.
	 */
	public void setEstadoDeGuardar (boolean bol) {
		this.estadoDeGuardar = bol;
	}

	/**
	 * Pone el valor a través del parámetro <code>true</code> si se ha podido rehacer y <code>false</code>
	 * en otro caso.
	 * @param bol si la acción de rehacer se ha producido correctamente o no.
	 */
	public void setEstadoDeRehacer (boolean bol) {
		this.estadoDeRehacer = bol;
	}

	/**
	 * Selecciona el ítem del combo componentes definidos que contenga el texto recibido.
	 * @param comando el texto del ítem.
	 */
	public void setItemSeleccionadoDelCombo(String comando){
		comboComponentes.setSelectedItem(comando);
	}

	/**
	 * Borra todos los elementos del combo con los circuitos definidos por el usuario y desactiva su aparición.
	 */
	public void vaciarComboComponentes(){
		comboComponentes.removeAllItems();
		permitirInsertarComponenteDefinido(false);
	}
}
