package com.zennovo;

import com.zennovo.client.Util;
import com.zennovo.client.ZennoVoState;
import com.vaadin.ui.TextField;

/**
 * Server side of the masked text field. The browser's ZennoVoWidget applies the mask of the tipo
 * while the user types.
 */
public class ZennoVo extends TextField {

	public ZennoVo(String caption) {
		super(caption);
	}

	@Override
	protected ZennoVoState getState() {
		return (ZennoVoState) super.getState();
	}

	public void setTipo(Util.Tipos tipo) {
		getState().tipo = tipo;
	}
}
