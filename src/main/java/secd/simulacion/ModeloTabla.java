/*
 * Backs the GeneradorEntradas table. Column 0 holds the cycle number, and each input of the
 * circuit has a column of "0"/"1" strings. There are 2^n rows for n inputs, all starting at "0".
 * Column names are either the input labels, sorted, or a name array passed in when the table is
 * rebuilt. setValueAt fires a cell update that the dialog validates, while actualizarValor writes
 * without notifying. A JTable check on whether a cycle cell is editable also selects that row and
 * simulates it through the application's generator.
 */
package secd.simulacion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import secd.Aplicacion;
import secd.Circuito;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Idioma;

/**
 * @description Modelo que representa la informacion que mostrará la tabla del
 *              generador de entradas.
 **/

class ModeloTabla extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private final Circuito circuito;
	private final Object[][] dato;
	private final String[] nombresColumna;
	
	
	ModeloTabla(Circuito circuito)
	{
		this.circuito = circuito;
		List<PuntoInterconexion> entradas = circuito.getEntradas();
		{
			String[] nombreEntradas = new String[entradas.size()];
			for (int i = 0; i < entradas.size(); i++)
			{
				PuntoInterconexion entrada = entradas.get(i);
				nombreEntradas[i] = entrada.getEtiqueta();
			}
			// Sorts the labels case-insensitively. The list made by Arrays.asList writes through
			// to the array, so the reverse below leaves nombreEntradas descending; labels b, A, c
			// become c, b, A.
			Arrays.sort(nombreEntradas, String.CASE_INSENSITIVE_ORDER);

			List<String> listaNombreEntradas = Arrays.asList(nombreEntradas);
			Collections.reverse(listaNombreEntradas);
			nombresColumna = new String[entradas.size() + 1];
			nombresColumna[0] = Idioma.getString("Ciclo");
			for (int i = 0; i < entradas.size(); i++)
			{
				nombresColumna[i + 1] = nombreEntradas[i];
			}
		}
		int numeroEntradas = entradas.size();
		// One row per input combination: 3 inputs give 8 rows.
		int numeroDatos = (int) Math.pow(2.0, numeroEntradas);
		
		this.dato = new Object[numeroDatos][numeroEntradas + 1];

		for (int i = 0; i < numeroDatos; i++)
		{
			dato[i][0] = Integer.toString(i);
			for (int j = 0; j < numeroEntradas; j++)
			{
				dato[i][j + 1] = "0";
			}
		}

	}

	/**
	 * Reuses the given column names, but the row count still comes from the circuit's current
	 * inputs.
	 */
	ModeloTabla(Circuito circuito, String[] nombresColumna)
	{
		this.circuito = circuito;
		this.nombresColumna = nombresColumna;
		List<PuntoInterconexion> entradas = circuito.getEntradas();
		int numeroEntradas = entradas.size();
		int numeroDatos = (int) Math.pow(2.0, numeroEntradas);
		dato = new Object[numeroDatos][numeroEntradas + 1];

		for (int i = 0; i < numeroDatos; i++)
		{
			dato[i][0] = Integer.toString(i);
			for (int j = 0; j < numeroEntradas; j++)
			{
				dato[i][j + 1] = "0";
			}
		}
	}

	/**
	 * Writes without firing an event; tableChanged uses it so that correcting a value does not
	 * trigger another change.
	 */
	public void actualizarValor(Object dato, int fila, int columna)
	{
		this.dato[fila][columna] = dato;
	}

	@Override
	public Class<?> getColumnClass(int c)
	{
		// Derived from row 0; every cell holds a String, which selects the String renderer
		// registered by the dialog.
		return getValueAt(0, c).getClass();
	}

	public int getColumnCount()
	{
		return nombresColumna.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return nombresColumna[col];
	}

	public String[] getNombresColumna()
	{
		return nombresColumna;
	}

	public int getRowCount()
	{
		return dato.length;
	}

	public Object getValueAt(int row, int col)
	{
		return dato[row][col];
	}

	@Override
	public boolean isCellEditable(int fila, int columna)
	{

		String circuitoCargado = "";
		boolean eraPrincipal = true;
		
		// When the cycle column is queried, that row becomes the current row, is copied and
		// simulated, and the table is repainted.
		if (columna == 0)
		{
			if (!circuito.esPrincipal())
			{
				circuitoCargado = circuito.getNombre();
				eraPrincipal = false;
			}
			Aplicacion aplicacion = circuito.getAplicacion();
			GeneradorEntradas generadorEntradas = aplicacion.getGeneradorEntradas();
			try
			{
				generadorEntradas.setFilaActual(fila);
				generadorEntradas.accionActualizarFila(fila);

				TablaConSobreescritura tabla = generadorEntradas.getTabla();
				tabla.repaint();
				// Simulates the circuit again directly with the values just copied into the
				// generator's map.
				circuito.simular(aplicacion.getGeneradorEntradas()
						.getTablaValores());
				
				if (!eraPrincipal)
				{
					aplicacion.volverACargarCircuito(circuitoCargado);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException(e.toString(), e);
			}

		}

		// Only input columns are editable; the cycle column never is.
		return columna >= 1 && fila >= 0;

	}

	@Override
	public void setValueAt(Object valor, int fila, int columna)
	{

		dato[fila][columna] = valor;
		// The update event is what makes GeneradorEntradas.tableChanged check and apply the edit.
		fireTableCellUpdated(fila, columna);

	}

}
