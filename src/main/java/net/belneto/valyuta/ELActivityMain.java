/*
 * Hosts the main screen: a side drawer menu, one swappable content area and a keyboard panel that
 * slides up from below. onCreate builds the cache helpers, ties the drawer toggle to the action
 * bar, places the starting fragments and applies the background image and overlay from stored
 * settings. On each onStart with a network connection, three background tasks refresh cached data,
 * and the last one asks the converter on screen to recompute its rows. The navigation methods swap
 * the content fragment and close the drawer, and the keyboard flag ties showKeyboard, hideKeyboard
 * and the back button together.
 */
package net.belneto.valyuta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.belneto.valyuta.Converter.ELFragmentConverter;
import net.belneto.valyuta.Converter.keyboard.ELFragmentKeyboard;
import net.belneto.valyuta.LeftMenu.ELFragmentLeftMenu;
import net.belneto.valyuta.LiveQuotes.ELFragmentQuotes;
import net.belneto.valyuta.Settings.ELCacheSettings;
import net.belneto.valyuta.Settings.ELFragmentSettings;
import net.belneto.valyuta.Utils.ELCache;
import net.belneto.valyuta.Utils.ELCacheLanguage;
import net.belneto.valyuta.Utils.ELLog;

public class ELActivityMain extends AppCompatActivity {


	ELFragmentKeyboard elcKbdFrag;
	ELCache elCache;
	ELCacheSettings elcCacheSettings;
	ELCacheLanguage elcCacheLanguage;
	private ImageView  elcBackgroundImage;
	private ImageView  elcBackgroundAlpha;

	/**
	 * Set true as soon as showKeyboard starts its slide, and cleared only when the hide animation
	 * ends; while it is true, the back button hides the panel instead of leaving the screen.
	 */
	private boolean elcIsKeyboardActive = false;

	private DrawerLayout        elDrawerLayout;
	private ActionBarDrawerToggle elDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
		setContentView(R.layout.el_act_main);

		//Bases Variables Objects
		elCache = new ELCache(ELActivityMain.this);
		elcCacheSettings = new ELCacheSettings(ELActivityMain.this);
		elcCacheLanguage = new ELCacheLanguage(ELActivityMain.this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		elcBackgroundImage = findViewById(R.id.el_act_main_bground_image);
		elcBackgroundAlpha = findViewById(R.id.el_act_main_bground_alpha);

		elDrawerLayout = findViewById(R.id.el_act_main_id_drawer_layout);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the side sliding drawer and the action bar app icon
		elDrawerToggle = new ActionBarDrawerToggle(this, elDrawerLayout, 0, 0) {
			/** Called when a drawer has settled in a completely closed state. */ public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle("Exchange.example");
			}

			/** Called when a drawer has settled in a completely open state. */ public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle("Exchange.example");
			}
		};
		elDrawerLayout.addDrawerListener(elDrawerToggle);

		elcKbdFrag = new ELFragmentKeyboard();
		// On a fresh start this places the menu, converter and keyboard fragments in their
		// containers. After recreation, the fragment manager restores the fragments it saved, so
		// adding them again would duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.el_act_main_id_left_fragment, new ELFragmentLeftMenu()).replace(R.id.el_act_main_id_content_fragment, new ELFragmentConverter()).add(R.id.el_act_main_id_content_keyboard, elcKbdFrag)
			.commit();
		}
		// The overlay alpha and the background image are applied from settings on every creation,
		// including after rotation.
		elChangeBackgroundAlpha();
		elChangeBackgroundImage();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		elDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can refresh its drawer indicator for the new configuration.
		elDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Refresh cached data only when a network connection is available
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// execute() runs these tasks one after another on AsyncTask's default serial executor,
			// so the rate refresh starts only after the other two have finished.
			new ELUpdateLanguageData().execute();
			new ELUpdateCurrencyList().execute();
			new ELUpdateConverterData().execute();
		}
	}

	/**
	 * The returned string is ignored, because the task defines no onPostExecute.
	 */
	private class ELUpdateCurrencyList extends AsyncTask<String, Integer, String> {
		ELCache elCache;


		protected String doInBackground(String... urls) {

			elCache = new ELCache(getApplicationContext());
			elCache.setElCurrencyListToCache();

			return "salam";
		}

	}
	/**
	 * Works on the activity's own language cache object from the background thread, rather than on
	 * a new instance.
	 */
	private class ELUpdateLanguageData extends AsyncTask<String, Integer, String> {
		ELCache elCache;

		protected String doInBackground(String... urls) {

			elcCacheLanguage.setElLanguageListToCache();
			return "salam";
		}

	}

	private class ELUpdateConverterData extends AsyncTask<String, Integer, String> {
		ELCache elCache;
		protected String doInBackground(String... urls) {
			elCache = new ELCache(getApplicationContext());

			Date date = new Date();
			// The yyyy-MM-dd pattern with Locale.US gives ASCII digits whatever the device
			// language is. The date is today's date in the device time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			ELLog.elV("Converter", "loadInBackground", "Get RATEs -> " + sdf.format(date));
			elCache.setElConverterDataToCache(elCache.getElMainConverterCodeFromCache(),sdf.format(date));

			return "salam";
		}

		// The converter on screen rebuilds its rows from the rates just stored.
		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread after the rates are stored, and it recalculates only if
			// the converter still occupies the content area, since the user may have navigated
			// away meanwhile.
			Fragment elFragment = getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_fragment);
			if (elFragment instanceof ELFragmentConverter) ((ELFragmentConverter) elFragment).elRecalculateCellsAmount();
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (elDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		ELLog.elV("Activity", "onTrimMemory");
	}
	@Override public void onBackPressed() {
		if(elcIsKeyboardActive) hideKeyboard();
		else super.onBackPressed();

	}
	public int showKeyboard() {
		FrameLayout fl = findViewById(R.id.el_act_main_id_content_keyboard);
		ELLog.elV("Activity", "showKeyboard RESOLU", "x:" + fl.getWidth() + " y:" + fl.getHeight());
		// The panel rests just below the screen and moves up by its height less 10 px. For
		// example, a 400 px panel moves to -390 and 390 is returned. Before layout the height is
		// 0, so it moves to +10 and -10 is returned.
		ObjectAnimator.ofFloat(fl, "translationY", -fl.getHeight() + 10).setDuration(300).start();
		elcIsKeyboardActive=true;
		return (fl.getHeight() - 10);
	}

	public void hideKeyboard() {
		FrameLayout fl = findViewById(R.id.el_act_main_id_content_keyboard);
		// The panel slides back to its resting place just below the screen over 300 ms.
		ObjectAnimator slide_down = ObjectAnimator.ofFloat(fl, "translationY", 0);
		// The flag is cleared only when the slide finishes, so back presses during those 300 ms
		// still call hideKeyboard and restart the slide.
		slide_down.setDuration(300).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				elcIsKeyboardActive = false;
			}
		});
		slide_down.start();

	}

	public void elChangeBackgroundImage(){

		// The code is lowercased here and then uppercased by the overload, so for example "usd"
		// ends up as USD.jpg in the image URL.
		elChangeBackgroundImage(elCache.getElMainConverterCodeFromCache().toLowerCase());
	}
	public void elChangeBackgroundImage(String cur_id) {
		// Picasso fetches the image asynchronously and sets it on the background view when it
		// arrives. The URL template is first passed through the settings' service URL lookup.
		Picasso.get()
			.load(elcCacheSettings.getElServiceUrl(String.format("https://static.exchange.example/rates/app/bg/%s.jpg",cur_id.toUpperCase())))
			.into(elcBackgroundImage);
	}
	public void elChangeBackgroundAlpha(){
		// A higher brightness setting makes the overlay more transparent: 70 gives alpha 0.3, 100
		// gives a fully clear overlay and 0 gives a fully opaque one.
		elcBackgroundAlpha.setAlpha(1.0f - elcCacheSettings.getELBrightness()/100.0f);
	}
	public void elGoConverter(){
		// If the converter is already shown, only the drawer closes. This is the only navigation
		// path that leaves the keyboard panel where it is.
		if (!(getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_fragment) instanceof ELFragmentConverter)){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.el_slide_in_frag,R.anim.el_slide_out_frag);
			ft.replace(R.id.el_act_main_id_content_fragment, new ELFragmentConverter());
			ft.commit();
		}
		elDrawerLayout.closeDrawers();
	}
	public void elGoQuotes(){
		if (!(getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_fragment) instanceof ELFragmentQuotes)){
			// The keyboard panel is slid away before the switch, even if it was not raised.
			hideKeyboard();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.el_slide_in_frag,R.anim.el_slide_out_frag);
			ft.replace(R.id.el_act_main_id_content_fragment, new ELFragmentQuotes());
			ft.commit();
		}
		elDrawerLayout.closeDrawers();
	}

	public void elGoSettings(){
		if (!(getSupportFragmentManager().findFragmentById(R.id.el_act_main_id_content_fragment) instanceof ELFragmentSettings)){

			// Same as for quotes: the panel is lowered, then the settings screen replaces the
			// current content with the slide animations.
			hideKeyboard();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.el_slide_in_frag,R.anim.el_slide_out_frag);
			ft.replace(R.id.el_act_main_id_content_fragment, new ELFragmentSettings());
			ft.commit();
		}
		elDrawerLayout.closeDrawers();

	}
}
