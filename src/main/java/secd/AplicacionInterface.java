package secd;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;

/**
 * Esta interfaz es para declarar metodos que queremos que sean comunes a
 * Aplicacion y AplicacionSubcircuito, diseñada para reutilizar codigo previo y
 * no tener que escribir código extra para cada una de las clases.
 * 
 */
public interface AplicacionInterface extends UndoableEditListener {

	/**
	 * Actualiza la barra de titulo para que muestre el nombre del nuevo
	 * archivo.
	 */
	public void mostrarNombreBarraTitulo(String nombreNuevo);

	/**
	 * Guarda la referencia al panel de desplazamiento que contiene al diagrama.
	 */
	public void setScroller(JScrollPane s);

	/**
	 * Cuando el circuito se ha cambiado, el UndoManager debe resetearse para que
	 * no se acumulen acciones que realmente no se pueden deshacer.
	 */
	public void resetearListaAcciones();

	/**
	 * Guarda la etiqueta con el nombre del circuito a la hora de guardar.
	 */
	public void setNombreCircuitoSeleccionado(String nombre);

	/**
	 * Accion seleccionar componente.
	 */
	public void accionSeleccionar();

	/**
	 * Lists of loaded subcircuit components, keyed by a String name.
	 */
	public Map<String, List<Componente>> getSubcircuitosCargados();

	public void simular(Circuito data, Map<String, String> map);

	/**
	 * The actions post their undoable edits through this support.
	 */
	public UndoableEditSupport getUndoableSupport();

	/**
	 * Turning components calls undo() here right after posting an edit, so edits posted through
	 * the support must reach this manager.
	 */
	public UndoManager getUndoManager();

	public File getPathCircuitoCargado();

	public String getComponenteActual();
	
	public String getNombreCircuitoEnPantalla();

	/**
	 * Deleting cables sets this to false.
	 */
	public void setSimulando(boolean s);

	public boolean isSimulando();

	public boolean existeComponenteEnArbol(String nombreComponente);

	public void encolarCircuitoSuperior(ComponenteDefinido cd);

	public int getIdSiguienteSubcircuito();

	public boolean hayCambios();

	public void cerrarGeneradorEntradas();

	public File getPathCircuito(String nombreComponente);
}
