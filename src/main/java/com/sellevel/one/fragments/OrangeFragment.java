/*
 * Lists three entries and starts SecondDrawermain with an "ets" value chosen by the label that was
 * tapped. Each intent gets the same "from" value, flags and action. The context is taken from
 * getActivity in onCreateView, and the click listener uses it later.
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

/**
 * Orange menu: each entry opens SecondDrawermain on a different tab with "from" = "mobinil", which
 * Recharge, Card and Bill use to pick the Orange URL, labels and commission keys.
 */
public class OrangeFragment extends Fragment {
    /**
     * Set in onCreateView before the listener that builds intents with it is installed.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.orange_fragment, container, false);
        context = getActivity();
        ListView orange_btn = (ListView) rootView.findViewById(R.id.orange_listView);
        String btn_name[] = {"شحن", "كارت", "فاتورة"};
        // Items are told apart by their label text, as in the other operator menus.
        ArrayAdapter buttons_adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, btn_name);
        orange_btn.setAdapter(buttons_adapter);
        orange_btn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Because the match is on label text, an entry in btn_name whose label matches
                // neither comparison goes to the Bill branch.
                if (String.valueOf(adapterView.getItemAtPosition(position)).equals("شحن")) {
                    Intent recharge = new Intent(context, SecondDrawermain.class);
                    // "ets" 0 is Recharge.
                    recharge.putExtra("ets", 0);
                    // With CLEAR_TOP, the activities above an existing SecondDrawermain in the
                    // task are closed, so platform screens do not pile up on each other.
                    recharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    recharge.putExtra("from", "mobinil");
                    // The action string does no routing here; the explicit class picks the target.
                    recharge.setAction("com.elbadr.recharge");
                    startActivity(recharge);
                } else if (String.valueOf(adapterView.getItemAtPosition(position)).equals("كارت")) {
                    Intent card = new Intent(context, SecondDrawermain.class);
                    // "ets" 1 is Card.
                    card.putExtra("ets", 1);
                    card.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    card.putExtra("from", "mobinil");
                    card.setAction("com.elbadr.recharge");
                    startActivity(card);
                } else {
                    // The third entry: "ets" 2 is Bill.
                    Intent bills = new Intent(context, SecondDrawermain.class);
                    bills.putExtra("ets", 2);
                    bills.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bills.putExtra("from", "mobinil");
                    bills.setAction("com.elbadr.recharge");
                    startActivity(bills);
                }
            }
        });
        return rootView;
    }
}
