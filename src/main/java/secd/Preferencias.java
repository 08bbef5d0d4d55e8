package secd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Clase para guardar y cargar preferencias de la aplicacion usando el
 * Preferences FW de Java
 * 
 */
public class Preferencias {

	private static final int MAXIMO_ARCHIVOS = 10;
	// Referencia a la aplicacion.
	private final Aplicacion aplicacion;
	// Lista con los archivos recientes
	private List<File> archivosRecientes = new ArrayList<File>();
	// Ultimo directorio abierto por el usuario
	private String ultimoDirectorioAbrirOGuardar;
	// Ultimo directorio para importar archivos.
	private String ultimoDirectorioImportar;

	/** Constructor */
	public Preferencias(Aplicacion aplicacion, Circuito circuitoEnPantalla, List<File> archivosRecientes) {
		this.aplicacion = aplicacion;
		this.archivosRecientes = archivosRecientes;
	}

	/** Cargar preferencias */
	void cargarPreferencias() {
		// Loading and saving both use the node for this class's package, so they read and write
		// the same keys.
		Preferences preferencias = Preferences.userNodeForPackage(this.getClass());
		// Cargar los ultimos archivos abiertos.
		int ultimo = 1;
		String clave = "ArchivoReciente" + ultimo;

		// Recent-file keys are numbered from 1 with no gaps. The scan stops at the first missing
		// or empty key, so ultimo ends one past the last stored index.
		while (preferencias.get(clave, "").length() != 0) {
			ultimo++;
			clave = "ArchivoReciente" + ultimo;
		}

		// With keys 1 to 3 stored, ultimo is 4 and primero is -6. The loop reads from the highest
		// index down and skips empty keys, so it loads at most MAXIMO_ARCHIVOS entries.
		int primero = ultimo - MAXIMO_ARCHIVOS;

		for (int i = ultimo; i >= primero; i--) {
			clave = "ArchivoReciente" + i;

			if (preferencias.get(clave, "").length() != 0) {
				archivosRecientes.add(new File(preferencias.get(clave, "")));
			}
		}

		// Y en el menu.
		this.aplicacion.getGestorInterfaz().rellenarArchivosRecientes();
		// Preferencia para el ultimo directorio abierto.
		ultimoDirectorioAbrirOGuardar = preferencias.get("ultimoDirectorioAbrirOGuardar", "." + File.separator);
		// Ultimo directorio para los archivos importados.
		ultimoDirectorioImportar = preferencias.get("ultimoDirectorioImportar", "." + File.separator);
		// Preferencia para la rejilla.
		String rejilla = preferencias.get("Rejilla", "No");

		// Activar rejilla?
		if (rejilla != null && rejilla.equals("Si")) {
			this.aplicacion.accionMostrarRejilla(true);
		}

		// Preferencia para mostrar flechas.
		String flechas = preferencias.get("Flechas", "No");

		// Activar flechas?
		if (flechas != null && flechas.equals("Si")) {
			this.aplicacion.accionMostrarFlechas(true);
		}
	}

	/** Obtiene ultimo directorio abierto */
	public String getUltimoDirectorioAbrirOGuardar() {
		return ultimoDirectorioAbrirOGuardar;
	}

	/** Obtiene ultimo directorio para importar */
	public String getUltimoDirectorioImportar() {
		return ultimoDirectorioImportar;
	}

	/** Guardar preferencias */
	void guardarPreferencias() {
		Preferences preferencias = Preferences.userNodeForPackage(this.getClass());
		// Guardar los ultimos archivos abiertos.
		if (archivosRecientes != null) {
			int i = 1;
			for (File f : archivosRecientes) {
				// Entries are written to keys 1 to n in list order.
				preferencias.put("ArchivoReciente" + i, f.toString());
				i++;
			}
		}

		// Borrar los archivos que ya no se usan: las claves por encima de n de un
		// guardado anterior.
		if (archivosRecientes != null) {
			int i = archivosRecientes.size() + 1;
			while (preferencias.get("ArchivoReciente" + i, "").length() != 0) {
				preferencias.remove("ArchivoReciente" + i);
				i++;
			}
		}

		// Etiqueta del idioma.
		preferencias.put("Idioma", Aplicacion.idioma);
		// Guardar directorio
		preferencias.put("ultimoDirectorioAbrirOGuardar", ultimoDirectorioAbrirOGuardar);
		// Ultimo directorio importado.
		preferencias.put("ultimoDirectorioImportar", ultimoDirectorioImportar);

		// Guardar si la rejilla esta activada o no.
		if (aplicacion.getGestorInterfaz().isRejillaActivada()) {
			preferencias.put("Rejilla", "Si");
		} else {
			preferencias.put("Rejilla", "No");
		}

		// Guardar si las flechas estan activadas o no.
		if (aplicacion.getGestorInterfaz().isFlechasActivadas()) {
			preferencias.put("Flechas", "Si");
		} else {
			preferencias.put("Flechas", "No");
		}
	}

	/** Actualiza el ultimo directorio de guardado */
	public void setUltimoDirectorioAbrirOGuardar(String directorio) {
		ultimoDirectorioAbrirOGuardar = directorio;
	}

	/** Actualiza el ultimo directorio de importacion */
	public void setUltimoDirectorioImportar(String directorio) {
		ultimoDirectorioImportar = directorio;
	}
}
