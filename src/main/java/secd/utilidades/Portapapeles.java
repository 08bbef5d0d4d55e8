package secd.utilidades;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class Portapapeles {
	public Portapapeles(List<Componente> componentes, List<Cable> conexiones, Rectangle area, Circuito circuito) {
	}
	public void setArea(Rectangle area) { throw new UnsupportedOperationException(); }
	public List<Componente> getComponentes() { throw new UnsupportedOperationException(); }
	public List<Cable> getConexiones() { throw new UnsupportedOperationException(); }
	public List<Componente> getCopiaElementosTrasladados(Point destino) { throw new UnsupportedOperationException(); }
	public List<Cable> getCopiaConexionesTrasladadas(List<Componente> nuevosElementos, Point destino) { throw new UnsupportedOperationException(); }
}
