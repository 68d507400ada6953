/*
 * Base activity that gives each subclass the shared DataStore singleton as ds, plus two helpers
 * that swap a fragment into a container view. The short form only replaces and commits. The long
 * form also sets the enter, exit and pop animations and can record the swap on the back stack
 * under a name.
 */
package com.tellanix.myday.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.tellanix.myday.Singeltons.DataStore;

public class BaseActivity extends AppCompatActivity {

    protected DataStore ds = DataStore.getInstance();

    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        // commit() schedules the swap on the main thread, so the new fragment is not attached yet
        // when this method returns.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public void replaceFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack,
                                String backStackName, int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(containerId, fragment, tag);
        // Without a back stack entry, Back leaves the activity instead of restoring the previous
        // fragment, and the pop animations never play.
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }
}
