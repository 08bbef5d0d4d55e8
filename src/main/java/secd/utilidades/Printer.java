package secd.utilidades;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

import secd.Circuito;

/**
 * Imprime el circuito en una sola página, reducido si no cabe en el área imprimible.
 */
public class Printer implements Printable {
	
	// margen para que quepan las etiquetas, el mismo que al exportar un gráfico
	private static final int MARGEN = 60;
	
	private Circuito circuito;
	
	public Printer(Circuito circuito) {
		this.circuito = circuito;
	}
	
	public void print() {
		PrinterJob trabajo = PrinterJob.getPrinterJob();
		trabajo.setPrintable(this);
		if (trabajo.printDialog()) {
			try {
				trabajo.print();
			} catch (PrinterException e) {
				JOptionPane.showMessageDialog(circuito, e.getMessage(), Idioma.getString("Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public int print(Graphics g, PageFormat formato, int pagina) {
		if (pagina > 0)
			return NO_SUCH_PAGE;
		
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(formato.getImageableX(), formato.getImageableY());
		
		// no tomo el tamaño del componente porque no cambia si el circuito crece;
		// el circuito se pinta a la escala del zoom
		int ancho = (circuito.getMaxX() + MARGEN) * circuito.getEscala();
		int alto = (circuito.getMaxY() + MARGEN) * circuito.getEscala();
		
		// solo se reduce, nunca se amplía
		double factor = Math.min(1.0, Math.min(formato.getImageableWidth() / ancho, formato.getImageableHeight() / alto));
		g2.scale(factor, factor);
		g2.clipRect(0, 0, ancho, alto);
		
		circuito.printAll(g2);
		return PAGE_EXISTS;
	}
}
