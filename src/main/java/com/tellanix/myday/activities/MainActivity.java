/*
 * Hosts the main screen: the toolbar becomes the action bar, and FrMyDay fills the container on
 * create and from the my-day menu item. The toolbar's title image is also a control. A long press
 * opens DialogEnterBusinessCode, and a tap while TicketFragment is in the container goes back and
 * turns the long press on again. setTitle, setLongClick and goToBusinessAdmin are public, so other
 * code can change the toolbar text, toggle that long press and open DialogBusinessData.
 */
package com.tellanix.myday.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellanix.myday.R;
import com.tellanix.myday.dialogs.DialogBusinessData;
import com.tellanix.myday.dialogs.DialogEnterBusinessCode;
import com.tellanix.myday.fragments.FrMyDay;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {


    ImageView imgTitle;
    public final String TAG = getClass().getName();
    TextView tvTitle;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.app_bar).findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        imgTitle = (ImageView) toolbar.findViewById(R.id.imgTitle);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvAppBarTitle);
        imgTitle.setOnClickListener(this);
        imgTitle.setOnLongClickListener(this);
        // Clears the default action-bar title; visible title text goes through setTitle(String)
        // instead.
        getSupportActionBar().setTitle("");
        //We start from the Fragment of MyDay
        replaceFragment(R.id.container, new FrMyDay(), "MyDay");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean retValue = false;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Consumed with no action.
            retValue = true;
        }else if (id == R.id.action_my_day) {
            replaceFragment(R.id.container, new FrMyDay(), "MyDay");
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onClick(View v) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Checked by class name string; a tap with any other fragment in the container is ignored.
        if (fragment.getClass().getName().equals("com.tellanix.myday.fragments.TicketFragment")) {
            onBackPressed();
            setLongClick(true);
        }

    }

    /**
     * Overloads Activity.setTitle(CharSequence) for String arguments, so those calls update the
     * toolbar TextView rather than the action-bar title.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }


    public void setLongClick(boolean toSet){
        // Passing null detaches the handler, so a long press no longer opens the code dialog.
        imgTitle.setOnLongClickListener(toSet?this:null);
    }

    @Override
    public boolean onLongClick(View v) {
        Log.e(TAG,"onLongClick");
        DialogFragment enter =new DialogEnterBusinessCode();
        enter.show(getSupportFragmentManager(),"");

        // Returning false leaves the long press unconsumed, so Android also delivers a click to
        // onClick when the finger lifts.
        return false;
    }

    public void goToBusinessAdmin(String data,String business){
        Log.e(TAG,"goToBusinessAdmin");
       DialogFragment businessDialog =DialogBusinessData.getInstance(data,business);
        businessDialog.show(getSupportFragmentManager(),"");
    }


}
