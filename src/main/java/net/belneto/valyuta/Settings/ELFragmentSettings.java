/*
 * Builds the settings screen: a button that opens the language dialog, switches for push
 * notifications and for mobile-data use of the converter and the quotes, and a brightness seekbar.
 * onCreateView binds and labels the views, while onResume loads the saved values into them each
 * time the screen returns. Switch changes are saved at once through ELA.SETT. The brightness value
 * is only tracked while dragging; it is saved when the touch ends, and then the main activity is
 * told to redraw its background.
 */
package net.belneto.valyuta.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.R;

public class ELFragmentSettings extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    SeekBar.OnSeekBarChangeListener {

  private Button elcButtonLanguage;
  private Switch elcPushNotifications;
  private Switch elcMobileConverter;
  private Switch elcMobileQuotes;
  private SeekBar elcBrightnessBar;
  private TextView  elcBrightnessText;

  // brightness value saved to settings: seekbar progress + 10
  private int elcBrightnessAlpha;

  @Override public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // Inflate the layout for this fragment
    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ELA.LANG.getElLangName("MENU_SETTINGS"));

    View view = inflater.inflate(R.layout.el_frag_settings, container, false);

    elcButtonLanguage = view.findViewById(R.id.el_frag_settings_id_language);
    elcPushNotifications = view.findViewById(R.id.el_frag_settings_id_switch0);
    elcMobileConverter = view.findViewById(R.id.el_frag_settings_id_switch1);
    elcMobileQuotes = view.findViewById(R.id.el_frag_settings_id_switch2);
    elcBrightnessBar = view.findViewById(R.id.el_frag_settings_id_seekbar);
    elcBrightnessText = view.findViewById(R.id.el_frag_settings_id_seekbar_text);

    elcButtonLanguage.setText(ELA.LANG.getElLangName("SETTINGS_CHANGE_LANG"));
    elcMobileConverter.setText(ELA.LANG.getElLangName("SETTINGS_3G_CONV"));
    elcMobileQuotes.setText(ELA.LANG.getElLangName("SETTINGS_3G_QUOTE"));
    elcBrightnessText.setText(ELA.LANG.getElLangName("BRIGHTNESS"));

    // Appends the saved language's own name to the button label, for example "  (English)" for EN;
    // any code outside the four leaves the label unchanged.
    String currentLang = new ELCacheSettings(getActivity()).getElApplicationLanguage();
    if(currentLang.equalsIgnoreCase("AZ")){
      elcButtonLanguage.setText(elcButtonLanguage.getText() + "  (Azərbaycanca)");
    }else if(currentLang.equalsIgnoreCase("EN")){
      elcButtonLanguage.setText(elcButtonLanguage.getText() + "  (English)");
    }else if(currentLang.equalsIgnoreCase("RU")){
      elcButtonLanguage.setText(elcButtonLanguage.getText() + "  (Русский)");
    }else if(currentLang.equalsIgnoreCase("TR")){
      elcButtonLanguage.setText(elcButtonLanguage.getText() + "  (Türkçe)");
    }

    elcButtonLanguage.setOnClickListener(this);
    elcPushNotifications.setOnCheckedChangeListener(this);
    elcMobileConverter.setOnCheckedChangeListener(this);
    elcMobileQuotes.setOnCheckedChangeListener(this);
    elcBrightnessBar.setOnSeekBarChangeListener(this);

    return view;
  }

  // bu metod swithlerin duzgun state almasi icundu
  // yoxsee defaultda true qalir
  @Override public void onResume(){
    super.onResume();

    elcMobileConverter.setText(ELA.LANG.getElLangName("SETTINGS_3G_CONV"));
    elcMobileQuotes.setText(ELA.LANG.getElLangName("SETTINGS_3G_QUOTE"));

    // The listeners are already attached, so a setChecked call that changes a switch's state runs
    // onCheckedChanged, which writes the same loaded value back.
    elcPushNotifications.setChecked(ELA.SETT.getELPushNotifications());
    elcMobileConverter.setChecked(ELA.SETT.getELConverterMobile());
    elcMobileQuotes.setChecked(ELA.SETT.getELQuotesMobile());
    // The saved value is also loaded into the field, so releasing the seekbar without moving it
    // saves the unchanged value.
    elcBrightnessAlpha = ELA.SETT.getELBrightness();
    // Progress is the saved value minus 10, so the default 55 becomes progress 45. A programmatic
    // setProgress reports fromUser as false, so it does not change elcBrightnessAlpha.
    elcBrightnessBar.setProgress(ELA.SETT.getELBrightness() - 10);
  }


  /** ********** CLICK METHODS ******** */

  @Override public void onClick(View view){
    FragmentManager fm = requireFragmentManager();
    // Only the language button is registered with this listener, so any click here opens the
    // dialog.
    new ELFragmentDialogLanguage().show(fm, "ELFragmentDialogLanguage");
  }

  @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
    if(compoundButton == elcMobileConverter){
      ELA.SETT.setELConverterMobile(isChecked);
    }else if(compoundButton == elcMobileQuotes){
      ELA.SETT.setELQuotesMobile(isChecked);
    }else{
      ELA.SETT.setELPushNotifications(isChecked);
    }
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    if(fromUser){
      // For example, dragging to progress 30 tracks the value 40; nothing is saved until the touch
      // ends.
      elcBrightnessAlpha = progress + 10;
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar){

  }

  @Override public void onStopTrackingTouch(SeekBar seekBar){
    ELA.SETT.setELBrightness(elcBrightnessAlpha);
    // The background is refreshed only when the host is ELActivityMain; under any other activity
    // the value is saved but nothing is redrawn.
    if(getActivity() instanceof ELActivityMain){
      ((ELActivityMain) getActivity()).elChangeBackgroundAlpha();
    }
  }
}
