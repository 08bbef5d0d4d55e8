package secd;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Clase para obtener la version de SECD.
 * 
 */
public class Version {
	private static final String BUNDLE_NAME = "secd.Version";

	/**
	 * The bundle is loaded once, when the class is initialised. A missing properties file fails
	 * the first use of Version.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/** Devuelve la cadena asociada a la clave en el fichero de version. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			e.printStackTrace();
			// A missing key is rethrown unchecked, so callers never receive null.
			throw new RuntimeException(e.toString(), e);
		}
	}

}
