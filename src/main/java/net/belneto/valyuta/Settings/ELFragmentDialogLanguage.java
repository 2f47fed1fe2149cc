/*
 * Shows a single-choice language dialog that pre-checks the radio button for the saved language.
 * Picking a button saves that code through ELCacheSettings, recreates the host activity so its
 * text is rebuilt in the new language, and closes the dialog. The cancel button's label comes from
 * ELCacheLanguage, and cancelling changes nothing.
 */
package net.belneto.valyuta.Settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELCacheLanguage;

public class ELFragmentDialogLanguage extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
  private ELCacheSettings elcCache;
  private ELCacheLanguage elcLang;
  private RadioGroup      elcRadioGroup;

  private boolean first = true;

  @Override public Dialog onCreateDialog(Bundle savedInstanceState){
    elcCache = new ELCacheSettings(getActivity());
    elcLang = new ELCacheLanguage(getActivity());

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.el_frag_dialog_language, null);

    elcRadioGroup = dialogView.findViewById(R.id.el_frag_dialog_language_id_radiogroup);
    // The current button is checked before the listener is attached. In the other order,
    // onCheckedChanged would fire at once, saving the same language and recreating the activity
    // while the dialog is still being built.
    setCurrentRadio(elcRadioGroup);
    elcRadioGroup.setOnCheckedChangeListener(this);

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    builder.setView(dialogView)
        // Add action buttons
        .setNegativeButton(elcLang.getElLangName("CANCEL"), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int id){
            ELFragmentDialogLanguage.this.dismiss();
          }
        });

    return builder.create();
  }

  @Override public void onCheckedChanged(RadioGroup group, int checkedId){
    if(checkedId == R.id.el_frag_dialog_language_id_radiobutton1){
      // Codes are saved in upper case, which matches both what setCurrentRadio compares against
      // and the upper-cased default the getter returns.
      elcCache.setElApplicationLanguage("EN");
    }else if(checkedId == R.id.el_frag_dialog_language_id_radiobutton2){
      elcCache.setElApplicationLanguage("AZ");
    }else if(checkedId == R.id.el_frag_dialog_language_id_radiobutton3){
      elcCache.setElApplicationLanguage("RU");
    }else if(checkedId == R.id.el_frag_dialog_language_id_radiobutton4){
      elcCache.setElApplicationLanguage("TR");
    }

    // The activity is recreated even when checkedId matched none of the four buttons, in which
    // case nothing was saved.
    getActivity().recreate();

    dismiss();
  }

  private void setCurrentRadio(View view){
    // The stored code may be a device locale outside EN, AZ, RU and TR; then no button starts
    // checked, and picking any button still fires onCheckedChanged.
    String lang = elcCache.getElApplicationLanguage();

    if(lang.equalsIgnoreCase("EN")){
      ((RadioButton) view.findViewById(R.id.el_frag_dialog_language_id_radiobutton1)).setChecked(true);
    }else if(lang.equalsIgnoreCase("AZ")){
      ((RadioButton) view.findViewById(R.id.el_frag_dialog_language_id_radiobutton2)).setChecked(true);
    }else if(lang.equalsIgnoreCase("RU")){
      ((RadioButton) view.findViewById(R.id.el_frag_dialog_language_id_radiobutton3)).setChecked(true);
    }else if(lang.equalsIgnoreCase("TR")){
      ((RadioButton) view.findViewById(R.id.el_frag_dialog_language_id_radiobutton4)).setChecked(true);
    }
  }
}
