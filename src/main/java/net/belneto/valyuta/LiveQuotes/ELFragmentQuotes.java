/*
 * Shows the user's selected currency quote codes in a list and fills each row with ask, bid, time
 * and spread pushed over a WebSocket. onResume rebuilds the per-code arrays and adapter and
 * connects. onPause unregisters the connectivity receiver and cancels the socket. Each
 * connectivity broadcast or Connect tap checks again whether the network allows a connection.
 * Messages arrive on OkHttp's thread and are posted to the main looper, where QuoteListener writes
 * them into the parallel arrays by code index. Visible rows are rebound only while the list is
 * idle or moving one row at a time.
 */
package net.belneto.valyuta.LiveQuotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.LiveQuotes.serialz.ELItem;
import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELLog;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The fragment is its own scroll listener, so the scroll callbacks below can pause row refreshes
 * during fast scrolls.
 */
public class ELFragmentQuotes extends Fragment implements AbsListView.OnScrollListener {

    /**
     * One instance handles every message, so its spans and Gson parser are shared across all
     * updates.
     */
    private final QuoteListener quoteListener = new QuoteListener();

    private ListView elcListView;
    private ELAdapterQuotes elcAdapter;
    /**
     * elcSelectedCodes and the four arrays below are parallel: index i in each belongs to
     * elcSelectedCodes[i]. elUpdateSelectedVariables replaces all of them together.
     */
    private String[] elcSelectedCodes;
    private SpannableStringBuilder[] elcSelectedAsksSpan, elcSelectedBidsSpan;
    private String[] elcSelectedDates, elcSelectedSpreads;
    /**
     * Used only for indexOf, to match an incoming code to its row. Arrays.asList is backed by the
     * array, so this list is rebuilt whenever the array is replaced.
     */
    private List<String> elcSelectedCodesList;

    private WebSocket elcSocket;
    private MenuItem addQuote, elcMenuConnect;
    /**
     * Gate for rebinding rows after a message. It starts true and is set by the two scroll
     * callbacks.
     */
    private boolean elcIsUpdateSocket = true;
    /**
     * Written by the socket listener on OkHttp's thread; elDisconnectFromSocket reads it only to
     * decide whether to log.
     */
    private boolean isSocketConnected = false;

    private int previousFirstVisibleItem = 0;

    ConnectivityManager elcCm;
    NetworkInfo elcActiveNetwork;
    private ELCheckConnection elcCheckConnection = new ELCheckConnection();

    private SimpleDateFormat dateFromString;
    private SimpleDateFormat stringFromDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept so that elConnectToSocket can ask it for the active network on every check.
        elcCm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fills the quote list cache on a background thread; onCreate does not wait for it to
        // finish.
        new ELUpdateQuoteList().execute();
        // onResume sizes these arrays again before it builds the adapter.
        elUpdateSelectedVariables();
        // Parses the feed's local timestamp, which has no zone, and shows it with 24-hour hours,
        // so 14:30:00 stays 14:30:00.
        dateFromString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        stringFromDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.el_frag_quotes, container, false);
        elcListView = view.findViewById(R.id.el_frag_quotes_id_listview);
        elcListView.setOnScrollListener(this);
        ((ELActivityMain)getActivity()).getSupportActionBar().setSubtitle(ELA.LANG.getElLangName("MENU_QUOTES"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ensures at least one selected code, so elcSelectedCodes[0] below has an element to read.
        if (ELA.QUOT.getElSelectedQuoteListFromCache().length <= 0) {
            ELA.QUOT.addElSelectedQuoteListToCache("EURUSD");
        }

        // Registered here and unregistered in onPause, so connectivity changes trigger reconnect
        // checks only while the fragment is resumed.
        getActivity().registerReceiver(elcCheckConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reloaded on each resume so codes added in ELActivityQlist appear. The new arrays start
        // empty, so rows show no prices until the first message.
        elUpdateSelectedVariables();

        // A new adapter is built over the new code array, because an adapter built earlier still
        // holds the old array.
        elcAdapter = new ELAdapterQuotes(getActivity());
        elcListView.setAdapter(elcAdapter);

        // rand is 0 or 1 and picks one half of a six-letter code. For "GBPJPY", 0 gives "gbp" and
        // 1 gives "jpy"; a code of any other length gives "azn".
        int rand = new Random().nextInt(2);
        ((ELActivityMain)getActivity()).elChangeBackgroundImage(elcSelectedCodes[0].length() == "EURUSD".length() ? elcSelectedCodes[0].substring(rand * 3, rand * 3 + 3).toLowerCase() : "azn");

        elConnectToSocket();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(elcCheckConnection);
        // Cancelling on pause means no messages are handled while the fragment is not visible.
        elDisconnectFromSocket();
        System.gc();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Titles serve as identifiers: onOptionsItemSelected matches on "Connect" and "Add", so
        // renaming one here needs the same change there.
        elcMenuConnect = menu.add("Connect");
        elcMenuConnect.setIcon(R.drawable.png_ic_action_refresh);
        elcMenuConnect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addQuote = menu.add("Add");
        addQuote.setIcon(android.R.drawable.ic_menu_add);
        addQuote.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Add")) {
            startActivity(new Intent(getActivity(), ELActivityQlist.class));
            return true;
        } else if (item.getTitle().toString().equals("Connect")) {
            // If a socket object is already held, this does not open a second one, because
            // initialSocket builds only when the field is null.
            elConnectToSocket();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Once the list settles, row updates resume even if the last onScroll step was fast.
        if (scrollState == SCROLL_STATE_IDLE) {
            elcIsUpdateSocket = true;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            // Moving from first row 3 to 7 gives speed 4 and pauses updates. Moving from 3 to 4
            // gives 1 and keeps them on.
            int speed = firstVisibleItem - previousFirstVisibleItem;
            ELLog.elV("Quotes", "onScroll", "speed ------ " + speed);
            // rows are refreshed from the socket only while scrolling slowly
            elcIsUpdateSocket = (speed == 1) || (speed == 0) || (speed == -1);
            previousFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Builds a socket only when none is held and otherwise returns the current one. On any
     * exception during setup it clears the field and returns null.
     */
    public WebSocket initialSocket() {
        try {
            if (elcSocket == null) {
                // A new client is built for each new socket.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .connectionPool(new ConnectionPool(0, 1L, TimeUnit.NANOSECONDS))
                        .build();

                Request request = new Request.Builder().url(ELA.SETT.getElServiceUrl("wss://quotes.example/quotes")).build();
                // The listener callbacks run on OkHttp's thread, so each one posts its menu or
                // list work to the main looper.
                elcSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        isSocketConnected = true;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // While the socket is open, the Connect item shows the
                                // el_progress_sync layout in place of its icon. onFailure,
                                // onClosed and elDisconnectFromSocket put the icon back.
                                elcMenuConnect.setActionView(R.layout.el_progress_sync);
                            }
                        });
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        // Unlike onClosed, a failure tries to connect again.
                        isSocketConnected = false;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                elcMenuConnect.setActionView(null);
                                // A socket that elDisconnectFromSocket cancelled stays closed. A failed
                                // current one is let go afterwards, so that "Connect" builds a new one.
                                if (webSocket == elcSocket) {
                                    elConnectToSocket();
                                    elcSocket = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        // A clean close only resets the flag and the menu icon; it does not
                        // reconnect.
                        isSocketConnected = false;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                elcMenuConnect.setActionView(null);
                            }
                        });
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        // Handled on the main looper, where the rows read the arrays and onResume
                        // replaces them.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                quoteListener.call(text);
                            }
                        });
                    }
                });
            }
            return elcSocket;
        } catch (Exception e) {
            e.printStackTrace();
            elcSocket = null;
            return null;
        }
    }

    private void elConnectToSocket() {
        System.out.println("elConnectToSocket   begin");
        elcActiveNetwork = elcCm.getActiveNetworkInfo();
        // Connects only when the network is connected, and on a network other than Wi-Fi only when
        // the mobile quotes setting allows it. In any other case the socket is cancelled, for
        // example when Wi-Fi drops to mobile data with the setting off.
        if ((elcActiveNetwork != null) &&
                elcActiveNetwork.isConnected() &&
                (ELA.SETT.getELQuotesMobile() || (elcActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI))) {
            initialSocket();
        } else {
            elDisconnectFromSocket();
        }
    }
    /**
     * The socket is cancelled and the field cleared even when it never opened, so a socket still
     * connecting never opens and the next initialSocket builds a new one.
     */
    private void elDisconnectFromSocket() {
        try {
            if (elcSocket != null) {
                if (isSocketConnected) {
                    System.out.println("elDisconnectFromSocket  disconnecting");
                }
                // cancel ends the socket at once, without a closing handshake.
                elcSocket.cancel();
                elcSocket = null;
                elcMenuConnect.setActionView(null);
                System.out.println("elDisconnectFromSocket  Socket destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void elUpdateSelectedVariables() {
        elcSelectedCodes = ELA.QUOT.getElSelectedQuoteListFromCache();
        elcSelectedCodesList = Arrays.asList(elcSelectedCodes);

        int quotesCount = elcSelectedCodes.length;
        // The new arrays are all null at first, so the adapter binds null text for rows with no
        // quote yet.
        elcSelectedAsksSpan = new SpannableStringBuilder[quotesCount];
        elcSelectedBidsSpan = new SpannableStringBuilder[quotesCount];
        elcSelectedDates = new String[quotesCount];
        elcSelectedSpreads = new String[quotesCount];
    }
    /**
     * Caches a row's text views in its tag so that recycled rows skip findViewById.
     */
    private static class ELViewHolder {
        TextView elQuote;
        TextView elAsk;
        TextView elBid;
        TextView elDate;
        TextView elSpread;
    }

    private class ELAdapterQuotes extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private Typeface robotoCond;

        public ELAdapterQuotes(Context context) {
            // The row count is the code array's length at construction, which matches the parallel
            // arrays built just before in onResume.
            super(context, R.layout.el_adap_quotes, elcSelectedCodes);
            mInflater = LayoutInflater.from(context);
            robotoCond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ELViewHolder elView;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.el_adap_quotes, parent, false);

                elView = new ELViewHolder();
                elView.elQuote = convertView.findViewById(R.id.el_adap_quotes_id_quote);
                elView.elDate = convertView.findViewById(R.id.el_adap_quotes_id_date);
                elView.elAsk = convertView.findViewById(R.id.el_adap_quotes_id_ask);
                elView.elBid = convertView.findViewById(R.id.el_adap_quotes_id_bid);
                elView.elSpread = convertView.findViewById(R.id.el_adap_quotes_id_spread);

                elView.elAsk.setTypeface(robotoCond);
                elView.elBid.setTypeface(robotoCond);

                convertView.setTag(elView);
            } else {
                elView = (ELViewHolder) convertView.getTag();
            }

            // Every field is bound from the arrays by position on each call, so a recycled row
            // never keeps another code's values.
            elView.elQuote.setText(elcSelectedCodes[position]);
            elView.elAsk.setText(elcSelectedAsksSpan[position]);
            elView.elBid.setText(elcSelectedBidsSpan[position]);
            elView.elDate.setText(elcSelectedDates[position]);
            elView.elSpread.setText(elcSelectedSpreads[position]);
            return convertView;
        }
    }

    /**
     * Turns one socket message into styled row values: ask and bid get smaller trailing digits and
     * a green or red colour by direction, and the feed time is reformatted.
     */
    private final class QuoteListener {
        private boolean isFirst = true;
        /**
         * The span objects are created once and attached again on every update.
         */
        private RelativeSizeSpan lastDigitSizeSpan = new RelativeSizeSpan(0.6f);
        private RelativeSizeSpan leadingDigitsSizeSpan = new RelativeSizeSpan(0.9f);
        private ForegroundColorSpan GREEN = new ForegroundColorSpan(Color.rgb(0, 150, 81));
        private ForegroundColorSpan RED = new ForegroundColorSpan(Color.rgb(255, 0, 0));
        private ForegroundColorSpan DEFAULT = new ForegroundColorSpan(Color.rgb(61, 61, 61));
        private Gson gson = new Gson();

        /**
         * Expects args[0] to be the JSON text of an array of ELItem objects.
         */
        public void call(final Object... args) {
            Log.d("quotes", "on");

            Type listType = new TypeToken<List<ELItem>>() {}.getType();
            List<ELItem> quotes = gson.fromJson(args[0].toString(), listType);
            // count is the number of selected codes still unmatched, minus one, so the loop can
            // end early. With 3 selected codes and a 40-item message, it stops after the third
            // match; a code sent twice in one message is counted twice.
            int count = elcSelectedCodes.length-1;

            for (int i=0; i<quotes.size() && count >= 0; i++) {
                // A code that is not selected gives -1 and is skipped.
                int index = elcSelectedCodesList.indexOf(quotes.get(i)._code);
                if (index >= 0) {
                    count--;

                    try {
                        // Fresh builders on each update, so a row never keeps spans from an
                        // earlier update.
                        elcSelectedAsksSpan[index] = new SpannableStringBuilder();
                        elcSelectedBidsSpan[index] = new SpannableStringBuilder();

                        elcSelectedAsksSpan[index].clear();
                        elcSelectedAsksSpan[index].append(quotes.get(i)._ask);
                        int aLength = elcSelectedAsksSpan[index].length();
                        elcSelectedBidsSpan[index].clear();
                        elcSelectedBidsSpan[index].append(quotes.get(i)._bid);
                        int bLength = elcSelectedBidsSpan[index].length();

                        // For "1.085432" (length 8), characters 0–6 get 0.9 size and the final "2"
                        // gets 0.6. For "1.0854" (length 6), only the last digit is shrunk.
                        if (aLength > 7) {
                            elcSelectedAsksSpan[index].setSpan(leadingDigitsSizeSpan, 0, aLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // An empty ask gives the range -1 to 0, which throws
                        // IndexOutOfBoundsException and is handled by the catch below.
                        elcSelectedAsksSpan[index].setSpan(lastDigitSizeSpan, aLength-1, aLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (bLength > 7) {
                            elcSelectedBidsSpan[index].setSpan(leadingDigitsSizeSpan, 0, bLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        elcSelectedBidsSpan[index].setSpan(lastDigitSizeSpan, bLength-1, bLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        String date = quotes.get(i)._date;
                        try {
                            // On a ParseException the raw feed string is kept as the row's time.
                            date = stringFromDate.format(dateFromString.parse(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Any value other than "up", in any letter case, is shown red. A null
                        // value throws NullPointerException.
                        if (quotes.get(i)._upDown.equalsIgnoreCase("up")) {
                            Log.d("quote", "index = "+index + " GREEN");
                            elcSelectedAsksSpan[index].setSpan(GREEN, 0, aLength, 0);
                            elcSelectedBidsSpan[index].setSpan(GREEN, 0, bLength, 0);
                        } else {
                            Log.d("quote", "index = "+index + " RED");
                            elcSelectedAsksSpan[index].setSpan(RED, 0, aLength, 0);
                            elcSelectedBidsSpan[index].setSpan(RED, 0, bLength, 0);
                        }

                        Log.d("quote", "new: "+date);
                        Log.d("quote", "old: "+elcSelectedDates[index]);
                        elcSelectedDates[index] = date;
                        elcSelectedSpreads[index] = quotes.get(i)._spread;
                    } catch (NullPointerException e) {
                        ELLog.elV("Quotes", "doInBackground", "<<<<<<<<NullPointerException>>>>>>>>");
                        e.printStackTrace();
                        elDisconnectFromSocket();
                        elConnectToSocket();
                    } catch (IndexOutOfBoundsException e) {
                        ELLog.elV("Quotes", "doInBackground", "<<<<<<<<IndexOutOfBoundsException>>>>>>>>");
                        e.printStackTrace();
                        elDisconnectFromSocket();
                        elConnectToSocket();
                    }
                }
            }

            // After the fragment is detached or its activity is finishing, the arrays are still
            // updated but no rows are redrawn.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinds only the visible rows, in place, by passing each existing child
                        // to getView, which rewrites its text views without rebuilding the list.
                        if (elcIsUpdateSocket) {
                            int first = elcListView.getFirstVisiblePosition();
                            int last = elcListView.getLastVisiblePosition();
                            for (int x = first; x <= last; x++ ) {
                                // ListView numbers its children from the first visible row, so
                                // position x maps to child x - first.
                                View v = elcListView.getChildAt(x - first);
                                elcAdapter.getView(x, v, elcListView);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only doInBackground does work; the other callbacks just call super or nothing.
     */
    private class ELUpdateQuoteList extends AsyncTask<Void, Void, Void> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected Void doInBackground(Void... voids) {
            // Runs off the main thread.
            ELA.QUOT.setElQuoteListToCache();
            return null;
        }

        @Override protected void onProgressUpdate(final Void... values) {}

        @Override protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Each connectivity broadcast runs the full check again, so losing the network cancels the
     * socket and a permitted network reconnects.
     */
    private class ELCheckConnection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ELLog.elV("ELCheckConnection", "onReceive", intent.getAction());
            elConnectToSocket();
        }
    }

}
