package net.belneto.valyuta.LiveQuotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.ELTestBase;
import net.belneto.valyuta.R;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ELFragmentQuotesTest extends ELTestBase {
    private ELActivityMain activity;
    private ListView list;

    /** Starts the app and opens the quotes screen from the left menu. */
    private void openQuotes() {
        // start() stores the controller, so ELTestBase's @After also tears down the activity
        // started here.
        activity = start();
        ListView menu = activity.findViewById(R.id.el_frag_left_menu_id_listview);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        // The fragment swap runs through the main looper, so the list view exists only after
        // waitFor has idled it.
        waitFor("the quotes screen", () -> activity.findViewById(R.id.el_frag_quotes_id_listview) != null);
        list = activity.findViewById(R.id.el_frag_quotes_id_listview);
    }

    /** Opens the quotes screen, taps "Add" and opens the quote list that it starts. */
    private ActivityController<ELActivityQlist> openQuoteList() {
        openQuotes();
        clickMenu(activity.getWindow().getDecorView(), "Add");
        // Robolectric records the intent fired by the Add tap instead of launching it, so the test
        // builds the quote-list activity from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The main activity is paused and stopped as if the list covered it; its controller is
        // kept so a test can later restart it.
        controller.pause().stop();
        return Robolectric.buildActivity(ELActivityQlist.class, intent).setup();
    }

    /**
     * Searches only the rows that are laid out, matches the quote code exactly, and returns null
     * when no such row is present.
     */
    private TextView field(String code, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.el_adap_quotes_id_quote)).getText().toString().equals(code)) return row.findViewById(id);
        }
        return null;
    }

    /**
     * Reads the first ForegroundColorSpan over the whole text; this fails if the text is not
     * Spanned or carries no such span.
     */
    private static int color(TextView price) {
        return ((Spanned) price.getText()).getSpans(0, price.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void feedFillsTheSelectedQuotesAndFollowsConnectivity() {
        openQuotes();
        waitFor("prices", () -> field("XAUUSD", R.id.el_adap_quotes_id_ask) != null && field("XAUUSD", R.id.el_adap_quotes_id_ask).length() > 0);
        assertEquals(List.of("EURUSD", "GBPUSD", "USDCHF", "USDJPY", "XAUUSD"), rows(list).stream().map(r -> r.split(" \\| ")[0]).toList());
        String[] eurusd = row(list, "EURUSD").split(" \\| ");
        assertTrue(eurusd[1], eurusd[1].matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(eurusd[2] + " " + eurusd[3] + " " + eurusd[4], eurusd[2].matches("1\\.0\\d{4}") && eurusd[3].matches("\\d\\.\\d") && eurusd[4].matches("1\\.0\\d{4}"));
        int ask = color(field("EURUSD", R.id.el_adap_quotes_id_ask));
        // Green is used for an "up" message and red for a "down" one, as feedRules pins down
        // below.
        assertTrue(ask == Color.rgb(0, 150, 81) || ask == Color.rgb(255, 0, 0));
        assertEquals(ask, color(field("EURUSD", R.id.el_adap_quotes_id_bid)));
        assertTrue(service.requests().stream().anyMatch(p -> p.equals("/rates/app/bg/EUR.jpg") || p.equals("/rates/app/bg/USD.jpg")));

        // the Connect item's progress view marks an open socket
        MenuItem connect = menuItem(activity, "Connect");
        assertNotNull(connect.getActionView());
        // With quotes on mobile data switched off, the broadcast is sent by hand, because
        // setNetwork only changes the shadow's state and does not notify the app.
        ELA.SETT.setELQuotesMobile(false);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("dropped on mobile data", () -> connect.getActionView() == null);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Once back on Wi-Fi, a tap on Connect opens a new socket.
        clickMenu(activity.getWindow().getDecorView(), "Connect");
        waitFor("open again", () -> connect.getActionView() != null);
    }

    @Test
    public void feedRules() throws Exception {
        // A single message is sent on open: a code that is not selected, EURUSD "down" with a date
        // that cannot be parsed, GBPUSD with six decimals, three USDCHF entries in a row, and then
        // USDJPY.
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, okhttp3.Response response) {
                socket.send("[{\"0\":\"up\",\"1\":\"NOTSEL\",\"2\":\"1\",\"3\":\"1\",\"6\":\"1\",\"7\":\"x\"},"
                        + "{\"0\":\"down\",\"1\":\"EURUSD\",\"2\":\"1.08450\",\"3\":\"1.08440\",\"6\":\"1.0\",\"7\":\"not a date\"},"
                        + "{\"0\":\"up\",\"1\":\"GBPUSD\",\"2\":\"1.267312\",\"3\":\"1.267301\",\"6\":\"1.1\",\"7\":\"2026-12-17T14:30:00\"},"
                        + "{\"0\":\"up\",\"1\":\"USDCHF\",\"2\":\"0.90110\",\"3\":\"0.90100\",\"6\":\"1.0\",\"7\":\"x\"},"
                        + "{\"0\":\"up\",\"1\":\"USDCHF\",\"2\":\"0.90120\",\"3\":\"0.90110\",\"6\":\"1.0\",\"7\":\"x\"},"
                        + "{\"0\":\"up\",\"1\":\"USDCHF\",\"2\":\"0.90130\",\"3\":\"0.90120\",\"6\":\"1.0\",\"7\":\"y\"},"
                        + "{\"0\":\"up\",\"1\":\"USDJPY\",\"2\":\"151.213\",\"3\":\"151.203\",\"6\":\"1.0\",\"7\":\"x\"}]");
            }
        };
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /quotes is upgraded; every other request the app makes to this server gets
                // a 404.
                return request.getPath().equals("/quotes") ? new MockResponse().withWebSocketUpgrade(listener) : new MockResponse().setResponseCode(404);
            }
        };
        MockWebServer feed = new MockWebServer();
        feed.setDispatcher(dispatcher);
        int port;
        // Binding port 0 borrows a free port from the system; the socket is closed again so the
        // feed and its later restart can use that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        feed.start(port); // on a given port, so that it can start again
        ELA.SETT.setElServiceAddress("http://127.0.0.1:" + feed.getPort());
        // This leaves four selected codes: EURUSD, GBPUSD, USDCHF and USDJPY.
        ELA.QUOT.removeElSelectedQuoteListInCache("XAUUSD");
        openQuotes();
        // The test waits on USDCHF because it is the last entry the scan applies.
        waitFor("the message", () -> field("USDCHF", R.id.el_adap_quotes_id_ask).length() > 0);
        // an unparsed date is shown as sent, a parsed one as dd.MM.yyyy HH:mm:ss; repeats overwrite
        assertEquals("EURUSD | not a date | 1.08440 | 1.0 | 1.08450", row(list, "EURUSD"));
        assertEquals("GBPUSD | 17.12.2026 14:30:00 | 1.267301 | 1.1 | 1.267312", row(list, "GBPUSD"));
        // the scan stops after as many matches as there are selected quotes (4), repeats included
        assertEquals("USDCHF | x | 0.90110 | 1.0 | 0.90120", row(list, "USDCHF"));
        // Traced: NOTSEL is skipped, EURUSD makes 1, GBPUSD 2, and the first two USDCHF entries
        // make 3 and 4. The scan then stops, so the third USDCHF and USDJPY are never read.
        assertEquals(0, field("USDJPY", R.id.el_adap_quotes_id_ask).length());
        assertEquals(Color.rgb(255, 0, 0), color(field("EURUSD", R.id.el_adap_quotes_id_ask)));
        assertEquals(Color.rgb(0, 150, 81), color(field("GBPUSD", R.id.el_adap_quotes_id_bid)));
        // the last digit at 0.6; prices longer than 7 characters at 0.9 before it
        Spanned shortAsk = (Spanned) field("EURUSD", R.id.el_adap_quotes_id_ask).getText();
        Spanned longAsk = (Spanned) field("GBPUSD", R.id.el_adap_quotes_id_ask).getText();
        // Traced: the EURUSD ask "1.08450" has 7 characters, so it gets a single span starting at
        // index 6.
        assertEquals(1, shortAsk.getSpans(0, 7, RelativeSizeSpan.class).length);
        assertEquals(6, shortAsk.getSpanStart(shortAsk.getSpans(0, 7, RelativeSizeSpan.class)[0]));
        // The GBPUSD ask "1.267312" has 8 characters, so a 0.9 span starts at 0 and a 0.6 span at
        // 7.
        RelativeSizeSpan[] spans = longAsk.getSpans(0, 8, RelativeSizeSpan.class);
        assertEquals(2, spans.length);
        for (RelativeSizeSpan span : spans) {
            assertEquals(span.getSizeChange() == 0.9f ? 0 : 7, longAsk.getSpanStart(span));
        }
        // a socket that fails with no network is let go: "Connect" stays and, on Wi-Fi, opens a new one
        MenuItem connect = menuItem(activity, "Connect");
        setNetwork(null);
        // Dropping the network and then shutting the server down makes the open socket fail.
        feed.shutdown();
        waitFor("the failure", () -> connect.getActionView() == null);
        // A new server on the same port is needed because the address saved above names that port.
        MockWebServer again = new MockWebServer();
        again.setDispatcher(dispatcher);
        again.start(port);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        clickMenu(activity.getWindow().getDecorView(), "Connect");
        waitFor("a new socket", () -> connect.getActionView() != null);
        again.shutdown();
    }

    @Test
    public void aSocketStillConnectingWhenTheScreenPausesIsCancelledAndResumeOpensAnother() throws Exception {
        // upgrade holds the dispatch so the handshake stays unfinished; gone counts down when the
        // server side sees the socket fail.
        CountDownLatch upgrade = new CountDownLatch(1), gone = new CountDownLatch(1);
        MockWebServer feed = new MockWebServer();
        feed.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!request.getPath().equals("/quotes")) return new MockResponse().setResponseCode(404);
                upgrade.await(10, TimeUnit.SECONDS); // the socket is connecting until the test lets it on
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
                        gone.countDown();
                    }
                });
            }
        });
        feed.start();
        ELA.SETT.setElServiceAddress("http://127.0.0.1:" + feed.getPort());
        openQuotes();
        MenuItem connect = menuItem(activity, "Connect");
        controller.pause();
        // The upgrade is released only after the pause, so the socket is still connecting when the
        // screen pauses.
        upgrade.countDown();
        waitFor("the paused screen's socket closed", () -> gone.getCount() == 0);
        // Resuming must open a fresh socket, and the Connect view shows it.
        controller.resume();
        waitFor("a new socket", () -> connect.getActionView() != null);
        feed.shutdown();
    }

    @Test
    public void emptySelectionGetsEurusd() {
        // Removing every cached code leaves the selection empty before the screen opens.
        for (String code : ELA.QUOT.getElSelectedQuoteListFromCache()) ELA.QUOT.removeElSelectedQuoteListInCache(code);
        openQuotes();
        assertArrayEquals(new String[]{"EURUSD"}, ELA.QUOT.getElSelectedQuoteListFromCache());
        // The seeded selection gives the adapter exactly one row.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSelectionEmptiedInTheQuoteListIsSeededAgainAtTheNextStart() {
        ActivityController<ELActivityQlist> qlist = openQuoteList();
        ListView all = find(qlist.get().getWindow().getDecorView(), ListView.class);
        // Tapping each row whose check image is visible deselects it, which empties the selection;
        // only rows that are laid out are tried.
        for (int i = 0; i < all.getChildCount(); i++) {
            View row = all.getChildAt(i);
            if (row.findViewById(R.id.el_adap_qlist_id_checkimage).getVisibility() == View.VISIBLE) all.performItemClick(row, i, i);
        }
        assertEquals(0, ELA.QUOT.getElSelectedQuoteListFromCache().length);
        // the process ends on the list screen; a new one runs the Application's onCreate again
        qlist.pause().stop().destroy();
        ((ELA) RuntimeEnvironment.getApplication()).onCreate();
        openQuotes();
        // After a new Application onCreate, the five default codes come back, not the single
        // EURUSD that an already open screen seeds.
        assertEquals(List.of("EURUSD", "GBPUSD", "USDCHF", "USDJPY", "XAUUSD"), rows(list).stream().map(r -> r.split(" \\| ")[0]).toList());
    }

    @Test
    public void openingRefreshesTheQuoteListAndABadAnswerKeepsIt() throws Exception {
        openQuotes();
        waitFor("the stand-in's list", () -> ELA.QUOT.getElQuoteCodeArrayFromCache().length == 6);
        assertEquals("USDTRY", ELA.QUOT.getElQuoteCodeArrayFromCache()[5]);
        assertEquals("US Dollar vs Lira", ELA.QUOT.getElQuoteNameArrayFromCache()[5]);

        // The server returns a 500, then a body that is not JSON, then a row without the other
        // names; each refresh below takes one of these in order.
        MockWebServer bad = new MockWebServer();
        bad.enqueue(new MockResponse().setResponseCode(500));
        bad.enqueue(new MockResponse().setBody("not json"));
        bad.enqueue(new MockResponse().setBody("[{\"code\":\"AAABBB\",\"en\":\"no other names\"}]"));
        bad.start();
        ELA.SETT.setElServiceAddress("http://127.0.0.1:" + bad.getPort());
        for (int i = 0; i < 3; i++) {
            ELA.QUOT.setElQuoteListToCache();
            assertEquals(6, ELA.QUOT.getElQuoteCodeArrayFromCache().length);
        }
        // The count of three shows that each call did fetch, and yet the cached list of 6 stayed.
        assertEquals(3, bad.getRequestCount());
        bad.shutdown();
    }

    @Test
    public void addOpensTheQuoteListWhereTapsAndSearchChangeTheSelection() {
        ActivityController<ELActivityQlist> qlist = openQuoteList();
        ListView all = find(qlist.get().getWindow().getDecorView(), ListView.class);
        // Child 0 is EURUSD, which is selected by default, so the tap clears its check.
        View eurusd = all.getChildAt(0);
        all.performItemClick(eurusd, 0, 0);
        assertEquals(View.INVISIBLE, eurusd.findViewById(R.id.el_adap_qlist_id_checkimage).getVisibility());

        SearchView search = find(qlist.get().getWindow().getDecorView(), SearchView.class);
        // "gold" matches the name, and the lower-case "chf" matches the code USDCHF.
        search.setQuery("gold", false);
        waitFor("by name", () -> rows(all).equals(List.of("XAUUSD | Gold vs US Dollar")));
        search.setQuery("chf", false);
        waitFor("by code", () -> rows(all).equals(List.of("USDCHF | US Dollar vs Franc")));
        // This tap deselects USDCHF as well, leaving GBPUSD, USDJPY and XAUUSD.
        all.performItemClick(all.getChildAt(0), 0, 0);

        clickMenu(qlist.get().getWindow().getDecorView(), "Close");
        assertTrue(qlist.get().isFinishing());
        // The main activity is brought back as Android would after the list finishes, and it
        // reloads the new selection.
        controller.restart().start().resume();
        waitFor("the new selection", () -> rows(list).size() == 3);
        assertEquals(List.of("GBPUSD", "USDJPY", "XAUUSD"), rows(list).stream().map(r -> r.split(" \\| ")[0]).toList());
    }
}
