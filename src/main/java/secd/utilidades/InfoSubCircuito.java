/*
 * Mutable pair of a ComponenteDefinido and a subcircuit name, both null until set. The fields are
 * package-private, so secd.utilidades code can also write them directly.
 */
package secd.utilidades;

import secd.componentes.ComponenteDefinido;

public class InfoSubCircuito{
	ComponenteDefinido componenteDefinido;
	String nombreSubCircuito;
	public ComponenteDefinido getComponenteDefinido() {
		return componenteDefinido;
	}
	public String getNombreSubCircuito() {
		return nombreSubCircuito;
	}
	public void setComponenteDefinido(ComponenteDefinido componenteDefinido) {
		this.componenteDefinido = componenteDefinido;
	}
	public void setNombreSubCircuito(String nombreSubCircuito) {
		this.nombreSubCircuito = nombreSubCircuito;
	}
}
