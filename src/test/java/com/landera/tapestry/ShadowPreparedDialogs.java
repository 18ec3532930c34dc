package com.landera.tapestry;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host set-up: Robolectric's ShadowActivity calls onPrepareDialog only when it creates a managed dialog,
 * while Android calls it each time the dialog is shown. This shadow prepares a dialog shown again too,
 * as Android does, so that the game's New game and Hint dialogs open afresh.
 */
@Implements(Activity.class)
public class ShadowPreparedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // Null on the first show, when super creates the dialog and prepares it itself.
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            // Prepares before super shows the dialog, so it shows fresh content. Super does not
            // prepare a dialog it already has, so this runs once per show.
            ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                    ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
