package secd.componentes;

import java.awt.Point;

public class Nand extends Componente {
	public Nand(Point pt, int size) {
		this.setCentro(pt);
		this.setLado(size);
	}
	@Override
	public Componente getCopiaComponente() { throw new UnsupportedOperationException(); }
	@Override
	public String getName() { return "Nand"; }
	@Override
	public void posicionarPatillas(Point centroComponente) { throw new UnsupportedOperationException(); }
}
