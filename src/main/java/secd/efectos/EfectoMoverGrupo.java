package secd.efectos;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.utilidades.Distancia;

/**
 * Clase que implementa el efecto de un comando que pueda ser deshecho y rehecho.
 * Su nombre es "Mover grupo".
 */
public class EfectoMoverGrupo extends AbstractUndoableEdit {

  private static final long serialVersionUID = 1L;
  /**
   * Conjunto de cables.
   */
  List<Cable> cablesAfectados = null;
  /**
   * Canvas del circuito.
   */
  Circuito circuito              = null;
  /**
   * Conjunto de conexiones seleccionadas.
   */
  List<Cable> conexionesSeleccionadas  = null;
  /**
   * Conjunto de componentes cuyo grupo ha sido movido.
   */
  List<Componente> grupoComponentes    = null;
  /**
   * Distancia entre el punto seleccionado y los elementos.
   */
  List<Distancia> offsets               = null;
  /**
   * Punto final al que se mueve el grupo.
   */
  Point puntoFinal               = null;
  /**
   * Punto inicial desde el que se mueve el grupo.
   */
  Point puntoInicial             = null;
  /**
   * Antiguo rectangulo original.
   */
  Rectangle rectanguloOriginal   = null;


  /**
	 * Constructor de la clase. Inicializa sus campos con los parametros recibidos.
	 * 
	 * @param canvas
	 *            referencia al circuito.
	 * @param grupoMovido
	 *            lista de componentes cuyo grupo ha sido movido.
	 * @param conexiones
	 *            lista de conexiones seleccionadas.
	 * @param cablesAfectados
	 *            lista de cables.
	 * @param pInicial
	 *            punto inicial desde el que se mueve el grupo.
	 * @param pFinal
	 *            punto final al que se mueve el grupo.
	 * @param distancias
	 *            distancia entre el punto seleccionado y los elementos.
	 * @param rectPosicionInicial
	 *            antiguo rectangulo original.
	 */
  public EfectoMoverGrupo(Circuito canvas, List<Componente> grupoMovido, List<Cable> conexiones,
      List<Cable> cablesAfectados, Point pInicial, Point pFinal, List<Distancia> distancias,
      Rectangle rectPosicionInicial) {
    // Inicializamos
    this.circuito = canvas;
    // distancias is read by index alongside grupoMovido, so it needs at least as many entries, in
    // the same order. Each entry is added to the drag point to give that component's centre.
    this.offsets = distancias;
    this.puntoInicial = pInicial;
    this.puntoFinal = pFinal;
    this.grupoComponentes = grupoMovido;
    this.rectanguloOriginal = rectPosicionInicial;
    this.conexionesSeleccionadas = conexiones;
    this.cablesAfectados = cablesAfectados;
  }

  
  /**
	 * Metodo que actualiza las posibles conexiones restantes.
	 * Para cada uno de los componentes del grupo:
	 * - se añade el conjunto de sus conexiones a una lista.
	 * - el conjunto de sus conexiones ya no es valido, por lo que las eliminamos.
	 * - recalcular el camino de cada cable y volverlos a añadir a la lista de conexiones.
	 * @return false
	 */
  private boolean actualizarPosiblesConexionesRestantes() {
    // Every connection of every group component is collected, selected ones included, before any
    // connection is removed.
    List<Cable> conexionesComponentes = new ArrayList<>();
    for (int i = 0; i < this.grupoComponentes.size(); i++) {
      Componente componente = this.grupoComponentes.get(i);
      List<Cable> conexionesComponente = componente.getConexionesComponente();
      conexionesComponentes.addAll(conexionesComponente);
      // el conjunto de sus conexiones no es valido -> lo eliminamos
      for (int j = 0; j < conexionesComponente.size(); j++) {
        Cable conexion = conexionesComponente.get(j);
        // Selected connections are skipped here, because borrarConexionesGrupoTemporalmente and
        // restaurarConexionesGrupo already take them out and put them back.
        if (!this.conexionesSeleccionadas.contains(conexion)) {
          this.circuito.borrarConexion(conexion);
        }
      }
    }
    // refrescamos las conexiones restantes
    for (int i = 0; i < conexionesComponentes.size(); i++) {
      Cable conexion = conexionesComponentes.get(i);
      if (this.conexionesSeleccionadas.contains(conexion)) {
        continue;
      }
      // Only unselected connections reach this point. They are rerouted from the moved pins and
      // appended directly to the circuit's list.
      conexion.recalcularCamino();
      this.circuito.getConexiones().add(conexion);
    }
    return false;
  }

  
  /**
	 * Metodo que borra las conexiones del grupo temporalmente.
	 * Simplemente borra cada una de las conexiones seleccionadas.
	 */
  private void borrarConexionesGrupoTemporalmente() {
    // borramos conexiones
    for (int i = 0; i < this.conexionesSeleccionadas.size(); i++) {
      // These cables come back only through restaurarConexionesGrupo, so the two calls must always
      // run as a pair.
      Cable cable = this.conexionesSeleccionadas.get(i);
      this.circuito.borrarConexion(cable);
    }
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
   * @return el nombre "Mover grupo".
   */
  @Override
  public String getPresentationName() {
    return "Mover grupo";
  }

  
  /**
	 * Metodo que rehace el efecto.
	 * Primero borra las conexiones del conjunto temporalmente.
	 * Luego, para cada uno de los componentes del conjunto:
	 * - se situa el centro en el punto nuevo de acuerdo a la distancia anterior.
	 * - se posicionan sus patillas en el nuevo centro.
	 * - se selecciona.
	 * Cuando se hayan movido todos, se restauran las conexiones del conjunto.
	 * Se actualizan los posibles cables afectados restantes.
	 * Por ultimo, se establece el rectangulo de seleccion anterior a uno nuevo.
	 * @see borrarConexionesGrupoTemporalmente()
	 * @see restaurarConexionesGrupo()
	 * @see actualizarPosiblesConexionesRestantes()
	 * @see setRectanguloSeleccionAnterior()
	 */
  @Override
  public void redo() throws CannotRedoException {
    // borramos temporalmente
    borrarConexionesGrupoTemporalmente();
    // One Point is reused for the whole loop. setCentro gets a fresh copy each time, so the
    // components do not share one centre object.
    Point nuevaPosicion = new Point();
	// realizamos movimiento
    for (int i = 0; i < this.grupoComponentes.size(); i++) {
      Componente c = this.grupoComponentes.get(i);
      Distancia d = this.offsets.get(i);
      // Example: puntoFinal (100, 50) with offset (-20, 10) gives a centre of (80, 60).
      nuevaPosicion.x = this.puntoFinal.x + d.getX();
      nuevaPosicion.y = this.puntoFinal.y + d.getY();
      c.setCentro(new Point(nuevaPosicion));
      c.posicionarPatillas(nuevaPosicion);
      c.setSeleccionado(true);
    }
    // The order matters. Pins are placed at their new positions first, then connection points are
    // updated and the selected cables rerouted. After that come the other connections of each
    // component, and the affected cables go last.
    restaurarConexionesGrupo();
    actualizarPosiblesConexionesRestantes();
    restaurarCablesAfectados();
    // rectangulo de seleccion nuevo
    Rectangle rectangulo = new Rectangle();
    // The selection rectangle keeps its offset from the drag point. Example: original at (30, 40)
    // with puntoInicial (50, 60) gives d = (-20, -20). With puntoFinal (100, 50) the new rectangle
    // sits at (80, 30), with the same width and height.
    Distancia d = new Distancia(this.rectanguloOriginal.x - this.puntoInicial.x, this.rectanguloOriginal.y - this.puntoInicial.y);
    rectangulo.x = this.puntoFinal.x + d.x;
    rectangulo.y = this.puntoFinal.y + d.y;
    rectangulo.width = this.rectanguloOriginal.width;
    rectangulo.height = this.rectanguloOriginal.height;
    this.circuito.setRectanguloSeleccionAnterior(rectangulo);
    this.circuito.repaint();
  }

  
  /**
	 * Metodo que restaura los cables afectados.
	 * Para cada cable:
	 * - se borra la conexion correspondiente.
	 * - se recalcula su camino.
	 * - se añade a la lista de conexiones.
	 */
  private void restaurarCablesAfectados() {
    // An empty list returns at once, but cablesAfectados itself must not be null.
    if (this.cablesAfectados.size() == 0) {
      return;
    }
    // The cables go from last to first. Each one is removed, its path is rebuilt from the current
    // pins, and it is added back.
    for (int i = this.cablesAfectados.size()-1; i >= 0; i--) {
      Cable cable = this.cablesAfectados.get(i);
      this.circuito.borrarConexion(cable);
      cable.recalcularCamino();
      this.circuito.añadirConexion(cable);
    }
  }

  
  /**
	 * Metodo que restaura todas las conexiones del grupo.
	 * Para cada componente del grupo, actualiza sus puntos de conexion.
	 * Luego, recalcula el camino y actualiza la lista de conexiones para cada una de ellas.
	 */
  private void restaurarConexionesGrupo() {
    // se actualizan los puntos de conexion de cada componente
	for (int i = 0; i < this.grupoComponentes.size(); i++) {
      Componente c = this.grupoComponentes.get(i);
      // Connection points are refreshed for the whole group before any selected cable is rerouted,
      // so rerouting works from the moved components.
      c.actualizarPuntosConexiones();
    }
    // se recalculan los caminos de las conexiones
	for (int i = 0; i < this.conexionesSeleccionadas.size(); i++) {
      Cable cable = this.conexionesSeleccionadas.get(i);
      cable.recalcularCamino();
      // The cable is added directly to the circuit's list, not through añadirConexion.
      this.circuito.getConexiones().add(cable);
    }
  }
  
  /**
   * Metodo que deshace el efecto.
   * Primero borra las conexiones del conjunto temporalmente.
   * Luego, para cada uno de los componentes del conjunto:
   * - se situa el centro en el punto antiguo de acuerdo a la distancia anterior.
   * - se posicionan sus patillas en el antiguo centro.
   * - se selecciona.
   * Cuando se hayan movido todos, se restauran las conexiones del conjunto.
   * Se actualizan los posibles cables afectados restantes.
   * Por ultimo, se establece el rectangulo de seleccion anterior a uno antiguo.
   * @see borrarConexionesGrupoTemporalmente()
   * @see restaurarConexionesGrupo()
   * @see actualizarPosiblesConexionesRestantes()
   * @see setRectanguloSeleccionAnterior()
   */
  @Override
  public void undo() throws CannotUndoException {
    // borramos conexiones temporalmente
    borrarConexionesGrupoTemporalmente();
    Point antiguaPosicion = new Point();
	// realizamos movimiento
    for (int i = 0; i < this.grupoComponentes.size(); i++) {
      Componente c = this.grupoComponentes.get(i);
      Distancia d = this.offsets.get(i);
      // Undo adds the same offsets to puntoInicial, so each component returns to its centre from
      // before the move.
      antiguaPosicion.x = this.puntoInicial.x + d.getX();
      antiguaPosicion.y = this.puntoInicial.y + d.getY();
      c.setCentro(new Point(antiguaPosicion));
      c.posicionarPatillas(antiguaPosicion);
      c.setSeleccionado(true);
    }
    restaurarConexionesGrupo();
    actualizarPosiblesConexionesRestantes();
    restaurarCablesAfectados();
    // rectangulo de seleccion antiguo
    this.circuito.setRectanguloSeleccionAnterior(this.rectanguloOriginal);
    this.circuito.repaint();
  }
}
