/*
 * Asks the barcode scanner app, an outside app, for a scan through its SCAN Intent, and reads its
 * answer from the activity result.
 */
package com.obmeren.fbs_scanner.Standardklassen;

import android.app.Activity;
import android.content.Intent;

public class ScannerLauncher {

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final int REQUEST_CODE = 0x0ba4;

    private final Activity activity;

    public ScannerLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Startet die Scanner-App; ihre Antwort kommt in onActivityResult der Aktivität an
     */
    public void launch() {
        activity.startActivityForResult(new Intent(SCAN_ACTION), REQUEST_CODE);
    }

    /**
     * Der gescannte Text, oder null, wenn die Antwort nicht vom Scan stammt oder abgebrochen wurde
     */
    public static ScanResult parseResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            return new ScanResult(data.getStringExtra("SCAN_RESULT"));
        }
        return null;
    }
}
