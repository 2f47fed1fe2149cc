package net.belneto.valyuta.LiveQuotes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.belneto.valyuta.R;

/**
 * Hosts ELFragmentQlist, the list of quotes that the quotes screen can show.
 */
public class ELActivityQlist extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_act_qlist);
    }
}
