package secd.acciones;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.efectos.EfectoMoverGrupo;
import secd.utilidades.Distancia;

/**
 * Moves the selected group to destinoGrupo as a single step. Either the whole move is kept and
 * posted as one undoable edit, or everything done so far is reverted through
 * EfectoMoverGrupo.undo().
 */
public class AccionMoverGrupo extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// Campos para manejar el log de la aplicacion
	AplicacionInterface aplicacion = null;

	// Campos para manejar los componentes del circuito
	Circuito circuito = null;
	List<Cable> conexionesSeleccionadas = null;
	Point destinoGrupo = null;
	List<Componente> grupo = null;
	/**
	 * Must be index-aligned with grupo: offsets.get(i) is the offset of grupo.get(i) from the
	 * group reference point.
	 */
	List<Distancia> offsets = null;
	Point origenGrupo = null;
	Rectangle rectanguloSeleccion = null;

	// Constructor de la accion
	public AccionMoverGrupo(Circuito canvas, List<Componente> componentes,
			List<Cable> cables, Point origen, Point destino,
			List<Distancia> vectoresOffsets, Rectangle rectanguloSeleccion) {

		circuito = canvas;
		aplicacion = circuito.getAplicacion();
		grupo = componentes;
		conexionesSeleccionadas = cables;
		origenGrupo = origen;
		destinoGrupo = destino;
		offsets = vectoresOffsets;
		this.rectanguloSeleccion = rectanguloSeleccion;
	}

	// Metodo principal de la accion de mover un grupo de componentes seleccionados
	@Override
	public void actionPerformed(ActionEvent e) {
		Componente c;
		Distancia d;
		Point nuevaPosicion;
		boolean deshacer = false;

		// Movemos todos los componentes y actualizamos todas sus conexiones de forma temporal
		// Borro las conexiones a las que estan unidos
		borrarConexionesGrupoTemporalmente();
		// Asignamos a cada componente la posicion final de movimiento
		nuevaPosicion = new Point();
		for (int i=0; i < grupo.size(); i++) {
			c = grupo.get(i);
			d = offsets.get(i);
			// Example: destino (100,50) with offset (-20,10) gives (80,60), before rounding.
			nuevaPosicion.x = destinoGrupo.x + d.getX();
			nuevaPosicion.y = destinoGrupo.y + d.getY();

			// Verifico que el componente no se pase del limite del circuito
			if (circuito.caeFuera(nuevaPosicion)) {
				deshacer = true;
				break;
			}

			// Redondeo el punto para que el componente quede en una pocision correcta
			Point p = circuito.redondearPunto(nuevaPosicion);
			c.setCentro(new Point(p));
			c.posicionarPatillas(new Point(p));
			c.setSeleccionado(true);
		}
		// Vuelvo a colocar los cables que une a esos componentes
		if (!deshacer) {
			// The helper returns true on failure, matching deshacer.
			deshacer = restaurarConexionesGrupo();
		}

		// Ahora sera necesario verificar que ningun componente este colisionando con otro
		// En caso de ser asi debe hacerse un undo de todo lo que se habia hecho
		List<Cable> cablesAfectados = new ArrayList<Cable>();
		// The effect gets a copy because rectanguloSeleccion itself is shifted after the move
		// succeeds.
		Rectangle rectangulo = new Rectangle(rectanguloSeleccion);
		// cablesAfectados is still empty here. It is filled below before undo() or postEdit() is
		// called.
		UndoableEdit efectoDeLaAccion = new EfectoMoverGrupo(
			circuito, grupo, conexionesSeleccionadas, cablesAfectados,
			origenGrupo, destinoGrupo, offsets, rectangulo);

		for (int i=0; i < grupo.size(); i++) {
			if (circuito.hayColisionComponentes(grupo.get(i), 10)) {
				deshacer = true;

				// Guardo como afectados todos los cables conectados a los componentes
				for (Cable cable: circuito.getConexiones())
					for (Componente componente: grupo)
						if (cable.esConexionDe(componente)) cablesAfectados.add(cable);

				break;
			}
		}

		// Si la colision ha sido provocada por una de las conexiones se desharan todos los cambios
		if (!deshacer) {
			// Ahora se debe actualizar las conexiones para los componentes en su nueva localizacion
			deshacer = actualizarPosiblesConexionesRestantes();
		}

		// Indicamos que a traves de ninguna conexion se pase por encima de otro componente
		// En este caso tambien debe actualizarse las conexiones
		if (!deshacer) {
			// Runs from the end because the connection list is modified inside the loop.
			// recalcularCamino() returning true means the cable could not be rerouted.
			for (int i = circuito.getConexiones().size()-1; i >= 0; i--) {
				Cable cable = circuito.getConexiones().get(i);
				for (int j = 0; j < grupo.size(); j++) {
					Componente componente = grupo.get(j);
					if ((!cable.esConexionDe(componente))&&
							(componente.impidePasoCable(cable))) {
						// Borro el cable de la lista de cables y actualizo los cables del componente
						circuito.borrarConexion(cable);
						// Agrego el cable a los afectados por si queda mal
						cablesAfectados.add(cable);
						// Intento recalcular los puntos del camino del cable
						if (cable.recalcularCamino()) {
							// Vuelvo a añadir el cable a la lista de cables
							circuito.añadirConexion(cable);
							// The break leaves only the inner loop. Later cables may still be
							// rerouted, but deshacer already forces a full undo.
							deshacer = true;
							break;
						} else {
							// Vuelvo a añadir el cable a la lista de cables
							circuito.añadirConexion(cable);
						}
					}
				}
			}
		}

		if (deshacer) {
			// Aqui debe hacerse un undo de todo lo realizado
			efectoDeLaAccion.undo();
		} else {
			// Añado la operacion al log de la aplicacion
			((Aplicacion)aplicacion).añadirAlLogInfo("Se mueve el grupo de componetes " +
						"seleccionados de [" + origenGrupo.x + "," + origenGrupo.y + "]" +
						" a [" + destinoGrupo.x + "," + destinoGrupo.y + "]");
			aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);

			// Modifico el rectangulo de seleccion para que quede en la nueva posicion
			d = new Distancia(rectanguloSeleccion.x - origenGrupo.x,
					rectanguloSeleccion.y - origenGrupo.y);
			rectanguloSeleccion.x = destinoGrupo.x + d.x;
			rectanguloSeleccion.y = destinoGrupo.y + d.y;
		}

		// Repinto el circuito
		circuito.repaint();
	}

	// Metodo privado para actualizar las conexiones que han quedado huerfanas al mover el grupo
	// Si se ha generado algun error devuelve cierto y si no hay errores devuelve false
	private boolean actualizarPosiblesConexionesRestantes() {
		// Reroutes the cables that join group components to components outside the selection.
		// Returns true at the first cable that cannot be rerouted, and later cables are not
		// re-added.
		List<Cable> conexionesComponentes = new ArrayList<Cable>();
		for (int i=0; i < grupo.size(); i++) {
			Componente componente = grupo.get(i);
			List<Cable> conexionesComponente = componente.getConexionesComponente();
			// The cables are collected before the loop below removes them from the circuit.
			conexionesComponentes.addAll(conexionesComponente);

			// Borro las que seran sustituidas
			for (int j=0; j < conexionesComponente.size(); j++) {
				Cable conexion = conexionesComponente.get(j);
				// Si la conexion no esta en la lista de estan seleccionadas borro la conexion
				if (!conexionesSeleccionadas.contains(conexion))
					circuito.borrarConexion(conexion);
			}
		}

		// Vuelvo a añadir las que no estan conectadas al grupo y ademas recalculo sus caminos
		for (int i = 0; i < conexionesComponentes.size(); i++) {
			Cable conexion = conexionesComponentes.get(i);
			if (!conexionesSeleccionadas.contains(conexion)) {
				if (conexion.recalcularCamino()) {
					circuito.getConexiones().add(conexion);
					return true;
				} else {
					// Vuelvo a añadir la conexion a la lista de conexiones
					circuito.getConexiones().add(conexion);
				}
			}
		}

		// Si no ha ocurrido ningun error devuelvo falso
		return false;
	}

	// Metodo privado para borrar de forma temporal las conexiones de los componentes seleccionados
	private void borrarConexionesGrupoTemporalmente() {
		for (int i = 0; i < conexionesSeleccionadas.size(); i++) {
			Cable cable = conexionesSeleccionadas.get(i);

			// Borro el cable de la lista de cables y actualizo los cables del componente
			circuito.borrarConexion(cable);
		}
	}

	// Metodo privado para restaurar las conexiones de los componentes movidos
	// El metodo devuelve true si ocurre algun error y false si ejecuta sin errores
	private boolean restaurarConexionesGrupo() {
		// Actualizo los puntos donde se unen los cables a cada uno de los componentes
		for (int i=0; i < grupo.size(); i++) {
			Componente c = grupo.get(i);
			c.actualizarPuntosConexiones();
		}
		// Reconecto los cables seleccionados
		boolean deshacer = false;
		// Stops at the first selected cable that fails. The remaining ones stay out of the
		// connection list until the undo.
		for (int j = 0; j < conexionesSeleccionadas.size(); j++) {
			Cable cable = conexionesSeleccionadas.get(j);
			if (cable.recalcularCamino()) {
				deshacer = true;
				break;
			} else {
				// Vuelvo a añadir la conexion a la lista de conexiones
				circuito.getConexiones().add(cable);
			}
		}
		return deshacer;
	}
}
