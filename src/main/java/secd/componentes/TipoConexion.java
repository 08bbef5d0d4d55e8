package secd.componentes;

/**
 * Representa el tipo de conexion.
 */
public final class TipoConexion {
    /**
     * The constructor is private, so these five are the only instances and may be compared with
     * ==.
     */
    public static final TipoConexion ENTRADA_BIESTADO = new TipoConexion("Entrada biestado");
    public static final TipoConexion ENTRADA_TRIESTADO = new TipoConexion("Entrada triestado");
    public static final TipoConexion INDEFINIDO = new TipoConexion("Indefinido");
    public static final TipoConexion SALIDA_BIESTADO = new TipoConexion("Salida biestado");
    public static final TipoConexion SALIDA_TRIESTADO = new TipoConexion("Salida triestado");
    /**
     * This is a display label only. Identity, not this text, tells the values apart.
     */
    private final String nombre;
    //
    // ********************************************************************************
    //
    private TipoConexion(String nom) {
        nombre = nom;
    }
    //
    // ********************************************************************************
    //
    /**
     * Devuelve el complemento del tipo de la conexion: si es un puerto de salida, devuelve
     * el tipo de puerto de entrada y viceversa.
     * @return el tipo
     */
    public TipoConexion complemento() {
        // Pairs each output kind with the input kind of the same state count and back again.
        // INDEFINIDO maps to itself.
        if (this == SALIDA_BIESTADO)
            return ENTRADA_BIESTADO;
        else if (this == SALIDA_TRIESTADO)
            return ENTRADA_TRIESTADO;
        else if (this == ENTRADA_BIESTADO)
            return SALIDA_BIESTADO;
        else if (this == ENTRADA_TRIESTADO)
            return SALIDA_TRIESTADO;
        return INDEFINIDO;
    }
    //
    // ********************************************************************************
    //
    /**
     * Comprueba si el tipo de la conexion es de una entrada.
     * @return true, si lo es
     */
    public boolean esEntrada() {
        // INDEFINIDO is neither an input nor an output, so both tests return false for it.
        if ((this == ENTRADA_BIESTADO) || (this == ENTRADA_TRIESTADO))
            return true;
        else
            return false;
    }
    //
    // ********************************************************************************
    //
    /**
     * Comprueba si el tipo de la conexion es de una salida.
     * @return true, si lo es
     */
    public boolean esSalida() {
        if ((this == SALIDA_BIESTADO) || (this == SALIDA_TRIESTADO))
            return true;
        else
            return false;
    }
    //
    // ********************************************************************************
    //
    /**
     * Devuelve una cadena con el tipo de valor.
     * @return la cadena
     */
    public String toString() {
        return nombre;
    }
}
