package secd.listeners;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import secd.Aplicacion;

/**
 * Listener Acción para el combo de entornos y macros
 */
public class ComboListener implements ItemListener {

    Aplicacion aplicacion;

    /**
     *
     * @param aplicacion Interativo que se conecta con la interfaz de la
     * aplicación principal
     */
    public ComboListener(Aplicacion aplicacion) {
        this.aplicacion = aplicacion;
    }

    /**
     *
     * @param e Seleccion de entorno/Macro
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A selection change also fires DESELECTED for the previous item. Reacting only to
        // SELECTED inserts the macro once per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            aplicacion.accionInsertarMacro();
        }
    }
}
