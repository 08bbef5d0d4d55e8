package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.efectos.EfectoSituarPuntos;

/**
 * Adds an interconnection point and a cable at each free input and output of a defined component.
 * All of them are recorded as one undoable edit.
 */
public class AccionSituarPuntos extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// Campos para manejar la aplicacion
	AplicacionInterface aplicacion = null;

	// Campos para manejar los componentes del circuito
	Circuito circuito = null;
	ComponenteDefinido componente = null;

	// Constructor de la accion
	public AccionSituarPuntos(Circuito canvas,
			ComponenteDefinido c) {
		circuito = canvas;
		aplicacion = circuito.getAplicacion();
		componente = c;
	}

	// Metodo principal de la accion SituarPuntos
	@Override
	public void actionPerformed(ActionEvent e) {
		List<PuntoInterconexion> puntosNuevos = new ArrayList<PuntoInterconexion>();
		List<Cable> cablesNuevos = new ArrayList<Cable>();
		// Built with empty lists that the loops below fill. The edit is posted once at the end,
		// even when nothing was added.
		UndoableEdit efectoDeLaAccion = new EfectoSituarPuntos(
				circuito, puntosNuevos, cablesNuevos);

		// Coloco las entradas y salidas libres del componente en cuestion en
		// puntos de interconexion predeterminados
		Point puntoComponenteDefnt;
		AbstractAction accionPunto, accionCable;
		PuntoInterconexion puntoInterconexion;
		Cable cable;
		int numeroPatilla = 0;
		// Inputs use a fixed 40-pixel offset. Outputs compute their own offset below.
		int distancia = 40;
		String nombrePunto;
		for (int i = 0; i < componente.getNumeroEntradas(); i++) {
			// Si la conexion ya esta ocupada paso a la siguiente
			if (componente.estaEntradaConectada(componente.getPatillaEntrada(i)))
				continue;

			// Calculo el punto de cada patilla
			puntoComponenteDefnt = componente.getPatillaEntrada(i);
			// A clone is needed because obtenerPatilla moves puntoPatilla, while the cable needs
			// the original pin position.
			Point puntoPatilla = (Point) puntoComponenteDefnt.clone();

			// Hallo el punto donde insertare el punto de interconexion
			numeroPatilla = obtenerPatilla(puntoPatilla, numeroPatilla, distancia);
			nombrePunto = componente.getNombreEntrada(i);

			// Redondeo el punto segun el panel en el que estoy
			puntoInterconexion = redondearPuntoPatilla(puntoPatilla, nombrePunto);

			// Verifico que el punto no caiga fuera
			if (circuito.caeFuera(puntoInterconexion))
				continue;

			// Verifico que el punto no colisione con otro ya construido
			if (circuito.hayColisionComponentes(puntoInterconexion, 10))
				continue;

			// Añado el punto sin provocar ninguna accion
			accionPunto = new AccionInsertarComponente(circuito,	puntoInterconexion, true);
			accionPunto.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
			puntosNuevos.add(puntoInterconexion);

			// Creo un cable y lo añado
			cable = circuito.crearNuevoCable(puntoInterconexion, componente,
					puntoInterconexion.getPatillaSalida(numeroPatilla),puntoComponenteDefnt);
			accionCable = new AccionInsertarCable(circuito, cable);
			accionCable.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
			cablesNuevos.add(cable);
		}

		for (int i = 0; i < componente.getNumeroSalidas(); i++) {
			// Si la conexion ya esta ocupada paso a la siguiente
			if (componente.estaSalidaConectada(componente.getPatillaSalida(i)))
				continue;

			// Calculo el punto de cada patilla
			puntoComponenteDefnt = componente.getPatillaSalida(i);
			Point puntoPatilla = (Point) puntoComponenteDefnt.clone();

			// Hallo el punto donde insertare el punto de interconexion
			distancia = 45 + (componente.getNombreSalida(i).length() * 4);
			numeroPatilla = obtenerPatilla(puntoPatilla, numeroPatilla, distancia);
			nombrePunto = componente.getNombreSalida(i);

			// Redondeo el punto segun el panel en el que estoy
			puntoInterconexion = redondearPuntoPatilla(puntoPatilla, nombrePunto);

			// Verifico que el punto no caiga fuera
			if (circuito.caeFuera(puntoInterconexion))
				continue;

			//Verifico que el punto no colisione con otro ya construido
			if (circuito.hayColisionComponentes(puntoInterconexion, 10))
				continue;

			// Añado el punto sin provocar ninguna accion
			accionPunto = new AccionInsertarComponente(circuito,	puntoInterconexion, true);
			accionPunto.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
			puntosNuevos.add(puntoInterconexion);

			// Creo un cable y lo añado
			cable = circuito.crearNuevoCable(componente, puntoInterconexion, puntoComponenteDefnt,
					puntoInterconexion.getPatillaSalida(numeroPatilla));
			accionCable = new AccionInsertarCable(circuito, cable);
			accionCable.actionPerformed(new ActionEvent(this, 1, "SinEfecto"));
			cablesNuevos.add(cable);
		}

		// Repinto el circuito
		circuito.repaint();

		// Registro el efecto para poder deshacerlo
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
	}

	// Crea el punto de interconexion etiquetado en la posicion redondeada de la patilla
	private PuntoInterconexion redondearPuntoPatilla(Point puntoPatilla, String nombrePunto) {
		PuntoInterconexion puntoInterconexion;
		// The temporary point is used only to obtain a centre to round. The returned point is
		// created fresh at the rounded position.
		PuntoInterconexion auxiliar = new PuntoInterconexion(puntoPatilla,
				10, circuito);
		Point puntoRedondeado = circuito.redondearPunto(auxiliar.getCentro());
		puntoInterconexion = (PuntoInterconexion)circuito.
			crearNuevoComponente("Punto",
				puntoRedondeado);
		puntoInterconexion.setEtiqueta(nombrePunto);
		puntoInterconexion.posicionarPatillas(puntoInterconexion.getCentro());
		return puntoInterconexion;
	}

	// Devuelve el numero de patilla y desplaza el puntoPatilla
	private int obtenerPatilla(Point puntoPatilla, int numeroPatilla, int distancia) {
		if (componente.estaEnDerecha(puntoPatilla)) {
			puntoPatilla.x = puntoPatilla.x + distancia;
			numeroPatilla = 0;
		} else if (componente.estaAbajo(puntoPatilla)) {
			puntoPatilla.y = puntoPatilla.y + distancia;
			numeroPatilla = 1;
		} else if (componente.estaEnIzquierda(puntoPatilla)) {
			puntoPatilla.x = puntoPatilla.x - distancia;
			numeroPatilla = 2;
		} else if (componente.estaArriba(puntoPatilla)) {
			puntoPatilla.y = puntoPatilla.y - distancia;
			numeroPatilla = 3;
		}
		return numeroPatilla;
	}
}
