/*
 * Builds the app's start screen, where three buttons lead to scanning a room, viewing saved
 * records, or a help page. The scan button opens a dialog with a text field for the room name. A
 * non-empty name is passed under the key "KEY_RAUM" to the Scannen activity, either from the
 * keyboard's Done action or from the dialog's accept button. The records button opens Anzeige only
 * when RecordStorage lists at least one saved CSV file; otherwise it shows a Snackbar. The help
 * button opens a URL taken from the string resources.
 */
package com.obmeren.fbs_scanner.Activityklassen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeren.fbs_scanner.R;
import com.obmeren.fbs_scanner.Standardklassen.App;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;

public class Hauptmenue extends AppCompatActivity {

    /**
     * The three button fields are looked up from the haupt_menue layout in onCreate, so they stay
     * null until setContentView has run.
     */
    Button scanRoomButton;
    Button viewRecordsButton;
    ImageButton helpButton;
    /**
     * Der offene Raum-Dialog, den die Done-Taste nach dem Start von Scannen schließt
     */
    AlertDialog roomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.haupt_menue);

        // Portrait is forced, so the activity is not recreated by rotation while the room dialog
        // is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        scanRoomButton = findViewById(R.id.btn_room);
        viewRecordsButton = findViewById(R.id.btn_view);
        helpButton = findViewById(R.id.btn_help);

        scanRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new EditText is made on every click, so each dialog starts with an empty
                // field; it is final so that both anonymous listeners can read its text.
                final EditText roomInput = new EditText(Hauptmenue.this);
                /**
                 * Der Nutzer muss einen Raum angeben
                 */
                roomInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Only the Done action is handled here. Returning true consumes it, so the
                        // keyboard does not also run its default Done behaviour after the Scannen
                        // activity has been started.
                        if(actionId == EditorInfo.IME_ACTION_DONE) {
                            String raumname = String.valueOf(roomInput.getText());
                            // A blank field is rejected with a toast, but the dialog stays open so
                            // the user can type a name and try again.
                            if(raumname.length()>0) {
                                Intent launchRoom = new Intent(Hauptmenue.this, Scannen.class);
                                Bundle data = new Bundle();
                                // "KEY_RAUM" must match the key that Scannen.onCreate reads, both
                                // for the title and for the room label.
                                data.putString("KEY_RAUM", raumname);
                                launchRoom.putExtras(data);
                                startActivity(launchRoom);
                                roomDialog.dismiss();
                            } else {
                                Toast.makeText(Hauptmenue.this, getResources().getString(R.string.name_erfordert), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        // Any other editor action returns false, so the text field keeps its
                        // default handling for it.
                        return false;
                    }
                });
                /*
                * Tastatur Eigenschaften
                * */
                roomInput.setInputType(InputType.TYPE_CLASS_TEXT);
                // The field is limited to one line because a room name is a single short value.
                roomInput.setMaxLines(1);
                /**
                 * Dialog wird erstellt
                 */
                final AlertDialog.Builder builder = new AlertDialog.Builder(Hauptmenue.this)
                        .setTitle(getResources().getString(R.string.raum_scannen))
                        .setMessage(getResources().getString(R.string.raum_frage))
                        .setView(roomInput)
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The accept button repeats the Done-key path, so a name can be
                                // confirmed either way and leads to the same Intent and the same
                                // extras.
                                String raumname = String.valueOf(roomInput.getText());
                                if(raumname.length()>0) {
                                    Intent launchRoom = new Intent(Hauptmenue.this, Scannen.class);
                                    Bundle data = new Bundle();
                                    data.putString("KEY_RAUM", raumname);
                                    launchRoom.putExtras(data);
                                    startActivity(launchRoom);
                                } else {
                                    // On an empty name the dialog is closed before the toast
                                    // appears, so the user has to tap the scan button again to
                                    // re-enter a name.
                                    dialogInterface.dismiss();
                                    Toast.makeText(Hauptmenue.this, getResources().getString(R.string.name_erfordert), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(App.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                roomDialog = builder.create();
                roomDialog.show();
            }
        });
        viewRecordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listSavedNames reads the FBS folder and returns an empty list when the folder is
                // missing, so Anzeige only opens when at least one .csv file exists.
                if(RecordStorage.listSavedNames().size() > 0) {
                    startActivity(new Intent(Hauptmenue.this, Anzeige.class));
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.none_found), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with the parsed help_url lets the system pick an app that can show
                // the link, such as a browser.
                Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(launch);
            }
        });
    }
}
