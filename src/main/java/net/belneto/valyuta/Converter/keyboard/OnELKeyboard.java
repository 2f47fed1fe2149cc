/*
 * Forwards digit and backspace key events to a single listener kept in a static field. A listener
 * set through one instance receives the events fired by every instance, and setting another
 * listener replaces it.
 */
package net.belneto.valyuta.Converter.keyboard;

public class OnELKeyboard {

    public interface OnELKeyboardListener {

        // call on digit keys click event
        public void onELKeyboardDigitEvent(String digit);

        // call on backspace
        public void onELKeyboardBackspaceEvent();
    }

    static OnELKeyboardListener listener;

    public void setOnELKeyboardListener(OnELKeyboardListener listener) {
        OnELKeyboard.listener = listener;
    }

    public void doKeyboardDigitEvent(String digit){
        listener.onELKeyboardDigitEvent(digit);
    }

    public void doKeyboardBackspaceEvent(){
        listener.onELKeyboardBackspaceEvent();
    }

}
