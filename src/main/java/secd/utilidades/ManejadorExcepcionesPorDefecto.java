/*
 * Handles uncaught exceptions. It prints the trace, asks a Yes/No question in an error dialog over
 * the first visible frame, passes the exception to aplicacion.añadirAlLogError, and exits when Yes
 * is chosen.
 */
package secd.utilidades;

import java.awt.Frame;

import javax.swing.JOptionPane;

import secd.Aplicacion;

public class ManejadorExcepcionesPorDefecto implements Thread.UncaughtExceptionHandler {
    private final Aplicacion aplicacion;

    public ManejadorExcepcionesPorDefecto(Aplicacion aplicacion) {
        this.aplicacion = aplicacion;
    }
    
    private Frame findActiveFrame() {
        Frame[] frames = Frame.getFrames();
        for (Frame f : frames)
            if (f.isVisible())
                return f;
        // With no visible frame, null makes JOptionPane use its default frame.
        return null;
    }
    
    private String getHTML(String excepcion) {
        return "<html><body width='550'><h2>"+Idioma.getString("Problema")+"</h2>" +
                "<p>" + excepcion + "<br><br>" +
                Idioma.getString("CerrarSinGuardar");
    } 
    
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
		final int opcionElegida = JOptionPane.showConfirmDialog(findActiveFrame(), getHTML(e.toString()),Idioma.getString("ErrorInterno"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
	    //Guardamos en el LOG
		aplicacion.añadirAlLogError("EXCEPCION",e);
		// OK_OPTION and YES_OPTION are both 0, so Yes ends the process. Logging comes first, so an
		// exiting choice still records the error.
		if (opcionElegida ==JOptionPane.OK_OPTION) {
			System.exit(0);
		}
	}
}
