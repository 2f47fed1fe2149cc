/*
 * Wires the keypad layout to this fragment as the one click listener for all twelve buttons, and
 * turns each press into a call on a newly made OnELKeyboard. No state is kept in the fragment
 * between presses.
 */
package net.belneto.valyuta.Converter.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import net.belneto.valyuta.R;

/**
 * The keypad panel: button1 to button11 hand their text (a digit or the point) to OnELKeyboard,
 * button12 is backspace.
 */
public class ELFragmentKeyboard extends Fragment implements View.OnClickListener {

    private static final int[] EL_BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
            R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View elView = inflater.inflate(R.layout.el_frag_keyboard, container, false);
        // findViewById returns null for an id the inflated layout lacks, so every id in EL_BUTTONS
        // must exist in el_frag_keyboard.
        for (int elId : EL_BUTTONS) {
            elView.findViewById(elId).setOnClickListener(this);
        }
        return elView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button12) {
            new OnELKeyboard().doKeyboardBackspaceEvent();
        } else {
            // The cast treats every other listed view as a Button; its label, not its id, decides
            // what is typed.
            new OnELKeyboard().doKeyboardDigitEvent(((Button) view).getText().toString());
        }
    }
}
