/*
 * Robolectric tests for the settings screen, reached through entry 2 of the left menu. Each test
 * starts with no network, so the screen shows stored or first-use data. They check that the
 * language dialog saves its choice and recreates the activity in that language, that the three
 * switches save the push, converter-on-mobile and quotes-on-mobile settings which Sync and Connect
 * then obey, and that dragging the seek bar saves the brightness and sets the overlay.
 */
package net.belneto.valyuta.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.ELTestBase;
import net.belneto.valyuta.R;

import org.junit.Test;

public class ELFragmentSettingsTest extends ELTestBase {
    private ELActivityMain activity;

    /** Opens the left menu's entry, 0 converter, 1 quotes, 2 settings. */
    private void go(int position) {
        ListView menu = activity.findViewById(R.id.el_frag_left_menu_id_listview);
        menu.performItemClick(menu.getChildAt(position), position, position);
        // Running pending transactions makes the fragment swap happen at once, so its views can be
        // found on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void languageDialogSavesTheChoiceAndTheRecreatedScreenUsesIt() {
        activity = startOffline();
        go(2);
        Button language = activity.findViewById(R.id.el_frag_settings_id_language);
        assertEquals("Change language  (English)", language.getText().toString());
        language.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ELFragmentDialogLanguage");
        assertTrue(((RadioButton) dialog.requireDialog().findViewById(R.id.el_frag_dialog_language_id_radiobutton1)).isChecked());
        // The third radio button is Russian; the saved value is checked below as "RU".
        dialog.requireDialog().findViewById(R.id.el_frag_dialog_language_id_radiobutton3).performClick();
        // Choosing a language recreates the activity, so the controller hands out a new instance.
        waitFor("the recreated activity", () -> controller.get() != activity);
        assertEquals("RU", ELA.SETT.getElApplicationLanguage());

        // The old instance is gone, so every view lookup from here on goes through the new
        // activity.
        activity = controller.get();
        assertEquals(Arrays.asList("Конвертер", "Котировки", "Настройки"), rows(activity.findViewById(R.id.el_frag_left_menu_id_listview)));
        assertEquals("Сменить язык  (Русский)", ((Button) activity.findViewById(R.id.el_frag_settings_id_language)).getText().toString());
        assertEquals("Конвертер в мобильной сети", ((Switch) activity.findViewById(R.id.el_frag_settings_id_switch1)).getText().toString());
        go(0);
        // Because the test is offline, the USD row keeps the first-use rate 0.00000 and an empty
        // source.
        waitFor("the converter in Russian", () -> rows(activity.findViewById(R.id.el_frag_converter_id_listview)).contains("USD | Доллар США | Курс: 0.00000 | Источник: "));
    }

    @Test
    public void switchesShowAndSaveTheSettingsThatSyncAndTheSocketFollow() {
        // This is saved before the start so switch1 comes up unchecked, while push and quotes come
        // up checked by default.
        ELA.SETT.setELConverterMobile(false);
        activity = startOffline();
        go(2);
        Switch push = activity.findViewById(R.id.el_frag_settings_id_switch0);
        Switch converter = activity.findViewById(R.id.el_frag_settings_id_switch1);
        Switch quotes = activity.findViewById(R.id.el_frag_settings_id_switch2);
        assertTrue(push.isChecked());
        assertFalse(converter.isChecked());
        assertTrue(quotes.isChecked());
        push.performClick();
        quotes.performClick();
        assertFalse(ELA.SETT.getELPushNotifications());
        assertFalse(ELA.SETT.getELQuotesMobile());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        go(0);
        // On mobile data, with both mobile settings off, Sync shows no progress view and Connect
        // opens no socket.
        assertNull(clickMenu(activity.getWindow().getDecorView(), "Sync").getActionView());
        go(1);
        waitFor("the quotes screen", () -> activity.findViewById(R.id.el_frag_quotes_id_listview) != null);
        assertNull(menuItem(activity, "Connect").getActionView());
        for (String path : service.requests()) assertFalse(path, path.startsWith("/api/get_rates") || path.equals("/quotes"));

        go(2);
        // The switch is looked up again because go(2) builds the settings view anew.
        converter = activity.findViewById(R.id.el_frag_settings_id_switch1);
        converter.performClick();
        assertTrue(ELA.SETT.getELConverterMobile());
        go(0);
        assertTrue(clickMenu(activity.getWindow().getDecorView(), "Sync").getActionView() != null);
    }

    @Test
    public void draggingTheSeekBarSavesTheBrightnessAndSetsTheOverlay() {
        activity = startOffline();
        go(2);
        SeekBar bar = activity.findViewById(R.id.el_frag_settings_id_seekbar);
        waitFor("the seek bar laid out", () -> bar.getWidth() > 0);
        // The first-use brightness shows as progress 45.
        assertEquals(45, bar.getProgress());
        float y = bar.getHeight() / 2f, left = bar.getPaddingLeft(), right = bar.getWidth() - bar.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        // A down, two moves and an up with rising times make a drag from the left edge to the
        // right end.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, right, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, right, y, 0));
        // The right end gives progress 90, which is saved as brightness 100 and sets the overlay
        // alpha to 0.
        assertEquals(90, bar.getProgress());
        assertEquals(100, ELA.SETT.getELBrightness());
        assertEquals(0f, activity.findViewById(R.id.el_act_main_bground_alpha).getAlpha(), 1e-6);
    }
}
