package secd.componentes;

import secd.utilidades.Idioma;

/**
 * Clase que representa el tipo de valor binario.
 */
public final class ValorLogico {
    /**
     * Names come from Idioma when the class loads, so toString follows the language set at that
     * time. Z keeps a fixed name. Values are compared with ==.
     */
    public final static ValorLogico CERO = new ValorLogico(Idioma.getString("Cero"));
    public final static ValorLogico U = new ValorLogico(Idioma.getString("Indefinido"));
    public final static ValorLogico UNO = new ValorLogico(Idioma.getString("Uno"));
    public final static ValorLogico Z = new ValorLogico("Z");
    private final String nombre;
    //
    // ********************************************************************************
    //
    private ValorLogico(String nombre) {
        this.nombre = nombre;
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
