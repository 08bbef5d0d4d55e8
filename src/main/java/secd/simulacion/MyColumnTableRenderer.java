/*
 * Draws every cell of a JTable with this one reused JLabel, so each call sets the background and
 * text again. The background is chosen in this order: a focused cell is orange, then the row equal
 * to generadorEntradas.getFilaActual() is green, and anything else is white. Row -1 is restyled as
 * white plain 12-point text on black. Column 0, row -1, null and empty values show their text
 * unchanged, and other cells show only the last character of their string.
 */
package secd.simulacion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MyColumnTableRenderer extends JLabel implements TableCellRenderer, KeyListener {
	private static final long serialVersionUID = 1L;
	
	GeneradorEntradas generadorEntradas;
	
	public MyColumnTableRenderer(GeneradorEntradas generador){
		generadorEntradas = generador;
	    setOpaque(true);
	    addKeyListener(this);
	}
	
	public Component getTableCellRendererComponent(JTable tabla, Object dato, boolean estaSeleccionado, boolean tieneFoco, int fila, int columna) {
		if (tieneFoco)
			setBackground(Color.ORANGE);
		else if ((generadorEntradas.getFilaActual()==fila)&&(fila>=0))
			setBackground(Color.GREEN);
		else
		    setBackground(Color.WHITE);
	   	setHorizontalAlignment(CENTER);
	   	setVerticalTextPosition(CENTER);		   
	   	// Row -1 is tested after the background choice, so its black background replaces orange or
	   	// green.
	   	if (fila==-1){
	   		setForeground(Color.WHITE);
	   		Font fuente = getFont();
	   		Font tipoLetra= new Font(fuente.getFontName(),Font.PLAIN,12);
	   		setFont(tipoLetra);
	   		setBackground(Color.BLACK);
	   	}
	   	try {
		   	// Una celda vacia se muestra vacia
		   	if ((fila==-1)||(columna<=0)||(dato==null)||((String) dato).isEmpty())
		   		setText((String) dato);
			else{
				// Las columnas de datos solo muestran el ultimo caracter
				String texto=(String)dato;
				// For example, "0110" is drawn as "0".
				setText(String.valueOf(texto.charAt(texto.length() - 1)));
			}
		   	return this;
		}
	   	catch (Exception e) {
            setText((String)dato);
            e.printStackTrace();
            throw new RuntimeException(e.toString(), e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
}
