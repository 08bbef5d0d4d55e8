package secd.utilidades;

/**
 * Desplazamiento entero (x, y) respecto a un punto de referencia. Es mutable: cada patilla o
 * componente debe tener su propia instancia.
 */
public class Distancia {
	public int x;
	public int y;

	public Distancia(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Distancia(Distancia otra) {
		this(otra.x, otra.y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
