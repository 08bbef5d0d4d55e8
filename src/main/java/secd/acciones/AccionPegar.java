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
import secd.efectos.EfectoPegar;
import secd.utilidades.Dialogo;
import secd.utilidades.Idioma;
import secd.utilidades.Portapapeles;

/**
 * Pastes the components last copied by AccionCopiar at a rounded destination. On collision or a
 * lost cable the paste is reverted and no edit is posted.
 */
public class AccionPegar extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// Metodos necesarios para guardar las etiquetas de los puntos de interconexion
	static List<String> etiquetas = new ArrayList<String>();
	public static void borraEtiquetas() { etiquetas.clear(); }
	public static void guardaEtiqueta(String s) { etiquetas.add(s); }

	// Campos para manejar el log de la aplicacion
	AplicacionInterface aplicacion = null;

	// Campos para manejar los componentes del circuito
	Circuito circuito = null;
	Portapapeles elementosCopiados;
	Point puntoDestino = null;

	// Constructor de la accion
	public AccionPegar(Circuito cir, Point destino) {
		circuito = cir;
		aplicacion = circuito.getAplicacion();
		// The clipboard is read when the action is built. A later copy is not seen by this
		// instance.
		elementosCopiados = AccionCopiar.elementosCopiados;
		puntoDestino = circuito.redondearPunto(destino);
	}

	// Metodo principal de la accion de pegar componentes en el circuito
	@Override
	public void actionPerformed(ActionEvent e) {
		List<Componente> nuevosElementos;
		List<Cable> nuevasConexiones;
		Cable cable;
		Componente componente;
		boolean deshacer = false;

		// Obtengo la lista de componentes que se han de pegar
		if (elementosCopiados == null) return;
		nuevosElementos = elementosCopiados.getCopiaElementosTrasladados(puntoDestino);

		// Compruebo cada uno de los componentes que se van a pegar
		for (int i=0; i < nuevosElementos.size(); i++) {
			componente = nuevosElementos.get(i);

			// Compruebo que el componente no se solape con ninguno ya construido
			if (circuito.hayColisionComponentes(componente, 10)) {
				deshacer = true;
				JOptionPane.showMessageDialog((JFrame) aplicacion,
						Idioma.getString("ErrorAlPegar"), "Error",
						JOptionPane.WARNING_MESSAGE);
				break;
			}
		}

		// Lista de las conexiones que se crean al pegar
		nuevasConexiones = new ArrayList<Cable>();
		if (!deshacer) {
			// Verifico que todos los componentes estan dentro del circuito
			boolean caeFuera = false;
			int anchoCircuito = circuito.getWidth();
			int altoCircuito = circuito.getHeight();
			for (int i=0; i < nuevosElementos.size(); i++) {
				componente = nuevosElementos.get(i);
				// Si este componente cae fuera termino el proceso
				Point centro = componente.getCentro();
				// A centre must lie strictly inside the panel and below y = 25. A centre at y = 25
				// is rejected, and one at y = 26 is accepted.
				if ((centro.getX() >= anchoCircuito)||(centro.getY() >= altoCircuito)||
						(centro.getX() <= 0)||(centro.getY() <= 25))
						caeFuera = true;

				// Si es un punto de interconexion le asigno su etiqueta
				if (componente instanceof PuntoInterconexion) {
					((PuntoInterconexion)componente).setEtiqueta(etiquetas.get(i));
				}
			}
			if (caeFuera) {
				Dialogo.mostrarMensajeError((Aplicacion)aplicacion,
					Idioma.getString("ComponentesFuera"),
					Idioma.getString("Error"));
				// Returns without undo or edit because nothing has been added to the circuit yet.
				return;
			}

			// Lo añado a la lista de componentes del circuito sin provocar ninguna accion
			circuito.añadirComponentes(nuevosElementos);

			// Genero las consexiones a partir del grupo de componentes de forma intrinseca
			nuevasConexiones = elementosCopiados.getCopiaConexionesTrasladadas(
					nuevosElementos, puntoDestino);

			// Fewer rebuilt cables than copied ones means some could not be recreated, so the
			// whole paste is reverted.
			if (nuevasConexiones.size() < elementosCopiados.getConexiones().size()) {
				JOptionPane.showMessageDialog((JFrame) aplicacion,
						Idioma.getString("ErrorAlPegar2"), "Error",
						JOptionPane.WARNING_MESSAGE);
				deshacer = true;
			}

			// Simulation is switched off even when the paste is about to be reverted.
			circuito.getAplicacion().setSimulando(false);
		}

		// Ahora sera necesario verificar que no haya cables pasado por encima de
		// los componentes que se acaban d pegar
		// En caso de ser asi debe hacerse un undo de todo lo que se habia hecho
		List<Cable> cablesAfectados = new ArrayList<Cable>();
		if (!deshacer) {
			// Same rerouting pass as when moving a group: runs from the end because the list is
			// modified inside, and any cable that cannot be rerouted forces an undo.
			for (int i = circuito.getConexiones().size()-1; i >= 0; i--) {
				cable = circuito.getConexiones().get(i);
				for (int j = 0; j < nuevosElementos.size(); j++) {
					componente = nuevosElementos.get(j);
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

		// Built only after all three lists are final, because undo() may run right away.
		UndoableEdit efectoDeLaAccion = new EfectoPegar(circuito,
				nuevosElementos, nuevasConexiones, cablesAfectados);
		if (!deshacer) {
			// Añado la operacion al log de la aplicacion
			for (Componente c: nuevosElementos) {
				((Aplicacion)aplicacion).añadirAlLogInfo("Se pega el componente " + c.getName() +
						" en el punto [" + c.getCentro().x + "," + c.getCentro().y + "]");
			}
			aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);

			// Deselecciono todos los componentes del ultimo grupo copiado
			List<Componente> elementosAntiguos = elementosCopiados.getComponentes();
			List<Cable> cablesAntiguos = elementosCopiados.getConexiones();
			for (int i=0; i < elementosAntiguos.size(); i++) {
				Componente c = elementosAntiguos.get(i);
				c.setSeleccionado(false);
			}
			for (int i=0; i < cablesAntiguos.size(); i++) {
				Cable c = cablesAntiguos.get(i);
				c.setSeleccionado(false);
			}

			// Selecciono el grupo de componentes y cables que se acaban de pegar
			circuito.deseleccionarTodosLosComponentes();
			for (int i = 0; i < nuevosElementos.size(); i++) {
				Componente c = nuevosElementos.get(i);
				c.setSeleccionado(true);
			}
			for (int i = 0; i < nuevasConexiones.size(); i++) {
				Cable c = nuevasConexiones.get(i);
				c.setSeleccionado(true);
			}
			circuito.setAcaboDePegar(true);

			// Activo y desactivo las opciones del menu disponibles
			((Aplicacion)aplicacion).getGestorInterfaz().activarOpcionesMenu();
		} else {
			// Aqui debe hacerse un undo de todo lo realizado
			efectoDeLaAccion.undo();
		}

		// Repinto el circuito
		circuito.repaint();
	}
}
