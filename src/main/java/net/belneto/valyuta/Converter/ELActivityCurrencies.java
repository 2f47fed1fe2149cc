package net.belneto.valyuta.Converter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.belneto.valyuta.R;

/**
 * Hosts ELFragmentCurrencies, the list of currencies that the converter can show.
 */
public class ELActivityCurrencies extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_act_currencies);
    }
}
