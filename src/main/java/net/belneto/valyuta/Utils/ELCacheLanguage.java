package net.belneto.valyuta.Utils;

import android.content.Context;

import java.util.Arrays;

import net.belneto.valyuta.AdvancedSharedPreferences.AdvancedSharedPreferences;
import net.belneto.valyuta.Settings.ELCacheSettings;

/**
 * The app's texts: one array of keys and, parallel to it, one array of texts per language.
 */
public class ELCacheLanguage {

    public static final String EL_LANG_KEY = "arrayLanguageKeyList_ELCacheLanguage";
    public static final String EL_LANG_NAME = "arrayLanguageNameList_ELCacheLanguage";

    AdvancedSharedPreferences elcCache;
    private ELCacheSettings elcCacheSettings;

    public ELCacheLanguage(Context context) {
        this.elcCache = new AdvancedSharedPreferences(context);
        this.elcCacheSettings = new ELCacheSettings(context);

        // Seeded once, on first use, with every key the app asks for, in AZ, EN, RU and TR.
        if (elcCache.loadStringArrayPref(EL_LANG_KEY, null) == null) {
            ELCache.elSaveNamedRows(elcCache, EL_LANG_KEY, EL_LANG_NAME, new String[][]{
                    {"MENU_CONVERTER", "Konvertor", "Converter", "Конвертер", "Çevirici"},
                    {"MENU_QUOTES", "Kotirovkalar", "Quotes", "Котировки", "Kotasyonlar"},
                    {"MENU_SETTINGS", "Ayarlar", "Settings", "Настройки", "Ayarlar"},
                    {"LAST_UPDATE_DATE", "Son yenilənmə", "Last update", "Последнее обновление", "Son güncelleme"},
                    {"RATE", "Məzənnə", "Rate", "Курс", "Kur"},
                    {"SOURCE", "Mənbə", "Source", "Источник", "Kaynak"},
                    {"CANCEL", "İmtina", "Cancel", "Отмена", "İptal"},
                    {"SETTINGS_CHANGE_LANG", "Dili dəyiş", "Change language", "Сменить язык", "Dili değiştir"},
                    {"SETTINGS_3G_CONV", "Konvertor mobil internetdə", "Converter on mobile data", "Конвертер в мобильной сети", "Mobil veride çevirici"},
                    {"SETTINGS_3G_QUOTE", "Kotirovkalar mobil internetdə", "Quotes on mobile data", "Котировки в мобильной сети", "Mobil veride kotasyonlar"},
                    {"BRIGHTNESS", "Parlaqlıq", "Brightness", "Яркость", "Parlaklık"}
            });
        }
    }

    /** The text of elKey in the settings' language; the key itself when none is stored. */
    public String getElLangName(String elKey) {
        int i = Arrays.asList(elcCache.loadStringArrayPref(EL_LANG_KEY, new String[]{})).indexOf(elKey);
        String[] elNames = elcCache.loadStringArrayPref(EL_LANG_NAME + elcCacheSettings.getElApplicationLanguage(), new String[]{});
        return i >= 0 && i < elNames.length ? elNames[i] : elKey;
    }

    /** Fetches the texts of all keys; a failed or malformed answer keeps the stored ones. */
    public void setElLanguageListToCache() {
        ELCache.elSaveNamedList(elcCache, ELCache.elGetFromService(elcCacheSettings.getElServiceUrl("https://quotes.example/api/get_language_list_for_app")),
                "key", EL_LANG_KEY, EL_LANG_NAME);
    }
}
