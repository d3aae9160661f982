/*
 * Shows the record sets saved by RecordStorage. The list holds their names in listSavedNames'
 * order; choosing one shows its records, one line each with type, code and note. The delete button
 * removes the chosen set, the delete-all button asks before removing every set.
 */
package com.obmeren.fbs_scanner.Activityklassen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeren.fbs_scanner.R;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;

/**
 * Holds one piece of state shared by its listeners: selectedName, which a list click sets and the
 * delete button uses. The list is rebuilt from RecordStorage after each single delete.
 */
public class Anzeige extends AppCompatActivity {

    ListView savedList;
    TextView recordsText;
    Button deleteButton;
    Button deleteAllButton;
    /**
     * Name des ausgewählten Datensatzes
     */
    String selectedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anzeige);

        // The activity is fixed to portrait, so turning the device does not recreate it and lose
        // selectedName and the shown records.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        savedList = findViewById(R.id.list_saved);
        recordsText = findViewById(R.id.text_records);
        deleteButton = findViewById(R.id.btn_delete);
        deleteAllButton = findViewById(R.id.btn_delete_all);

        // The list is filled before any listener is set. The records text stays empty until a name
        // is clicked.
        showSavedNames();

        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds the String names from listSavedNames, so the clicked item is
                // the set's name, kept here for the delete button.
                selectedName = (String) adapterView.getItemAtPosition(position);
                StringBuilder lines = new StringBuilder();
                // Each record becomes one line "type, code, note". For a set holding 4711/Tisch
                // and 4712/- the text is "Scanner, 4711, Tisch\nManuell, 4712, -\n". A set without
                // records shows an empty text.
                for(ScanRecord record : RecordStorage.loadRecords(selectedName)) {
                    lines.append(record.getType()).append(", ").append(record.getCode()).append(", ").append(record.getNote()).append("\n");
                }
                recordsText.setText(lines.toString());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordStorage.deleteRecords(selectedName, Anzeige.this);
                // Clearing the name and the text keeps the deleted set's records from staying on
                // screen. showSavedNames then drops its name from the list.
                selectedName = null;
                recordsText.setText("");
                showSavedNames();
            }
        });
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asking and deleting happen inside RecordStorage; this listener does not refresh
                // the list itself.
                RecordStorage.confirmDeleteAll(Anzeige.this);
            }
        });
    }

    /**
     * Liste der gespeicherten Datensätze neu laden
     */
    private void showSavedNames() {
        // A new adapter is set on every call instead of changing the old one, so the list mirrors
        // listSavedNames as it is at that moment.
        savedList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, RecordStorage.listSavedNames()));
    }
}
