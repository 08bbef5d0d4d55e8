package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Componente;
import secd.efectos.EfectoMoverComponenteEnDireccion;

/**
 * Realiza el movimiento de un componente en una dirección.
 */
public class AccionMoverComponenteSeleccionadoEnDireccion extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Referencia a la aplicacion. */
	AplicacionInterface aplicacion = null;

	/** Referencia a la instancia del circuito en el que se mueven los componentes. */
	Circuito circuito = null;

	public AccionMoverComponenteSeleccionadoEnDireccion (Circuito canvas) {
		this.circuito = canvas;
		this.aplicacion = circuito.getAplicacion();
	}

	/**
	 * Desplaza el componente en la direccion indicada por un parametro. Si el componente colisiona con otro
	 * cuando se mueve, es desplazado en la direccion contraria.
	 * @param e Evento que desencadeno la ejecucion de la funcion.
	 */
	public void actionPerformed (ActionEvent e) {
		List<Componente> componentesAMover = this.circuito.getComponentesSeleccionados();
		// Solo los que avanzan entran en el efecto; los que vuelven atras no se mueven al deshacer.
		List<Componente> componentesMovidos = new ArrayList<Componente>();

		String direccion = e.getActionCommand();
		// Components move one at a time, so each is checked for collision against the positions of
		// those already moved.
		for (Componente c: componentesAMover) {
			// Se modifica el punto centro:
			Point puntoMovido = c.getCentro();
			Point puntoInicial = new Point (puntoMovido);
			if (direccion.equals ("Arriba")) {
				puntoMovido.y -= 10;
				c.setCentro (puntoMovido);
				if (this.circuito.hayColisionComponentes (c, 10) || this.circuito.caeFuera (c)) {
					puntoMovido.y += 10;
					c.setCentro (puntoMovido);
				}
			} else if (direccion.equals ("Abajo")) {
				puntoMovido.y += 10;
				c.setCentro (puntoMovido);
				if (this.circuito.hayColisionComponentes (c, 10) || this.circuito.caeFuera (c)) {
					puntoMovido.y -= 10;
					c.setCentro (puntoMovido);
				}
			} else if (direccion.equals ("Izquierda")) {
				puntoMovido.x -= 10;
				c.setCentro (puntoMovido);
				if (this.circuito.hayColisionComponentes (c, 10) || this.circuito.caeFuera (c)) {
					puntoMovido.x += 10;
					c.setCentro (puntoMovido);
				}
			} else if (direccion.equals("Derecha")) {
				puntoMovido.x += 10;
				c.setCentro (puntoMovido);
				if (this.circuito.hayColisionComponentes (c, 10) || this.circuito.caeFuera (c)) {
					puntoMovido.x -= 10;
					c.setCentro (puntoMovido);
				}
			}
			if (!puntoInicial.equals (puntoMovido)) componentesMovidos.add (c);
			// Pins and cables are refreshed even when the step was reverted.
			c.posicionarPatillas (puntoMovido);
			c.redibujarConexiones();
			c.actualizarPuntosConexiones();
			circuito.recalcularCablesAfectados (c);
		}
		
		circuito.repaint();
		UndoableEdit efectoDeLaAccion;
		if (direccion.equals ("Arriba")) {
			efectoDeLaAccion = new EfectoMoverComponenteEnDireccion (circuito, componentesMovidos, "Arriba");
		} else if (direccion.equals ("Abajo")) {
			efectoDeLaAccion = new EfectoMoverComponenteEnDireccion (circuito, componentesMovidos, "Abajo");
		} else if (direccion.equals ("Izquierda")) {
			efectoDeLaAccion = new EfectoMoverComponenteEnDireccion (circuito, componentesMovidos, "Izquierda");
		} else  efectoDeLaAccion = new EfectoMoverComponenteEnDireccion (circuito, componentesMovidos, "Derecha");

		if (direccion.equals ("Arriba")) 
			((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se mueven los componentes seleccionados hacia arriba");
		else if (direccion.equals ("Abajo")) 
			((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se mueven los componentes seleccionados hacia abajo");
		else if (direccion.equals ("Izquierda")) 
			((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se mueven los componentes seleccionados hacia la izquierda");
		else if (direccion.equals ("Derecha")) 
			((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se mueven los componentes seleccionados hacia la derecha");

		this.aplicacion.getUndoableSupport().postEdit (efectoDeLaAccion);
		// Any change to the circuit turns simulation off.
		this.circuito.getAplicacion().setSimulando (false);
		this.circuito.repaint();
	}
}
