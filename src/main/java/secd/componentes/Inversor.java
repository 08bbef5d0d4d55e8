package secd.componentes;

import java.awt.Point;

public class Inversor extends Componente {
	public Inversor(Point pt, int size) {
		this.setCentro(pt);
		this.setLado(size);
	}
	@Override
	public Componente getCopiaComponente() { throw new UnsupportedOperationException(); }
	@Override
	public String getName() { return "Inversor"; }
	@Override
	public void posicionarPatillas(Point centroComponente) { throw new UnsupportedOperationException(); }
}
