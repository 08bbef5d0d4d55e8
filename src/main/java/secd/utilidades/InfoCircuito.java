package secd.utilidades;

/**
 * Un circuito de un proyecto: su ruta relativa al proyecto, su nombre y si es el principal (.pro) o
 * un subcircuito (.cir).
 */
public class InfoCircuito {
	private String url;
	private String nombre;
	private boolean esPrincipal;

	public InfoCircuito(String url, String nombre, boolean esPrincipal) {
		this.url = url;
		this.nombre = nombre;
		this.esPrincipal = esPrincipal;
	}

	public String getUrl() {
		return url;
	}

	public String getNombre() {
		return nombre;
	}

	public boolean esPrincipal() {
		return esPrincipal;
	}
}
