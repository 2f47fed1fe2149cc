/*
 * A currency converter screen: the user types an amount in one main currency and every other
 * chosen currency shows its converted value, rate and source. All state lives in the ELA.CONV
 * cache; elUpdateOtherVariables turns it into parallel per-row arrays that ELAdapterConverter
 * reads by position. Each keyboard digit or backspace edits the cached amount and calls
 * elRecalculateCellsAmount, which restarts loader 0. Its onLoadFinished then rebuilds the arrays
 * and rebinds the visible rows on the main thread. Tapping a row makes that currency the main one,
 * and ELUpdateConverterData refreshes the cached rates in the background when they are older than
 * fifteen minutes or when Sync is pressed.
 */
package net.belneto.valyuta.Converter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belneto.valyuta.Converter.keyboard.OnELKeyboard;
import net.belneto.valyuta.ELA;
import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELLog;

/**
 * Drives the converter list and acts as its scroll, click, keyboard and loader listener.
 */
public class ELFragmentConverter extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnELKeyboard.OnELKeyboardListener, LoaderManager.LoaderCallbacks<String[]> {
    private MenuItem elcMenuSyncRates;

    private DecimalFormat elcDFormat;

    private ListView elcListView;

    private ELAdapterConverter elcAdapter;

    private MenuItem addCurrencies;

    LinearLayout elcListViewFooter;

    /**
     * Full catalogue of currency codes and names; index i of one array matches index i of the
     * other.
     */
    private String[] elcAllCodes;
    private String[] elcAllNames;

    /**
     * Per-row arrays for the shown currencies, all the same length as elcOtherCodes and rebuilt
     * together, so a row position indexes each of them.
     */
    private String[] elcOtherCodes;
    private String[] elcOtherNames;
    private String[] elcOtherAmounts;
    private String[] elcOtherRates;
    private String[] elcOtherSources;
    private String[] elcOtherDates;
    /**
     * Holds View.VISIBLE for the main currency row and View.INVISIBLE for the others; getView also
     * uses it to pick the row style.
     */
    private int[] elcOtherStar;

    private List<String> elcAllCodesList;
    /**
     * When false, the next idle scroll state is consumed without hiding the keyboard; onItemClick
     * clears it before its own programmatic scroll.
     */
    Boolean elcHideKeyboard = true;

    ConnectivityManager elcCm;
    NetworkInfo elcActiveNetwork;

    /**
     * Must run before elUpdateOtherVariables, which looks names up through elcAllCodesList and
     * elcAllNames.
     */
    private void elUpdateAllVariables() {
        elcAllCodes = ELA.CONV.getElCurrencyCodeListFromCache();
        elcAllCodesList = Arrays.asList(elcAllCodes);
        elcAllNames = ELA.CONV.getElCurrencyNameListFromCache();
    }


    /**
     * Rebuilds every per-row array from the cache. The main row gets the refresh date and the
     * typed amount, and every other row gets amount times rate. Each shown code must appear in the
     * full code list, because the name lookup uses its indexOf position directly.
     */
    private void elUpdateOtherVariables() {
        elcOtherCodes = ELA.CONV.getElOtherConverterCodeFromCache();

        int elSize = elcOtherCodes.length;

        String elCode = ELA.CONV.getElMainConverterCodeFromCache();

        elcOtherNames = new String[elSize];
        elcOtherRates = new String[elSize];
        elcOtherSources = new String[elSize];
        elcOtherDates = new String[elSize];
        elcOtherAmounts = new String[elSize];
        elcOtherStar = new int[elSize];

        for (int i = 0; i < elSize; i++) {
            elcOtherNames[i] = elcAllNames[elcAllCodesList.indexOf(elcOtherCodes[i])];

            if (elcOtherCodes[i].equalsIgnoreCase(elCode)) {
                elcOtherRates[i] = "";
                elcOtherSources[i] = "";
                // The refresh date is cached as a string of epoch milliseconds, and it is
                // formatted in the device time zone.
                Date elDate = new Date(Long.valueOf(ELA.CONV.getElConverterRefreshDateByConverterCode(ELA.CONV.getElMainConverterCodeFromCache())));
                SimpleDateFormat elSimpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");

                elcOtherDates[i] = ELA.LANG.getElLangName("LAST_UPDATE_DATE") + ": " + elSimpleDateFormat.format(elDate);

                elcOtherAmounts[i] = ELA.CONV.getElConverterMainAmountFromCache();

                // The typed amount is formatted with grouping and at most two decimals. With a
                // point, only its integer part is formatted and the raw typed fraction follows, so
                // "1234.50" becomes "1 234.50", "0.999" stays "0.999" and "12." becomes "12." so a
                // trailing point stays visible while typing.
                String elFormattedAmount = elcDFormat.format(Double.parseDouble(elcOtherAmounts[i]));

                // keep the decimal part exactly as typed
                if (elcOtherAmounts[i].indexOf(".") >= 0) {
                    int cut = elcOtherAmounts[i].indexOf(".");
                    elFormattedAmount = elcDFormat.format(Double.parseDouble(elcOtherAmounts[i].substring(0, cut)));
                    elFormattedAmount += elcOtherAmounts[i].substring(cut);
                }
                ELLog.elV("Converter","before",ELA.CONV.getElConverterMainAmountFromCache());
                ELLog.elV("Converter","format",elFormattedAmount);

                elcOtherAmounts[i] = elFormattedAmount;

                elcOtherStar[i] = View.VISIBLE;
            } else {
                // A rate that is infinite or NaN is treated as 0, so that row's amount becomes
                // blank below and never shows "Infinity" or "NaN".
                Double elRate = ELA.CONV.getElConverterRateByConverterCode(elcOtherCodes[i], elCode);
                if (elRate.isInfinite() || elRate.isNaN())
                    elRate = 0.0;

                Double elAmount = Double.parseDouble(ELA.CONV.getElConverterMainAmountFromCache());

                // Locale.US forces a '.' decimal point, with five decimals; a rate of 0.0123456
                // shows as "0.01235".
                elcOtherRates[i] = String.format(Locale.US, ELA.LANG.getElLangName("RATE") + ": " + "%.5f", elRate);
                elcOtherSources[i] = ELA.LANG.getElLangName("SOURCE") + ": " + ELA.CONV.getElConverterSourceByConverterCode(elcOtherCodes[i], elCode);
                elcOtherDates[i] = "";

                // With grouping ' ' and at most two decimals, 1234.567 becomes "1 234.57".
                elcOtherAmounts[i] = elcDFormat.format(elAmount * elRate);

                // A zero result, from an amount of "0" or a zero rate, leaves the cell empty
                // instead of showing "0".
                if (elAmount * elRate == 0)
                    elcOtherAmounts[i] = "";

                elcOtherStar[i] = View.INVISIBLE;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("valyuta", "ELFragmentConverter onCreate");

        setHasOptionsMenu(true);

        // The separators are fixed and do not follow the device locale. Typed amounts always use
        // '.', and Double.parseDouble in elUpdateOtherVariables needs exactly that.
        DecimalFormatSymbols elDFSym = new DecimalFormatSymbols(Locale.getDefault());
        elDFSym.setDecimalSeparator('.');
        elDFSym.setGroupingSeparator(' ');

        elcDFormat = new DecimalFormat("###,###.##", elDFSym);

        elcCm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // elcDFormat is set above first because elUpdateOtherVariables formats amounts with it.
        elUpdateAllVariables();
        elUpdateOtherVariables();

        // Registers this fragment through a new OnELKeyboard as the keyboard listener, so that
        // digit and backspace events reach the two callbacks below.
        new OnELKeyboard().setOnELKeyboardListener(this);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View elView = inflater.inflate(R.layout.el_frag_converter, container, false);

        elcListView = elView.findViewById(R.id.el_frag_converter_id_listview);

        elcListViewFooter = new LinearLayout(getActivity());
        int heightDp = 150;
        // Converts 150 dp to pixels with rounding; at density 2.0 this gives 300, and the footer
        // gets 290 px.
        int heightPx = (int) (heightDp * getActivity().getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
        elcListViewFooter.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, heightPx - 10));


        // The blank footer is not selectable, so it can't be clicked. It lets the last rows scroll
        // up above the keyboard, and it counts in getCount, which onLoadFinished allows for.
        elcListView.addFooterView(elcListViewFooter, null, false);


        elcListView.setOnItemClickListener(this);
        elcListView.setOnScrollListener(this);

        Button adsBtn = elView.findViewById(R.id.adsBtn);
        // Logs an analytics event and then opens a fixed web address in an external viewer.
        adsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(v.getContext()).logEvent("ads_button_clicked",null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.broker.example/canli-spredler2?advp=1211&utm_source=app-android&utm_medium=organic&utm_campaign=app_android"));
                startActivity(intent);
            }
        });

        return elView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i("valyuta", "ELFragmentConverter onActivityCreated");
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.i("valyuta", "ELFragmentCurrencies onResume");

        // The Add menu opens ELActivityCurrencies, and returning here runs onResume, so both lists
        // are reloaded from the cache.
        elUpdateAllVariables();
        // The rows are rebuilt before the new adapter, which may hold more codes, draws them.
        elUpdateOtherVariables();
        // initLoader reuses loader 0 if it exists. forceLoad is needed because the AsyncTaskLoader
        // does not start loading by itself.
        getLoaderManager().initLoader(0, null, this).forceLoad();

        // The adapter count comes from the same cached code array that sized the per-row arrays,
        // so every position getView receives has data.
        elcAdapter = new ELAdapterConverter(getActivity(), ELA.CONV.getElOtherConverterCodeFromCache());

        elcListView.setAdapter(elcAdapter);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        elcMenuSyncRates = menu.add("Sync");
        elcMenuSyncRates.setIcon(R.drawable.png_ic_action_refresh);
        elcMenuSyncRates.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addCurrencies = menu.add("Add");
        addCurrencies.setIcon(android.R.drawable.ic_menu_add);
        addCurrencies.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by the titles set in onCreateOptionsMenu, so a title change has to be
        // made in both places.
        if (item.getTitle().toString().equals("Add")) {
            Intent elIntCurrencies = new Intent(getActivity(), ELActivityCurrencies.class);
            startActivity(elIntCurrencies);

            return true;

        } else if (item.getTitle().toString().equals("Sync")) {
            elSyncData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ELLog.elV("Converter", "onItemClick", "" + position);

        // The click position indexes the cached code array directly, which works because the
        // footer is not clickable.
        ELA.CONV.setElMainConverterCodeToCache(ELA.CONV.getElOtherConverterCodeFromCache()[position]);
        // A new main currency starts at "0", so every other row turns blank until digits are
        // typed.
        ELA.CONV.setElConverterMainAmountToCache("0");
        // showKeyboard returns the keyboard height, which the scroll check below uses.
        int elHeight = ((ELActivityMain)getActivity()).showKeyboard();

        elRecalculateCellsAmount();
        ((ELActivityMain)getActivity()).elChangeBackgroundImage();
        elSyncDataByTime();


        // scroll the clicked row above the keyboard
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a list 1200 px high with a 500 px keyboard gives a limit of 685. A row whose
        // top is at 900 is scrolled up 215 px over 300 ms.
        int heightLimit = elcListView.getHeight() - elHeight - 15;
        if (location[1] > heightLimit) {
            // Stops the idle state at the end of this programmatic scroll from hiding the keyboard
            // that was just shown.
            elcHideKeyboard = false;
            int height = location[1] - heightLimit;
            elcListView.smoothScrollBy(height, 300);
        }

    }

    @Override
    public Loader<String[]> onCreateLoader(int id, Bundle args) {
        ELLog.elV("Converter", "onCreateLoader");
        // The loader does no work of its own; it only moves the rebuild to onLoadFinished on the
        // main thread.
        return new AsyncTaskLoader<String[]>(requireActivity()) {
            @Override
            public String[] loadInBackground() {
                ELLog.elV("Converter", "AsyncTaskLoader");

                // The returned array only signals that the load is done. The row arrays are
                // rebuilt in onLoadFinished on the main thread, where getView reads them.
                // return some kind of raw data for the other callbacks to process.
                return new String[]{"READY"};
            }
        };

    }

    @Override
    public void onLoadFinished(Loader<String[]> loader, String[] data) {
        // A load can finish after the fragment is detached, when getActivity and the list are no
        // longer usable.
        if (isAdded()) {
            ELLog.elV("Converter", "onLoadFinished");
            elUpdateOtherVariables();

            int startFirst = elcListView.getFirstVisiblePosition();
            int startLast = elcListView.getLastVisiblePosition();

            // The footer is the last adapter item and has no row data. If it is visible, the last
            // index is pulled back by one: with five rows the count is 6 and a last position of 5
            // becomes 4.
            if (startLast >= elcListView.getCount()-1)
                startLast--;
            ELLog.elV("Converter", "onLoadFinished", "count:" + elcListView.getCount()+" "+startFirst+" "+startLast);

            // rebind the visible rows in place
            for (int i = startFirst; i <= startLast; i++) {
                View child = elcListView.getChildAt(i - startFirst);
                elcAdapter.getView(i, child, elcListView);
            }

            ((ELActivityMain) getActivity()).getSupportActionBar().setSubtitle(ELA.CONV.getElMainConverterCodeFromCache());
        }
    }

    @Override
    public void onLoaderReset(Loader<String[]> loader) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        ELLog.elV("Converter", "onScrollStateChanged", "" + scrollState);

        // A scroll the user ends closes the keyboard.
        if (scrollState == SCROLL_STATE_IDLE) {
            // Consumes the one idle event left by onItemClick's programmatic scroll; a scroll that
            // follows it hides the keyboard again.
            if (!elcHideKeyboard) {
                elcHideKeyboard = true;
            } else {
                ((ELActivityMain) getActivity()).hideKeyboard();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void onELKeyboardDigitEvent(String elDigit) {
        ELLog.elV("ELFragmentConverter", "onELKeyboardDigitEvent", elDigit);

        String elAmountInCache = ELA.CONV.getElConverterMainAmountFromCache();

        // A second decimal point is dropped.
        if(elDigit.equalsIgnoreCase(".") && elAmountInCache.contains("."))
            elDigit = "";

        // At 15 characters nothing more is appended, which caps the typed amount length.
        if (elAmountInCache.length() > 14)
            elDigit = "";

        // A lone "0" is replaced by the digit, so "0" then "5" gives "5", while "0" then "." gives
        // "0.".
        if (elAmountInCache.equalsIgnoreCase("0") && !elDigit.equalsIgnoreCase("."))
            elAmountInCache = "";

        ELA.CONV.setElConverterMainAmountToCache(elAmountInCache + elDigit);

        elRecalculateCellsAmount();
    }

    @Override
    public void onELKeyboardBackspaceEvent() {
        ELLog.elV("ELFragmentConverter", "onELKeyboardBackspaceEvent");

        String elAmountInCache = ELA.CONV.getElConverterMainAmountFromCache();
        // Deleting the last character leaves "0", never an empty string: "5" gives "0" and "12."
        // gives "12".
        if (elAmountInCache.length() < 2) {
            ELA.CONV.setElConverterMainAmountToCache("0");
        } else {
            ELA.CONV.setElConverterMainAmountToCache(elAmountInCache.substring(0, elAmountInCache.length() - 1));
        }

        elRecalculateCellsAmount();
    }


    private void elSyncData() {
        elcActiveNetwork = elcCm.getActiveNetworkInfo();
        // on mobile data only when the setting allows it
        if (elcActiveNetwork != null && elcActiveNetwork.isConnected() && (ELA.SETT.getELConverterMobile() || elcActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {

            new ELUpdateConverterData().execute();

        }
    }

    /**
     * Syncs only when the main currency's cached refresh time is more than 15 minutes (900000 ms)
     * old. For example, a refresh 20 minutes ago gives 1200000 and triggers the sync.
     */
    private void elSyncDataByTime() {
        String elRefreshDate = ELA.CONV.getElConverterRefreshDateByConverterCode(ELA.CONV.getElMainConverterCodeFromCache());
        Date elNowDate = new Date();
        long elDiff = elNowDate.getTime() - Long.parseLong(elRefreshDate);
        ELLog.elV("Converter", "elSyncData", elNowDate.getTime() + "-" + Long.parseLong(elRefreshDate) + "=" + elDiff);
        if (elDiff > 1000 * 60 * 15) {// 15 minute refresh
            elSyncData();
        }
    }

    /**
     * restartLoader drops any load in progress and starts a new one, so the rows always reflect
     * the latest cached amount and rates. It does nothing while the fragment is not attached.
     */
    public void elRecalculateCellsAmount() {
        if (isAdded()) {
            ELLog.elV("Converter", "elRecalculateCellsAmount", "restartLoader");
            getLoaderManager().restartLoader(0, null, this).forceLoad();
        }

    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ELViewHolder {
        View elContentArea;
        TextView elCode;
        TextView elAmount;
        TextView elName;
        TextView elRate;
        TextView elSource;
        TextView elLastUpdate;
        ImageView elStar;
    }

    /**
     * The ArrayAdapter supplies only the count; each row's content is read by position from the
     * fragment's per-row arrays.
     */
    private class ELAdapterConverter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        int displayWidth;
        private Typeface iaz_regular;

        public ELAdapterConverter(Context context, String[] objects) {

            super(context, R.layout.el_adap_converter, objects);
            mInflater = LayoutInflater.from(context);

            //display size
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen width in dp, rounded: 1080 px at density 2.625 gives 411.
            displayWidth = (int) ((dm.widthPixels / dm.density) + 0.5);

            // The custom font is loaded only when the host is ELActivityMain; otherwise
            // iaz_regular stays null.
            if(getActivity() instanceof ELActivityMain){
                iaz_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iaz-regular.ttf");
            }

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ELViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.el_adap_converter, parent, false);
                holder = new ELViewHolder();

                holder.elContentArea = convertView.findViewById(R.id.el_adap_converter_content_area);
                holder.elCode = convertView.findViewById(R.id.el_adap_converter_code);
                holder.elName = convertView.findViewById(R.id.el_adap_converter_name);
                holder.elAmount = convertView.findViewById(R.id.el_adap_converter_amount);
                holder.elRate = convertView.findViewById(R.id.el_adap_converter_rate);
                holder.elSource = convertView.findViewById(R.id.el_adap_converter_source);
                holder.elLastUpdate = convertView.findViewById(R.id.el_adap_converter_date);
                holder.elStar = convertView.findViewById(R.id.el_adap_converter_star);

                holder.elName.setTypeface(iaz_regular);
                holder.elRate.setTypeface(iaz_regular);
                holder.elSource.setTypeface(iaz_regular);
                holder.elLastUpdate.setTypeface(iaz_regular);

                convertView.setTag(holder);
            } else {

                holder = (ELViewHolder) convertView.getTag();
            }

            holder.elCode.setText(elcOtherCodes[position]);
            holder.elName.setText(elcOtherNames[position]);
            holder.elAmount.setText(elcOtherAmounts[position]);
            holder.elRate.setText(elcOtherRates[position]);
            holder.elSource.setText(elcOtherSources[position]);
            holder.elLastUpdate.setText(elcOtherDates[position]);
            holder.elStar.setVisibility(elcOtherStar[position]);

            // the main currency row is the one with a visible star
            if (elcOtherStar[position] == View.VISIBLE) {
                holder.elContentArea.setBackgroundResource(R.drawable.el_converter_row_bground_main);
                holder.elCode.setTextColor(Color.BLACK);
                holder.elName.setTextColor(Color.BLACK);
                holder.elAmount.setTextColor(Color.BLACK);
                holder.elRate.setTextColor(Color.BLACK);
                holder.elSource.setTextColor(Color.BLACK);
                holder.elLastUpdate.setTextColor(Color.BLACK);
            } else {
                holder.elContentArea.setBackgroundResource(R.drawable.el_converter_row_bground_default);
                holder.elCode.setTextColor(Color.WHITE);
                holder.elName.setTextColor(Color.WHITE);
                holder.elAmount.setTextColor(Color.WHITE);
                holder.elRate.setTextColor(Color.WHITE);
                holder.elSource.setTextColor(Color.WHITE);
                holder.elLastUpdate.setTextColor(Color.WHITE);
            }

            // Below 595 dp of width, the amount font shrinks as the text grows. For example, "1
            // 234 567 890.12" has 16 characters, including spaces and the point, and gets 24 sp.
            if (displayWidth < 595) {
                int letters = holder.elAmount.length();
                if (letters > 21)
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                else if (letters > 18)
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                else if (letters > 15)
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                else if (letters > 13)
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                else if (letters > 12)
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                else
                    holder.elAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            }

            return convertView;
        }
    }

    /**
     * Refreshes the cached rates off the main thread and swaps the Sync icon for a progress view
     * while it runs. elcMenuSyncRates must already exist, so the options menu has to be created
     * before any sync.
     */
    private class ELUpdateConverterData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            elcMenuSyncRates.setActionView(R.layout.el_progress_sync);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Date elNowDate = new Date();
            // Locale.US gives a year-month-day string with ASCII digits whatever the device
            // language.
            SimpleDateFormat elSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            ELLog.elV("Converter", "loadInBackground", "Get RATEs -> " + elSimpleDateFormat.format(elNowDate));
            // Passes the main code and today's date to the cache, which does the update.
            ELA.CONV.setElConverterDataToCache(ELA.CONV.getElMainConverterCodeFromCache(), elSimpleDateFormat.format(elNowDate));

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The recalculation restarts the loader, so the rows pick up the new rates; then the
            // normal Sync icon is restored.
            elRecalculateCellsAmount();
            elcMenuSyncRates.setActionView(null);

        }
    }


}
