/*
 * Binds two switches and a pair of radio buttons to stored preferences and links to Change_Pass.
 * Printing and font settings go to myprefs as strings. The commission preview goes through the
 * SharedPreferances helper into its own file. Each listener writes with apply, so there is no
 * separate save step.
 */
package com.sellevel.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * App settings: printing on/off, receipt font size, commission preview, and a way to the change
 * password screen. Every change is saved at once.
 */
public class Settings extends AppCompatActivity {

    Switch print_switch, comission_switch;
    RadioButton font_small, font_big;
    Button change_pass;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView; together with the fullscreen flag
        // it gives the screen no title and no status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Luma-Regular.ttf").setFontAttrId(R.attr.fontPath).build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        print_switch = (Switch) findViewById(R.id.print_switch);
        font_small = (RadioButton) findViewById(R.id.font_small);
        font_big = (RadioButton) findViewById(R.id.font_big);
        comission_switch = (Switch) findViewById(R.id.comission_switch);
        change_pass = (Button) findViewById(R.id.change_pass);

        // Receipt screens read "printchek" and "font" from "myprefs" as strings.
        prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
        // A helper with no state of its own; each call opens the preference file again.
        final SharedPreferances comission_prefs = new SharedPreferances();

        // Show the stored state before the listeners are set, so nothing is written on open.
        print_switch.setChecked("true".equals(prefs.getString("printchek", null)));
        // No stored font prints the small receipt
        if ("big".equals(prefs.getString("font", null))) {
            font_big.setChecked(true);
        } else {
            font_small.setChecked(true);
        }
        // A null from getValue compares false, so the switch starts off when the setting was never
        // saved.
        comission_switch.setChecked("checked".equals(comission_prefs.getValue(this)));

        print_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                // The boolean is stored as text so that it matches the string reads above.
                editor.putString("printchek", isChecked ? "true" : "false");
                editor.apply();
            }
        });

        CompoundButton.OnCheckedChangeListener font_listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button being checked saves; the other one is being unchecked.
                if (isChecked) {
                    editor = prefs.edit();
                    // The id picks the value, so one listener serves both buttons; any id other
                    // than font_big writes small.
                    editor.putString("font", buttonView.getId() == R.id.font_big ? "big" : "small");
                    editor.apply();
                }
            }
        };
        font_small.setOnCheckedChangeListener(font_listener);
        font_big.setOnCheckedChangeListener(font_listener);

        comission_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The helper saves with apply, so Settings keeps no copy of the value itself.
                comission_prefs.save(Settings.this, isChecked ? "checked" : "unchecked");
            }
        });

        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(Settings.this, Change_Pass.class);
                startActivity(change);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
