package secd;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Clase que extiende a DefaultMutableTreeNode para que ningun nodo del arbol
 * se considere hoja.
 * 
 */
public class AplicacionModeloArbol extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/** Constructor */
	public AplicacionModeloArbol(String etiqueta) {
		super(etiqueta);
	}

	/**
	 * Todos los nodos se tratan como nodos de rama, de modo que se muestran
	 * de la misma forma.
	 */
	@Override
	public boolean isLeaf() {
		// Returning false even for nodes with no children makes a JTree draw every node with the
		// branch icon instead of the leaf icon.
		return false;
	}

}
