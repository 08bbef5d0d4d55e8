package secd.utilidades;

import secd.Circuito;

public class Printer {
	public Printer(Circuito circuito) {
	}
	public void print() { throw new UnsupportedOperationException(); }
}
