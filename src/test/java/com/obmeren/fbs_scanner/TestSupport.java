package com.obmeren.fbs_scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmeren.fbs_scanner.Activityklassen.Hauptmenue;
import com.obmeren.fbs_scanner.Activityklassen.Scannen;
import com.obmeren.fbs_scanner.Standardklassen.RecordStorage;
import com.obmeren.fbs_scanner.Standardklassen.ScanRecord;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Shared steps of the tests: a clean FBS folder, the app's start and its hand-overs. */
final class TestSupport {

    /** RecordStorage fixes its folder when it loads, so every test of a run shares it. */
    static File fbsFolder() throws Exception {
        Field field = RecordStorage.class.getDeclaredField("fbsFolder");
        field.setAccessible(true);
        return (File) field.get(null);
    }

    static void reset() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanRecord.records.clear();
        File[] files = fbsFolder().listFiles();
        if(files != null) {
            for(File file : files) {
                file.delete();
            }
        }
    }

    /** Clicks the view and runs what the click posted, as the app's main loop would. */
    static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Hauptmenue start() {
        return Robolectric.buildActivity(Hauptmenue.class).setup().get();
    }

    /** Creates the activity that `from` started last, with the Intent it started it with. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AlertDialog roomDialog(Hauptmenue menu) {
        press(menu.findViewById(R.id.btn_room));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText roomInput(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    /** From the app's start, names the room in the dialog and accepts it. */
    static Scannen scannenFor(String room) {
        Hauptmenue menu = start();
        AlertDialog dialog = roomDialog(menu);
        roomInput(dialog).setText(room);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return follow(menu, Scannen.class);
    }
}
