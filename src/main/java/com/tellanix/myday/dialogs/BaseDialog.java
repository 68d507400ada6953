/*
 * Dialog base that hands every subclass the shared DataStore singleton as ds.
 */
package com.tellanix.myday.dialogs;

import android.support.v4.app.DialogFragment;

import com.tellanix.myday.Singeltons.DataStore;

public class BaseDialog extends DialogFragment {

    protected DataStore ds = DataStore.getInstance();
}
