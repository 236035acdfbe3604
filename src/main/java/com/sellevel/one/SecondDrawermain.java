/*
 * Reads the "ets" extra once, creates the matching fragment and places it in second_container. A
 * recreated activity instead looks up the fragment that the FragmentManager already restored. A
 * missing extra, no extras at all, or any value outside 1 to 4 falls to Recharge.
 */
package com.sellevel.one;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sellevel.one.fragments.Bill;
import com.sellevel.one.fragments.Card;
import com.sellevel.one.fragments.Game;
import com.sellevel.one.fragments.Recharge;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts one platform screen, picked by the "ets" extra: 0 Recharge, 1 Card, 2 Bill, 3 Game,
 * 4 Bill for a "BillsKey". The fragments read "from", "BillsKey" and "GameKey" from this
 * activity's intent themselves.
 */
public class SecondDrawermain extends AppCompatActivity {
    /**
     * Set on both paths of onCreate, either to the new fragment or to the restored one.
     */
    Fragment platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_drawermain);

        // Replacing only on a fresh start avoids putting a second fragment over the one restored
        // after rotation.
        if (savedInstanceState == null) {
            Bundle data = getIntent().getExtras();
            // Example: ets 4 opens the same Bill fragment as 2, and the fragment tells the two
            // cases apart from the intent itself.
            int ets = data != null ? data.getInt("ets", 0) : 0;
            switch (ets) {
                case 1:
                    platform = new Card();
                    break;
                case 2:
                case 4:
                    platform = new Bill();
                    break;
                case 3:
                    platform = new Game();
                    break;
                default:
                    platform = new Recharge();
                    break;
            }
            // commit is asynchronous, so the fragment is attached after onCreate returns, not at
            // this line.
            getFragmentManager().beginTransaction().replace(R.id.second_container, platform).commit();
        } else {
            // After a rotation the restored fragment is kept.
            platform = getFragmentManager().findFragmentById(R.id.second_container);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
