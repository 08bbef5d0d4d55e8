package secd.acciones;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.efectos.EfectoInsertarCable;

public class AccionInsertarCable extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Referencia a la aplicacion. */
	AplicacionInterface aplicacion = null;

	/** Referencia a la instancia del circuito en el que se inserta el cable. */
	Circuito circuito = null;

	/** Referencia al cable que se inserta. */
	Cable conexion = null;

	public AccionInsertarCable (Circuito canvas, Cable c) {
		this.circuito = canvas;
		this.conexion = c;
		this.aplicacion = circuito.getAplicacion();
	}

	/**
	 * Funcion que inserta la conexion en el circuito.
	 * 
	 * @param e Evento que desencadeno la invocacion de la funcion.
	 */
	public void actionPerformed (ActionEvent e) {
		// The count is read before the cable is added, and it is passed to the undo edit as the
		// cable's position.
		int posicion = circuito.getNumeroConexiones();
		UndoableEdit efectoDeLaAccion = new EfectoInsertarCable (circuito, this.conexion, posicion);
		// Se añade el cable al circuito.
		this.circuito.añadirConexion (this.conexion);
		// Any change to the circuit turns simulation off.
		this.circuito.getAplicacion().setSimulando (false);
		this.circuito.repaint();
		// Se guarda la descripcion del cable en el log.
		Componente componenteOrigen = conexion.getComponenteOrigen();
		Componente componenteDestino = conexion.getComponenteDestino();
		((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se inserta el cable que une los componentes Origen-"+
			componenteOrigen.getName()+"[" + componenteOrigen.getCentro().x + "," +
			componenteOrigen.getCentro().y+"]"+" Destino-"+componenteDestino.getName()+"["+
			componenteDestino.getCentro().x+","+	componenteDestino.getCentro().y+"]");

		// With the command "SinEfecto" the cable is still inserted and logged, but no undo edit is
		// posted. The event's command must not be null.
		if (!e.getActionCommand().equals("SinEfecto"))	this.aplicacion.getUndoableSupport().postEdit (efectoDeLaAccion);
	}
}
