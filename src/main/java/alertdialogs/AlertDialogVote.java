/*
 * Builds the rating dialog. The positive button first stores the vote through DialogSettings and
 * then opens a market URI for this app's own package. The negative button only dismisses and
 * stores nothing, so the caller may offer the dialog again later.
 */
package alertdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lorreza.wifipasswordgenerator.app.uiatry.R;

/**
 * Asks the user to rate the app. Rating marks the vote as done so the dialog is not offered
 * again.
 */
public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is captured as final so the click listener can still reach the activity after
        // onCreateDialog has returned.
        final Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.vote_title)
                .setMessage(R.string.vote_message);

        builder.setPositiveButton(R.string.vote_rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The vote is saved before the launch, so it counts even when no app can open the
                // market URI.
                new DialogSettings(activity).setUserVote(true);
                // Any launch failure, such as no app handling market links, is caught and ignored,
                // and the dialog closes with no message.
                try {
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception exception) {
                }
            }
        });
        builder.setNegativeButton(R.string.vote_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
