package secd.efectos;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Clase que implementa el efecto de un comando que pueda ser deshecho y rehecho.
 * Su nombre es "Pegar".
 */
public class EfectoPegar extends AbstractUndoableEdit {

  private static final long serialVersionUID = 1L;
  /**
   * Cables a restaurar.
   */
  List<Cable> cablesAfectados      = null;
  /**
   * Canvas del circuito.
   */
  Circuito circuito                = null;
  /**
   * Conjunto de conexiones que han sido pegadas.
   */
  List<Cable> conexionesPegadas    = null;
  /**
   * Conjunto de componentes que han sido pegados.
   */
  List<Componente> objetosPegados  = null;
  /**
   * Conjunto de posiciones originales.
   */
  List<Point> posicionesOriginales = null;
  /**
   * Array de los tamaños originales.
   */
  int[] tamañosOriginales          = null;

  /**
   * Constructor de la clase. Inicializa sus campos con los parametros recibidos.
   * @param cir
   *              referencia al circuito.
   * @param objetosPegados
   *              lista de componentes pegados. 
   * @param conexionesPegadas
   *              lista de conexiones pegadas.
   * @param cablesAfectados
   *              lista de posibles cables afectados a restaurar.
   */
  public EfectoPegar(Circuito cir, List<Componente> objetosPegados, List<Cable> conexionesPegadas, List<Cable> cablesAfectados) {
    // Incializamos
    this.circuito = cir;
    this.objetosPegados    = objetosPegados;
    this.conexionesPegadas = conexionesPegadas;
    // The size and the getCentro() value of each pasted component are recorded when the edit is
    // built, and redo() puts them back. Both stores follow the order of objetosPegados, index for
    // index.
    this.tamañosOriginales = new int[objetosPegados.size()];
    this.posicionesOriginales = new ArrayList<Point>(objetosPegados.size());
    this.cablesAfectados = cablesAfectados;
    // guardamos los datos originales de los objetos
    for (int i = 0; i < objetosPegados.size(); i++) {
      Componente c = objetosPegados.get(i);
      this.tamañosOriginales[i] = c.getLado();
      this.posicionesOriginales.add(c.getCentro());
    }
  }
  
  
  /**
   * Metodo que indica que el efecto puede ser rehecho. El valor fijo de la clase es true.
   * @return true.
   */
  @Override
  public boolean canRedo() {
    return true;
  }
  
  
  /**
   * Metodo que indica que el efecto puede ser deshecho. El valor fijo de la clase es true.
   * @return true.
   */
  @Override
  public boolean canUndo() {
    return true;
  }
  
  
  /**
   * Metodo que devuelve el nombre del efecto: "Pegar".
   */
  @Override
  public String getPresentationName() {
    return "Pegar";
  }
  
  
  /**
   * Metodo que rehace el efecto.
   * Vuelve a añadir los componentes y conexiones pegados y vuelve a posicionar los cables afectados.
   */
  @Override
  public void redo() throws CannotRedoException {
    // restauramos los objetos pegados
    for (int i = 0; i < objetosPegados.size(); i++) {
      Componente c = objetosPegados.get(i);
      // Size is set first, then the centre, and then the pins are placed from that centre.
      c.setLado(this.tamañosOriginales[i]);
      c.setCentro(this.posicionesOriginales.get(i));
      c.posicionarPatillas(c.getCentro());
      // Components are added directly to the circuit's list. Pasted cables are rerouted only after
      // every component is back in place.
      this.circuito.getComponentes().add(c);
    }
    // restauramos las conexiones
    for (int i = 0; i < conexionesPegadas.size(); i++) {
      Cable cable = conexionesPegadas.get(i);
      cable.recalcularCamino();
      this.circuito.getConexiones().add(cable);
    }
    // restauramos los posibles cables afectados
    if (cablesAfectados.size() != 0) {
      // Affected cables are rerouted last, once the pasted parts are in place. They are walked
      // from last to first, and cablesAfectados must not be null.
      for (int i = cablesAfectados.size()-1 ; i >= 0; i--) {
        Cable cable = cablesAfectados.get(i);
        circuito.borrarConexion(cable);
        cable.recalcularCamino();
        circuito.añadirConexion(cable);
      }
    }
    this.circuito.repaint();
  }
  
  
  /**
   * Metodo que deshace el efecto.
   * Borra tanto los componentes como las conexiones que habian sido pegadas.
   * Ademas recalcula los posibles cables afectados.
   */
  @Override
  public void undo() throws CannotUndoException {
    // borramos los componentes
    this.circuito.borrarComponentes(objetosPegados);
    // borramos las conexiones
    this.circuito.borrarConexiones(conexionesPegadas);
    // recalculamos los cables afectados
    if (cablesAfectados.size() != 0){
      // The pasted components and connections are already removed by this point, so rerouting runs
      // with them gone.
      for (int i = cablesAfectados.size()-1 ; i >= 0; i--) {
        Cable cable = cablesAfectados.get(i);
        circuito.borrarConexion(cable);
        cable.recalcularCamino();
        circuito.añadirConexion(cable);
      }
    }
    this.circuito.repaint();
  }
}
