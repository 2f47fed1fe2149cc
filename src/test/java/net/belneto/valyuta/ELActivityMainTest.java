/*
 * Checks the main activity as a whole: what start shows offline, which service calls start makes
 * online and in what order, how the drawer's entries switch screens, and how back lowers the
 * keypad before leaving. Each test begins with start or startOffline from ELTestBase.
 * service.requests() lists the paths sent to the test service, so tests can check calls both by
 * presence and by order.
 */
package net.belneto.valyuta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belneto.valyuta.Converter.ELFragmentConverter;
import net.belneto.valyuta.Converter.keyboard.ELFragmentKeyboard;
import net.belneto.valyuta.LiveQuotes.ELFragmentQuotes;
import net.belneto.valyuta.Settings.ELFragmentSettings;

import org.junit.Test;

public class ELActivityMainTest extends ELTestBase {

    @Test
    public void startShowsDrawerConverterRowsAndKeypad() throws Exception {
        ELActivityMain activity = startOffline();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.el_act_main_id_drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_keyboard) instanceof ELFragmentKeyboard);
        ListView list = activity.findViewById(R.id.el_frag_converter_id_listview);
        // Offline, the rows come from the seed. The main AZN row shows amount 0; the other rows
        // show Rate: 0.00000 and an empty source because no rates are stored. There are five rows,
        // one per seeded converter code.
        assertTrue(row(list, "AZN").startsWith("AZN | 0 | Azerbaijani Manat | Last update: "));
        assertEquals("USD | US Dollar | Rate: 0.00000 | Source: ", row(list, "USD"));
        assertEquals(5, rows(list).size());
        // the keypad panel waits below the screen
        View keypad = activity.findViewById(R.id.el_act_main_id_content_keyboard);
        // A top at or past the parent's height means no part of the keypad is on screen.
        assertTrue(keypad.getTop() >= ((View) keypad.getParent()).getHeight());
        // offline, nothing is fetched but the background
        for (String path : service.requests()) assertTrue(path, path.startsWith("/rates/app/bg/"));
    }

    @Test
    public void startRefreshesTextsCurrenciesAndTodaysRatesInOrder() throws Exception {
        start();
        // The refresh time is written only together with rates, so once it leaves "0", the rates
        // call has finished.
        waitFor("today's rates", () -> !ELA.CONV.getElConverterRefreshDateByConverterCode("AZN").equals("0"));
        List<String> api = service.requests();
        api.removeIf(path -> !path.startsWith("/api/"));
        // Locale.US keeps the digits ASCII, matching the yyyy-MM-dd date in the rates path.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(Arrays.asList("/api/get_language_list_for_app", "/api/get_currency_list_for_app",
                "/api/get_rates_for_app?code=AZN&date=" + today), api);
        // The fetched texts replace the seeded ones: the seed's EN "Last update" becomes "Last
        // updated".
        assertEquals("Last updated", ELA.LANG.getElLangName("LAST_UPDATE_DATE"));
        // GEL is not among the six seeded currencies, so its presence shows the fetched list was
        // stored.
        assertTrue(Arrays.asList(ELA.CONV.getElCurrencyCodeListFromCache()).contains("GEL"));
        // Rates are stored as strings of doubles; 1 / 1.7 = 0.5882352..., compared within 1e-9.
        assertEquals(1 / 1.7, ELA.CONV.getElConverterRateByConverterCode("USD", "AZN"), 1e-9);
        assertEquals("Federal Reserve", ELA.CONV.getElConverterSourceByConverterCode("USD", "AZN"));
    }

    @Test
    public void leftMenuEntriesSlideInTheirScreenAndCloseTheDrawer() {
        // With TR as the language, the menu shows the seeded Turkish labels.
        ELA.SETT.setElApplicationLanguage("TR");
        ELActivityMain activity = startOffline();
        DrawerLayout drawer = activity.findViewById(R.id.el_act_main_id_drawer_layout);
        ListView menu = activity.findViewById(R.id.el_frag_left_menu_id_listview);
        assertEquals(Arrays.asList("Çevirici", "Kotasyonlar", "Ayarlar"), rows(menu));
        Class<?>[] screens = {ELFragmentConverter.class, ELFragmentQuotes.class, ELFragmentSettings.class};
        // Positions go 2, 1, 0 so that each tap changes the screen; the converter, already shown
        // at start, comes last.
        for (int position : new int[]{2, 1, 0}) {
            drawer.openDrawer(GravityCompat.START);
            // computeScroll plays the frames that move the drawer
            waitFor("the drawer open", () -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
            menu.performItemClick(menu.getChildAt(position), position, position);
            // Runs the pending replace at once, so the new screen can be checked right away.
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_fragment);
            assertEquals(screens[position], screen.getClass());
            // A non-null animation on the new screen's view shows that it slid in.
            assertNotNull("the slide", screen.requireView().getAnimation());
            waitFor("the drawer closed", () -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.START); });
        }
    }

    @Test
    public void backSlidesTheKeypadAwayBeforeLeaving() {
        ELActivityMain activity = startOffline();
        ListView list = activity.findViewById(R.id.el_frag_converter_id_listview);
        View keypad = activity.findViewById(R.id.el_act_main_id_content_keyboard);
        // Tapping a row raises the keypad. The first back lowers it to translationY 0 and keeps
        // the activity open; the second back finishes it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor("the keypad in", () -> keypad.getTranslationY() == 10 - keypad.getHeight());
        pressBack(activity);
        waitFor("the keypad back where it rests", () -> keypad.getTranslationY() == 0);
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the down and the up of one press, as a real key does.
     */
    private static void pressBack(ELActivityMain activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
