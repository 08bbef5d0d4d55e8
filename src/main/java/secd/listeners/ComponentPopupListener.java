/*
 * Shows the circuit canvas's context menu and sets which of its items are enabled. Both press and
 * release are routed here, and only the event the platform flags as the popup trigger goes on.
 * When the current tool is not selection, the trigger just switches to selection and no menu
 * appears. Otherwise the pointer, scaled into circuit coordinates, decides the path: over a
 * component it is selected and the items are set from its kind and the current selection, over
 * empty space everything is deselected and only paste may stay enabled. During simulation the
 * editing items are disabled afterwards.
 */
package secd.listeners;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.utilidades.Idioma;

/**
 * Listener que gestiona el PopUp de las operaciones sobre el circuito
 */
public class ComponentPopupListener extends MouseAdapter {

    /**
     * The menu items are looked up by position in the popup once, in the constructor, and then
     * only toggled and relabelled.
     */
    Aplicacion aplicacion;
    Circuito circuito;
    JPopupMenu popup;
    JMenuItem itemAbrir;
    JMenuItem itemVerNombres;
    JMenuItem itemCopiar;
    JMenuItem itemPegar;
    JMenuItem itemGirar;
    JMenuItem itemAlinearV;
    JMenuItem itemAlinearH;
    JMenuItem itemBorrar;
    JMenuItem itemSituarPuntos;

    /**
     *
     * @param aplicacion Interfaz de la aplicación principal
     * @param circuito Circuito asociado a la operación
     * @param popupMenu Menú contextual de las operaciones sobre el circuito
     */
    public ComponentPopupListener(
            AplicacionInterface aplicacion, Circuito circuito,
            JPopupMenu popupMenu) {
        this.aplicacion = (Aplicacion) aplicacion;
        this.circuito = circuito;
        this.popup = popupMenu;

        // Expected positions: 0 open, 1 show/hide names, 2 label points, 4 copy, 5 paste, 6
        // rotate, 7 align horizontally, 8 align vertically, 9 delete; position 3 is never read.
        // Reordering the menu changes which item each field controls, and a non-JMenuItem at one
        // of these positions throws ClassCastException.
        itemAbrir = (JMenuItem) popup.getComponent(0);
        itemAbrir.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("abrircircuito"));

        itemGirar = (JMenuItem) popup.getComponent(6);
        itemGirar.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("girar"));

        itemAlinearH = (JMenuItem) popup.getComponent(7);
        itemAlinearH.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("alinearh"));

        itemAlinearV = (JMenuItem) popup.getComponent(8);
        itemAlinearV.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("alinearv"));

        itemBorrar = (JMenuItem) popup.getComponent(9);
        itemBorrar.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("borrar"));

        itemVerNombres = (JMenuItem) popup.getComponent(1);
        itemVerNombres.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("ocultarmostrar"));

        itemCopiar = (JMenuItem) popup.getComponent(4);
        itemCopiar.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("copiar"));
        itemPegar = (JMenuItem) popup.getComponent(5);
        itemPegar.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("pegar"));

        itemSituarPuntos = (JMenuItem) popup.getComponent(2);
        itemSituarPuntos.setIcon(this.aplicacion.getGestorInterfaz().getItemIconImage("puntoetiqueta"));
    }
    
    private void mostrarMenuContextual(MouseEvent e) {
        // Press and release both arrive here; only the one flagged as the platform's popup trigger
        // continues.
        if (!e.isPopupTrigger()) {
            return;
        }

        // Integer division truncates: a click at (250, 131) with scale 2 becomes (125, 65).
        Point puntoCursor = new Point(
                e.getPoint().x / aplicacion.getEscalaCircuito(),
                e.getPoint().y / aplicacion.getEscalaCircuito());

        // se muestra el menú de la operación seleccionar
        if (!(aplicacion.getComponenteActual().equals("Seleccionar"))) {
            // With an insertion tool active, the first right-click only returns to selection mode,
            // resets the cursor and repaints; a second one is needed to see the menu.
            aplicacion.accionSeleccionar();
            circuito.setCursorActual(Cursor.DEFAULT_CURSOR);
            circuito.repaint();
            return;
        }

        // se comprueba si el ratón está sobre un componente sobre el que se
        // pueden realizar operaciones
        boolean ratonSobreComponente = circuito.hayComponenteEn(puntoCursor);

        if (ratonSobreComponente) {
            mostrarMenuContextualSobreComponente(e, puntoCursor);
        } else {
            // Over empty space nothing stays selected, and only paste can be enabled, as the
            // interface manager allows.
            circuito.deseleccionarTodosLosComponentes();
            itemAbrir.setEnabled(false);
            itemBorrar.setEnabled(false);
            itemVerNombres.setEnabled(false);
            itemGirar.setEnabled(false);
            itemAlinearH.setEnabled(false);
            itemAlinearV.setEnabled(false);
            itemCopiar.setEnabled(false);
            itemPegar.setEnabled(aplicacion
                    .getGestorInterfaz().isPermitidoPegar());
            // The label-points item is hidden, not just disabled, outside defined components.
            itemSituarPuntos.setVisible(false);
            popup.show(e.getComponent(), e.getX(), e.getY());
        }

        // no se pueden realizar operaciones si se está simulando
        if (aplicacion.isSimulando()) {
            // This runs after the popup is shown and overrides the enabling done above; open and
            // show/hide names are not touched, so they keep whatever state was just set.
            itemBorrar.setEnabled(false);
            itemGirar.setEnabled(false);
            itemAlinearH.setEnabled(false);
            itemAlinearV.setEnabled(false);
            itemCopiar.setEnabled(false);
            itemPegar.setEnabled(false);
            itemSituarPuntos.setEnabled(false);
        }
    }

    // Tratamiento cuando el ratón se posiciona por encima de un componente
    private void mostrarMenuContextualSobreComponente(MouseEvent e, Point puntoCursor) {
        Componente componenteSeleccionado = null;

        // Every match overwrites the previous one, so the last component in the list containing
        // the point wins.
        for (int i = 0; i < circuito.getComponentes().size(); i++) {
            Componente c = circuito.getComponentes().get(i);
            if (c.contains(puntoCursor)) {
                componenteSeleccionado = c;
            }
        }

        // Cables are scanned after components, so a cable containing the point overrides any
        // component found there.
        for (int i = 0; i < circuito.getConexiones().size(); i++) {
            Cable cable = circuito.getConexiones().get(i);
            if (cable.contains(puntoCursor)) {
                componenteSeleccionado = cable;
            }
        }

        circuito.repaint();

        // A component that was already selected keeps the rest of the selection, so the alignment
        // items can act on a group; otherwise it becomes the only selection.
        if (!componenteSeleccionado.isSeleccionado()) {
            circuito.deseleccionarTodosLosComponentes();
        }

        componenteSeleccionado.setSeleccionado(true);
        itemBorrar.setEnabled(true);
        itemPegar.setEnabled(false);
        itemCopiar.setEnabled(true);
        itemSituarPuntos.setVisible(false);

        if (componenteSeleccionado.puedeGirar()) {
            itemGirar.setEnabled(true);
        } else {
            itemGirar.setEnabled(false);
        }

        // Alignment is offered only when more than one component is selected, including the one
        // just selected.
        if (circuito.hayVariosComponentesSeleccionados()) {
            itemAlinearH.setEnabled(true);
            itemAlinearV.setEnabled(true);
        } else {
            itemAlinearH.setEnabled(false);
            itemAlinearV.setEnabled(false);
        }

        if (componenteSeleccionado instanceof ComponenteDefinido) {
            ComponenteDefinido componenteDefinido
                    = (ComponenteDefinido) componenteSeleccionado;

            itemVerNombres.setEnabled(true);
            itemAbrir.setEnabled(true);

            itemSituarPuntos.setVisible(true);
            itemSituarPuntos.setEnabled(true);

            itemAbrir.setText(Idioma.getString("AbrirCircuitoMenu"));

            // The name is stored on the application so the open action knows which circuit to
            // open.
            aplicacion.
                    setNombreCircuitoSeleccionado(
                            componenteDefinido.getNombreEspecifico());

            aplicacion.getGestorInterfaz().permitirIrAtras(true);

            // The label toggles: a component showing its pins offers "hide", otherwise "show".
            if (componenteDefinido.getMostrarPatillas()) {
                itemVerNombres.setText(Idioma.getString("OcultarCircuitoMenu"));
            } else {
                itemVerNombres.setText(Idioma.getString("MostrarCircuitoMenu"));
            }
        } else {
            itemAbrir.setEnabled(false);
            // The open label is reset here as well, so every path through this method leaves the
            // same text on it.
            itemAbrir.setText(Idioma.getString("AbrirCircuitoMenu"));
            itemVerNombres.setEnabled(false);
        }

        popup.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * Muestra el menu contextual para las operaciones sobre los componentes
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Handling press and release alike covers platforms that raise the popup trigger on either
        // one.
        mostrarMenuContextual(e);
        this.aplicacion.getGestorInterfaz().activarOpcionesMenu();
    }
    
    /**
     * Muestra el menu contextual para las operaciones sobre los componentes
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        mostrarMenuContextual(e);
        this.aplicacion.getGestorInterfaz().activarOpcionesMenu();
    }
}
