/*
 * Sustituto para Java 17: tipo de exportación PNG que ocupa el lugar de los de FreeHEP
 * (freehep-graphics-base 2.1.3), cuyo registro de tipos falla en Java 17 (ver
 * ExportFileTypeRegistry). Pinta el componente en una imagen del tamaño pedido y la
 * escribe con javax.imageio.ImageIO. Se registra en
 * META-INF/services/org.freehep.util.export.ExportFileType.
 */
package org.freehep.util.export;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

public class PNGExportFileType extends ExportFileType {

	public String getDescription() {
		return "PNG (Portable Network Graphics)";
	}

	public String[] getExtensions() {
		return new String[] { "png" };
	}

	public String[] getMIMETypes() {
		return new String[] { "image/png" };
	}

	public void exportToFile(File archivo, Component[] componentes, Component padre, Properties propiedades,
			String creador) throws IOException {
		OutputStream salida = new FileOutputStream(archivo);
		try {
			exportToFile(salida, componentes, padre, propiedades, creador);
		} finally {
			salida.close();
		}
	}

	/**
	 * Escribe el primer componente como PNG. El tamaño es el de las propiedades size-w y size-h
	 * que deja ExportDialog.showExportDialog con dimensión; si no están, el del componente.
	 */
	public void exportToFile(OutputStream salida, Component[] componentes, Component padre, Properties propiedades,
			String creador) throws IOException {
		Component componente = componentes[0];
		int ancho = componente.getWidth();
		int alto = componente.getHeight();
		if (propiedades != null && propiedades.getProperty("size-w") != null) {
			ancho = Integer.parseInt(propiedades.getProperty("size-w"));
			alto = Integer.parseInt(propiedades.getProperty("size-h"));
		}

		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imagen.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, ancho, alto);
		g.setClip(0, 0, ancho, alto);
		componente.print(g);
		g.dispose();

		ImageIO.write(imagen, "png", salida);
	}
}
