/*
 * A modal dialog that lets the user pick the display colour of each of the four logic values CERO,
 * UNO, Z and U. The constructor builds the form once. Each "..." button sends its own action
 * command to actionPerformed, which routes it to the matching cambiar method. That method opens a
 * JColorChooser seeded with the current colour, stores the choice on the circuit, and then
 * refreshes the read-only swatch from the circuit. The circuit and the dialog are repainted after
 * every command, so the new colour shows at once.
 */
package secd.simulacion;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import secd.Circuito;
import secd.componentes.ValorLogico;
import secd.utilidades.Idioma;

public class ColorChooser extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * One "..." button per logic value; each carries a distinct action command that
	 * actionPerformed matches.
	 */
	private JButton cambiar0, cambiar1, cambiarU, cambiarZ;
	private final Circuito circuito;
	/**
	 * Disabled text fields used only as colour swatches: their background mirrors the circuit's
	 * colour for that value.
	 */
	private JTextField valor0, valor1, valorU, valorZ;



	public ColorChooser(Circuito cir)
	{
		// Modal and owned by the application window; the empty title is replaced in
		// iniciarInterfazGrafica.
		super(cir.getAplicacion(), "", true);
		this.circuito = cir;
		// Runs after circuito is assigned, because building the components reads the current
		// colours from it.
		iniciarInterfazGrafica();
	}



	/**
	 * The command strings must match those set in iniciarComponentes; an unmatched command changes
	 * nothing but still triggers the repaints.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cambiar0"))
		{
			cambiarCero();
		} else if (e.getActionCommand().equals("Cambiar1"))
		{
			cambiarUno();
		} else if (e.getActionCommand().equals("CambiarZ"))
		{
			cambiarZ();
		} else if (e.getActionCommand().equals("CambiarU"))
		{
			cambiarU();
		}
		circuito.repaint();
		this.repaint();
	}
	

	public void cambiarCero()
	{
		// showDialog blocks until the chooser closes and starts on the colour the circuit
		// currently uses for CERO.
		Color nuevo = JColorChooser.showDialog(this, Idioma.getString("SeleccioneValor0"), circuito.obtenerColor(ValorLogico.CERO));
		circuito.setColor(ValorLogico.CERO, nuevo);
		// The swatch is read back from the circuit rather than from nuevo, so it shows whatever
		// setColor actually stored.
		valor0.setBackground(circuito.obtenerColor(ValorLogico.CERO));
	}

	public void cambiarU()
	{
		Color nuevo = JColorChooser.showDialog(this, Idioma.getString("SeleccioneValorU"), circuito.obtenerColor(ValorLogico.U));
		circuito.setColor(ValorLogico.U, nuevo);
		valorU.setBackground(circuito.obtenerColor(ValorLogico.U));
	}

	public void cambiarUno()
	{
		Color nuevo = JColorChooser.showDialog(this, Idioma.getString("SeleccioneValor1"), circuito.obtenerColor(ValorLogico.UNO));
		circuito.setColor(ValorLogico.UNO, nuevo);
		valor1.setBackground(circuito.obtenerColor(ValorLogico.UNO));
	}
	
	public void cambiarZ()
	{
		Color nuevo = JColorChooser.showDialog(this, Idioma.getString("SeleccioneValorZ"), circuito.obtenerColor(ValorLogico.Z));
		circuito.setColor(ValorLogico.Z, nuevo);
		valorZ.setBackground(circuito.obtenerColor(ValorLogico.Z));
	}

	public JComponent construirPanel()
	{
		iniciarComponentes();

		// Five columns (right-aligned label, gap, swatch, gap, button) and nine rows: odd rows
		// hold content and even rows are 5dlu spacers.
		FormLayout layout = new FormLayout("right:pref, 3dlu, pref, 3dlu, pref", "p, 5dlu, p, 5dlu, p, 5dlu, p, 5dlu, p");
		// Row groups give the five content rows one shared height and the four spacer rows
		// another.
		layout.setRowGroups(new int[][]
		{
		{ 1, 3, 5, 7, 9 },
		{ 2, 4, 6, 8 } });
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();
		// The separator spans all five columns of row 1; the values then fill rows 3, 5, 7 and 9
		// in the order 1, 0, Z, U.
		builder.addSeparator(Idioma.getString("CodigoColores"), cc.xyw(1, 1, 5));
		builder.addLabel(Idioma.getString("Valor") + " '1'", cc.xy(1, 3));
		builder.add(valor1, cc.xy(3, 3));
		builder.add(cambiar1, cc.xy(5, 3));
		builder.addLabel(Idioma.getString("Valor") + " '0'", cc.xy(1, 5));
		builder.add(valor0, cc.xy(3, 5));
		builder.add(cambiar0, cc.xy(5, 5));
		builder.addLabel(Idioma.getString("Valor")+ " 'Z'", cc.xy(1, 7));
		builder.add(valorZ, cc.xy(3, 7));
		builder.add(cambiarZ, cc.xy(5, 7));
		builder.addLabel(Idioma.getString("Valor") + " 'U'", cc.xy(1, 9));
		builder.add(valorU, cc.xy(3, 9));
		builder.add(cambiarU, cc.xy(5, 9));

		return builder.getPanel();
	}
	
	/**
	 * Must run before the layout is built, since construirPanel adds these fields and buttons by
	 * reference.
	 */
	private void iniciarComponentes()
	{
		valor1 = new JTextField(15);
		valor1.setBackground(circuito.obtenerColor(ValorLogico.UNO));
		// Disabled so nothing can be typed; only the background colour matters.
		valor1.setEnabled(false);
		valor0 = new JTextField(15);
		valor0.setBackground(circuito.obtenerColor(ValorLogico.CERO));
		valor0.setEnabled(false);
		valorU = new JTextField(15);
		valorU.setBackground(circuito.obtenerColor(ValorLogico.U));
		valorU.setEnabled(false);
		valorZ = new JTextField(15);
		valorZ.setBackground(circuito.obtenerColor(ValorLogico.Z));
		valorZ.setEnabled(false);
		cambiar0 = new JButton("...");
		cambiar1 = new JButton("...");
		cambiarZ = new JButton("...");
		cambiarU = new JButton("...");
		cambiar0.setActionCommand("Cambiar0");
		cambiar1.setActionCommand("Cambiar1");
		cambiarZ.setActionCommand("CambiarZ");
		cambiarU.setActionCommand("CambiarU");
		cambiar0.addActionListener(this);
		cambiar1.addActionListener(this);
		cambiarZ.addActionListener(this);
		cambiarU.addActionListener(this);

	}

	private void iniciarInterfazGrafica()
	{
		try
		{
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setTitle(Idioma.getString("TituloColores"));
			JComponent panel = construirPanel();
			this.getContentPane().add(panel);
			// pack runs after the panel is added so the dialog fits the form, and the size is then
			// fixed.
			this.pack();
			this.setResizable(false);
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any setup failure is rethrown unchecked, so the constructor fails instead of showing
			// a half-built dialog.
			throw new RuntimeException(e.toString(), e);
		}
	}

}
