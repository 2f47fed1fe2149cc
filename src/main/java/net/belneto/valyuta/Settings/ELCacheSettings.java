/*
 * Reads and writes the app's user settings through ELA.ASP's typed save and load calls, using one
 * fixed key per setting and returning a fixed default when a key was never saved. The constructor
 * does not keep the Context it is given, so every instance reads the same stored values. It also
 * rewrites service URLs so that a saved address can redirect them.
 */
package net.belneto.valyuta.Settings;

import android.content.Context;

import java.util.Locale;

import net.belneto.valyuta.ELA;

public class ELCacheSettings {
  public static final String EL_APPLICATION_LANGUAGE = "stringApplicationLanguage_ELCacheSettings";
  public static final String EL_APPLICATION_PUSH_NOTIFICATIONS = "stringApplicationPushNotifications_ELCacheSettings";
  public static final String EL_APPLICATION_CONVERTER_MOBILE = "stringApplicationConverterMobile_ELCacheSettings";
  public static final String EL_APPLICATION_QUOTES_MOBILE = "stringApplicationQuotesMobile_ELCacheSettings";
  public static final String EL_APPLICATION_BRIGHTNESS = "stringApplicationBrightness_ELCacheSettings";
  public static final String EL_APPLICATION_SERVICE = "stringApplicationService_ELCacheSettings";


  public ELCacheSettings(Context context){
  }

  public void setElApplicationLanguage(String lang){
    // Codes are stored in upper case so that later comparisons match; lang must not be null, or
    // toUpperCase throws.
    ELA.ASP.saveStringPref(EL_APPLICATION_LANGUAGE, lang.toUpperCase());
  }

  public String getElApplicationLanguage(){
    // With nothing saved, this falls back to the device locale's language in upper case, such as
    // "DE", which may not be one of the codes the language dialog offers.
    return ELA.ASP.loadStringPref(EL_APPLICATION_LANGUAGE, Locale.getDefault().getLanguage().toUpperCase());
  }

  public void setELPushNotifications(Boolean flag){
    ELA.ASP.saveBooleanPref(EL_APPLICATION_PUSH_NOTIFICATIONS, flag);
  }

  public Boolean getELPushNotifications(){
    return ELA.ASP.loadBooleanPref(EL_APPLICATION_PUSH_NOTIFICATIONS, true);
  }

  public void setELConverterMobile(Boolean flag){
    ELA.ASP.saveBooleanPref(EL_APPLICATION_CONVERTER_MOBILE, flag);
  }

  public Boolean getELConverterMobile(){
    return ELA.ASP.loadBooleanPref(EL_APPLICATION_CONVERTER_MOBILE, true);
  }

  public void setELQuotesMobile(Boolean flag){
    ELA.ASP.saveBooleanPref(EL_APPLICATION_QUOTES_MOBILE, flag);
  }

  public Boolean getELQuotesMobile(){
    return ELA.ASP.loadBooleanPref(EL_APPLICATION_QUOTES_MOBILE, true);
  }

  public void setELBrightness(int alpha){
    ELA.ASP.saveIntegerPref(EL_APPLICATION_BRIGHTNESS, alpha);
  }

  public int getELBrightness(){
    // The default is 55; the settings screen shows this value minus 10 as the seekbar progress.
    return ELA.ASP.loadIntegerPref(EL_APPLICATION_BRIGHTNESS, 55);
  }

  public void setElServiceAddress(String address){
    ELA.ASP.saveStringPref(EL_APPLICATION_SERVICE, address);
  }

  /**
   * Every URL of the exchange service passes here. With no address saved it comes back as the code
   * names it; otherwise the saved address, e.g. "http://127.0.0.1:8080", replaces its scheme and
   * host, with ws in place of http for a socket URL.
   */
  public String getElServiceUrl(String url){
    String address = ELA.ASP.loadStringPref(EL_APPLICATION_SERVICE, "");
    if(address.isEmpty()) return url;
    return (url.startsWith("ws") ? address.replaceFirst("^http", "ws") : address) + url.replaceFirst("^\\w+://[^/]+", "");
  }
}
