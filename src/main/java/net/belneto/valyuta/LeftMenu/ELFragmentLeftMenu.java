/*
 * Builds the left navigation menu, a list of three fixed rows for converter, quotes and settings.
 * Each row has an icon and a label read from the language cache. Tapping a row calls the matching
 * navigation method of the host activity, but only when that host is ELActivityMain; under any
 * other host, taps do nothing. Row positions 0 to 2 in onItemClick must match the order used in
 * getView.
 */
package net.belneto.valyuta.LeftMenu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.belneto.valyuta.ELActivityMain;
import net.belneto.valyuta.R;
import net.belneto.valyuta.Utils.ELCacheLanguage;

public class ELFragmentLeftMenu extends Fragment implements AdapterView.OnItemClickListener{

	private ELCacheLanguage elcLang;
	private ListView elcListView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	elcLang = new ELCacheLanguage(getActivity());

    	View elLeftMenuView;
    	elLeftMenuView = inflater.inflate(R.layout.el_frag_leftmenu, container, false);
    	
    	elcListView = elLeftMenuView.findViewById(R.id.el_frag_left_menu_id_listview);
		elcListView.setAdapter(new ELAdapterLeftMenu(getActivity()));
		
		elcListView.setOnItemClickListener(this);
		return elLeftMenuView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == 0){
			if (getActivity() instanceof ELActivityMain) {
				((ELActivityMain)this.getActivity()).elGoConverter();
		    }
		}else if(position == 1){
			if (getActivity() instanceof ELActivityMain) {
				((ELActivityMain)this.getActivity()).elGoQuotes();
		    }
		}else if(position == 2){
			if (getActivity() instanceof ELActivityMain) {
				((ELActivityMain)this.getActivity()).elGoSettings();
		    }
		}
	}
	
	  /* ELAdapterLeftMenu */

		private class ELAdapterLeftMenu extends ArrayAdapter<String> {

			private LayoutInflater mInflater;
			private Typeface iaz_light;

			
			  public ELAdapterLeftMenu(Context context) {
			    // The array of three nulls only sets the row count to three; getView draws every
			    // row from its position and never reads these items.
			    super(context, R.layout.el_adap_leftmenu, new String[3]);
			    // Cache the LayoutInflate to avoid asking for a new one each time.
			    mInflater = LayoutInflater.from(context);
			    
		    	// The font is loaded only under ELActivityMain; under any other host iaz_light
		    	// stays null when it is passed to setTypeface.
		    	if (getActivity() instanceof ELActivityMain) {
			    	iaz_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iaz-light.ttf");
		    	}
			}

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
			    

				    // A new row is inflated on every call and convertView is never reused, so each
				    // row is built from scratch.
				    View rowView = mInflater.inflate(R.layout.el_adap_leftmenu, parent,false);
					ImageView elImageView  = rowView.findViewById(R.id.el_adap_leftmenu_id_image);
					TextView  elTextView   = rowView.findViewById(R.id.el_adap_leftmenu_id_text);
					elTextView.setTypeface(iaz_light);
					
					// set item into imageview
					if(position==0){
						elImageView.setBackgroundResource(R.drawable.png_left_menu_converter);
						// Labels are looked up by key in the language cache each time a row is
						// drawn.
						elTextView.setText(elcLang.getElLangName("MENU_CONVERTER"));
					}else if(position==1){
						elImageView.setBackgroundResource(R.drawable.png_left_menu_quotes);
						elTextView.setText(elcLang.getElLangName("MENU_QUOTES"));
					}else if(position==2){
						elImageView.setBackgroundResource(R.drawable.png_left_menu_settings);
						elTextView.setText(elcLang.getElLangName("MENU_SETTINGS"));
					}

				return rowView;

			}

		}


}
