/*
 * Lists three service entries for one operator, and a tap opens SecondDrawermain for the chosen
 * service. Each entry starts that activity with "from" set to "etisalat", a fixed action string,
 * and an "ets" index of 0, 1 or 2 that matches the tapped entry.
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

public class EtisalatFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.etisalat_fragment, container, false);
		final    Context  context = getActivity();
		
		ListView etisalat_btn = (ListView) rootView.findViewById(R.id.listView);
		
		String[] btn_name = {"شحن", "كارت", "فاتورة"};
		
		ArrayAdapter<String> buttons_adapter = new ArrayAdapter<>(context, R.layout.custom_spinner,  btn_name);
		etisalat_btn.setAdapter(buttons_adapter);
		
		etisalat_btn.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				String btn =  String.valueOf(adapterView.getItemAtPosition(i));
				
				// The tapped text is compared with the texts at positions 0 to 2; the labels are
				// distinct, so "ets" ends up equal to the tapped position.
				if(btn.equals(String.valueOf(adapterView.getItemAtPosition(0))))
				{
					Intent etisalatI = new Intent(context, SecondDrawermain.class);
					etisalatI.putExtra("ets" , 0);
					// CLEAR_TOP with NEW_TASK brings back an existing SecondDrawermain instead of
					// stacking a new copy.
					etisalatI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					etisalatI.putExtra("from", "etisalat");
					etisalatI.setAction("com.elbadr.recharge");
					startActivity(etisalatI);
				}
				else if(btn.equals(String.valueOf(adapterView.getItemAtPosition(1))))
				{
					Intent etisalatI = new Intent(context, SecondDrawermain.class);
					etisalatI.putExtra("ets" , 1);
					etisalatI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					etisalatI.putExtra("from", "etisalat");
					etisalatI.setAction("com.elbadr.recharge");
					startActivity(etisalatI);
				}
				else if(btn.equals(String.valueOf(adapterView.getItemAtPosition(2))))
				{
					Intent etisalatI = new Intent(context, SecondDrawermain.class);
					etisalatI.putExtra("ets" , 2);
					etisalatI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					etisalatI.putExtra("from", "etisalat");
					etisalatI.setAction("com.elbadr.recharge");
					startActivity(etisalatI);
				}
				
			}
		});
		
		return  rootView;
	}
}
