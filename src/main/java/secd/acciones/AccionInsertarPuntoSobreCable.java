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
import secd.componentes.PuntoInterconexion;
import secd.efectos.EfectoInsertarPuntoSobreCable;
import secd.utilidades.Idioma;

/**
 * Accion que se ejecuta cada vez que se debe de colocar un punto de interconexion sobre un cable.
 */
public class AccionInsertarPuntoSobreCable extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Referencia a la aplicacion. */
	AplicacionInterface aplicacion = null;

	/** Referencia al cable donde se colocara el componente. */
	Cable cableAfectado = null;
	
	/** Conjunto de cables que se acaban de crear y deben ser borrados del circuito para restablecer el estado */
	List<Cable> cablesNuevos = new ArrayList<Cable>();

	/** Referencia a la instancia del circuto en el que se coloca el punto. */
	Circuito circuito = null;

	/** Patilla de entrada del nuevo punto. */
	private int patillaEntrada;

	/** Patilla de salida del nuevo punto. */
	private int patillaSalida;

	/** Punto que se inserta sobre el cable. */
	PuntoInterconexion punto = null;

	public AccionInsertarPuntoSobreCable (Circuito canvas, PuntoInterconexion p, Cable cable) {
		this.circuito = canvas;
		this.punto = p;
		this.aplicacion = circuito.getAplicacion();
		cableAfectado = cable;
	}

	/**
	 * Esta funcion se ejecuta cuando se debe colocar el punto sobre el cable.
	 * Se pueden presentar dos casos:
	 * 1) El componente se coloca en una posicion donde colisiona con otros componentes (proximidad).
	 * 2) El componente se coloca sin colisionar. En este caso se debe de tomar el cable y hacerlo pasar a traves
	 * del componente.
	 */
	public void actionPerformed (ActionEvent e) {
		// The count is taken before the point is added. It is used both to remove the point again
		// on a collision and as its position in the edit.
		int posicion = circuito.getNumeroElementos();

		// Se añade el componente al circuito.
		circuito.añadirComponente (this.punto);

		// Se posicionan sus patillas de acuerdo con la posicion donde fue colocado.
		punto.posicionarPatillas (punto.getCentro());

		// Compruebo si el punto que se coloca colisiona con el resto (proximidad).
		boolean demasiadoCerca = this.circuito.hayColisionComponentes (punto, 10);
		// A collision removes the point and posts no edit. Only a successful split is undoable.
		if (demasiadoCerca) tratarErrorDemasiadoCerca (posicion);
		else ponerPunto (posicion);
		
		this.circuito.repaint();
	}

	/**
	 * Esta funcion trata la situacion en la que el componente colisiono con otro cuando se coloco.
	 * @param posicion Posicion del punto en la lista de elementos del circuito.
	 */
	private void tratarErrorDemasiadoCerca (int posicion) {
		JOptionPane.showMessageDialog ((JFrame)this.aplicacion, 
				Idioma.getString ("PosicionComponente"), Idioma.getString("ErrorInsertarComponente"), JOptionPane.WARNING_MESSAGE);
		((Aplicacion) this.aplicacion).setErrorAlColocarPunto (true);
		// This relies on the point sitting at the index equal to the element count before it was
		// added.
		circuito.borrarComponente (posicion);
	}

	/**
	 * El componente punto colisiona con un cable. Esta funcion parte el cable en dos
	 * que pasan por el punto. El cable anterior se borra.
	 */
	private void ponerPunto (int posicion) {
		// The edit is built while cablesNuevos is still empty. The next call fills that list, so
		// the edit must read it at undo time.
		UndoableEdit efectoDeLaAccion = new EfectoInsertarPuntoSobreCable (circuito, punto, posicion, cableAfectado, cablesNuevos);
		ponerPuntoSobreCable (this.punto, this.cableAfectado);
		// The new cables enter the circuit only after both have been created. If the split throws,
		// none are added and no edit is posted.
		for (Cable cable: cablesNuevos) circuito.añadirConexion (cable);
		// Unlike the other insert actions, this one always posts its edit, whatever the action
		// command.
		this.aplicacion.getUndoableSupport().postEdit (efectoDeLaAccion);
	}

	/**
	 * Calcula las patillas de entrada/salida del nuevo punto en relacion a un cable que pasa a traves.
	 * @param cable Cable que atraviesa el punto.
	 * @param puntoInterconexion Referencia al punto
	 */
	private void calcularPatillasEntradaSalida (Cable cable, PuntoInterconexion puntoInterconexion) {

		List<Point> camino = cable.getCamino();

		Point punto = puntoInterconexion.getCentro();
		// El punto no es un extremo del cable.
		if (camino.indexOf (punto) > 0 && camino.indexOf (punto) < camino.size()-1) {
			Point puntoAnterior = camino.get (camino.indexOf (punto)-1);
			Point puntoPosterior = camino.get (camino.indexOf (punto)+1);

			// La interconexion es horizontal.
			if (punto.y == puntoPosterior.y && punto.x >= puntoPosterior.x) {
				this.patillaEntrada = 2;
				this.patillaSalida = 0;
			} else if (punto.y == puntoPosterior.y && punto.x < puntoPosterior.x) {
				this.patillaEntrada = 0;
				this.patillaSalida = 2;
			} 	 // La interconexion es vertical.

			else if (punto.x == puntoPosterior.x && punto.y < puntoPosterior.y) {
				this.patillaEntrada  = 1;
				this.patillaSalida  = 3;
			} else {
				this.patillaEntrada = 3;
				this.patillaSalida = 1;
			}

			// Analizo el cambio de dirección.
			// Mirando hacia abajo.
			if (punto.x == puntoAnterior.x && punto.y == puntoPosterior.y && puntoPosterior.x > puntoAnterior.x && 
					puntoAnterior.y > punto.y && puntoPosterior.x > punto.x) {
				this.patillaEntrada = 3; 
				this.patillaSalida = 2;
			} 
			else if (punto.y == puntoAnterior.y && punto.x == puntoPosterior.x && puntoAnterior.x >= puntoPosterior.x && 
					puntoPosterior.y > punto.y && puntoAnterior.x > punto.x) {
				this.patillaEntrada = 2;
				this.patillaSalida = 3;
			} 
			else if (punto.x == puntoAnterior.x && punto.y == puntoPosterior.y && puntoAnterior.x > puntoPosterior.x && 
					puntoAnterior.y > punto.y && puntoPosterior.x < punto.x) {
				this.patillaEntrada = 3;
				this.patillaSalida = 0;
			} 
			else if (punto.x == puntoPosterior.x && punto.y == puntoAnterior.y && puntoAnterior.x <= puntoPosterior.x && 
					puntoPosterior.y > punto.y && puntoAnterior.x < punto.x) {
				this.patillaEntrada = 0;
				this.patillaSalida = 3;
			}
			// Mirando hacia arriba.
			
			else if (punto.x == puntoAnterior.x && punto.y == puntoPosterior.y && puntoAnterior.x > puntoPosterior.x && 
					puntoAnterior.y < punto.y && puntoPosterior.x < punto.x) {
				this.patillaEntrada = 1;
				this.patillaSalida = 0;
			} 
			else if (punto.x == puntoPosterior.x && punto.y == puntoAnterior.y && puntoAnterior.x < puntoPosterior.x && 
					puntoPosterior.y < punto.y && puntoAnterior.x < punto.x) {
				this.patillaEntrada = 0;
				this.patillaSalida = 1;
			} 
			else if (punto.x == puntoAnterior.x && punto.y == puntoPosterior.y && puntoPosterior.x > puntoAnterior.x && 
					puntoAnterior.y < punto.y && puntoPosterior.x > punto.x) {
				this.patillaEntrada = 1;
				this.patillaSalida = 2;
			} 
			else if (punto.x == puntoPosterior.x && punto.y == puntoAnterior.y && puntoAnterior.x >= puntoPosterior.x && 
					puntoPosterior.y < punto.y && puntoAnterior.x > punto.x) {
				this.patillaEntrada = 2;
				this.patillaSalida = 1;
			}

		} else { // El punto esta en uno de los extremos del cable.
			// At an end of the path the horizontal pairing is used: entry 0, exit 2.
			this.patillaEntrada = 0;
			this.patillaSalida = 2;
		}
	}

	/**
	 * Esta funcion rompe el cable por el punto en cuestion.
	 * @param puntoNuevoComoComponente Punto que se inserta sobre el cable.
	 * @param cable Cable que se rompe.
	 */
	private void ponerPuntoSobreCable (Componente puntoNuevoComoComponente, Cable cable) {
		PuntoInterconexion puntoNuevo = (PuntoInterconexion)puntoNuevoComoComponente;
		// Se posicionan sus patillas de acuerdo con la posicion donde fue colocado.
		puntoNuevo.posicionarPatillas (puntoNuevoComoComponente.getCentro());

		Componente componenteOrigen = cable.getComponenteOrigen();
		Componente componenteDestino = cable.getComponenteDestino();

		// The pins are computed from the cable's path before the cable is deleted below.
		calcularPatillasEntradaSalida (cable, puntoNuevo);

		// Guardo las coordendas originales del cable.
		Point coordenadaOrigen = cable.getCoordenadaOrigen();
		Point coordenadaDestino = cable.getCoordenadaDestino();
		
		// The log is written before deletion, while both end components are still linked to the
		// cable.
		anadirAlLog (componenteOrigen, componenteDestino);

		// Se borra el cable original.
		try {
			this.circuito.borrarConexion (cable);
			componenteOrigen.desconectarExtremoCable (coordenadaOrigen);
			componenteDestino.desconectarExtremoCable (coordenadaDestino);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure is rethrown unchecked, which also stops ponerPunto before it adds cables
			// or posts the edit.
			throw new RuntimeException (e.toString(), e);
		}
		// Se crean los dos nuevos cables que unen el cable con el nuevo punto.
		Point puntoIntermedio = puntoNuevoComoComponente.getPatillaSalida (this.patillaEntrada);
		cablesNuevos.add (this.circuito.crearNuevoCable (componenteOrigen, puntoNuevo, coordenadaOrigen, puntoIntermedio));
		// Se crea el otro cable.
		puntoIntermedio = puntoNuevoComoComponente.getPatillaSalida (this.patillaSalida);
		cablesNuevos.add (this.circuito.crearNuevoCable (puntoNuevo, componenteDestino, puntoIntermedio, coordenadaDestino));
	}

	/**
	 * Añade una descripcion del punto insertado al log. 
	 */
	private void anadirAlLog (Componente componenteOrigen, Componente componenteDestino) {
		((Aplicacion)this.aplicacion).añadirAlLogInfo ("Se inserta un punto sobre el cable que une los componentes Origen-"+
				componenteOrigen.getName()+"[" + componenteOrigen.getCentro().x + "," +
				componenteOrigen.getCentro().y+"]"+" Destino-"+componenteDestino.getName()+"["+
				componenteDestino.getCentro().x+","+	componenteDestino.getCentro().y+"]");
	}
}
