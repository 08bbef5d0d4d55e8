package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.efectos.EfectoAlinear;
import secd.utilidades.Idioma;

/**
 * Esta clase se encarga de realizar la accion de alinear componentes del
 * circuito.
 * 
 */
public class AccionAlinear extends AbstractAction {

	private static final long serialVersionUID = 1L;

	// Acceso a la aplicacion
	AplicacionInterface aplicacion = null;

	// Acceso al circuito
	Circuito circuito = null;

	/** Constructor */
	public AccionAlinear(Circuito canvas) {
		circuito = canvas;
		// The circuit must already be linked to its application. Both references are kept for the
		// life of the action.
		aplicacion = circuito.getAplicacion();
	}

	/** Invocado cuando el usuario ejecuta la accion de alinear componentes */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Obtener componentes
		List<Componente> componentesSeleccionados = circuito.getComponentesSeleccionados();

		// Lista para registrar las coordenadas antiguas de los componentes
		List<Point> centrosAntiguos = new ArrayList<Point>();

		// Boolean para saber si se debe deshacer la accion por estar fuera de
		// los limites del circuito en una de las nuevas posiciones.
		boolean deshacer = false;

		// Rellenamos la lista.
		for (Componente c : componentesSeleccionados) {
			// Old centres are stored in selection order. The restore loop pairs them with
			// components by index, so the selection must not change in between. The undo edit
			// receives centrosNuevos while it is still empty, and the alignment loops fill it. If
			// the command is neither "Horizontalmente" nor "Verticalmente", nothing moves and the
			// edit is still posted with no new centres.
			centrosAntiguos.add(c.getCentro());
		}

		// Lista para registrar las coordenadas nuevas de los componentes
		List<Point> centrosNuevos = new ArrayList<Point>();

		// Objeto para registrar la accion realizada y poder deshacerla.
		UndoableEdit efectoDeLaAccion = new EfectoAlinear(circuito, componentesSeleccionados, centrosAntiguos, centrosNuevos);

		// Ver si resultara horizontal o vertical.
		if (e.getActionCommand().equals("Horizontalmente")) {
			// Alinear horizontalmente

			int yMayor = 0;
			// yMenor starts at the largest int so that the first centre always replaces it. The
			// target y is the midpoint of the extremes: centres at y=40 and y=100 give 30+40=70,
			// which redondearPunto then adjusts.
			int yMenor = Integer.MAX_VALUE;

			// Obtener posicion y mayor y menor posicion del eje y.
			for (Componente c : componentesSeleccionados) {
				if (c.getCentro().y > yMayor) {
					yMayor = c.getCentro().y;
				}
				if (c.getCentro().y < yMenor) {
					yMenor = c.getCentro().y;
				}
			}

			// Con esos valores se calcula el valor del eje y tras alinear
			// horizontalmente
			int valorYTrasAlinear = (Math.abs(yMayor - yMenor) / 2) + yMenor;

			// Actualiza la posicion de todos los componentes, conservando el eje
			// x y asignando el nuevo eje y.
			for (Componente c : componentesSeleccionados) {

				// Actualizar centro
				c.setCentro(circuito.redondearPunto(new Point(c.getCentro().x, valorYTrasAlinear)));

				// Actualizar patillas en consecuencia.
				c.posicionarPatillas(c.getCentro());

				// The new centre is recorded with the target y as computed, not with the value
				// returned by redondearPunto.
				centrosNuevos.add(new Point(c.getCentro().x, valorYTrasAlinear));

				// Actualizar el recorrido de los cables para que siga siendo
				// "ortogonal"
				if (c.redibujarConexiones()) {
					// Si no se puede recalcular la lista de puntos del cable
					// para hacerlo ortogonal hay que deshacer esta accion.
					deshacer = true;
				}
			}
		} else if (e.getActionCommand().equals("Verticalmente")) {
			// Alinear verticalmente.
			int xMayor = 0;
			// The same midpoint rule applies to x: centres at x=20 and x=90 give 35+20=55, using
			// integer division.
			int xMenor = Integer.MAX_VALUE;

			// Obtener posicion x mayor y menor ( en los objetos seleccionados )
			for (Componente c : componentesSeleccionados) {
				if (c.getCentro().x > xMayor) {
					xMayor = c.getCentro().x;
				}
				if (c.getCentro().x < xMenor) {
					xMenor = c.getCentro().x;
				}
			}

			// Con esos valores se calcula el valor del eje x tras alinear
			// verticalmente
			int valorXTrasAlinear = (Math.abs(xMayor - xMenor) / 2) + xMenor;

			// Actualiza la posicion de todos los componentes, conservando el eje
			// y y asignando el nuevo eje x.
			for (Componente c : componentesSeleccionados) {

				// Actualizar centro
				c.setCentro(circuito.redondearPunto(new Point(valorXTrasAlinear, c.getCentro().y)));

				// Actualizar patillas en consecuencia.
				c.posicionarPatillas(c.getCentro());

				centrosNuevos.add(new Point(valorXTrasAlinear, c.getCentro().y));

				// Actualizar el recorrido de los cables para que siga siendo
				// "ortogonal"
				if (c.redibujarConexiones()) {
					// Si no se puede recalcular la lista de puntos del cable
					// para hacerlo ortogonal hay que deshacer esta accion.
					deshacer = true;
				}

			}
		}

		// Redibujar el circuito
		circuito.repaint();

		// Comprobar si alguno de los nuevos componentes se ha salido o
		// colisiona al actualizar la posicion
		for (Componente c : componentesSeleccionados) {
			// This check runs only after every component has moved, so collisions among the moved
			// components themselves also count. A single failure restores every component.
			if (circuito.hayColisionComponentes(c, 10) || circuito.caeFuera(c)) {
				// Marcar para deshacer
				deshacer = true;
			}
		}

		// Si se ha decidido que hay que deshacer la accion, se muestra un
		// mensaje y se restaura el cambio.
		if (deshacer) {

			// The cast requires the application to be a JFrame. After a restore no edit is posted,
			// so a rejected alignment leaves nothing to undo.
			JOptionPane.showMessageDialog((JFrame) aplicacion, Idioma.getString("ErrorAlinear"), Idioma.getString("ErrorAlinearTitulo"), JOptionPane.ERROR_MESSAGE);

			// Restaurar a las posiciones originales.
			for (int i = 0; i < componentesSeleccionados.size(); i++) {

				// Restaurar
				componentesSeleccionados.get(i).setCentro(circuito.redondearPunto(centrosAntiguos.get(i)));

				// Actualizar patillas en consecuencia.
				componentesSeleccionados.get(i).posicionarPatillas(centrosAntiguos.get(i));

				// Actualizar el recorrido de los cables para que siga siendo
				// "ortogonal"
				componentesSeleccionados.get(i).redibujarConexiones();
			}

			// Redibujar el circuito
			circuito.repaint();

		} else {
			// No hay que deshacer la accion.

			// Recolocar los cables que se hayan podido quedar mal
			for (int i = 0; i < componentesSeleccionados.size(); i++) {
				// Recorre cada cable
				for (int j = 0; j < circuito.getConexiones().size(); j++) {

					// Obtener el cable j
					Cable cable = circuito.getConexiones().get(j);

					// Comprobar si el componente impide el paso del cable
					if (componentesSeleccionados.get(i).impidePasoCable(cable)) {
						// recalcula el cable con un nuevo camino
						circuito.recalcularCablesAfectados(componentesSeleccionados.get(i));
					}
				}
			}

			// Añadir al log
			((Aplicacion) aplicacion).añadirAlLogInfo("Se alinean los componentes seleccionados");

			// Notificar al sistema de eventos de deshacer
			circuito.getAplicacion().getUndoableSupport().postEdit(efectoDeLaAccion);
		}
	}

}
