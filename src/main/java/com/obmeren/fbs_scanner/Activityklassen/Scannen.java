/*
 * Runs the scanning session for one room, whose name arrives as the "KEY_RAUM" extra from
 * Hauptmenue. A barcode comes either from typing or from ScannerLauncher, whose result returns
 * through onActivityResult into the code field. Saving appends a ScanRecord to the static list
 * ScanRecord.records, which this screen shares with RecordStorage. Finishing hands that list to
 * RecordStorage for a permission-checked CSV export; when a permission request is needed, the
 * export completes in onRequestPermissionsResult. Back and the up arrow both warn before unsaved
 * records are discarded.
 */
package com.obmeren.fbs_scanner.Activityklassen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeren.fbs_scanner.R;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;
import com.obmeren.fbs_scanner.Standardklassen.ScanResult;
import com.obmeren.fbs_scanner.Standardklassen.ScannerLauncher;

public class Scannen extends AppCompatActivity {

    EditText codeInput;
    TextView roomLabel;
    Spinner typeSpinner;
    EditText noteInput;
    Button scanButton;
    Button saveButton;
    Button finishButton;
    TextView countLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_menue);

        // The extras are expected to hold "KEY_RAUM", put there by Hauptmenue before it started
        // this activity.
        Bundle data = getIntent().getExtras();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The title joins the room_title string and the room name with a space, for example "Room"
        // and "101" give "Room 101".
        setTitle(getResources().getString(R.string.room_title) + " " + data.get("KEY_RAUM"));

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        codeInput = findViewById(R.id.edit_barcode);
        roomLabel = findViewById(R.id.label_room);
        typeSpinner = findViewById(R.id.spinner_source);
        noteInput = findViewById(R.id.edit_note);
        scanButton = findViewById(R.id.btn_scan);
        saveButton = findViewById(R.id.btn_save);
        finishButton = findViewById(R.id.btn_done);
        countLabel = findViewById(R.id.label_count);

        // The room is also shown in roomLabel, and every saved record takes its room from this
        // label, not from the extras.
        String room = data.getString("KEY_RAUM");
        roomLabel.setText(room);

        /**
         * Barcode scannen
         */
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new launcher is created for each tap and bound to this activity, so the scan
                // result is delivered back to onActivityResult below.
                ScannerLauncher scanner = new ScannerLauncher(Scannen.this);
                scanner.launch();
            }
        });
        /**
         * Barcode wird in Datensatz gespeichert, die Eingabefelder werden gelöscht
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the room label is empty, the method returns before the code check, so only
                // the room warning is shown.
                if(roomLabel.getText().toString().length()==0) {
                    Toast.makeText(Scannen.this, getResources().getString(R.string.raum_fehlt), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(codeInput.getText().toString().length()==0) {
                    Toast.makeText(Scannen.this, getResources().getString(R.string.scancode_fehlt), Toast.LENGTH_SHORT).show();
                } else {
                    // Arguments are room, selected spinner type, code and note, in that order. An
                    // empty note is stored as "-", so a record with no note still carries a
                    // visible fourth value.
                    ScanRecord newRecord = new ScanRecord(roomLabel.getText().toString(), typeSpinner.getSelectedItem().toString(), codeInput.getText().toString(), noteInput.getText().toString().matches("") ? "-" : noteInput.getText().toString());
                    // ScanRecord.records is a static list, so it outlives this activity instance
                    // and keeps growing until it is cleared after an export or a discard.
                    ScanRecord.records.add(newRecord);

                    // The counter shows the size of the whole shared list, so records still left
                    // over from earlier are counted too.
                    countLabel.setText(getString(R.string.scan_count, String.valueOf(ScanRecord.records.size())));
                    Toast.makeText(Scannen.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    // Only the code and note fields are cleared; the room label and spinner
                    // selection stay as they are for the next scan of the same room.
                    codeInput.setText("");
                    noteInput.setText("");
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ScanRecord.records.size() > 0) {
                    // currentActivity has to be set before the export, because RecordStorage uses
                    // it for permission checks, dialogs, media scanning and starting Hauptmenue.
                    RecordStorage.currentActivity = Scannen.this;
                    // This either writes the file at once or asks for storage permission; in the
                    // latter case the rest of the flow runs in onRequestPermissionsResult.
                    RecordStorage.exportWithPermissionCheck();
                } else {
                    // With no records there is nothing to export, so the user is only asked
                    // whether to go back to the main menu.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Scannen.this)
                            .setTitle(getResources().getString(R.string.confirm))
                            .setMessage(getResources().getString(R.string.nothing_to_save))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(Scannen.this, Hauptmenue.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * OnBackPressed, dass von beiden Buttons genutzt wird
     */
    @Override
    public void onBackPressed() {
        // When no records are pending, back goes straight to Hauptmenue by starting it with a new
        // Intent; CLEAR_TOP returns to the menu below and closes this activity, so no stale
        // screens pile up.
        if(ScanRecord.records.size() < 1) {
            startActivity(new Intent(Scannen.this, Hauptmenue.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            // When records are pending, leaving needs confirmation, because they exist only in
            // memory until they are exported.
            AlertDialog.Builder builder = new AlertDialog.Builder(Scannen.this)
                    .setTitle(getResources().getString(R.string.confirm))
                    .setMessage(getResources().getString(R.string.not_saved))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The list is cleared before going back, so the next room starts with
                            // no leftover records.
                            ScanRecord.records.clear();
                            startActivity(new Intent(Scannen.this, Hauptmenue.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to ScannerLauncher.parseResult; when it returns null,
        // the code field is left unchanged.
        ScanResult result = ScannerLauncher.parseResult(requestCode, resultCode, data);
        if(result != null) {
            String barcode = result.getValue();
            codeInput.setText(barcode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code that RecordStorage.exportWithPermissionCheck passes to
        // requestPermissions.
        if(requestCode == 100) {
            // grantResults is empty when the request is interrupted. Only index 0 is checked,
            // which matches READ_EXTERNAL_STORAGE, the first entry of the requested array.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This is the same save, clear and return-home sequence that RecordStorage runs
                // when permission was already granted; this toast has one more message line.
                if(!RecordStorage.saveRecordsToCsv()) {
                    Toast.makeText(this, getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.saved_success) + "\n" + getResources().getString(R.string.saved_success2), Toast.LENGTH_LONG).show();
                ScanRecord.records.clear();
                startActivity(new Intent(this, Hauptmenue.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                // On denial the records stay in ScanRecord.records, so pressing the finish button
                // again retries the export.
                Toast.makeText(this, getResources().getString(R.string.import_no_access), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Pfeilbutton, führt zum OnBackPressed Button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // android.R.id.home is the action bar's up arrow. It is routed to onBackPressed so the
            // same unsaved-records check applies.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
