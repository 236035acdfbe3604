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
 * Games and online cards list. A row opens SecondDrawermain on Game ("ets" 3) with "GameKey" set
 * to the row's position.
 */
public class GamesFragment extends Fragment {
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.games_fragment, container, false);
        context = getActivity();
        ListView games_list = (ListView) rootView.findViewById(R.id.games_listView);
        // Same order as the GameKey cases in Game.changeAttr (0 to 8): moving a row changes the
        // service it buys.
        String[] games = {"سلك رود", "كاش يو", "English Wolfteam", "Arabic Wolfteam", "كونكر",
                "CrossFire", "Tahdi", "فيس بوك", "OneCard"};
        ArrayAdapter<String> games_adapter = new ArrayAdapter<>(context, R.layout.custom_spinner, games);
        games_list.setAdapter(games_adapter);
        games_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent game = new Intent(context, SecondDrawermain.class);
                game.putExtra("ets", 3);
                // Game reads it with getInt.
                game.putExtra("GameKey", position);
                game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                game.setAction("com.elbadr.recharge");
                startActivity(game);
            }
        });
        return rootView;
    }
}
