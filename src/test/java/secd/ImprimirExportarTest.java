/*
 * Checks the two image outputs: exporting a PNG through the FreeHEP export dialog, and printing
 * through Printer onto an in-memory page instead of a real printer. Both measure ink with tinta at
 * known spots: on the drawn gate, in empty canvas and past the printable area. They also check
 * that the image size follows the zoom and the 60-pixel margin, and that a large circuit is shrunk
 * to fit the page.
 */
package secd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.freehep.util.export.ExportDialog;
import org.freehep.util.export.ExportFileType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.utilidades.Printer;

/** Archivo > Exportar y Archivo > Imprimir. */
public class ImprimirExportarTest extends PruebaAplicacion {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void exportarEscribeUnPngDelCircuitoEnteroAlZoomDelLienzo() throws Exception {
		colocar("And", 200, 200);
		BufferedImage imagen = exportar(new File(carpeta.getRoot(), "circuito.png"));
		// At zoom 1 the And appears around (200,200), while the square around (60,60) stays blank.
		assertTrue(tinta(imagen, 200, 200, 25) > 20);
		assertEquals(0, tinta(imagen, 60, 60, 25));

		orden("ZoomIn");
		imagen = exportar(new File(carpeta.getRoot(), "zoom.png"));
		// The exported size is the scale times (maxX + 60), the same margin that Printer uses.
		assertEquals(2 * (circuito.getMaxX() + 60), imagen.getWidth());
		assertEquals(2 * (circuito.getMaxY() + 60), imagen.getHeight());
		// At zoom 2 the And's centre is drawn at (400,400), so the sampled square is doubled to
		// radius 50.
		assertTrue(tinta(imagen, 400, 400, 50) > 80);
	}

	/** Archivo > Exportar como PNG, contestando al diálogo de FreeHEP. */
	private BufferedImage exportar(File png) throws Exception {
		String[] ofrecido = new String[1];
		responder(dialogo -> {
			try {
				ExportDialog exportar = buscar(dialogo, ExportDialog.class);
				// Records the first extension of the file type the dialog offers, which must be
				// png.
				ofrecido[0] = ((ExportFileType) buscar(exportar, JComboBox.class).getSelectedItem()).getExtensions()[0];
				buscar(exportar, JTextField.class).setText(png.getPath());
				exportar.setValue(JOptionPane.OK_OPTION);
			} finally {
				dialogo.dispose(); // también si falla, para no quedar esperando
			}
		});
		// A second handler disposes any dialog without an ExportDialog, such as a write error, so
		// the command does not wait on it.
		responder(dialogo -> buscar(dialogo, ExportDialog.class) == null, JDialog::dispose); // error al escribir
		orden("ExportarGrafico");
		assertEquals("png", ofrecido[0]);
		return ImageIO.read(png);
	}

	/** Sin impresora (CI no tiene CUPS): se pinta la página que el programa da al trabajo de impresión. */
	@Test
	public void imprimirDaUnaPaginaConElCircuitoReducidoSiNoCabe() throws Exception {
		colocar("And", 200, 200);
		// The printable area of this format is 468 by 648, starting at (72,72).
		PageFormat formato = new PageFormat(); // carta, margen de 72 puntos
		Printer printer = new Printer(circuito);
		BufferedImage pagina = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, imprimir(printer, pagina, formato, 0));
		// A small circuit is not scaled, so the And appears at its own coordinates shifted by the
		// 72-point margin.
		assertTrue(tinta(pagina, 72 + 200, 72 + 200, 25) > 20);
		assertEquals(0, tinta(pagina, 72 + 60, 72 + 60, 25));
		// Only page 0 exists.
		assertEquals(Printable.NO_SUCH_PAGE, imprimir(printer, pagina, formato, 1));

		colocar("Or", 1600, 1000);
		// With the Or at x 1600 the width needs at least 1660 units, so 468 / 1660 is already
		// below 0.3.
		double factor = Math.min(formato.getImageableWidth() / (circuito.getMaxX() + 60),
				formato.getImageableHeight() / (circuito.getMaxY() + 60));
		assertTrue(factor < 0.5);
		assertEquals(Printable.PAGE_EXISTS, imprimir(printer, pagina, formato, 0));
		for (int[] centro : new int[][] {{200, 200}, {1600, 1000}})
			assertTrue(tinta(pagina, 72 + (int) (centro[0] * factor), 72 + (int) (centro[1] * factor), 8) > 5);
		// Just right of the printable area, at x = 72 + 468 + 5 = 545, the page must be blank.
		assertEquals(0, tinta(pagina, 72 + (int) formato.getImageableWidth() + 5, 400, 4));
	}

	private int imprimir(Printer printer, BufferedImage pagina, PageFormat formato, int numero) throws Exception {
		return enEdt(() -> {
			Graphics2D g = pagina.createGraphics();
			// The page is filled white before each call, so ink from an earlier call is never
			// counted.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, pagina.getWidth(), pagina.getHeight());
			int resultado = printer.print(g, formato, numero);
			g.dispose();
			return resultado;
		});
	}

	/** Píxeles con tinta (no blancos) en el cuadrado de lado 2r centrado en (x, y). */
	private static int tinta(BufferedImage imagen, int x, int y, int r) {
		int n = 0;
		for (int i = Math.max(0, x - r); i < Math.min(imagen.getWidth(), x + r); i++)
			for (int j = Math.max(0, y - r); j < Math.min(imagen.getHeight(), y + r); j++) {
				Color c = new Color(imagen.getRGB(i, j));
				// A pixel counts as ink when R+G+B is below 600: white (765) is skipped, while
				// light gray (192 each, 576) is counted.
				if (c.getRed() + c.getGreen() + c.getBlue() < 600)
					n++;
			}
		return n;
	}
}
