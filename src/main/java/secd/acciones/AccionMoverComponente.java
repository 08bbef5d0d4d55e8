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
import secd.efectos.EfectoMoverComponente;

/**
 * Accion que coloca en su posicion final un componente que se ha movido.
 */
public class AccionMoverComponente extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Referencia a la aplicacion. */
	AplicacionInterface aplicacion = null;
	/** Referencia a la instancia del circuito en el que se mueve el componente. */
	Circuito circuito = null;
	/**
	 * The component being dropped.
	 */
	Componente componenteMoviendose;
	/** Punto inicial donde se encontraba el componente. */
	Point posicionInicial = null;

	/**
	 * Constructor de la clase.
	 */
	public AccionMoverComponente (Circuito canvas, Componente c, Point puntoInicial) {
		this.circuito = canvas;
		this.aplicacion = circuito.getAplicacion();
		componenteMoviendose = c;
		this.posicionInicial = puntoInicial;
	}

	/**
	 * Coloca el componente soltado en su posicion final y recalcula los cables
	 * afectados. Si no es posible, se deshace el movimiento.
	 * @param e Evento que desencadeno la ejecucion de la funcion.
	 */
	public void actionPerformed (ActionEvent e) {
		boolean deshacer = false;
		// Si el componente se esta moviendo, lo mando a su posicion final pues ha sido soltado.
		if (componenteMoviendose.isMoviendose()) {
			componenteMoviendose.setMoviendose (false);
			Point nuevaPosicion = this.circuito.redondearPunto (componenteMoviendose.getCentro());

			componenteMoviendose.setCentro (nuevaPosicion);
			componenteMoviendose.posicionarPatillas (nuevaPosicion);

			// Compruebo si se ha caido fuera del circuito, ya en la posicion ajustada a la rejilla.
			if (this.circuito.caeFuera (componenteMoviendose)) deshacer = true;
			
			// Esto se ejecuta tambien cuando se hace clik sobre un compnente pero no se efectua ningun movimiento.
			if (posicionInicial.equals (nuevaPosicion)) {
				this.circuito.repaint();
				return;
			}
			
			// Cable redrawing is skipped when the component is already out of bounds. A true
			// result from redibujarConexiones also cancels the move.
			if (!deshacer) deshacer = componenteMoviendose.redibujarConexiones();

			List<Cable> cablesAfectados = new ArrayList<Cable>(); // Para el efecto-undo.
			// The edit is built before the loop fills cablesAfectados, so it must read the list at
			// undo time.
			UndoableEdit efectoDeLaAccion = new EfectoMoverComponente (this.circuito, this.componenteMoviendose, this.posicionInicial, 
					nuevaPosicion, cablesAfectados);
	
			// Compruebo si el componente que se coloca colisiona con otro al ponerse (proximidad).
			if (!circuito.hayColisionComponentes (componenteMoviendose, 10)) {
				// Recorro todos los cables (de abajo a arriba) y compruebo si tiene algún conflicto.
				for (int i=this.circuito.getConexiones().size()-1; i>=0; i--) {
					Cable conexion = this.circuito.getConexiones().get(i);
					// Me puede colisionar solo si la conexion no es de este componente.
					if (!conexion.esConexionDe (componenteMoviendose) && componenteMoviendose.impidePasoCable (conexion)) {
						// Si colisiona se intenta encontrar una ruta alternativa.
						this.circuito.borrarConexion (conexion); // Para no ser obstaculizado por si mismo.
						if (conexion.recalcularCamino()) {
							cablesAfectados.add (conexion);
							this.circuito.añadirConexion (conexion);
							deshacer = true;
							break;
						} else {
							cablesAfectados.add (conexion);
							this.circuito.añadirConexion (conexion);
						}
					}
				}
			} else deshacer = true;
	
			if (deshacer) {
				// The warning is shown only if some cable was touched. Out-of-bounds, proximity
				// and redraw failures are undone silently.
				if (cablesAfectados.size() != 0) {				
					// Un cable no es conectable por lo que se borran los cables alternativos que pudieran haberse creado.
					JOptionPane.showMessageDialog ((JFrame) this.aplicacion, 
							"No se puede colocar el componente en esa posición.\r\n"+
							"Obstaculiza el paso de una conexión existente para la que no es posible encontrar una ruta alternativa.\r\n" +
							"Por favor, coloque el componente en otro lugar.", "Error al mover el componente.", JOptionPane.WARNING_MESSAGE);
					efectoDeLaAccion.undo();
				} else efectoDeLaAccion.undo();
			} else {
				((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se mueve el componente "+this.componenteMoviendose.getName() + 
						"["+this.posicionInicial.x+","+this.posicionInicial.y+"] a las coordenadas ["+this.componenteMoviendose.getCentro().x
						+","+this.componenteMoviendose.getCentro().y+"]");
				// Only a successful move is logged and posted for undo.
				this.aplicacion.getUndoableSupport().postEdit (efectoDeLaAccion);
			}
			circuito.repaint();
		}
	}
}
