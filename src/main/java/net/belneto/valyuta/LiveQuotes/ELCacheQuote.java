/*
 * Keeps the quote catalogue and the user's chosen quotes in AdvancedSharedPreferences as string
 * arrays. There is one array of codes, one name array per language suffix (AZ, EN, RU, TR) at
 * matching indexes, and one array of selected codes. The constructor seeds defaults for the
 * catalogue and the selection, and setElQuoteListToCache replaces the catalogue with a JSON array
 * fetched over HTTP. The getters read the arrays back, with names picked by the app language from
 * ELCacheSettings. The add and remove methods each reload the selected array, edit it and write
 * the whole array back.
 */
package net.belneto.valyuta.LiveQuotes;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import net.belneto.valyuta.AdvancedSharedPreferences.AdvancedSharedPreferences;
import net.belneto.valyuta.Settings.ELCacheSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ELCacheQuote {


    public static final String EL_QUOTE_CODE = "arrayQuoteCodeList_ELCacheQuote";
    /**
     * Base key for the name arrays: each stored key appends a language suffix, e.g. EL_QUOTE_NAME
     * + "EN". getElQuoteNameArrayFromCache appends the app language the same way, so that value
     * has to be AZ, EN, RU or TR to find a saved list.
     */
    public static final String EL_QUOTE_NAME = "arrayQuoteNameList_ELCacheQuote";
    /**
     * Selected codes are stored apart from the catalogue, so replacing the catalogue leaves the
     * selection as it was.
     */
    public static final String EL_SELECTED_QUOTE_CODE = "arraySelectedQuoteCodeList_ELCacheQuote";


    AdvancedSharedPreferences elcCache;
    private ELCacheSettings elcCacheSettings;

    /**
     * Construction reads and, when needed, writes preferences, so creating an instance changes the
     * shared store.
     */
    public ELCacheQuote(Context context) {
        this.elcCache = new AdvancedSharedPreferences(context);
        this.elcCacheSettings = new ELCacheSettings(context);

        // "boshluq" is only the default returned when nothing, or an empty list, is stored under the
        // key. The five built-in quotes are seeded on first use and never overwrite a non-empty list.
        if (elcCache.loadStringArrayPref(EL_QUOTE_CODE, new String[]{"boshluq"})[0].equalsIgnoreCase("boshluq")) {
            elcCache.saveStringArrayPref(EL_QUOTE_CODE, new String[]{
                    "EURUSD",
                    "GBPUSD",
                    "USDCHF",
                    "USDJPY",
                    "XAUUSD"
            });
            elcCache.saveStringArrayPref(EL_QUOTE_NAME + "AZ", new String[]{
                    "Euro vs US Dollar",
                    "Pound vs US Dollar",
                    "US Dollar vs Franc",
                    "US Dollar vs Yen",
                    "Gold vs US Dollar"
            });
            elcCache.saveStringArrayPref(EL_QUOTE_NAME + "EN", new String[]{
                    "Euro vs US Dollar",
                    "Pound vs US Dollar",
                    "US Dollar vs Franc",
                    "US Dollar vs Yen",
                    "Gold vs US Dollar"
            });
            elcCache.saveStringArrayPref(EL_QUOTE_NAME + "RU", new String[]{
                    "Euro vs US Dollar",
                    "Pound vs US Dollar",
                    "US Dollar vs Franc",
                    "US Dollar vs Yen",
                    "Gold vs US Dollar"
            });
            elcCache.saveStringArrayPref(EL_QUOTE_NAME + "TR", new String[]{
                    "Euro vs US Dollar",
                    "Pound vs US Dollar",
                    "US Dollar vs Franc",
                    "US Dollar vs Yen",
                    "Gold vs US Dollar"
            });
        }

        // The selection is checked on its own. If the user removes every selected code, the empty
        // array counts as nothing stored, and the next construction restores the five defaults.
        if (elcCache.loadStringArrayPref(EL_SELECTED_QUOTE_CODE, new String[]{"boshluq"})[0].equalsIgnoreCase("boshluq")) {
            elcCache.saveStringArrayPref(EL_SELECTED_QUOTE_CODE, new String[]{
                    "EURUSD",
                    "GBPUSD",
                    "USDCHF",
                    "USDJPY",
                    "XAUUSD"
            });
        }
    }

    /**
     * Runs the request synchronously with execute(), blocking the calling thread until a response
     * or an IOException. It returns the body text only for a successful status; otherwise it
     * returns the sentinel "notJson" that setElQuoteListToCache tests for.
     */
    private String getElQuoteListFromInternetByAPI() {
        String eLResponseStr = "notJson";
        OkHttpClient elHttpClient = new OkHttpClient.Builder().build();
        // The address comes from ELCacheSettings.getElServiceUrl, which is handed the built-in
        // address as its argument.
        Request elRequest = new Request.Builder().url(elcCacheSettings.getElServiceUrl("https://quotes.example/api/get_quote_list_for_app")).get().build();
        try {
            Response elResponse = elHttpClient.newCall(elRequest).execute();
            if (elResponse.isSuccessful()) {
                eLResponseStr = elResponse.body().string();
            }
            // Reached for both successful and failed status codes, after any body has been read,
            // so the response is released either way.
            elResponse.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return eLResponseStr;
    }


    /**
     * Each array element has to be an object with string fields code, az, en, ru and tr, whose
     * values are trimmed. All five arrays are filled before any save. A missing field or malformed
     * JSON therefore throws inside the loop and leaves the old catalogue untouched.
     */
    public void setElQuoteListToCache() {
        String elResultStr = getElQuoteListFromInternetByAPI();
        if (!elResultStr.equals("notJson")) {
            try {
                JSONArray elQuotesArray = new JSONArray(elResultStr);
                int elQuotesCount = elQuotesArray.length();
                String[] elTempCodeArray = new String[elQuotesCount];
                String[] elTempNameArrayAZ = new String[elQuotesCount];
                String[] elTempNameArrayEN = new String[elQuotesCount];
                String[] elTempNameArrayRU = new String[elQuotesCount];
                String[] elTempNameArrayTR = new String[elQuotesCount];
                for (int i = 0; i < elQuotesCount; i++) {
                    // Example: an element with code " EURUSD " stores "EURUSD" at index i, and
                    // each language name lands at the same index i of its own array.
                    elTempCodeArray[i] = elQuotesArray.getJSONObject(i).getString("code").trim();
                    elTempNameArrayAZ[i] = elQuotesArray.getJSONObject(i).getString("az").trim();
                    elTempNameArrayEN[i] = elQuotesArray.getJSONObject(i).getString("en").trim();
                    elTempNameArrayRU[i] = elQuotesArray.getJSONObject(i).getString("ru").trim();
                    elTempNameArrayTR[i] = elQuotesArray.getJSONObject(i).getString("tr").trim();
                }
                // An empty JSON array saves empty arrays here, which the constructor's check
                // treats as absent, so the next construction reseeds the five defaults.
                elcCache.saveStringArrayPref(EL_QUOTE_CODE, elTempCodeArray);
                elcCache.saveStringArrayPref(EL_QUOTE_NAME + "AZ", elTempNameArrayAZ);
                elcCache.saveStringArrayPref(EL_QUOTE_NAME + "EN", elTempNameArrayEN);
                elcCache.saveStringArrayPref(EL_QUOTE_NAME + "RU", elTempNameArrayRU);
                elcCache.saveStringArrayPref(EL_QUOTE_NAME + "TR", elTempNameArrayTR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The empty default is what callers get when no catalogue is stored, so they can loop over the
     * result without a null check.
     */
    public String[] getElQuoteCodeArrayFromCache() {
        return elcCache.loadStringArrayPref(EL_QUOTE_CODE, new String[]{});
    }

    /**
     * Index i of this array names code i of getElQuoteCodeArrayFromCache, because both were
     * written by the same save.
     */
    public String[] getElQuoteNameArrayFromCache() {
        return elcCache.loadStringArrayPref(EL_QUOTE_NAME + elcCacheSettings.getElApplicationLanguage(), new String[]{});
    }

    public String[] getElSelectedQuoteListFromCache() {
        return elcCache.loadStringArrayPref(EL_SELECTED_QUOTE_CODE, new String[]{});
    }

    /**
     * Duplicates are skipped and order is kept, with new codes going at the end. With [EURUSD,
     * GBPUSD], adding USDJPY stores [EURUSD, GBPUSD, USDJPY], while adding EURUSD again writes
     * back the same two codes. Matching is exact and case-sensitive.
     */
    public void addElSelectedQuoteListToCache(String elQuoteCode) {        //Secilmiş valyutanı chche də yazmaq üçün
        Vector<String> elTempVector = new Vector<>();
        elTempVector.addAll(Arrays.asList(getElSelectedQuoteListFromCache())); //Chache də olan valyutaları vektora əlavə edirik
        if (!elTempVector.contains(elQuoteCode)) {        //Əgər vektorda seçilmiş valyuta yoxdursa onda elave edirik
            elTempVector.add(elQuoteCode);                //Əlavə edirik seçilmiş valyutanı
        }
        elcCache.saveStringArrayPref(EL_SELECTED_QUOTE_CODE, elTempVector.toArray(new String[elTempVector.size()]));      //chachede saxlayırıq array olanlari
    }

    /**
     * Vector.remove(Object) drops the first equal element and keeps the rest in order. Removing
     * GBPUSD from [EURUSD, GBPUSD, USDJPY] stores [EURUSD, USDJPY]; a code that is not present
     * leaves the array unchanged, though it is still written back.
     */
    public void removeElSelectedQuoteListInCache(String elQuoteCode){ //Valyutanı chache də seçilənlərdən silmək üçün
        Vector<String> elTempVector = new Vector<>();
        elTempVector.addAll(Arrays.asList(getElSelectedQuoteListFromCache())); //Chache də olan valyutaları vektora əlavə edirik
        if (elTempVector.contains(elQuoteCode)){        //Əgər vektorda seçilmiş valyuta varsa onda silirik
            elTempVector.remove(elQuoteCode);                //Silirik seçilmiş valyutanı
        }
        elcCache.saveStringArrayPref(EL_SELECTED_QUOTE_CODE, elTempVector.toArray(new String[elTempVector.size()]));      //chachede saxlayırıq array olanlari
    }

}
