package secd.utilidades;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro de los dialogos de ficheros: acepta los directorios y los ficheros con alguna de las
 * extensiones añadidas (sin el punto, sin distinguir mayusculas).
 */
public class ExampleFileFilter extends FileFilter {
	private List<String> extensiones = new ArrayList<String>();

	public ExampleFileFilter() {
	}

	public void addExtension(String extension) {
		extensiones.add(extension.toLowerCase());
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String nombre = f.getName();
		int punto = nombre.lastIndexOf('.');
		return punto > 0 && extensiones.contains(nombre.substring(punto + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		StringBuilder descripcion = new StringBuilder();
		for (String extension : extensiones) {
			if (descripcion.length() > 0)
				descripcion.append(", ");
			descripcion.append("*.").append(extension);
		}
		return descripcion.toString();
	}
}
