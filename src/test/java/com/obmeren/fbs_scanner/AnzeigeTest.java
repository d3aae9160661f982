/*
 * Drives Anzeige under Robolectric from the app's start. setUp saves the sets 10A and 2B, and the
 * tests check the list order, the records of a chosen set, deleting one set, and deleting all
 * after a confirmation dialog. The last test calls RecordStorage directly to check its ordering,
 * its CSV read-back and a missing FBS folder. Sets reach disk only through the static
 * ScanRecord.records list, which export fills and empties around each save.
 */
package com.obmeren.fbs_scanner;

import static com.obmeren.fbs_scanner.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeren.fbs_scanner.Activityklassen.Anzeige;
import com.obmeren.fbs_scanner.Activityklassen.Hauptmenue;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnzeigeTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // saveRecordsToCsv takes no context, so a started menu is placed in
        // RecordStorage.currentActivity before the first export.
        RecordStorage.currentActivity = start();
        export(new ScanRecord("10A", "Scanner", "1", "-"));
        export(new ScanRecord("2B", "Scanner", "4711", "Tisch"), new ScanRecord("2B", "Manuell", "4712", "-"));
    }

    /**
     * Fills the shared static list, saves it as one set and empties it again. Each export then
     * writes only its own records, and later activities start with none.
     */
    private static void export(ScanRecord... records) {
        ScanRecord.records.addAll(Arrays.asList(records));
        RecordStorage.saveRecordsToCsv();
        ScanRecord.records.clear();
    }

    /** From the app's start, through the records button. */
    private static Anzeige open() {
        Hauptmenue menu = start();
        press(menu.findViewById(R.id.btn_view));
        return follow(menu, Anzeige.class);
    }

    private static List<String> shownNames(Anzeige anzeige) {
        ListAdapter adapter = ((ListView) anzeige.findViewById(R.id.list_saved)).getAdapter();
        List<String> names = new ArrayList<>();
        for(int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    @Test
    public void listsTheSetsAndShowsTheChosenSetsRecords() {
        Anzeige anzeige = open();
        // 2B comes before 10A although it was saved later. The names are ordered by leading
        // number, 2 before 10, not by save order or by text, where "10A" would sort first.
        assertEquals(Arrays.asList("2B", "10A"), shownNames(anzeige));
        ((ListView) anzeige.findViewById(R.id.list_saved)).performItemClick(null, 0, 0);
        // Position 0 is 2B, and its two records show in the order they were saved.
        assertEquals("Scanner, 4711, Tisch\nManuell, 4712, -\n", ((TextView) anzeige.findViewById(R.id.text_records)).getText().toString());
    }

    @Test
    public void deleteRemovesTheChosenSet() {
        Anzeige anzeige = open();
        ((ListView) anzeige.findViewById(R.id.list_saved)).performItemClick(null, 0, 0);
        press(anzeige.findViewById(R.id.btn_delete));
        // The earlier click set selectedName to 2B; the toast names the deleted set.
        assertEquals("Datensatz 2B wurde gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("10A"), shownNames(anzeige));
    }

    @Test
    public void deleteAllAsksAndOnYesRemovesEverySet() throws Exception {
        Anzeige anzeige = open();
        press(anzeige.findViewById(R.id.btn_delete_all));
        // No keeps both sets.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, RecordStorage.listSavedNames().size());

        press(anzeige.findViewById(R.id.btn_delete_all));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(RecordStorage.listSavedNames().isEmpty());
        assertEquals(anzeige.getString(R.string.delete_all_success), ShadowToast.getTextOfLatestToast());
        // Yes removes both sets, shows the success toast and starts Hauptmenue; follow asserts
        // that last step.
        follow(anzeige, Hauptmenue.class);

        fbsFolder().delete();
        press(anzeige.findViewById(R.id.btn_delete_all));
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The count is still the one success toast, so with the folder itself gone a confirmed
        // delete-all shows no further toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void savedSetsAreReadBackAndOrderedByTheirLeadingNumber() throws Exception {
        export(new ScanRecord("Lab", "Scanner", "7", "-"));
        export(new ScanRecord("2A", "Scanner", "8", "-"));
        // Lab has no leading number and goes last. 2A goes before 2B although it was saved after
        // it.
        assertEquals(Arrays.asList("2A", "2B", "10A", "Lab"), RecordStorage.listSavedNames());
        ScanRecord record = RecordStorage.loadRecords("2B").get(1);
        // loadRecords returns records in file order, and all four fields of the second 2B record
        // come back as written.
        assertEquals("2B;Manuell;4712;-\n", record.toCsvLine());

        reset();
        fbsFolder().delete();
        assertTrue(RecordStorage.listSavedNames().isEmpty());
        assertTrue(RecordStorage.loadRecords("2B").isEmpty());
        // Without the folder, listing and loading give empty lists. Deleting a missing set must
        // return without throwing.
        RecordStorage.deleteRecords("2B", RecordStorage.currentActivity);
    }
}
