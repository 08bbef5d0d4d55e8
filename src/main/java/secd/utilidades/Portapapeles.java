package secd.utilidades;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Portapapeles de las acciones de copiar y pegar. Guarda los componentes y cables
 * originales, el area de referencia de la copia y el circuito.
 */
public class Portapapeles {

	// Componentes originales copiados, en el orden de la seleccion
	private List<Componente> componentes;

	// Cables originales copiados
	private List<Cable> conexiones;

	// Area de referencia: su esquina superior izquierda se lleva al punto de destino
	private Rectangle area;

	// Circuito en el que se copio
	private Circuito circuito;

	/**
	 * Constructor
	 * 
	 * @param componentes componentes seleccionados.
	 * @param conexiones cables seleccionados.
	 * @param area rectangulo de la seleccion.
	 * @param circuito circuito.
	 */
	public Portapapeles(List<Componente> componentes, List<Cable> conexiones, Rectangle area, Circuito circuito) {
		this.componentes = new ArrayList<Componente>(componentes);
		this.conexiones = new ArrayList<Cable>(conexiones);
		this.area = area;
		this.circuito = circuito;
	}

	public void setArea(Rectangle area) {
		this.area = area;
	}

	public List<Componente> getComponentes() {
		return componentes;
	}

	public List<Cable> getConexiones() {
		return conexiones;
	}

	/**
	 * Crea copias de los componentes, en el mismo orden, trasladadas de modo que la
	 * esquina superior izquierda del area, ajustada a la rejilla, quede en el destino. No se añaden al circuito.
	 * 
	 * @param destino punto donde se pega.
	 * @return las copias trasladadas.
	 */
	public List<Componente> getCopiaElementosTrasladados(Point destino) {
		List<Componente> copias = new ArrayList<Componente>();
		Point esquina = circuito.redondearPunto(area.getLocation());
		for (Componente c : componentes) {
			Componente copia = c.getCopiaComponente();
			// La copia comparte el centro del original: se le da un punto nuevo
			Point centro = new Point(destino.x + c.getCentro().x - esquina.x, destino.y + c.getCentro().y - esquina.y);
			copia.setCentro(centro);
			copia.posicionarPatillas(centro);
			copias.add(copia);
		}
		return copias;
	}

	/**
	 * Crea los cables entre las copias, trasladados igual que sus componentes, y los
	 * añade al circuito. Los cables que no unen dos componentes copiados, o que no se
	 * pueden conectar, no se crean.
	 * 
	 * @param nuevosElementos copias devueltas por getCopiaElementosTrasladados.
	 * @param destino punto donde se pega.
	 * @return los cables creados.
	 */
	public List<Cable> getCopiaConexionesTrasladadas(List<Componente> nuevosElementos, Point destino) {
		List<Cable> nuevasConexiones = new ArrayList<Cable>();
		Point esquina = circuito.redondearPunto(area.getLocation());
		int dx = destino.x - esquina.x;
		int dy = destino.y - esquina.y;
		for (Cable cable : conexiones) {
			int indiceOrigen = componentes.indexOf(cable.getComponenteOrigen());
			int indiceDestino = componentes.indexOf(cable.getComponenteDestino());
			if (indiceOrigen < 0 || indiceDestino < 0) {
				continue;
			}
			Componente componenteOrigen = nuevosElementos.get(indiceOrigen);
			Componente componenteDestino = nuevosElementos.get(indiceDestino);
			Point origen = new Point(cable.getCoordenadaOrigen().x + dx, cable.getCoordenadaOrigen().y + dy);
			Point fin = new Point(cable.getCoordenadaDestino().x + dx, cable.getCoordenadaDestino().y + dy);

			Cable cableNuevo = new Cable(circuito);
			cableNuevo.setOrigen(origen);
			cableNuevo.setDestino(fin);
			cableNuevo.setComponenteOrigen(componenteOrigen);
			cableNuevo.setComponenteDestino(componenteDestino);
			try {
				cableNuevo.conectarComponentes(componenteOrigen, origen, componenteDestino, fin);
			} catch (Exception e) {
				// No se puede conectar: se omite este cable
				continue;
			}
			cableNuevo.recalcularCamino();
			circuito.añadirConexion(cableNuevo);
			nuevasConexiones.add(cableNuevo);
		}
		return nuevasConexiones;
	}
}
