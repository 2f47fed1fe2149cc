/*
 * Shows the full list of cached currency codes with their names. The user can tick or untick each
 * code for the other converter. Typing in the search box filters the list. Each keystroke restarts
 * a background loader that matches the text against codes and names, and the loader's result
 * replaces the list adapter. Codes and names come from two parallel cached arrays read once in
 * onCreate, and every row reads the ticked codes from the cache again when it is drawn.
 */
package net.belneto.valyuta.Converter;

import android.app.Activity;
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
import java.util.List;

import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELCache;
import net.belneto.valyuta.Utils.ELLog;

public class ELFragmentCurrencies extends Fragment implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<String[]> {

	/**
	 * Parallel arrays: the name at index i belongs to the code at index i, and both the filter and
	 * the row binding rely on this pairing.
	 */
	private String[] elcCodeArray;
	private String[] elcNameArray;
	ListView elcListView;
	private ELCache elCache;
	/**
	 * Bundle key that carries the search text from onQueryTextChange to onCreateLoader.
	 */
	private final String ELC_SEARCH_TEXT = "elcSearchText";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("valyuta", "ELFragmentCurrencies onCreate");
        // Without this the fragment's onCreateOptionsMenu is never called, so the search and Close
        // items would not appear.
        this.setHasOptionsMenu(true);
        elCache = new ELCache(getActivity());      
        elcCodeArray = elCache.getElCurrencyCodeListFromCache();
        elcNameArray = elCache.getElCurrencyNameListFromCache();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.el_frag_currencies, container, false);
		elcListView = view.findViewById(R.id.el_frag_currencies_id_listview);
		elcListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("valyuta", "ELFragmentCurrencies onActivityCreated");
		elcListView.setFastScrollEnabled(true);
		elcListView.setFastScrollAlwaysVisible(true);
		// The list starts with the unfiltered code array; each search later swaps in a new adapter
		// from onLoadFinished.
		elcListView.setAdapter(new ELAdapterCurrencies(getActivity(), R.layout.el_adap_currencies, elcCodeArray));
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    getActivity().getMenuInflater().inflate(R.menu.el_menu_currencies, menu);

	    MenuItem searchItem = menu.findItem(R.id.el_menu_currencies_id_search);
	    SearchView searchView = (SearchView) searchItem.getActionView();

	    searchView.setOnQueryTextListener(this);
	    
	    // This item has no id, so onOptionsItemSelected recognises it by this title; the two
	    // strings must stay equal.
	    MenuItem menuItemClose = menu.add("Close");
		menuItemClose.setIcon(R.drawable.png_ic_cab_done_holo_dark);
		menuItemClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		if(item.getTitle().toString().equals("Close")){
			getActivity().onBackPressed();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ImageView checkImage = view.findViewById(R.id.el_adap_currencies_id_checkimage);
		TextView codeView = view.findViewById(R.id.el_adap_currencies_id_code);
		List<String> cachedCurrencies = Arrays.asList(elCache.getElOtherConverterCodeFromCache());
		
		// Toggles the clicked code in the cached list: an absent code is added and shown ticked,
		// and a present one is removed and unticked. The tick is set on the row directly, and
		// getView reads the cache again whenever rows are redrawn.
		if(!cachedCurrencies.contains(codeView.getText().toString())){
			checkImage.setVisibility(View.VISIBLE);
			elCache.addElOtherConverterCodeToCache(codeView.getText().toString());
		}else{
			checkImage.setVisibility(View.INVISIBLE);
			elCache.removeElOtherConverterCodeFromCache(codeView.getText().toString());
		}

	}

	/* SearchView Events */

	@Override
	public boolean onQueryTextSubmit(String query) {
		ELLog.elV("Currencies", "onQueryTextSubmit",query);
	      // Returning false lets the SearchView carry out its default submit handling; filtering
	      // has already happened while typing.
	      return false;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
	    Bundle queryBundle = new Bundle();
	    queryBundle.putString(ELC_SEARCH_TEXT, newText);
	    // restartLoader drops any loader with id 0 and builds a new one through onCreateLoader
	    // with this bundle. forceLoad is needed because this plain AsyncTaskLoader does not start
	    // loading by itself.
	    getLoaderManager().restartLoader(0, queryBundle, this).forceLoad();
	    return false; 
	}
	
	
	
	/* LoaderCallbacks<String[]> */

	@Override
	public Loader<String[]> onCreateLoader(int id, Bundle args) {
		ELLog.elV("Currencies", "onCreateLoader");
		final String elfSearchText = args.getString(ELC_SEARCH_TEXT);
		return new AsyncTaskLoader<String[]>(getActivity()) {

			@Override
			public String[] loadInBackground() {
				ArrayList<String> filteredCurrencyCodeList = new ArrayList<String>();
				for (int i = 0; i < elcCodeArray.length; i++) {
					boolean elCodeContainInputText = false;
					boolean elNameContainInputText = false;
					// Matching is a case-insensitive substring test on either the code or the
					// name, e.g. typing "usd" matches code "USD" through the upper-case
					// comparison. Empty text matches every entry, which restores the full list.
					if (elcCodeArray[i].toUpperCase().contains(
							elfSearchText.toUpperCase())
							|| elcCodeArray[i].toLowerCase().contains(
							elfSearchText.toLowerCase())) {
						elCodeContainInputText = true;
					}
					if (elcNameArray[i].toUpperCase().contains(
							elfSearchText.toUpperCase())
							|| elcNameArray[i].toLowerCase().contains(
							elfSearchText.toLowerCase())) {
						elNameContainInputText = true;
					}
					if (elCodeContainInputText || elNameContainInputText) {
						filteredCurrencyCodeList.add(elcCodeArray[i]);
					}
				}
				// Only codes are returned, in their original order; names are looked up again in
				// getView.
				return filteredCurrencyCodeList.toArray(new String[filteredCurrencyCodeList.size()]);
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<String[]> loader, String[] data) {
		elcListView.setAdapter(new ELAdapterCurrencies(getActivity(), R.layout.el_adap_currencies, data));
	}

	@Override
	public void onLoaderReset(Loader<String[]> loader) {
		
	}

	
	/* ELAdapterCurrencies */

	private class ELAdapterCurrencies extends ArrayAdapter<String> {

		/**
		 * The codes being shown, which may be a filtered subset of elcCodeArray.
		 */
		private String elCodesArray[];
		private int elCellLayoutId;
    	private Context elContext;
        private Typeface iaz;
        private ELCache elCache;
        
		public ELAdapterCurrencies(Context context, int elCellLayoutId, String[] elCodesArray){
			super(context, elCellLayoutId,elCodesArray);
			this.elCodesArray = elCodesArray;
			this.elCellLayoutId = elCellLayoutId;
			this.elContext = context;
			elCache = new ELCache(context);
			// The font is loaded from assets once per adapter, and a new adapter is built for
			// every search result.
			iaz = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iaz-regular.ttf");
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View elCellView = convertView;
	        final ELViewHolder elViewHolder;
	        
	        // A row is inflated and its views stored in a holder tag only when no recycled row is
	        // given; recycled rows reuse the holder and skip findViewById.
	        if (elCellView == null) {

	            LayoutInflater layoutInflater = ((Activity)elContext).getLayoutInflater();
	            elCellView = layoutInflater.inflate(elCellLayoutId, parent, false);

	            elViewHolder = new ELViewHolder();
	            elViewHolder.elCode = elCellView.findViewById(R.id.el_adap_currencies_id_code);
	            elViewHolder.elName = elCellView.findViewById(R.id.el_adap_currencies_id_name);
	            elViewHolder.elCheckImage = elCellView.findViewById(R.id.el_adap_currencies_id_checkimage);
	    		elViewHolder.elName.setTypeface(iaz);

	            elCellView.setTag(elViewHolder);
	        }
	        else{
	        	elViewHolder = (ELViewHolder)elCellView.getTag();
	        }
 
	    	final String currencyCode = elCodesArray[position];
			// Give Code to ViewHolder
	    	elViewHolder.elCode.setText(currencyCode);
	    	
			// Give Name to ViewHolder
	    	List<String> currencyCodeList = Arrays.asList(elcCodeArray);
	    	// The name is found through the code's position in the full code array, because the
	    	// filtered array carries no names; for a repeated code the first match wins.
	    	int index = currencyCodeList.indexOf(currencyCode);
	    	elViewHolder.elName.setText(elcNameArray[index]);
	    	List<String> cachedCurrencies = Arrays.asList(elCache.getElOtherConverterCodeFromCache());
	    	

			// The tick is set in both branches because a recycled row may still show the tick of
			// the code it displayed before.
			if(!cachedCurrencies.contains(currencyCode)){
				elViewHolder.elCheckImage.setVisibility(View.INVISIBLE);
			}else{
				elViewHolder.elCheckImage.setVisibility(View.VISIBLE);
			}

			return elCellView;
		}


	}
	
	
	  /**
	   * Keeps a row's child views so that a recycled row can be rebound without searching its
	   * layout again.
	   */
	  private static class ELViewHolder{

		  TextView    elCode;
		  TextView    elName;
		  ImageView   elCheckImage;

	  }
	
}
