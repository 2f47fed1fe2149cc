/*
 * Shows the cached quote catalogue as a list of codes and localized names, marks the selected
 * codes with a check image and toggles a code's selection when its row is tapped. Code and name
 * arrays are read once in onCreate and shared by the adapter and the search loader. Each change of
 * the search text restarts loader 0 with that text; a background AsyncTaskLoader filters the
 * arrays, and onLoadFinished swaps in an adapter over the matches. Selection is read from and
 * written to ELA.QUOT on every tap and every row bind, so check marks follow the cache rather than
 * local state.
 */
package net.belneto.valyuta.LiveQuotes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;

import net.belneto.valyuta.ELA;
import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELLog;

public class ELFragmentQlist extends Fragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<String[][]>, AdapterView.OnItemClickListener {

    /**
     * Bundle key carrying the search text from onQueryTextChange to onCreateLoader.
     */
    private final String ELC_SEARCH_TEXT = "elcSearchText";

    private ListView elcListView;
    /**
     * Parallel arrays: name i belongs to code i. The loader and the adapter index both arrays with
     * the same i, so the name array must be at least as long as the code array.
     */
    private String[] elcCodeArray;
    private String[] elcNameArray;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("valyuta", "ELFragmentQlist onCreate");
        // Needed so that onCreateOptionsMenu is called and the search view and Close item get
        // added.
        setHasOptionsMenu(true);
        // Snapshot taken once: a later catalogue refresh in the cache is not seen until the
        // fragment is created again.
        elcCodeArray = ELA.QUOT.getElQuoteCodeArrayFromCache();
        elcNameArray = ELA.QUOT.getElQuoteNameArrayFromCache();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View elcFragLayout = inflater.inflate(R.layout.el_frag_qlist, container, false);
        elcListView = elcFragLayout.findViewById(R.id.el_frag_qlist_id_listview);
        elcListView.setOnItemClickListener(this);
        // The first adapter shows the full catalogue; each search result replaces it.
        elcListView.setAdapter(new ELAdapterQlist(getActivity(), elcCodeArray, elcNameArray));
        return elcFragLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.el_menu_currencies, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.el_menu_currencies_id_search).getActionView();
        searchView.setOnQueryTextListener(this);

        // The Close item has no id, and onOptionsItemSelected recognises it only by this title.
        // The two "Close" literals must stay equal.
        MenuItem elcMenuItem = menu.add("Close");
        elcMenuItem.setIcon(R.drawable.png_ic_cab_done_holo_dark);
        elcMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Close")){
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long eLId) {
        ELLog.elV("Qlist", "onItemClick", position + "");
        ImageView elImageView = view.findViewById(R.id.el_adap_qlist_id_checkimage);
        TextView elQuoteTextView = view.findViewById(R.id.el_adap_qlist_id_code);
        if (Arrays.asList(ELA.QUOT.getElSelectedQuoteListFromCache()).contains(elQuoteTextView.getText().toString())) {
            ELLog.elV("Qlist", "onItemClick", "INVISIBLE");
            elImageView.setVisibility(View.INVISIBLE);
            ELA.QUOT.removeElSelectedQuoteListInCache(elQuoteTextView.getText().toString());

        } else {
            ELLog.elV("Qlist", "onItemClick", "VISIBLE");
            elImageView.setVisibility(View.VISIBLE);
            ELA.QUOT.addElSelectedQuoteListToCache(elQuoteTextView.getText().toString());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Bundle eLBundle = new Bundle();
        eLBundle.putString(ELC_SEARCH_TEXT, newText);
        getLoaderManager().destroyLoader(0);
        // forceLoad is needed because a plain AsyncTaskLoader does not start loading on its own.
        // The fresh bundle makes the latest text the one that gets filtered.
        getLoaderManager().restartLoader(0, eLBundle, this).forceLoad();

        return false;
    }

    @Override
    public Loader<String[][]> onCreateLoader(int id, Bundle eLBundle) {
        String eLSearchText = eLBundle.getString(ELC_SEARCH_TEXT);
        return new AsyncTaskLoader<String[][]>(getActivity()) {
            @Override
            public String[][] loadInBackground() {
                ELLog.elV("Qlist", "onCreateLoader", "loadInBackground");
                ArrayList<String> tempElCodeList = new ArrayList<String>();
                ArrayList<String> tempElNameList = new ArrayList<String>();
                boolean elInsert;
                // A row matches when its code or its name contains the query, ignoring case. "usd"
                // matches EURUSD by code, "yen" matches "US Dollar vs Yen" by name, and an empty
                // query matches every row, restoring the full list.
                for (int i = 0; i < elcCodeArray.length; i++) {
                    elInsert = false;
                    if (elcCodeArray[i].toUpperCase().contains(eLSearchText.toUpperCase()) || elcCodeArray[i].toLowerCase().contains(eLSearchText.toLowerCase()))
                        elInsert = true;
                    if (elcNameArray[i].toUpperCase().contains(eLSearchText.toUpperCase()) || elcNameArray[i].toLowerCase().contains(eLSearchText.toLowerCase()))
                        elInsert = true;
                    if (elInsert) {
                        tempElCodeList.add(elcCodeArray[i]);
                        tempElNameList.add(elcNameArray[i]);
                    }
                }
                // Row 0 holds the matched codes and row 1 their names at the same indexes, the
                // shape ELAdapterQlist(Context, String[][]) expects.
                String[][] eLResultArray = new String[2][];
                eLResultArray[0] = tempElCodeList.toArray(new String[tempElCodeList.size()]);
                eLResultArray[1] = tempElNameList.toArray(new String[tempElNameList.size()]);
                return eLResultArray;
            }

        };
    }

    @Override
    public void onLoadFinished(final Loader<String[][]> loader, final String[][] data) {
        ELLog.elV("Qlist", "onLoadFinished", String.valueOf(data[0].length));
        // Each result gets a new adapter, and with it a newly loaded typeface, instead of
        // filtering the existing adapter.
        elcListView.setAdapter(new ELAdapterQlist(getActivity(), data));

    }

    @Override
    public void onLoaderReset(Loader<String[][]> loader) {
    }

    /**
     * Holds a row's views so findViewById runs only when the row is first inflated; the holder is
     * stored in the row's tag.
     */
    private static class ELViewHolder {
        TextView elQuote;
        TextView elName;
        ImageView elCheckImage;
    }

    private class ELAdapterQlist extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private String[] elfCodeArray;
        private String[] elfNameArray;
        private Typeface typeface;

        public ELAdapterQlist(Context context, String[] elCodeArray, String[] elNameArray) {

            this(context, new String[][]{elCodeArray, elNameArray});
        }

        public ELAdapterQlist(Context context, String[][] data) {
            // The code array is the adapter's item list, so the list shows one row per code.
            super(context, R.layout.el_frag_qlist, data[0]);
            mInflater = LayoutInflater.from(context);
            elfCodeArray = data[0];
            elfNameArray = data[1];
            // The font is applied only to the name text, in getView.
            typeface = Typeface.createFromAsset(ELFragmentQlist.this.getActivity().getAssets(), "fonts/iaz-regular.ttf");

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ELViewHolder elViewHolder;
            // Rows are recycled. A row is inflated and given a holder only when convertView is
            // null; otherwise its tagged holder is reused and every field is set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.el_adap_qlist, parent, false);
                elViewHolder = new ELViewHolder();
                elViewHolder.elQuote = convertView.findViewById(R.id.el_adap_qlist_id_code);
                elViewHolder.elName = convertView.findViewById(R.id.el_adap_qlist_id_name);
                elViewHolder.elCheckImage = convertView.findViewById(R.id.el_adap_qlist_id_checkimage);
                elViewHolder.elName.setTypeface(typeface);
                convertView.setTag(elViewHolder);
            } else {
                elViewHolder = (ELViewHolder) convertView.getTag();
            }
            elViewHolder.elQuote.setText(elfCodeArray[position]);
            elViewHolder.elName.setText(elfNameArray[position]);
            // Both branches set visibility so that a recycled row never keeps the previous row's
            // mark.
            if (Arrays.asList(ELA.QUOT.getElSelectedQuoteListFromCache()).contains(elViewHolder.elQuote.getText())) {
                elViewHolder.elCheckImage.setVisibility(View.VISIBLE);
            } else {
                elViewHolder.elCheckImage.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

}
