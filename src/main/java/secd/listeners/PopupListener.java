/*
 * Shows the project tree's context menus, with nothing happening while a simulation runs. The row
 * under the pointer is selected first so that the application's selected-node lookup returns it. A
 * non-leaf node gets the root menu with save enabled as the interface manager allows. A leaf
 * holding a defined component gets the item menu with delete and open enabled. A string leaf gets
 * that menu with delete disabled, and only when it matches the project name, or is "Nuevo" when
 * there is no project name. Every other leaf gets no menu.
 */
package secd.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import secd.Aplicacion;
import secd.componentes.ComponenteDefinido;
import secd.utilidades.Idioma;

/**
 * Listener del PopUp - Arbol de proyectos
 */
public class PopupListener extends MouseAdapter {

    Aplicacion aplicacion;
    JPopupMenu popup;
    JPopupMenu popupRoot;
    JMenuItem itemBorrar;
    JMenuItem itemAbrir;

    /**
     *
     * @param aplicacion Interfaz de la aplicación principal
     * @param popupMenu Menu contextual del arbol de proyecto
     * @param popupRootMenu Menu contextual de la ruta raiz del arbol de
     * proyectos
     */
    public PopupListener(
            Aplicacion aplicacion,
            JPopupMenu popupMenu,
            JPopupMenu popupRootMenu) {
        this.aplicacion = aplicacion;
        this.popup = popupMenu;
        this.popupRoot = popupRootMenu;

        // Positions expected in the item menu: 0 open, 1 delete; other entries are left as they
        // are.
        itemBorrar = (JMenuItem) popup.getComponent(1);
        itemBorrar.setIcon(aplicacion.getGestorInterfaz().getItemIconImage("borrar"));

        itemAbrir = (JMenuItem) popup.getComponent(0);
        itemAbrir.setIcon(aplicacion.getGestorInterfaz().getItemIconImage("abrircircuito"));
    }

    private void mostrarMenuContextual(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }

        // -1 means the pointer is not over any row, so no menu opens.
        int filaSeleccionada = aplicacion.getFilaSeleccionadaArbol(e);

        if (filaSeleccionada == -1) {
            return;
        }

        // Selecting the row first makes a right-click act on the row under the pointer, not on a
        // previously selected one.
        aplicacion.setFilaSeleccionadaArbol(filaSeleccionada);

        DefaultMutableTreeNode nodo
                = aplicacion.getNodoSeleccionadoArbol();

        if (nodo == null) {
            return;
        }

        if (!nodo.isLeaf()) {
            // The first entry of the root menu is treated as the save item.
            JMenuItem itemGuardar = (JMenuItem) popupRoot.getComponent(0);
            itemGuardar.
                    setEnabled(aplicacion.
                            getGestorInterfaz().isPermitidoGuardar());
            // The same item is inserted again at position 0; Swing removes a component from its
            // current parent before adding it, so the save item stays first.
            popupRoot.add(itemGuardar, 0);
            popupRoot.show(e.getComponent(), e.getX(), e.getY());
        } else {
            Object objetoAsociado = nodo.getUserObject();

            //Es un componente definido seleccionado
            if (objetoAsociado instanceof ComponenteDefinido) {

                // The selected component's name is recorded for the open and delete actions.
                aplicacion.
                        setNombreCircuitoSeleccionado(
                                ((ComponenteDefinido) objetoAsociado).
                                getNombreEspecifico());

                itemBorrar.setEnabled(true);
                itemBorrar.setText(Idioma.getString("QuitarComponente"));

                itemAbrir.setEnabled(true);
                itemAbrir.setText(Idioma.getString("AbrirComponente"));

                popup.show(e.getComponent(), e.getX(), e.getY());
            } else if (objetoAsociado instanceof String) {
                
                String nombreProyecto = aplicacion.getNombreProyecto();

                // Example: with no project name, a leaf "Nuevo" gets the menu and a leaf "Otro"
                // gets none; with project name "Sumador", only the leaf "Sumador" does.
                if ((nombreProyecto != null
                        && objetoAsociado.equals(nombreProyecto))
                        || (nombreProyecto == null
                        && (objetoAsociado.equals("Nuevo")))) {
                    aplicacion.setNombreCircuitoSeleccionado((String) objetoAsociado);
                    // The project node itself cannot be removed, so delete is shown disabled but
                    // relabelled the same way.
                    itemBorrar.setEnabled(false);
                    itemBorrar.setText(Idioma.getString("QuitarComponente"));

                    itemAbrir.setEnabled(true);
                    itemAbrir.setText(Idioma.getString("AbrirComponente"));

                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Actúa cuando se pulsa el ratón sobre el arbol de proyectos
     * @param e Evento de ratón
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Press and release both go through the same check and handler, so the popup trigger is
        // caught on either event.
        if (aplicacion.isSimulando()) {
            return;
        }

        mostrarMenuContextual(e);
    }

    /**
     * Actúa cuando se suelta el ratón sobre el arbol de proyectos
     * @param e Evento de ratón
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (aplicacion.isSimulando()) {
            return;
        }

        mostrarMenuContextual(e);
    }
}
