/*
 * A non-modal dialog that shows a truth table of the circuit's inputs and feeds one row at a time
 * into the simulation. ModeloTabla supplies the rows: a cycle number plus one "0"/"1" cell per
 * input. The dialog listens to the model, to the up, down and fill buttons, and to window events.
 * Stepping rows, editing the current row or clicking a cycle cell copies that row into
 * tablaValores, keyed by column name, and calls the application's simulate. When the circuit on
 * screen is not the main one, the main project is opened first and the previous circuit is
 * reloaded after simulating.
 */
package secd.simulacion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import secd.Aplicacion;
import secd.Circuito;
import secd.utilidades.Idioma;

public class GeneradorEntradas extends JDialog implements TableModelListener,
		ActionListener, WindowListener, KeyListener
{
	private static final int ALTO_CELDA = 20;
	private static final int ANCHO_CELDA = 50;
	private static final long serialVersionUID = 1L;
	/**
	 * Preferred table width in pixels, computed in iniciarContenido as 50 plus 50 per column, and
	 * raised to at least 200 when the window is sized.
	 */
	int anchoTabla;
	private JButton botonAvanzar;
	private JPanel botonera;
	private JButton botonRellenar;
	private JButton botonRetroceder;
	Circuito circuito;
	/**
	 * Index of the row last applied to the simulation; -1 means no row has been applied yet.
	 */
	int filaActual;
	ModeloTabla modelo;
	JScrollPane scrollPane;
	/**
	 * Starts true and turns false after the first simulate call made from this dialog.
	 */
	boolean sinSimular = true;
	TablaConSobreescritura tabla;
	/**
	 * Input label mapped to its value: "0", "1", or "-1" after ponerEstadoInicial.
	 */
	private final Map<String, String> tablaValores = new Hashtable<>();

	public GeneradorEntradas(Circuito cir)
	{
		// Non-modal, so the circuit window stays usable while rows are stepped.
		super(cir.getAplicacion(), "", false);
		this.circuito = cir;
		// Starting at -1 makes the first "Siguiente" land on row 0.
		this.filaActual = -1;
		this.modelo = new ModeloTabla(circuito);
		this.tabla = new TablaConSobreescritura(modelo, circuito.getAplicacion());
		iniciarContenido();
		iniciarInterfazGrafica();
	}
	

	/**
	 * Copies the row into tablaValores and simulates it, only when the row is the current one.
	 */
	protected void accionActualizarFila(int fila)
	{

		Aplicacion aplicacion = circuito.getAplicacion();
		
		// Edits to any other row only change the model; only the current row is pushed into the
		// simulation.
		if(fila == filaActual)
		{
			// Column 0 is the cycle number, so copying starts at column 1.
			for (int columna = 1; columna < tabla.getModel().getColumnCount(); columna++) {

				String entrada = tabla.getModel().getColumnName(columna);
				String valor = (String) tabla.getModel().getValueAt(fila, columna);
				this.tablaValores.put(entrada, valor);
			}
		
			String circuitoCargado = "";
			boolean eraPrincipal = true;
			if (!circuito.esPrincipal())
			{
				eraPrincipal = false;
				circuitoCargado = circuito.getNombre();
				try
				{
					aplicacion.abrirComponenteDefinido(aplicacion
							.getNombreProyecto(), true);
					aplicacion.getGestorInterfaz().permitirIrAtras(false);
					circuito.repaint();
				} catch (Exception error)
				{
					JOptionPane.showMessageDialog(this, error.getMessage(),
							Idioma.getString("ErrorCargarPrincipal"),
							JOptionPane.ERROR_MESSAGE);
					// Simulation is skipped if the main project cannot be opened, though
					// tablaValores already holds the new row.
					return;
				}
			}
	
			aplicacion.simular(circuito, tablaValores);
			sinSimular = false;
	
			if (!eraPrincipal)
			{
				// Restores the circuit the user was viewing before the main project was loaded.
				aplicacion.volverACargarCircuito(circuitoCargado);
			}
		}
	}

	private void accionRellenar()
	{
		int numeroFilas;
		int numeroEntradas;

		// When the table reports a change of columns, the model and table are rebuilt with its
		// column names. The old components are removed first. Every input is then reset to "-1"
		// and simulated once before the fill.
		if (tabla.getCambioColumna())
		{
			volverAlPrincipal();
			this.remove(tabla);
			this.remove(scrollPane);
			this.remove(botonera);
			modelo = new ModeloTabla(circuito, tabla.getNombresColumnas());
			tabla = new TablaConSobreescritura(modelo, circuito.getAplicacion());
			iniciarContenido();
			filaActual = -1;
			ponerEstadoInicial(tablaValores);
			Aplicacion aplicacion = circuito.getAplicacion(); 
			aplicacion.simular(circuito, tablaValores);
			scrollPane.getVerticalScrollBar().setValue(0);
		}
		
		numeroFilas = modelo.getRowCount();
		numeroEntradas = modelo.getColumnCount() - 1;
		


		// Row i receives the binary form of i, left-padded with zeros to one digit per input, with
		// the first input column taking the most significant bit. With 3 inputs, row 5 gives "101"
		// (1, 0, 1) and row 2 gives "10", padded to "010".
		for(int i = 0; i < (numeroFilas); i++)
		{
			String binarioSinCeros = Integer.toBinaryString(i);
			StringBuilder binario = new StringBuilder(binarioSinCeros);
			int diferencia = numeroEntradas - binarioSinCeros.length();
			for (int k = 0; k < diferencia; k++)
			{
				binario.insert(0, "0");		
			}
			for (int j=1; j<(numeroEntradas+1);j++)
			{
				String valor = binario.substring(j-1, j);
				modelo.setValueAt(valor, i, j);			
			}
		}	
		// Clearing the flag keeps the next fill from rebuilding the table again.
		tabla.setCambioColumna(false);
	}
	

	public void actionPerformed(ActionEvent e)
	{
		// Commits any in-progress cell edit to the model, so the row read below includes what was
		// just typed.
		tabla.getCellEditor().stopCellEditing();

		if (e.getActionCommand().equals("Rellenar"))
		{
			accionRellenar();
			return;
		} 
		
		int numFilas = modelo.getRowCount();
		if (e.getActionCommand().equals("Siguiente"))
		{
			// Wraps from the last row back to row 0.
			filaActual++;
			if (filaActual == numFilas)
			{
				filaActual = 0;
			}

		} else if (e.getActionCommand().equals("Anterior"))
		{
			// Wraps from row 0, or from -1 before any row was applied, to the last row.
			filaActual--;
			if (filaActual < 0)
			{
				filaActual = numFilas - 1;
			}
		} else
		{
			return;
		}

		if (filaActual >= 0 && filaActual <= numFilas)
		{
			// Scrolls so the row before the current one sits at the top. The 60-pixel rectangle
			// covers three 20-pixel rows; for row 4, y = 3 * 20 = 60.
			int y = (filaActual - 1) * ALTO_CELDA;
			if (y < 0)
			{
				y = 0;
			}
			Rectangle rect = new Rectangle(0, y, anchoTabla, 60);
			tabla.scrollRectToVisible(rect);
			tabla.repaint();
		}

		Aplicacion aplicacion = circuito.getAplicacion();

		String circuitoCargado = "";
		boolean eraPrincipal = true;
		if (!circuito.esPrincipal())
		{
			eraPrincipal = false;
			circuitoCargado = circuito.getNombre();
			try
			{
				aplicacion.abrirComponenteDefinido(aplicacion
						.getNombreProyecto(), true);
				aplicacion.getGestorInterfaz().permitirIrAtras(false);
				circuito.repaint();
			} catch (Exception error)
			{
				JOptionPane.showMessageDialog(this, error.getMessage(),
						Idioma.getString("ErrorCargarPrincipal"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// The row is copied only after the main project is loaded, and is then simulated against
		// it.
		for (int columna = 1; columna < tabla.getModel().getColumnCount(); columna++) {

			String entrada = tabla.getModel().getColumnName(columna);
			String valor = (String) tabla.getModel().getValueAt(filaActual, columna);
			this.tablaValores.put(entrada, valor);
		}

		aplicacion.simular(circuito, tablaValores);
		sinSimular = false;

		if (!eraPrincipal)
		{
			aplicacion.volverACargarCircuito(circuitoCargado);
		}
	}

	/**
	 * Height is (rows + 1 header) * 20 + 86, capped at 300. For 2 inputs (4 rows) this is 5 * 20 +
	 * 86 = 186; for 4 inputs (16 rows) it is 426, so 300 is used.
	 */
	private int getAltoInicialDeTabla()
	{
		int altoMax = 300;
		int altoOtrosElementos = 86;
		int numeroFilas = modelo.getRowCount() + 1;
		int altoTotal = numeroFilas * ALTO_CELDA + altoOtrosElementos;
		return (altoMax < altoTotal) ? altoMax : altoTotal;
	}

	public int getFilaActual()
	{
		return filaActual;
	}

	public TablaConSobreescritura getTabla()
	{
		return tabla;
	}

	public Map<String, String> getTablaValores()
	{
		return tablaValores;
	}

	private void iniciarContenido()
	{
		// The dialog listens to the model so that cell edits reach tableChanged.
		tabla.getModel().addTableModelListener(this);

		TableColumn columna = null;

		// The base of 50 is added to 50 per column; 3 inputs give 4 columns and 250 pixels.
		anchoTabla = 50;

		for (int i = 0; i < tabla.getColumnCount(); i++)
		{
			columna = tabla.getColumnModel().getColumn(i);
			columna.setPreferredWidth(ANCHO_CELDA);
			anchoTabla += ANCHO_CELDA;
		}
		tabla.setPreferredScrollableViewportSize(new Dimension(anchoTabla, 250));
		// Auto-resize is off so each column keeps its 50-pixel width and the table scrolls instead
		// of squeezing.
		tabla.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabla.setRowHeight(ALTO_CELDA);

		Dimension dimension = new Dimension(ANCHO_CELDA, ALTO_CELDA);
		tabla.getTableHeader().setPreferredSize(dimension);
		tabla.getTableHeader().setDefaultRenderer(new MyColumnTableRenderer(this));
		tabla.setDefaultRenderer(String.class, new MyColumnTableRenderer(this));
		tabla.setAutoscrolls(true);

		scrollPane = new JScrollPane(tabla);
		// The table goes in the centre and the button bar in the south.
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		scrollPane.setPreferredSize(new Dimension(anchoTabla, 242));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		botonera = new JPanel();
		getContentPane().add(botonera, BorderLayout.SOUTH);
		botonera.setPreferredSize(new Dimension(anchoTabla, 50));
		{
			botonRetroceder = new JButton();
			botonera.add(botonRetroceder);
			botonRetroceder.setPreferredSize(new Dimension(32, 32));
			botonRetroceder.setToolTipText(Idioma.getString("VolcarFilaAnterior"));
			botonRetroceder
					.setIcon(new ImageIcon(this.getClass().getClassLoader()
							.getResource("secd/iconos/arriba.png")));
			botonRetroceder.setActionCommand("Anterior");
		}
		{
			botonAvanzar = new JButton();
			botonera.add(botonAvanzar);
			botonAvanzar.setPreferredSize(new Dimension(32, 32));
			botonAvanzar.setToolTipText(Idioma.getString("VolcarFilaSiguiente"));
			botonAvanzar
					.setIcon(new ImageIcon(this.getClass().getClassLoader()
							.getResource("secd/iconos/abajo.png")));
			botonAvanzar.setActionCommand("Siguiente");
		}
		{
			botonRellenar = new JButton();
			botonera.add(botonRellenar);
			botonRellenar.setPreferredSize(new Dimension(100, 32));
			botonRellenar.setText(Idioma.getString("Rellenar"));
			botonRellenar.setActionCommand("Rellenar");
		}

		botonRetroceder.addActionListener(this);
		botonAvanzar.addActionListener(this);
		botonRellenar.addActionListener(this);

		// Registers this dialog as a key listener on the renderer of every cell.
		for (int i = 0; i < tabla.getRowCount(); i++)
		{
			for (int j = 0; j < tabla.getColumnCount(); j++)
			{
				((MyColumnTableRenderer) tabla.getCellRenderer(i, j)).addKeyListener(this);
			}
		}

	}

	private void iniciarInterfazGrafica()
	{
		try
		{
			this.setTitle(Idioma.getString("GeneradorEntradas"));
			this.setIconImage(new ImageIcon(this.getClass().getClassLoader().getResource("secd/iconos/icongenerador.png")).getImage());
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setResizable(true);
			this.addWindowListener(this);

			// pack computes component sizes, then the window size is overridden: width is at least
			// 200, and height is the table estimate plus a 4-pixel margin.
			this.pack();
			if (anchoTabla < 200)
			{
				anchoTabla = 200;
			}
			int margenInferior = 4;
			this.setSize(anchoTabla, getAltoInicialDeTabla() + margenInferior);
			// A null reference centres the window on the screen.
			this.setLocationRelativeTo(null);

		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}

	public void keyPressed(KeyEvent arg0)
	{
		
	}

	public void keyReleased(KeyEvent arg0)
	{
		
	}

	public void keyTyped(KeyEvent arg0)
	{
		
	}



	/**
	 * Empties the given map and sets every input column to "-1", the state used before any row is
	 * applied.
	 */
	public void ponerEstadoInicial(Map<String, String> tablaValores) 
	{
		tablaValores.clear();
		for (int columna = 1; columna < tabla.getModel().getColumnCount(); columna++) {

			String entrada = tabla.getModel().getColumnName(columna);
			tablaValores.put(entrada, "-1");
		}	
		
	}

	public int setFilaActual(int fila)
	{
		filaActual = fila;
		return fila;
	}

	public boolean sinSimular()
	{
		return sinSimular;
	}

	/**
	 * Called for every model update fired by setValueAt, for example when a user edit is
	 * committed.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int columna = e.getColumn();
		int fila = e.getFirstRow();
		TableModel modelo = (TableModel) e.getSource();
		String dato = (String) modelo.getValueAt(fila, columna);
		// El editor añade lo escrito al texto anterior: cuenta la última cifra.
		if (dato == null || dato.trim().length() == 0) {
			// Dato inválido.
		}
		else
		{
			dato = dato.trim();
			// An exact "0" or "1" is stored as is. actualizarValor fires no event, so storing does
			// not re-enter this method.
			if (dato.equals("1") || dato.equals("0"))
			{
				((ModeloTabla) modelo).actualizarValor(dato, fila, columna);
				accionActualizarFila(fila);
				return;
			}
			else if(dato.charAt(dato.length()-1)=='0' || dato.charAt(dato.length()-1)=='1')
			{
				// Otherwise only the last character counts when it is 0 or 1; for example, "01"
				// becomes "1".
				dato = String.valueOf(dato.charAt(dato.length()-1));
				((ModeloTabla) modelo).actualizarValor(dato, fila, columna);
				accionActualizarFila(fila);
				return;
			}
		}
		// Reached for null, blank or text ending in any other character: the user is warned and
		// the cell is forced to "0".
		JOptionPane.showMessageDialog(this, Idioma.getString("IntroduzcaBien"), Idioma.getString("FormatoIncorrecto"), JOptionPane.WARNING_MESSAGE);
		
		((ModeloTabla) modelo).actualizarValor("0", fila, columna);
		accionActualizarFila(fila);	

	}

	/**
	 * Opens the main project when the shown circuit is a sub-component; unlike the step handlers,
	 * it does not reload the previous circuit.
	 */
	private void volverAlPrincipal()
	{
		Aplicacion aplicacion = circuito.getAplicacion();
		if (!circuito.esPrincipal())
		{
			try
			{
				aplicacion.abrirComponenteDefinido(aplicacion
						.getNombreProyecto(), true);
				aplicacion.getGestorInterfaz().permitirIrAtras(false);
				circuito.repaint();
			} catch (Exception error)
			{
				JOptionPane.showMessageDialog(this, error.getMessage(),
						Idioma.getString("ErrorCargarPrincipal"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	

	public void windowActivated(WindowEvent arg0)
	{
		

		
	}

	public void windowClosed(WindowEvent arg0)
	{
		
	}

	public void windowClosing(WindowEvent arg0)
	{
		
		// If no row was ever applied, the inputs are reset to "-1" before the simulation is
		// stopped.
		if(this.filaActual == -1)
		{
			this.ponerEstadoInicial(this.tablaValores);	
		}
		Aplicacion aplicacion = circuito.getAplicacion();
		aplicacion.accionPararLaSimulacion();
		aplicacion.añadirAlLogInfo("Se paró la simulación");
	}

	public void windowDeactivated(WindowEvent arg0)
	{

	}

	public void windowDeiconified(WindowEvent arg0)
	{
		
	}

	public void windowIconified(WindowEvent arg0)
	{
		
	}

	public void windowOpened(WindowEvent arg0)
	{
		
	}

}
