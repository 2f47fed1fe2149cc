/*
 * Creates one application-wide instance of each preference and cache helper when the process
 * starts, and publishes them through static fields so other code can reach them without a Context.
 */
package net.belneto.valyuta;

import android.app.Application;

import net.belneto.valyuta.AdvancedSharedPreferences.AdvancedSharedPreferences;
import net.belneto.valyuta.LiveQuotes.ELCacheQuote;
import net.belneto.valyuta.Settings.ELCacheSettings;
import net.belneto.valyuta.Utils.ELCache;
import net.belneto.valyuta.Utils.ELCacheLanguage;

public class ELA extends Application {
    /**
     * These fields stay null until onCreate below has run.
     */
    public static AdvancedSharedPreferences ASP;
    public static ELCacheSettings SETT;
    public static ELCacheLanguage LANG;
    public static ELCache CONV;
    public static ELCacheQuote QUOT;
    @Override
    public void onCreate() {
        super.onCreate();
        ASP = new AdvancedSharedPreferences(this);
        SETT = new ELCacheSettings(this);
        LANG = new ELCacheLanguage(this);
        CONV = new ELCache(this);
        QUOT = new ELCacheQuote(this);
    }
}
