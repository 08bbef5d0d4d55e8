package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Looks for every component and cable under the clicked point, logs each hit, and enables the menu
 * options only if there was at least one.
 */
public class AccionSeleccionarComponente extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// Campos para manejar el log de la aplicacion
	AplicacionInterface aplicacion = null;

	// Campos para manejar los componentes del circuito
	Circuito circuito = null;
	Point punto = null;

	// Constructor de la accion
	public AccionSeleccionarComponente(Circuito canvas, Point puntoClic) {
		circuito = canvas;
		aplicacion = circuito.getAplicacion();
		punto = puntoClic;
	}

	// Metodo principal de la accion seleccionar componentes del circuito
	@Override
	public void actionPerformed(ActionEvent e) {
		List<Componente> componentes = circuito.getComponentes();
		List<Cable> conexiones = circuito.getConexiones();
		boolean hayAlguno = false;
		Cable cable;
		Componente componenteOrigen,componenteDestino;
		Componente componente;


		// Selecciono cada uno de los componentes que intersectan con el punto
		// en que se ha hecho clic
		for (int i = 0; i < componentes.size(); i++) {
			componente = componentes.get(i);
			// Every overlapping component is logged, not only the topmost one.
			if(componente.contains(punto)){
				hayAlguno = true;
				((Aplicacion)aplicacion).añadirAlLogInfo("Se selecciona el componente " + componente.getName() + "[" + componente.getCentro().x + "," + componente.getCentro().y + "]");
			}
		}
		//Selecciono cada uno de los cables que intersectan con el punto
		//en que se ha hecho clic
		for (int i = 0; i < conexiones.size(); i++) {
			cable = conexiones.get(i);
			// Origin and destination are read for every cable, but they are only used when the
			// cable is hit.
			componenteOrigen = cable.getComponenteOrigen();
			componenteDestino = cable.getComponenteDestino();
			if(cable.contains(punto)){
				hayAlguno = true;
				((Aplicacion)aplicacion).añadirAlLogInfo("Se selecciona el cable que une los componentes Origen-" + componenteOrigen.getName() + "[" + componenteOrigen.getCentro().x + "," + componenteOrigen.getCentro().y + "]"+ " Destino-" + componenteDestino.getName() + "[" + componenteDestino.getCentro().x + "," + componenteDestino.getCentro().y + "]");
			}
		}

		// Activo y desactivo las opciones del menu disponibles
		if (hayAlguno) {
			((Aplicacion)aplicacion).getGestorInterfaz().activarOpcionesMenu();
		} else {
			((Aplicacion)aplicacion).getGestorInterfaz().desactivarOpcionesMenu();
		}

		// Repinto el circuito
		circuito.repaint();
	}
}
