/*
 * Lists bill types and, on a tap, either opens SecondDrawermain with extras that tell the bill
 * screen which service to show, or shows a ShowError message for rows that open nothing. The
 * extras set here are the ones Bill reads to pick its inquiry URL, title and logo.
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
import com.sellevel.one.ShowError;

public class BillsFragment extends Fragment {
    View rootView;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bills_fragment, container, false);
        context = getActivity();
        ListView bills_btn = (ListView) rootView.findViewById(R.id.bills_listView);

        // Row order is the contract with the switch below: positions 0 to 7 map to these eight
        // labels, so inserting or reordering a label changes what a row opens.
        String[] bills_content = {"فاتورة TEDATA", "فاتورة المصرية للأتصالات", "فواتير ","فاتورة LinkDSL","تقديمات خطوط الأنترنت", "فاتورة المياه","فاتورة الكهرباء", "فاتورة الغاز"};
        ArrayAdapter<String> buttons_adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, bills_content);
        bills_btn.setAdapter(buttons_adapter);

        bills_btn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                // The adapter only yields positions 0 to 7, each of which has a case, so no
                // default branch is reached.
                switch (position) {
                    case 0:
                        // Rows 0 to 2 each send ets 4 plus a BillsKey, which Bill uses to choose
                        // the inquiry URL and title ahead of any from extra.
                        Intent tedata_intent = new Intent(context,SecondDrawermain.class);
                        tedata_intent.putExtra("ets", 4);
                        tedata_intent.setAction("com.elbadr.recharge");
                        // CLEAR_TOP finishes activities above an existing SecondDrawermain in the
                        // task so the intent reaches that instance rather than stacking another
                        // copy.
                        tedata_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        tedata_intent.putExtra("BillsKey","tedata");
                        startActivity(tedata_intent);
                        break;
                    case 1:
                        Intent egy_intent = new Intent(context,SecondDrawermain.class);
                        egy_intent.setAction("com.elbadr.recharge");
                        egy_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        egy_intent.putExtra("ets",4);
                        egy_intent.putExtra("BillsKey","egy");
                        startActivity(egy_intent);
                        break;
                    case 2:
                        Intent adsl_intent = new Intent(context,SecondDrawermain.class);
                        adsl_intent.setAction("com.elbadr.recharge");
                        adsl_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        adsl_intent.putExtra("ets",4);
                        adsl_intent.putExtra("BillsKey","adsl");
                        startActivity(adsl_intent);
                        break;
                    case 3:
                        // Row 3 sends ets 0 and a from of link, with no BillsKey.
                        Intent link_intent = new Intent(context,SecondDrawermain.class);
                        link_intent.setAction("com.elbadr.recharge");
                        link_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        link_intent.putExtra("ets",0);
                        link_intent.putExtra("from","link");
                        startActivity(link_intent);
                        break;
                    case 4:
                        // Rows 4 to 7 start no activity and only construct a ShowError with the
                        // same message.
                        new ShowError(context,"قريبا , الخدمة غير متاحة حاليا");
                        break;
                    case 5:
                        new ShowError(context,"قريبا , الخدمة غير متاحة حاليا");
                        break;
                    case 6:
                        new ShowError(context,"قريبا , الخدمة غير متاحة حاليا");
                        break;
                    case 7:
                        new ShowError(context,"قريبا , الخدمة غير متاحة حاليا");
                        break;
                }

            }
        });
        return rootView;
    }
}
