/*
 * Sustituto de la clase del mismo nombre de FreeHEP (freehep-graphics-base 2.1.3), que falla
 * en Java 17: la original monta un javax.imageio.spi.ServiceRegistry sobre ExportFileType,
 * que no es una categoría de ImageIO, y el constructor de ExportDialog lanza
 * IllegalArgumentException. Ésta busca los tipos con org.freehep.util.Service.
 * Sólo tiene los miembros que usan las clases de la biblioteca.
 */
package org.freehep.util.export;

import java.util.ArrayList;
import java.util.List;

import org.freehep.util.Service;

public class ExportFileTypeRegistry {

	private static ExportFileTypeRegistry registro;

	private List<ExportFileType> tipos = new ArrayList<ExportFileType>();

	private ExportFileTypeRegistry(ClassLoader cargador) {
		// Sin cargador se usa el de esta clase, que es el que ve META-INF/services de la aplicación
		if (cargador == null) {
			cargador = ExportFileTypeRegistry.class.getClassLoader();
		}
		for (Object tipo : Service.providers(ExportFileType.class, cargador)) {
			tipos.add((ExportFileType) tipo);
		}
	}

	public static synchronized ExportFileTypeRegistry getDefaultInstance(ClassLoader cargador) {
		if (registro == null) {
			registro = new ExportFileTypeRegistry(cargador);
		}
		return registro;
	}

	public List<ExportFileType> get() {
		return get(null);
	}

	/**
	 * Devuelve los tipos registrados; si se indica un formato, sólo los que tienen esa extensión.
	 */
	public List<ExportFileType> get(String formato) {
		List<ExportFileType> lista = new ArrayList<ExportFileType>();
		for (ExportFileType tipo : tipos) {
			if (formato == null) {
				lista.add(tipo);
			} else {
				for (String extension : tipo.getExtensions()) {
					if (extension.equalsIgnoreCase(formato)) {
						lista.add(tipo);
						break;
					}
				}
			}
		}
		return lista;
	}

	public void add(ExportFileType tipo) {
		tipos.add(tipo);
	}
}
