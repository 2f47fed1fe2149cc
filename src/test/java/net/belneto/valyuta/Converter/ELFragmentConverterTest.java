/*
 * Drives the main activity's converter screen under Robolectric through the keypad, row taps, the
 * menu and the currency list. The tests check both the rows' text, formatted as "CODE | amount |
 * name | ...", and the values ELA.CONV reads back from the cache. Each test opens the screen
 * online or offline through open; some first write rates straight into the store through ELA.ASP
 * so the screen reads them at start. waitFor is used wherever a row or view changes after the call
 * that caused it returns.
 */
package net.belneto.valyuta.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import java.util.List;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.ELTestBase;
import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ELFragmentConverterTest extends ELTestBase {
    private ELActivityMain activity;
    private ListView list;

    /**
     * Offline, the rows come only from the cache. Online, the test waits until USD's row shows the
     * rate 0.58824 fetched at start, so later asserts do not race that fetch.
     */
    private void open(boolean online) {
        activity = online ? start() : startOffline();
        list = activity.findViewById(R.id.el_frag_converter_id_listview);
        if (online) waitFor("the rates fetched at start", () -> row(list, "USD").contains(": 0.58824"));
    }

    /** Presses the keypad's buttons, one a character, "<" for backspace, and waits for the main row. */
    private void press(String keys) {
        // Each character clicks whichever of the twelve buttons carries that label, so the test
        // follows the layout's labels, not fixed ids; "<" maps to the backspace label DEL.
        ViewGroup keypad = (ViewGroup) activity.findViewById(R.id.el_act_main_id_content_keyboard);
        for (char key : keys.toCharArray()) {
            String text = key == '<' ? "DEL" : String.valueOf(key);
            for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                    R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12}) {
                Button button = keypad.findViewById(id);
                if (button.getText().toString().equals(text)) button.performClick();
            }
        }
        // Spaces are stripped before matching because the main row groups thousands with spaces
        // while the cached amount has none, e.g. cache 1234567.5 against the row "AZN | 1 234
        // 567.5 | ...".
        String amount = ELA.CONV.getElConverterMainAmountFromCache();
        waitFor("the main row", () -> row(list, "AZN").replace(" ", "").startsWith("AZN|" + amount + "|"));
    }

    private String amount() {
        return ELA.CONV.getElConverterMainAmountFromCache();
    }

    @Test
    public void rowsShowAmountTimesRateInTheChosenLanguage() {
        ELA.SETT.setElApplicationLanguage("AZ");
        open(true);
        // Worked: 12.5 × 0.58824 = 7.353, shown as 7.35, and 12.5 × 54.41176 = 680.147, shown as
        // 680.15. Rates show five decimals, and names and labels come from the AZ texts.
        press("12.5");
        assertTrue(row(list, "AZN"), row(list, "AZN").startsWith("AZN | 12.5 | Azərbaycan manatı | Son yenilənmə: "));
        assertEquals("USD | 7.35 | ABŞ dolları | Məzənnə: 0.58824 | Mənbə: Federal Reserve", row(list, "USD"));
        assertEquals("RUB | 680.15 | Rusiya rublu | Məzənnə: 54.41176 | Mənbə: CBR", row(list, "RUB"));
    }

    @Test
    public void keypadRules() {
        open(false);
        press("07");
        assertEquals("lone 0 replaced", "7", amount());
        press("<<<");
        assertEquals("backspace stops at 0", "0", amount());
        press(".");
        assertEquals("0.", amount());
        press(".5.");
        assertEquals("one point", "0.5", amount());
        // "0.5" takes 3 characters, so only the first 12 of these 19 digits fit, giving
        // 0.5123456789012.
        press("1234567890123456789");
        assertEquals("15 characters at most", "0.5123456789012", amount());
    }

    @Test
    public void mainRowGroupsAndKeepsTheTypedFraction() {
        open(false);
        // The main row shows the amount as typed, grouped by thousands, keeping a trailing zero or
        // a trailing point.
        press("1234567.5");
        assertTrue(row(list, "AZN"), row(list, "AZN").startsWith("AZN | 1 234 567.5 |"));
        press("0");
        assertTrue(row(list, "AZN"), row(list, "AZN").startsWith("AZN | 1 234 567.50 |"));
        press("<<");
        assertTrue(row(list, "AZN"), row(list, "AZN").startsWith("AZN | 1 234 567. |"));
        // a typed fraction that rounds up at two decimals leaves the integer part as typed
        press("<<<<<<<<<.999");
        // From "1234567." (8 characters), nine backspaces reach 0 and stop there; ".999" then
        // gives 0.999.
        assertTrue(row(list, "AZN"), row(list, "AZN").startsWith("AZN | 0.999 |"));
    }

    @Test
    public void zeroInfiniteOrUnknownRateLeavesTheAmountEmpty() {
        // Rates 0, Infinity and NaN all leave the row without an amount and show Rate: 0.00000.
        // Only TRY, with rate 2, gets an amount: 3 × 2 = 6.
        ELA.ASP.saveStringArrayPref(ELCache.EL_RATE_CODE + "AZN", new String[]{"USD", "EUR", "RUB", "TRY"});
        ELA.ASP.saveStringArrayPref(ELCache.EL_RATE + "AZN", new String[]{"0", "Infinity", "NaN", "2"});
        ELA.ASP.saveStringArrayPref(ELCache.EL_RATE_SOURCE + "AZN", new String[]{"a", "b", "c", "d"});
        open(false);
        press("3");
        assertEquals("TRY | 6 | Turkish Lira | Rate: 2.00000 | Source: d", row(list, "TRY"));
        assertEquals("USD | US Dollar | Rate: 0.00000 | Source: a", row(list, "USD"));
        assertEquals("EUR | Euro | Rate: 0.00000 | Source: b", row(list, "EUR"));
        assertEquals("RUB | Russian Ruble | Rate: 0.00000 | Source: c", row(list, "RUB"));
    }

    @Test
    public void tappedRowBecomesMainSlidesTheKeypadInAndFetchesStaleRates() throws Exception {
        open(true);
        press("5");
        // Tapping row 1 (USD) makes it the main code and resets the amount to 0, though 5 was
        // typed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("USD", ELA.CONV.getElMainConverterCodeFromCache());
        assertEquals("0", amount());
        View keypad = activity.findViewById(R.id.el_act_main_id_content_keyboard);
        // The keypad rises by its height less 10. Its content bottom, above its bottom padding,
        // must then line up with the parent's bottom within half a pixel.
        waitFor("the keypad in", () -> keypad.getTranslationY() == 10 - keypad.getHeight());
        assertEquals(((View) keypad.getParent()).getHeight(), keypad.getBottom() + keypad.getTranslationY() - keypad.getPaddingBottom(), 0.5);
        // No rates are stored for USD, so they are fetched. AZN's row then shows 1.70000, the
        // inverse of AZN's 0.58824 (1 / 1.7 = 0.588235...).
        waitFor("USD's rates", () -> row(list, "AZN") != null && row(list, "AZN").contains("Rate: 1.70000"));
        // The screen also requests a background image named after the new main code.
        assertTrue(service.requests().contains("/rates/app/bg/USD.jpg"));
        // AZN's rates are minutes old: tapping it fetches nothing
        int fetched = service.requests().size();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("AZN main", () -> row(list, "USD").contains("Rate: 0.58824"));
        List<String> requests = service.requests();
        // Only requests made after the tap are checked, by slicing from the count taken before it.
        assertFalse(requests.subList(fetched, requests.size()).stream().anyMatch(path -> path.startsWith("/api/")));
    }

    @Test
    public void syncShowsProgressFetchesAndRecomputes() {
        open(false);
        // The screen opens offline so nothing is fetched at start; Wi-Fi is switched on just
        // before Sync.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        press("2");
        MenuItemImpl sync = clickMenu(activity.getWindow().getDecorView(), "Sync");
        // While syncing, the Sync item holds an action view as its progress indicator, and it is
        // cleared once the rates arrive. Row: 2 × 0.58824 = 1.17648, shown as 1.18.
        assertNotNull(sync.getActionView());
        waitFor("the rates", () -> row(list, "USD").equals("USD | 1.18 | US Dollar | Rate: 0.58824 | Source: Federal Reserve"));
        assertNull(sync.getActionView());
    }

    @Test
    public void addOpensTheCurrencyListWhereTapsAndSearchChangeTheRows() {
        open(false);
        clickMenu(activity.getWindow().getDecorView(), "Add");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The main activity is paused and stopped as on leaving it, then the currency list is
        // built from the intent it started.
        controller.pause().stop();
        ActivityController<ELActivityCurrencies> currencies = Robolectric.buildActivity(ELActivityCurrencies.class, intent).setup();
        ListView all = find(currencies.get().getWindow().getDecorView(), ListView.class);
        // The six seeded currencies are listed. GBP, last, is unchecked because it is not among
        // the converter codes.
        assertEquals(6, all.getAdapter().getCount());
        View gbp = all.getChildAt(5), tryRow = all.getChildAt(4);
        assertEquals(View.INVISIBLE, gbp.findViewById(R.id.el_adap_currencies_id_checkimage).getVisibility());
        // Taps toggle: GBP is added, then TRY is removed and added again, so TRY is stored after
        // GBP.
        all.performItemClick(gbp, 5, 5);
        all.performItemClick(tryRow, 4, 4);
        assertEquals(View.VISIBLE, gbp.findViewById(R.id.el_adap_currencies_id_checkimage).getVisibility());
        assertEquals(View.INVISIBLE, tryRow.findViewById(R.id.el_adap_currencies_id_checkimage).getVisibility());
        all.performItemClick(tryRow, 4, 4);

        SearchView search = find(currencies.get().getWindow().getDecorView(), SearchView.class);
        // Search matches names ("pound" finds British Pound) and codes; "ur" is in the code EUR
        // and in the name Turkish Lira.
        search.setQuery("pound", false);
        waitFor("the search", () -> rows(all).equals(List.of("GBP | British Pound")));
        search.setQuery("ur", false);
        waitFor("code or name", () -> rows(all).equals(List.of("EUR | Euro", "TRY | Turkish Lira")));

        clickMenu(currencies.get().getWindow().getDecorView(), "Close");
        assertTrue(currencies.get().isFinishing());
        controller.restart().start();
        // the new rows draw at once, even while the loader's thread waits on the store
        Object store = ReflectionHelpers.getField(activity.getSharedPreferences("AdvancedSharedPreferences", Context.MODE_PRIVATE), "mLock");
        synchronized (store) {
            controller.resume();
            StringBuilder added = new StringBuilder();
            texts(list.getAdapter().getView(5, null, list), added);
            assertTrue(added.toString(), added.toString().startsWith("TRY | Turkish Lira"));
        }
        // Once the lock is released, the loader finishes with six rows: GBP at 4 and TRY at 5, in
        // the order they were toggled above.
        waitFor("the new rows", () -> rows(list).size() == 6);
        assertTrue(rows(list).get(4).startsWith("GBP | British Pound"));
        assertTrue(rows(list).get(5).startsWith("TRY | Turkish Lira"));
    }

    @Test
    public void adsButtonLogsItsEventAndOpensTheBrokerPage() {
        open(false);
        activity.findViewById(R.id.adsBtn).performClick();
        // The analytics event is checked through the first log entry under the FirebaseAnalytics
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ads_button_clicked"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://www.broker.example/"));
    }
}
