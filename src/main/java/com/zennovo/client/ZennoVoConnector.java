/*
 * Client-side link between the ZennoVo server component and ZennoVoWidget. On each state change it
 * copies every ZennoVoState field onto the widget, then lets the text field connector run its own
 * handling.
 */
package com.zennovo.client;

import com.zennovo.ZennoVo;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.textfield.TextFieldConnector;
import com.vaadin.shared.ui.Connect;

@Connect(ZennoVo.class)
public class ZennoVoConnector extends TextFieldConnector {
    private static final long serialVersionUID = -5531145613926511796L;

    /**
     * The narrowed return type tells Vaadin to use ZennoVoState as this component's shared
     * state, which is why the cast holds.
     */
    @Override
    public ZennoVoState getState(){
        return (ZennoVoState)super.getState();
    }

    @Override
    public ZennoVoWidget getWidget(){
        // The cast throws ClassCastException unless the widget created for this connector is a
        // ZennoVoWidget.
        return (ZennoVoWidget)super.getWidget();
    }
  
    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent){
        ZennoVoWidget widget = getWidget();
        ZennoVoState state = getState();

        widget.setCasasDecimais(state.casasDecimais);
        widget.setSimboloanterior(state.simboloanterior);
        widget.setSimboloposterior(state.simboloposterior);
        widget.setVirgulacomodecimal(state.virgulacomodecimal);
        widget.setValid(state.valid);
        widget.setTipo(state.tipo);
        // The value is pushed after all the other settings, and super.onStateChanged runs only
        // once every field has been copied.
        widget.setValue(state.value);
        
        super.onStateChanged(stateChangeEvent);
    }

}
