package secd.efectos;

import java.awt.Point;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Clase que implementa el efecto de un comando que pueda ser deshecho y rehecho.
 * Su nombre es "Mover Componente".
 */
public class EfectoMoverComponente extends AbstractUndoableEdit {

  /**
   * canRedo() and canUndo() return true no matter what state the base class holds. redo() and
   * undo() here never call the superclass methods, so the base class's state is never updated by
   * them.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Conjunto cable.
   */
  List<Cable> cablesAfectados = null;
  /**
   * Referencia al canvas del circuito.
   */
  Circuito circuito = null;
  /**
   * Puntero al componente al cual afecta el efecto.
   */
  Componente componente = null;
  /**
   * Posicion antigua del componente.
   */
  Point posicionAntigua = null;
  /**
   * Posicion nueva del componente.
   */
  Point posicionNueva = null;


  /**
	 * Constructor de la clase. Inicializa sus campos con los parametros recibidos.
	 * 
	 * @param canvas
	 *            referencia al circuito.
	 * @param c
	 *            componente al que afecta este efecto.
	 * @param vieja
	 *            posicion antigua del componente.
	 * @param nueva
	 *            posicion nueva del componente.
	 * @param cablesAfectados
	 *            conjunto cable.
	 */
  public EfectoMoverComponente(Circuito canvas, Componente c, Point vieja, Point nueva, List<Cable> cablesAfectados) {
    // Inicializamos
    this.circuito = canvas;
    this.posicionAntigua = vieja;
    this.posicionNueva = nueva;
    // cablesAfectados must not be null, because undo() and redo() call size() on it without a
    // check. An empty list is fine and only skips the cable step.
    this.cablesAfectados = cablesAfectados;
    this.componente = c;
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
   * @return el nombre "Mover Componente".
   */
  @Override
  public String getPresentationName() {
    return "Mover Componente";
  }
  
  
  /**
   * Metodo que rehace el efecto.
   * Establece el centro del componente al punto al que se movio.
   * Luego lo posiciona, redibuja sus conexiones y, por ultimo, recalcula los cables afectados si hay alguno.
   */
  @Override
  public void redo() throws CannotRedoException {
    // Ponemos el centro del componente al punto al que se movio.
    componente.setCentro(posicionNueva);
    // lo posicionamos
    componente.posicionarPatillas(posicionNueva);
    // redibujamos las conexiones
    componente.redibujarConexiones();
    // recalculamos posibles cables afectados
    if (cablesAfectados.size() != 0) {
      // The cables are walked from last to first. Each one is taken out of the circuit, its path
      // is rebuilt and it is added back. This runs only after the pins are placed at the new
      // centre and the connections are redrawn, so the paths follow the moved component.
      for (int i = cablesAfectados.size() - 1; i >= 0; i--) {
        Cable cable = cablesAfectados.get(i);
        circuito.borrarConexion(cable);
        cable.recalcularCamino();
        circuito.añadirConexion(cable);
      }
    } else {
      return;
    }
  }
  
  
  /**
   * Metodo que deshace el efecto.
   * Establece la posicion del componente al punto en el que estaba antes de moverlo.
   * Luego lo posiciona, redibuja sus conexiones y, por ultimo, recalcula los cables afectados si hay alguno.
   */
  @Override
  public void undo() throws CannotUndoException {
    // ponemos la posicion del componente a la antigua
    componente.setCentro(posicionAntigua);
    // posicionamos las patillas
    componente.posicionarPatillas(posicionAntigua);
    // redibujamos las conexiones
    componente.redibujarConexiones();
    // recalculamos posibles cables afectados
    if (cablesAfectados.size() != 0) {
      // This does the same rerouting as redo(), but after the component is back at its old centre
      // and its pins are placed there.
      for (int i = cablesAfectados.size()-1; i >= 0; i--) {
        Cable cable = cablesAfectados.get(i);
        circuito.borrarConexion(cable);
        cable.recalcularCamino();
        circuito.añadirConexion(cable);
      }
    } else {
      return;
    }
  }
}
