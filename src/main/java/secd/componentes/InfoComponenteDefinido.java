package secd.componentes;

import javax.swing.JMenuItem;

/**
 * Une un componente definido (el prototipo del arbol) con su elemento del menu Componentes.
 */
public class InfoComponenteDefinido {
	private ComponenteDefinido componenteDefinido;
	private JMenuItem menuItem;

	public InfoComponenteDefinido(ComponenteDefinido componenteDefinido, JMenuItem menuItem) {
		this.componenteDefinido = componenteDefinido;
		this.menuItem = menuItem;
	}

	public ComponenteDefinido getComponenteDefinido() {
		return componenteDefinido;
	}

	public JMenuItem getMenuItem() {
		return menuItem;
	}
}
