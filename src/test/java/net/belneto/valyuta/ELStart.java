package net.belneto.valyuta;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

/**
 * The start, not a test: runs ELActivityMain in Robolectric against the exchange-service stand-in,
 * as a user opens the app, waits for the refresh at start and prints what the screen then shows.
 * Run it with: mvn -q test -Dtest=ELStart
 */
public class ELStart extends ELTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("Exchange service stand-in at " + service.address());
        ELActivityMain activity = start();
        ListView list = activity.findViewById(R.id.el_frag_converter_id_listview);
        ImageView background = activity.findViewById(R.id.el_act_main_bground_image);
        String main = ELA.CONV.getElMainConverterCodeFromCache();
        waitFor("the refresh at start", () -> !ELA.CONV.getElConverterRefreshDateByConverterCode(main).equals("0"));
        waitFor("the rows with rates", () -> !row(list, "USD").contains("Rate: 0.00000"));
        waitFor("the background", () -> background.getDrawable() instanceof BitmapDrawable);

        System.out.println("Fetched: " + service.requests());
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle() + " ==");
        for (String row : rows(list)) System.out.println("  " + row);
        System.out.println("Background: " + main + ", " + ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() + " px wide, "
                + "overlay alpha " + activity.findViewById(R.id.el_act_main_bground_alpha).getAlpha());
    }
}
