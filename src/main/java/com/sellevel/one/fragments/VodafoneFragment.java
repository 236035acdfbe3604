/*
 * Shows a list of three service options and opens SecondDrawermain for the one tapped. Each tap
 * builds an intent with the same flags, "from" extra and action, differing only in "ets": 0, 1 or
 * 2 in list order.
 */
package com.sellevel.one.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellevel.one.R;
import com.sellevel.one.SecondDrawermain;

public class VodafoneFragment extends Fragment {
    /**
     * Set in onCreateView and used by the click listener to build intents.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.vodafone_fragment, container, false);
        context = getActivity();
        ListView voda_btn = (ListView) rootView.findViewById(R.id.voda_listView);
        // These labels are also the match keys in the click handler, so changing a label here
        // needs the same change below.
        String btn_name[] = {"شحن", "كارت", "فاتورة"};
        ArrayAdapter buttons_adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, btn_name);
        voda_btn.setAdapter(buttons_adapter);
        voda_btn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Matches by label text; the else branch catches the third entry and anything not
                // matching the first two.
                if (String.valueOf(adapterView.getItemAtPosition(position)).equals("شحن")) {
                    Intent recharge = new Intent(context, SecondDrawermain.class);
                    // "ets" is the only extra that differs between the three branches, so it alone
                    // tells SecondDrawermain which option was picked.
                    recharge.putExtra("ets", 0);
                    // CLEAR_TOP removes any activities above an existing SecondDrawermain in the
                    // task instead of stacking another one; all three branches set the same flags.
                    recharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    recharge.putExtra("from", "voda");
                    recharge.setAction("com.elbadr.recharge");
                    startActivity(recharge);
                } else if (String.valueOf(adapterView.getItemAtPosition(position)).equals("كارت")) {
                    Intent card = new Intent(context, SecondDrawermain.class);
                    card.putExtra("ets", 1);
                    card.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    card.putExtra("from", "voda");
                    card.setAction("com.elbadr.recharge");
                    startActivity(card);
                } else {
                    Intent bills = new Intent(context, SecondDrawermain.class);
                    bills.putExtra("ets", 2);
                    bills.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bills.putExtra("from", "voda");
                    bills.setAction("com.elbadr.recharge");
                    startActivity(bills);
                }
            }
        });
        return rootView;
    }
}
