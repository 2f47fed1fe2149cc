package net.belneto.valyuta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.PicassoProvider;

import exchange.ExchangeServiceStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the host as the start does: Picasso's provider, the service stand-in, its address saved.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ELTestBase {
    protected ExchangeServiceStub service;
    protected ActivityController<ELActivityMain> controller;

    @Before
    public void host() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "net.belneto.valyuta.com.squareup.picasso");
        service = new ExchangeServiceStub();
        ELA.SETT.setElServiceAddress(service.address());
    }

    @After
    public void stopService() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        service.stop();
    }

    /** Starts the app with no network: it shows its stored or first-use data. */
    protected ELActivityMain startOffline() {
        setNetwork(null);
        return start();
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, connected, or null for none. */
    protected static void setNetwork(Integer type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected ELActivityMain start() {
        controller = Robolectric.buildActivity(ELActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The texts of the visible row that starts with this code. */
    protected static String row(ListView list, String code) {
        for (String row : rows(list)) if (row.startsWith(code + " | ")) return row;
        return null;
    }

    /** Texts of the visible rows of a list, each row's TextViews joined by " | ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            if (row.length() > 0) rows.add(row.toString());
        }
        return rows;
    }

    protected static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the action bar item with this title, as a user does, and returns it. */
    protected static MenuItemImpl clickMenu(View root, String title) {
        List<ActionMenuItemView> items = new ArrayList<>();
        waitFor("menu item " + title, () -> {
            items.clear();
            collect(root, ActionMenuItemView.class, items);
            items.removeIf(item -> !title.contentEquals(item.getItemData().getTitle()));
            return !items.isEmpty();
        });
        MenuItemImpl data = items.get(0).getItemData();
        items.get(0).performClick();
        return data;
    }

    /** The options menu item with this title, as the action bar holds it. */
    protected static MenuItem menuItem(AppCompatActivity activity, String title) {
        MenuItem[] found = new MenuItem[1];
        waitFor("menu item " + title, () -> {
            Menu menu = find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
            for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) found[0] = menu.getItem(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The first view of this class under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
