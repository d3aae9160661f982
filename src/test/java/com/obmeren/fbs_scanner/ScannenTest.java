/*
 * Tests Scannen under Robolectric, reaching it from the menu through scannenFor. They cover the
 * room in the title and label, the scanner request and its answer, and adding records to the
 * static ScanRecord.records list. Finishing is tested too: it writes the room's CSV file only with
 * storage permission and otherwise asks for it. Other tests check the confirmations on back and
 * up, the way back to the menu with FLAG_ACTIVITY_CLEAR_TOP, and how RecordStorage names the file
 * and when it refuses to write.
 */
package com.obmeren.fbs_scanner;

import static com.obmeren.fbs_scanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.fbs_scanner.Activityklassen.Hauptmenue;
import com.obmeren.fbs_scanner.Activityklassen.Scannen;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannenTest {

    /**
     * The permissions Scannen asks for, in the order the request must list them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static EditText code(Scannen scannen) {
        return scannen.findViewById(R.id.edit_barcode);
    }

    private static void save(Scannen scannen, String code, String note) {
        code(scannen).setText(code);
        ((EditText) scannen.findViewById(R.id.edit_note)).setText(note);
        press(scannen.findViewById(R.id.btn_save));
    }

    /**
     * Reads the file from the folder RecordStorage writes to, line by line without the line
     * breaks.
     */
    private static List<String> csv(String name) throws Exception {
        return Files.readAllLines(new File(fbsFolder(), name).toPath());
    }

    /** The way back returns to the menu below, which closes Scannen, instead of stacking a new menu. */
    private static void backToMenu(Scannen scannen) {
        // Masks the flags to test just that bit. peek leaves the Intent in place for follow to
        // take.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(scannen).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        follow(scannen, Hauptmenue.class);
    }

    private static AlertDialog latestDialog() {
        // The dialogs read here are support AlertDialogs, which are not android.app.AlertDialog,
        // so ShadowDialog is used rather than ShadowAlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensForTheRoom() {
        Scannen scannen = scannenFor("101");
        assertEquals("Raum 101", scannen.getTitle().toString());
        assertEquals("101", ((TextView) scannen.findViewById(R.id.label_room)).getText().toString());
    }

    @Test
    public void scanAnswerFillsTheCodeAndACancelledScanChangesNothing() {
        Scannen scannen = scannenFor("101");
        press(scannen.findViewById(R.id.btn_scan));
        ShadowActivity.IntentForResult request = shadowOf(scannen).getNextStartedActivityForResult();
        // The scan button starts the outside scanner by its SCAN action and waits for a result.
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        // The answer comes back with the request's own Intent, so its SCAN_RESULT lands in the
        // code field.
        shadowOf(scannen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4711"));
        assertEquals("4711", code(scannen).getText().toString());

        press(scannen.findViewById(R.id.btn_scan));
        // A cancelled scan with no data leaves the earlier code in place.
        shadowOf(scannen).receiveResult(shadowOf(scannen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("4711", code(scannen).getText().toString());
    }

    @Test
    public void saveAddsARecordOnlyWithACode() {
        Scannen scannen = scannenFor("101");
        save(scannen, "", "Tisch");
        // Without a code nothing is added and scancode_fehlt is shown.
        assertEquals(scannen.getString(R.string.scancode_fehlt), ShadowToast.getTextOfLatestToast());
        assertTrue(ScanRecord.records.isEmpty());

        save(scannen, "4711", "");
        ScanRecord record = ScanRecord.records.get(0);
        // An empty note is stored as "-", and a record saved this way has the type Scanner.
        assertEquals("101;Scanner;4711;-\n", record.toCsvLine());
        assertEquals("Erfasst: 1", ((TextView) scannen.findViewById(R.id.label_count)).getText().toString());
        assertEquals(scannen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("", code(scannen).getText().toString());
        // After a save the counter reads 1 and both fields are emptied for the next record.
        assertEquals("", ((EditText) scannen.findViewById(R.id.edit_note)).getText().toString());
    }

    @Test
    public void finishWithPermissionWritesTheRoomsFileAndReplacesItOnTheNextSave() throws Exception {
        // Granting the permissions up front lets done write at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Scannen scannen = scannenFor("101");
        save(scannen, "4711", "Tisch");
        save(scannen, "4712", "");
        press(scannen.findViewById(R.id.btn_done));
        assertEquals(Arrays.asList("101;Scanner;4711;Tisch", "101;Scanner;4712;-"), csv("101.csv"));
        assertEquals(scannen.getString(R.string.saved_success2), ShadowToast.getTextOfLatestToast());
        // The file has one line per record in save order, and a successful write empties the list.
        assertTrue(ScanRecord.records.isEmpty());
        backToMenu(scannen);

        scannen = scannenFor("101");
        save(scannen, "9", "");
        press(scannen.findViewById(R.id.btn_done));
        // A second visit to the same room replaces 101.csv rather than adding to it.
        assertEquals(Arrays.asList("101;Scanner;9;-"), csv("101.csv"));
    }

    @Test
    public void finishAsksForPermissionAndSavesOnlyOnGrant() throws Exception {
        Scannen scannen = scannenFor("101");
        save(scannen, "4711", "");
        press(scannen.findViewById(R.id.btn_done));
        ShadowActivity.PermissionsRequest request = shadowOf(scannen).getLastRequestedPermission();
        // Without permission, done requests both permissions with code 100 and writes nothing yet.
        assertEquals(100, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(new File(fbsFolder(), "101.csv").exists());

        scannen.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(scannen.getString(R.string.import_no_access), ShadowToast.getTextOfLatestToast());
        // A refusal shows import_no_access and keeps the record for a later try.
        assertEquals(1, ScanRecord.records.size());

        scannen.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("101;Scanner;4711;-"), csv("101.csv"));
        // A grant finishes the pending write, empties the list and heads back.
        assertTrue(ScanRecord.records.isEmpty());
        backToMenu(scannen);
    }

    @Test
    public void aFailedWriteKeepsTheRecordsAndSaysSo() {
        // With the room "1/2" the write fails, as the save_failed toast below shows.
        Scannen scannen = scannenFor("1/2");
        save(scannen, "4711", "");
        press(scannen.findViewById(R.id.btn_done));
        // Cleared so the final check sees that no failed write started the menu.
        shadowOf(scannen).clearNextStartedActivities();
        scannen.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(scannen.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        press(scannen.findViewById(R.id.btn_done));
        // There are three toasts: saved from the record, then save_failed after the grant, and
        // save_failed again after done with permission.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(scannen.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed write keeps the record and stays on Scannen.
        assertEquals(1, ScanRecord.records.size());
        assertNull(shadowOf(scannen).getNextStartedActivity());
    }

    @Test
    public void afterARefusalTheReasonIsShownBeforeTheRequest() {
        // Marking the write permission as one whose reason should be shown makes Scannen explain
        // before requesting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Scannen scannen = scannenFor("101");
        save(scannen, "4711", "");
        press(scannen.findViewById(R.id.btn_done));
        assertNull(shadowOf(scannen).getLastRequestedPermission());
        android.app.AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scannen.getString(R.string.Allow), shadowOf(reason).getMessage().toString());
        press(reason.getButton(DialogInterface.BUTTON_POSITIVE));
        // The request is sent only after the reason dialog's positive button.
        assertEquals(100, shadowOf(scannen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void finishWithoutRecordsOffersTheWayBack() {
        Scannen scannen = scannenFor("101");
        press(scannen.findViewById(R.id.btn_done));
        // Done with no records opens a dialog whose positive button leads back.
        assertTrue(latestDialog().isShowing());
        press(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        backToMenu(scannen);
    }

    @Test
    public void backAndUpLeaveAtOnceWithoutRecordsAndAskWithThem() {
        Scannen scannen = scannenFor("101");
        scannen.onBackPressed();
        // With no records, back leaves without asking.
        backToMenu(scannen);

        save(scannen, "4711", "");
        shadowOf(scannen).clickMenuItem(android.R.id.home);
        press(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, ScanRecord.records.size());
        // With a record, up asks first; the negative button stays and keeps the record.
        assertNull(shadowOf(scannen).getNextStartedActivity());

        scannen.onBackPressed();
        press(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ScanRecord.records.isEmpty());
        // Back with a record asks too; the positive button drops the records and leaves.
        backToMenu(scannen);
    }

    @Test
    public void exportNamesTheFileAfterTheRoomAndNeedsMountedStorage() throws Exception {
        // saveRecordsToCsv is called directly, with a running Scannen as
        // RecordStorage.currentActivity.
        RecordStorage.currentActivity = scannenFor("x");
        ScanRecord.records.add(new ScanRecord(" 1,05 ", "Scanner", "4711", "-"));
        assertTrue(RecordStorage.saveRecordsToCsv());
        // The file is named after the room: " 1,05 " is trimmed and its comma becomes a dot,
        // giving 1.05.csv.
        assertTrue(new File(fbsFolder(), "1.05.csv").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ScanRecord.records.set(0, new ScanRecord("102", "Scanner", "4711", "-"));
        assertFalse(RecordStorage.saveRecordsToCsv());
        // With storage not mounted the save returns false and writes no file.
        assertFalse(new File(fbsFolder(), "102.csv").exists());

        ScanRecord.records.clear();
        // An empty list also returns false.
        assertFalse(RecordStorage.saveRecordsToCsv());
    }
}
