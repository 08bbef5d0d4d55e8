package secd.efectos;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Componente;

/**
 * Clase que implementa el efecto de un comando que pueda ser deshecho y rehecho.
 * Su nombre es "Mover Componente En Direccion".
 */
public class EfectoMoverComponenteEnDireccion extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;
	/**
	 * Referencia al canvas del circuito.
	 */
	private Circuito circuito = null;
	/**
	 * Lista de componentes a mover.
	 */
	private List<Componente> componentesAMover = new ArrayList<Componente>();
	/**
	 * Direccion hacia la que se mueve el componente. Puede ser "Arriba", "Abajo",
	 * "Izquierda", "Derecha".
	 */
	private String direccion = "";


	/**
	 * Constructor de la clase. Inicializa sus campos con los parametros recibidos.
	 * 
	 * @param canvas
	 *            referencia al canvas del circuito.
	 * @param componentesAMover
	 *            lista de componentes a mover.
	 * @param dir
	 *            direccion a la que se movio el componente.
	 */
	public EfectoMoverComponenteEnDireccion(Circuito canvas, List<Componente> componentesAMover, String dir) {
		// Inicializamos
		this.circuito = canvas;
		// dir must not be null, or the equals calls throw. It should be "Arriba", "Abajo",
		// "Izquierda" or "Derecha". Any other string moves nothing, but the pins, connections and
		// cables are still refreshed.
		this.direccion = dir;
		this.componentesAMover = componentesAMover;
	}

	
	@Override
	public boolean canRedo() {
		return true;
	}

	
	@Override
	public boolean canUndo() {
		return true;
	}

	
	/**
	 * Metodo que proporciona el texto que sera mostrado en los elementos Deshacer y Rehacer del menu Edicion.
	 * @return el nombre "Mover Componente En Direccion".
	 */
	@Override
	public String getPresentationName() {
		return "Mover Componente En Direccion";
	}

	
	/**
	 * Metodo que rehace el efecto.
	 * Mueve todos los componentes seleccionados en la direccion correspondiente.
	 */
	@Override
	public void redo() throws CannotRedoException {
		// deseleccionamos todos los componentes
		circuito.deseleccionarTodosLosComponentes();
		// seleccionamos todos los del grupo
		for (Componente c : componentesAMover) {
			// Everything is deselected first, so afterwards the selection holds exactly the moved
			// group.
			c.setSeleccionado(true);
		}
		// realizamos el movimiento
		for (Componente c : componentesAMover) {
			// Each component moves one step of 10 units. Components are handled in list order, so
			// the collision test for a later one already sees earlier ones at their new place.
			Point puntoMovido = c.getCentro();
			// The component is moved first and tested after. If the new place collides or falls
			// outside, the same 10 is undone and the component stays put. Example: centre y 120
			// becomes 110, or goes back to 120 when blocked.
			if (direccion.equals("Arriba")) {
				puntoMovido.y = puntoMovido.y - 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					// colisiona -> rectificamos
					puntoMovido.y = puntoMovido.y + 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Abajo")) {
				puntoMovido.y = puntoMovido.y + 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					// colisiona -> rectificamos
					puntoMovido.y = puntoMovido.y - 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Izquierda")) {
				puntoMovido.x = puntoMovido.x - 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					// colisiona -> rectificamos
					puntoMovido.x = puntoMovido.x + 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Derecha")) {
				puntoMovido.x = puntoMovido.x + 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					// colisiona -> rectificamos
					puntoMovido.x = puntoMovido.x - 10;
					c.setCentro(puntoMovido);
				}
			}
			// actualizamos todas las patillas
			c.posicionarPatillas(puntoMovido);
			// Pins are placed before connections are redrawn and affected cables are recalculated,
			// so those steps work from the final position.
			c.redibujarConexiones();
			c.actualizarPuntosConexiones();
			circuito.recalcularCablesAfectados(c);
		}

	}

	
	/**
	 * Metodo que deshace el efecto.
	 * Mueve todos los componentes seleccionados en la direccion opuesta a la que fueron movidos.
	 */
	@Override
	public void undo() throws CannotUndoException {
		// deseleccionamos todos los componentes
		circuito.deseleccionarTodosLosComponentes();
		// seleccionamos todos los del grupo
		for (Componente c : componentesAMover) {
			c.setSeleccionado(true);
		}
		// realizamos el movimiento
		for (Componente c : componentesAMover) {
			Point puntoMovido = c.getCentro();
			// Undo steps the opposite way and uses the same collision and bounds test, so a
			// blocked component stays where it is.
			if (direccion.equals("Arriba")) {
				puntoMovido.y = puntoMovido.y + 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					puntoMovido.y = puntoMovido.y - 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Abajo")) {
				puntoMovido.y = puntoMovido.y - 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					puntoMovido.y = puntoMovido.y + 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Izquierda")) {
				puntoMovido.x = puntoMovido.x + 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					puntoMovido.x = puntoMovido.x - 10;
					c.setCentro(puntoMovido);
				}
			}
			if (direccion.equals("Derecha")) {
				puntoMovido.x = puntoMovido.x - 10;
				c.setCentro(puntoMovido);
				if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
					puntoMovido.x = puntoMovido.x + 10;
					c.setCentro(puntoMovido);
				}
			}
			// actualizamos todas las patillas
			c.posicionarPatillas(puntoMovido);
			c.redibujarConexiones();
			c.actualizarPuntosConexiones();
			circuito.recalcularCablesAfectados(c);
		}
	}
}
