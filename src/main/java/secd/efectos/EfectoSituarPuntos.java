package secd.efectos;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.acciones.AccionBorrarCable;
import secd.acciones.AccionBorrarComponente;
import secd.acciones.AccionInsertarCable;
import secd.acciones.AccionInsertarComponente;
import secd.componentes.Cable;
import secd.componentes.PuntoInterconexion;

/**
 * Clase que implementa el efecto de un comando que pueda ser deshecho y rehecho.
 * Su nombre es "Situar Puntos".
 */
public class EfectoSituarPuntos extends AbstractUndoableEdit {

  private static final long serialVersionUID = 1L;
  /**
   * Lista de cables nuevos.
   */
  List<Cable> cablesNuevos = new ArrayList<>();
  /**
   * Referencia al canvas del circuito.
   */
  Circuito circuito = null;
  /**
   * Lista de puntos nuevos.
   */
  List<PuntoInterconexion> puntosNuevos = new ArrayList<>();


  /**
	 * Constructor de la clase. Inicializa sus campos con los parametros recibidos.
	 * 
	 * @param canvas
	 *            referencia al canvas del circuito.
	 * @param puntosNuevos
	 *            lista de puntos nuevos.
	 * @param cablesNuevos
	 *            lista de cables nuevos.
	 */
  public EfectoSituarPuntos(Circuito canvas, List<PuntoInterconexion> puntosNuevos, List<Cable> cablesNuevos) {
    // Neither list may be null, because redo() and undo() iterate both directly.
    this.circuito = canvas;
    this.puntosNuevos = puntosNuevos;
    this.cablesNuevos = cablesNuevos;
  }

  
  /**
   * Metodo que indica si la accion puede ser rehecha. En este caso, siempre se puede.
   * @return true
   */
  @Override
  public boolean canRedo() {
    return true;
  }
  
  
  /**
   * Metodo que indica si la accion puede ser deshecha. En este caso, siempre se puede.
   * @return true
   */
  @Override
  public boolean canUndo() {
    return true;
  }
  
  
  /**
   * Metodo que proporciona el texto que sera mostrado en los elementos Deshacer y Rehacer del menu Edicion.
   * @return el nombre "Situar Puntos".
   */
  @Override
  public String getPresentationName() {
    return "Situar Puntos";
  }
  
  
  /**
   * Metodo que rehace el efecto.
   * Para cada uno de los puntos nuevos:
   * - se selecciona.
   * - crea una accion de insertar componentes y se aplica su metodo actionPerformed() para insertar el componente en el circuito.
   * Para cada uno de los cables nuevos:
   * - crea una accion de insertar cables y se aplica su metodo actionPerformed() para insertar el cable en el circuito.
   * - reconecta sus componentes.
   * Por ultimo, se redibuja el circuito.
   */
  @Override
  public void redo() throws CannotRedoException {
    // añadimos componentes
    for (PuntoInterconexion p : puntosNuevos) {
      p.setSeleccionado(true);
      AbstractAction accion = new AccionInsertarComponente(circuito, p);
      // Each action is fired at once with this edit as the source and the command "SinEfecto".
      accion.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
    }
    // añadimos cables
    for (Cable c : cablesNuevos) {
      AbstractAction accion = new AccionInsertarCable(circuito, c);
      // Points are inserted before any cable, so each cable's end components are present when
      // reconectarComponentes runs.
      accion.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
      c.reconectarComponentes();
    }
    // redibujamos
    this.circuito.repaint();
  }
  
  
  /**
   * Metodo que deshace el efecto.
   * Deselecciona todos los componentes.
   * Para cada uno de los puntos nuevos:
   * - se selecciona.
   * - crea una accion de borrar componente y se aplica su metodo actionPerformed() para borrar el componente.
   * Para cada uno de los cables nuevos:
   * - crea una accion de borrar cables y se aplica su metodo actionPerformed() para borrar el cable.
   * Por ultimo, se redibuja el circuito.
   */
  @Override
  public void undo() throws CannotUndoException {
    // The earlier selection is cleared, because the delete action receives only the circuit.
    // Points stay selected across the loop, so each pass runs with every point marked so far.
    this.circuito.deseleccionarTodosLosComponentes();
    // borramos los componentes
    for (PuntoInterconexion p : puntosNuevos) {
      p.setSeleccionado(true);
      AbstractAction accion = new AccionBorrarComponente(circuito);
      accion.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
    }
    // borramos los cables
    for (Cable c : cablesNuevos) {
      // Cables are deleted after the points, each one by its own action.
      AbstractAction accion = new AccionBorrarCable(circuito, c);
      accion.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
    }
    // redibujamos
    this.circuito.repaint();
  }
}
