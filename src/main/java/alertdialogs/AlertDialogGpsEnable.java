/*
 * Builds a two-button dialog on the hosting activity. The positive button sends the user to the
 * system location settings, and the negative button only dismisses. Nothing is recorded, so the
 * dialog can be shown again whenever the caller decides GPS is off.
 */
package alertdialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorreza.wifipasswordgenerator.app.uiatry.R;

/**
 * Offers to open the location settings so GPS can be turned on.
 */
public class AlertDialogGpsEnable extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gps_title)
                .setMessage(R.string.gps_message);

        builder.setPositiveButton(R.string.gps_enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This is the fragment's startActivity, so the fragment must still be attached to
                // its activity when the button is pressed.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.gps_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
