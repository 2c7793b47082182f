/*
 * Shared state for ZennoVo. Its defaults are zero casasDecimais, empty symbol strings,
 * virgulacomodecimal and valid true, tipo NORMAL and an empty value.
 */
package com.zennovo.client;

import com.vaadin.shared.ui.textfield.AbstractTextFieldState;

public class ZennoVoState extends AbstractTextFieldState{

	public int casasDecimais = 0;
    public String simboloanterior = "";
    public String simboloposterior = "";
    public boolean virgulacomodecimal = true;
    public boolean valid = true;
    public Util.Tipos tipo = Util.Tipos.NORMAL;
    public String value = "";
}
