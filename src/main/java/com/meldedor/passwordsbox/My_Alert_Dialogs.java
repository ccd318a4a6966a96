/*
 * Builds and shows three alert dialogs from string resources: a help message, a two-button
 * password dialog and backup help. Each call creates a new AlertDialog.Builder, stores it in its
 * field and shows the dialog at once, so repeated calls open new dialogs instead of reusing one.
 */
package com.meldedor.passwordsbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class My_Alert_Dialogs {
    private AlertDialog.Builder myHelpDialog;
    private AlertDialog.Builder myPasswordDialog;
    private AlertDialog.Builder myRecoveryDialog;


    // help screen (message)
    public void startHelpDialog(Context context){
        myHelpDialog = new AlertDialog.Builder(context);
        myHelpDialog.setIcon(R.mipmap.ic_launcher);
        // The listener is empty; an AlertDialog button dismisses its dialog by itself, so OK just
        // closes it.
        myHelpDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                                    // user clicked OK button
                                    }
                                });
        myHelpDialog.setTitle(R.string.help_message_title);
        myHelpDialog.setMessage(R.string.help_message_text);
        myHelpDialog.show();
    }

    public  void passwordDialog (Context context){
        // Built with an icon and two buttons but no title or message; both listeners are empty, so
        // either button only closes the dialog.
        myPasswordDialog = new AlertDialog.Builder(context);
        myPasswordDialog.setIcon(R.mipmap.ic_launcher);
        myPasswordDialog.setPositiveButton(R.string.copy_password, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        myPasswordDialog.setNegativeButton(R.string.copy_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        myPasswordDialog.show();
    }

    public void backupHelpDialog(Context context){
        myRecoveryDialog = new AlertDialog.Builder(context);

        // Unlike the other two dialogs, this one sets no icon.
        myRecoveryDialog.setTitle(R.string.recoveryDialog);
        myRecoveryDialog.setMessage(R.string.backup_help);
        myRecoveryDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // user clicked OK button
            }
        });
        myRecoveryDialog.show();
    }


}
