package secd.acciones;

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
import secd.componentes.PuntoInterconexion;
import secd.efectos.EfectoInsertarComponente;
import secd.utilidades.Dialogo;
import secd.utilidades.Idioma;

/**
 * Accion que permite insertar un compenente en el circuito.
 */
public class AccionInsertarComponente extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Referencia a la aplicacion. */
	AplicacionInterface aplicacion = null;
	/** Referencia al circuito al que se insertara el componente. */
	Circuito circuito = null;
	/** Referencia al componente a insertar. */
	Componente componente = null;
	/** Modo sin confirmación de acciones */
	boolean modoSilencio = false;

	/**
	 * @param canvas Referencia al circuito donde se insertara el componente.
	 */
	public AccionInsertarComponente (Circuito canvas, Componente c) {
		this.circuito = canvas;
		this.componente = c;
		this.aplicacion = circuito.getAplicacion();
		this.modoSilencio = false;
	}

	/**
	 * The silent mode hides only the proximity warning. The out-of-bounds error and the
	 * blocked-cable dialog are still shown.
	 */
	public AccionInsertarComponente (Circuito circuitoEnPantalla, Componente c, boolean silencio) {
		this (circuitoEnPantalla, c);
		modoSilencio = silencio;
	}

	/**
	 * Funcion que inserta el componente en el circuito.
	 * 
	 * @param e Evento que desencadeno la invocacion de la funcion.
	 */
	public void actionPerformed (ActionEvent e) {
		// The count is taken before the component is added and is passed to the edit as its
		// position.
		int posicion = circuito.getNumeroElementos();
		boolean demasiadoCerca = false;
		// This list is filled only after the edit is built, so the edit must read it at undo time.
		List<Cable> cablesAfectados = new ArrayList<Cable> (); // Para el efecto-undo.
		UndoableEdit efectoDeLaAccion = new EfectoInsertarComponente (circuito, componente, posicion, cablesAfectados);

		// The bounds check runs before the component is added, so this early return leaves the
		// circuit unchanged and posts no edit.
		if (circuito.caeFuera (componente)) {
			Dialogo.mostrarMensajeError ((Aplicacion)aplicacion, Idioma.getString("ComponentesFuera"), 
					Idioma.getString("Error"));	
			if (this.componente instanceof PuntoInterconexion) ((Aplicacion) this.aplicacion).setErrorAlColocarPunto (true);
			return;
		}
		// Se añade el componente al circuito.
		this.circuito.añadirComponente (this.componente);

		this.componente.posicionarPatillas (this.componente.getCentro());
		
		// This is the same proximity margin of 10 that the move and point-insertion actions use.
		demasiadoCerca = this.circuito.hayColisionComponentes (this.componente, 10);
		if (!demasiadoCerca) {
			boolean deshacer = false;
			// Recorro todos los cables (de abajo a arriba) y compruebo si tiene algún conflicto.
			for (int i=this.circuito.getConexiones().size()-1; i>=0; i--) {
				Cable conexion = this.circuito.getConexiones().get(i);
				if (componente.impidePasoCable (conexion)) {
					// Si colisiona se intenta encontrar una ruta alternativa.
					this.circuito.borrarConexion (conexion); // Para no ser obstaculizado por si mismo.
					if (conexion.recalcularCamino()) {
						// Both branches record the cable and put it back in the circuit, so the
						// edit can restore it whichever way the route search ends.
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
			if (deshacer) {
				JOptionPane.showMessageDialog (((JFrame)this.aplicacion), 
						"No se puede insertar el nuevo componente en esa posición.\r\n"+
						"Obstaculiza el paso de una conexión existente para la que no es posible encontrar una ruta alternativa.\r\n" +
						"Por favor, inserte el componente en otro lugar.", "Error al insertar el nuevo componente.", JOptionPane.WARNING_MESSAGE);
					if (this.componente instanceof PuntoInterconexion) ((Aplicacion) this.aplicacion).setErrorAlColocarPunto (true);
					// On failure the edit is undone directly and never posted, so the rejected
					// insertion leaves no undo entry.
					efectoDeLaAccion.undo();
			} else {
				((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se inserta el componente "+this.componente.getName() + 
						" en el punto ["+this.componente.getCentro().x+","+this.componente.getCentro().y+"]");
				// Selection is cleared only when the insertion succeeds.
				circuito.deseleccionarTodosLosComponentes();
				if (!e.getActionCommand().equals("SinEfecto"))	this.aplicacion.getUndoableSupport().postEdit (efectoDeLaAccion);			
			}
		} else {
			if (!modoSilencio) JOptionPane.showMessageDialog (((JFrame)this.aplicacion), 
					Idioma.getString ("PosicionComponente"), Idioma.getString("ErrorInsertarComponente"), JOptionPane.WARNING_MESSAGE);
			if (this.componente instanceof PuntoInterconexion) 
				((Aplicacion)this.aplicacion).setErrorAlColocarPunto (true);
			// The proximity failure is rolled back the same way, with no undo entry.
			efectoDeLaAccion.undo();
		}
		this.circuito.repaint();
	}
}
