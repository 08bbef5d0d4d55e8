package secd.componentes;

import java.awt.Point;

public class And extends Componente {
	public And(Point pt, int size) {
		this.setCentro(pt);
		this.setLado(size);
	}
	@Override
	public Componente getCopiaComponente() { throw new UnsupportedOperationException(); }
	@Override
	public String getName() { return "And"; }
	@Override
	public void posicionarPatillas(Point centroComponente) { throw new UnsupportedOperationException(); }
}
