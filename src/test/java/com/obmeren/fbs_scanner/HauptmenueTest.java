/*
 * Checks the main menu under Robolectric: its buttons, and the room dialog that starts Scannen
 * with the name in the KEY_RAUM extra. It also checks that an empty name is refused, that the
 * records button opens Anzeige only when a set is saved, and that the help button sends a browser
 * Intent.
 */
package com.obmeren.fbs_scanner;

import static com.obmeren.fbs_scanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmeren.fbs_scanner.Activityklassen.Anzeige;
import com.obmeren.fbs_scanner.Activityklassen.Hauptmenue;
import com.obmeren.fbs_scanner.Activityklassen.Scannen;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HauptmenueTest {

    @Before
    public void setUp() throws Exception {
        // reset empties the FBS folder, so the records button test begins with no saved set.
        reset();
    }

    @Test
    public void startsOnTheMenuWithItsThreeButtons() {
        Hauptmenue menu = start();
        assertEquals("Raum scannen", ((Button) menu.findViewById(R.id.btn_room)).getText().toString());
        assertTrue(menu.findViewById(R.id.btn_view) instanceof Button);
        assertTrue(menu.findViewById(R.id.btn_help) instanceof ImageButton);
    }

    @Test
    public void roomNameOpensScannenByAcceptOrDoneAndEmptyNameIsRefused() {
        // scannenFor accepts the name with the dialog's positive button; the title is "Raum " plus
        // the name.
        assertEquals("Raum 101", scannenFor("101").getTitle().toString());

        Hauptmenue menu = start();
        AlertDialog dialog = roomDialog(menu);
        roomInput(dialog).setText("B 2");
        // Done on the keyboard accepts the name just as the positive button does.
        roomInput(dialog).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("B 2", shadowOf(menu).getNextStartedActivity().getStringExtra("KEY_RAUM"));

        roomInput(dialog).setText("");
        roomInput(dialog).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty name only shows the name_erfordert toast.
        assertEquals(menu.getString(R.string.name_erfordert), ShadowToast.getTextOfLatestToast());
        dialog = roomDialog(menu);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // A fresh dialog accepted empty still closes. Two toasts mean both empty attempts were
        // refused, and no activity follows the one already taken at the B 2 check.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void recordsButtonOpensAnzeigeOnlyWhenSetsAreSaved() throws Exception {
        Hauptmenue menu = start();
        press(menu.findViewById(R.id.btn_view));
        // With no saved set the menu answers with a snackbar, not a toast, and starts nothing.
        TextView snackbar = menu.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(menu.getString(R.string.none_found), snackbar.getText().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());

        RecordStorage.currentActivity = menu;
        ScanRecord.records.add(new ScanRecord("101", "Scanner", "4711", "-"));
        // One saved set is enough for the button to open Anzeige.
        RecordStorage.saveRecordsToCsv();
        press(menu.findViewById(R.id.btn_view));
        follow(menu, Anzeige.class);
    }

    @Test
    public void helpOpensTheHelpAddress() {
        Hauptmenue menu = start();
        press(menu.findViewById(R.id.btn_help));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Help is an ACTION_VIEW Intent whose data is the help_url string.
        assertEquals(menu.getString(R.string.help_url), intent.getDataString());
    }
}
