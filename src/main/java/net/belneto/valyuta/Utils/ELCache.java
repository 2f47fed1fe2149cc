package net.belneto.valyuta.Utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.belneto.valyuta.AdvancedSharedPreferences.AdvancedSharedPreferences;
import net.belneto.valyuta.Settings.ELCacheSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the converter's data in preferences: the known currencies (codes, and names per language
 * as parallel arrays, like ELCacheQuote), the selected codes, the main code and its typed amount,
 * and per main code the rates, their sources and the time they were fetched.
 */
public class ELCache {

    public static final String EL_CURRENCY_CODE = "arrayCurrencyCodeList_ELCache";
    public static final String EL_CURRENCY_NAME = "arrayCurrencyNameList_ELCache";
    public static final String EL_CONVERTER_CODE = "arrayConverterCodeList_ELCache";
    public static final String EL_MAIN_CODE = "stringMainConverterCode_ELCache";
    public static final String EL_MAIN_AMOUNT = "stringMainConverterAmount_ELCache";
    // The next four keys get the main code appended.
    public static final String EL_RATE_CODE = "arrayRateCodeList_ELCache";
    public static final String EL_RATE = "arrayRateList_ELCache";
    public static final String EL_RATE_SOURCE = "arrayRateSourceList_ELCache";
    public static final String EL_REFRESH_DATE = "stringRefreshDate_ELCache";

    static final String[] EL_LANGUAGES = {"AZ", "EN", "RU", "TR"};

    AdvancedSharedPreferences elcCache;
    private ELCacheSettings elcCacheSettings;

    public ELCache(Context context) {
        this.elcCache = new AdvancedSharedPreferences(context);
        this.elcCacheSettings = new ELCacheSettings(context);

        // Seeded once, on first use, so the converter has rows before anything is fetched. The
        // main code "AZN", the amount "0" and the refresh time "0" are the loads' defaults.
        if (elcCache.loadStringArrayPref(EL_CURRENCY_CODE, null) == null) {
            elSaveNamedRows(elcCache, EL_CURRENCY_CODE, EL_CURRENCY_NAME, new String[][]{
                    {"AZN", "Azərbaycan manatı", "Azerbaijani Manat", "Азербайджанский манат", "Azerbaycan manatı"},
                    {"USD", "ABŞ dolları", "US Dollar", "Доллар США", "ABD doları"},
                    {"EUR", "Avro", "Euro", "Евро", "Euro"},
                    {"RUB", "Rusiya rublu", "Russian Ruble", "Российский рубль", "Rus rublesi"},
                    {"TRY", "Türkiyə lirəsi", "Turkish Lira", "Турецкая лира", "Türk lirası"},
                    {"GBP", "Britaniya funtu", "British Pound", "Британский фунт", "İngiliz sterlini"}
            });
        }
        if (elcCache.loadStringArrayPref(EL_CONVERTER_CODE, null) == null) {
            elcCache.saveStringArrayPref(EL_CONVERTER_CODE, new String[]{"AZN", "USD", "EUR", "RUB", "TRY"});
        }
    }

    /**
     * Saves rows of {code, az, en, ru, tr} as the code array under codeKey and one name array per
     * language under nameKey + "AZ", "EN", "RU" and "TR".
     */
    static void elSaveNamedRows(AdvancedSharedPreferences elCache, String codeKey, String nameKey, String[][] elRows) {
        for (int l = 0; l <= EL_LANGUAGES.length; l++) {
            String[] elColumn = new String[elRows.length];
            for (int i = 0; i < elRows.length; i++) elColumn[i] = elRows[i][l];
            elCache.saveStringArrayPref(l == 0 ? codeKey : nameKey + EL_LANGUAGES[l - 1], elColumn);
        }
    }

    /**
     * Reads a JSON array of {idField, "az", "en", "ru", "tr"} objects and saves it as
     * elSaveNamedRows does. A null or malformed answer leaves the stored lists as they were.
     */
    static void elSaveNamedList(AdvancedSharedPreferences elCache, String elJson, String idField, String codeKey, String nameKey) {
        if (elJson == null) return;
        try {
            JSONArray elArray = new JSONArray(elJson);
            String[][] elRows = new String[elArray.length()][];
            for (int i = 0; i < elRows.length; i++) {
                JSONObject elObject = elArray.getJSONObject(i);
                elRows[i] = new String[]{elObject.getString(idField).trim(), elObject.getString("az").trim(),
                        elObject.getString("en").trim(), elObject.getString("ru").trim(), elObject.getString("tr").trim()};
            }
            elSaveNamedRows(elCache, codeKey, nameKey, elRows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the body of a GET, or null when the call fails or the status is not 2xx. It blocks,
     * so call it off the main thread.
     */
    static String elGetFromService(String url) {
        Request elRequest = new Request.Builder().url(url).get().build();
        try (Response elResponse = new OkHttpClient().newCall(elRequest).execute()) {
            return elResponse.isSuccessful() ? elResponse.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setElCurrencyListToCache() {
        elSaveNamedList(elcCache, elGetFromService(elcCacheSettings.getElServiceUrl("https://quotes.example/api/get_currency_list_for_app")),
                "code", EL_CURRENCY_CODE, EL_CURRENCY_NAME);
    }

    /**
     * Fetches the rates of elMainCode for the day elDate ("yyyy-MM-dd"), a JSON array of
     * {"code", "rate", "source"}. A failed or malformed answer keeps the old rates and time.
     */
    public void setElConverterDataToCache(String elMainCode, String elDate) {
        String elJson = elGetFromService(elcCacheSettings.getElServiceUrl(
                "https://quotes.example/api/get_rates_for_app?code=" + elMainCode + "&date=" + elDate));
        if (elJson == null) return;
        try {
            JSONArray elArray = new JSONArray(elJson);
            String[] elCodes = new String[elArray.length()];
            String[] elRates = new String[elCodes.length];
            String[] elSources = new String[elCodes.length];
            for (int i = 0; i < elCodes.length; i++) {
                JSONObject elObject = elArray.getJSONObject(i);
                elCodes[i] = elObject.getString("code").trim();
                elRates[i] = String.valueOf(elObject.getDouble("rate"));
                elSources[i] = elObject.getString("source").trim();
            }
            // Saved under the lock that the readers below take, so that no row pairs new codes
            // with old rates.
            synchronized (ELCache.class) {
                elcCache.saveStringArrayPref(EL_RATE_CODE + elMainCode, elCodes);
                elcCache.saveStringArrayPref(EL_RATE + elMainCode, elRates);
                elcCache.saveStringArrayPref(EL_RATE_SOURCE + elMainCode, elSources);
                elcCache.saveStringPref(EL_REFRESH_DATE + elMainCode, String.valueOf(System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String[] getElCurrencyCodeListFromCache() {
        return elcCache.loadStringArrayPref(EL_CURRENCY_CODE, new String[]{});
    }

    public String[] getElCurrencyNameListFromCache() {
        return elcCache.loadStringArrayPref(EL_CURRENCY_NAME + elcCacheSettings.getElApplicationLanguage(), new String[]{});
    }

    /** The converter's selected codes, the main one among them. */
    public String[] getElOtherConverterCodeFromCache() {
        return elcCache.loadStringArrayPref(EL_CONVERTER_CODE, new String[]{});
    }

    public void addElOtherConverterCodeToCache(String elCode) {
        List<String> elCodes = new ArrayList<>(Arrays.asList(getElOtherConverterCodeFromCache()));
        if (!elCodes.contains(elCode)) elCodes.add(elCode);
        elcCache.saveStringArrayPref(EL_CONVERTER_CODE, elCodes.toArray(new String[0]));
    }

    public void removeElOtherConverterCodeFromCache(String elCode) {
        List<String> elCodes = new ArrayList<>(Arrays.asList(getElOtherConverterCodeFromCache()));
        elCodes.remove(elCode);
        elcCache.saveStringArrayPref(EL_CONVERTER_CODE, elCodes.toArray(new String[0]));
    }

    public String getElMainConverterCodeFromCache() {
        return elcCache.loadStringPref(EL_MAIN_CODE, "AZN");
    }

    public void setElMainConverterCodeToCache(String elCode) {
        elcCache.saveStringPref(EL_MAIN_CODE, elCode);
    }

    public String getElConverterMainAmountFromCache() {
        return elcCache.loadStringPref(EL_MAIN_AMOUNT, "0");
    }

    public void setElConverterMainAmountToCache(String elAmount) {
        elcCache.saveStringPref(EL_MAIN_AMOUNT, elAmount);
    }

    /** Epoch milliseconds, as a string, of the last fetch of elMainCode's rates; "0" if none. */
    public String getElConverterRefreshDateByConverterCode(String elMainCode) {
        return elcCache.loadStringPref(EL_REFRESH_DATE + elMainCode, "0");
    }

    /** How many elCode one elMainCode buys; NaN when no rate for it is stored. */
    public Double getElConverterRateByConverterCode(String elCode, String elMainCode) {
        synchronized (ELCache.class) {
            int i = Arrays.asList(elcCache.loadStringArrayPref(EL_RATE_CODE + elMainCode, new String[]{})).indexOf(elCode);
            return i < 0 ? Double.NaN : Double.valueOf(elcCache.loadStringArrayPref(EL_RATE + elMainCode, new String[]{})[i]);
        }
    }

    public String getElConverterSourceByConverterCode(String elCode, String elMainCode) {
        synchronized (ELCache.class) {
            int i = Arrays.asList(elcCache.loadStringArrayPref(EL_RATE_CODE + elMainCode, new String[]{})).indexOf(elCode);
            return i < 0 ? "" : elcCache.loadStringArrayPref(EL_RATE_SOURCE + elMainCode, new String[]{})[i];
        }
    }
}
