package secd.acciones;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Idioma;
import secd.utilidades.Portapapeles;

/**
 * Esta clase se encarga de realizar la accion de copiar uno o varios
 * componentes, asi como cables.
 * 
 */
public class AccionCopiar extends AbstractAction {

	private static final long serialVersionUID = 1L;

	// Acceso a la aplicacion
	AplicacionInterface aplicacion;

	// Acceso al circuito
	Circuito circuito;

	// Portapapeles
	public static Portapapeles elementosCopiados;

	/**
	 * Constructor
	 * 
	 * @param cir
	 *            Circuito.
	 */
	public AccionCopiar(Circuito cir) {
		// The clipboard is a static field shared by every circuit and action instance. Each copy
		// replaces it.
		circuito = cir;
		aplicacion = circuito.getAplicacion();
	}

	/**
	 * Invocado cuando el usuario ejecuta la accion de copiar
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Componentes a copiar.
		List<Componente> componentesSeleccionados = circuito.getComponentesSeleccionados();

		// One label is queued per selected component, in selection order, after the previous
		// labels are cleared. An unlabelled PuntoInterconexion gets null, a labelled one gets its
		// label with the "CopiaDe" prefix, and any other component gets an empty string.
		AccionPegar.borraEtiquetas();

		// Agrega etiquetas si son puntos de interconexion
		for (int i = 0; i < componentesSeleccionados.size(); i++) {

			// Accede al componente.
			Componente componente = componentesSeleccionados.get(i);

			// Si es un Punto de interconexion, se antepone el texto de copia a
			// la etiqueta.
			if (componente instanceof PuntoInterconexion) {

				if (((PuntoInterconexion) componente).getEtiqueta() == null) {
					// El usuario no habia dado ninguna etiqueta para el Punto
					// de interconexion: se guarda una etiqueta nula.
					AccionPegar.guardaEtiqueta(null);
				} else {
					// Actualizar etiqueta. El usuario ya habia marcado el Punto
					// de interconexion y por lo tanto su etiqueta
					AccionPegar.guardaEtiqueta(Idioma.getString("CopiaDe") + " " + ((PuntoInterconexion) componente).getEtiqueta());
				}

			} else {
				// Actualizar etiqueta para los componentes que no sean Puntos
				// de interconexion-> se guarda una etiqueta vacia.
				AccionPegar.guardaEtiqueta("");
			}
		}

		// Cables a copiar
		List<Cable> conexionesSeleccionadas = circuito.getConexionesSeleccionadas();

		// Crear portapapeles.
		elementosCopiados = new Portapapeles(componentesSeleccionados, conexionesSeleccionadas, circuito.getRectanguloSeleccionAnterior(), circuito);

		// Si solo se copia un componente, el area del portapapeles se calcula
		// a partir del centro y del lado del componente.
		if (componentesSeleccionados.size() == 1) {
			// Objeto
			Componente c = componentesSeleccionados.get(0);
			// Rectangulo
			Rectangle area = new Rectangle();
			// Inicializar
			area.x = (int) (c.getCentro().getX() - c.getLado() / 2);
			// The area starts at the centre minus half the side. With centre (100,60) and lado 40
			// this gives x=80 and y=40. With more than one component, the previous selection
			// rectangle is kept.
			area.y = (int) (c.getCentro().getY() - c.getLado() / 2);
			// Width and height are the full side: lado 40 gives a 40 by 40 area.
			area.width = c.getLado();
			area.height = c.getLado();
			// Almacenar
			elementosCopiados.setArea(area);
		}

		// Permitir pegar.
		((Aplicacion) aplicacion).getGestorInterfaz().permitirPegar(true);

		// Añadir al Log
		for (Componente c : elementosCopiados.getComponentes()) {
			((Aplicacion) aplicacion).añadirAlLogInfo("Se copia el componente " + c.getName() + "[" + c.getCentro().x + "," + c.getCentro().y + "]");
		}

		// Conexion que se copia
		for (Cable c : elementosCopiados.getConexiones()) {

			// Obtener componentes
			Componente componenteOrigen = c.getComponenteOrigen();
			// Both ends of every copied cable must be non-null for the log line.
			Componente componenteDestino = c.getComponenteDestino();

			// Añadir al Log.
			((Aplicacion) aplicacion).añadirAlLogInfo("Se copia el cable que une los componentes " + "Origen-" + componenteOrigen.getName() + "[" + componenteOrigen.getCentro().x + ","
					+ componenteOrigen.getCentro().y + "]" + " Destino-" + componenteDestino.getName() + "[" + componenteDestino.getCentro().x + "," + componenteDestino.getCentro().y + "]");
		}

	}

}
