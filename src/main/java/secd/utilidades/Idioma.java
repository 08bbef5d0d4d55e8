/*
 * Looks up localized strings in the bundle secd.idiomas.<Aplicacion.idioma>. The bundle is chosen
 * once when the class initialises, so later changes to that field have no effect.
 */
package secd.utilidades;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import secd.Aplicacion;

public class Idioma {

	private static final String BUNDLE_NAME = "secd.idiomas."+Aplicacion.idioma;
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String clave) {
		try {
			// A missing key is printed and rethrown unchecked.
			return RESOURCE_BUNDLE.getString(clave);
		} catch (MissingResourceException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}
}
