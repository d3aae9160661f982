/*
 * Static helper that stores scan records as CSV files in an "FBS" folder on external storage, and
 * lists, loads and deletes them. An export starts in exportWithPermissionCheck, which uses the
 * currentActivity the caller set to check or request storage permission. It then calls
 * saveRecordsToCsv, which writes ScanRecord.records to a file named after the first record's room.
 * Saved sets are identified by file name without ".csv"; listSavedNames sorts these names by a
 * leading number, and loadRecords and deleteRecords match them against that name.
 */
package com.obmeren.fbs_scanner.Standardklassen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.obmeren.fbs_scanner.Activityklassen.Hauptmenue;
import com.obmeren.fbs_scanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecordStorage {

    /**
     * Externe Speicherzugriffe erlauben Lesen und Beschreiben
     */
    private static boolean storageWritable;
    /**
     * Both flags are set only by updateStorageState; saveRecordsToCsv reads storageWritable right
     * after refreshing them.
     */
    private static boolean storageReadable;

    /**
     * Finden des Pfads des externen Speichers
     */
    private static File externalDir = Environment.getExternalStorageDirectory();
    /**
     * The folder path is computed once, when the class loads, as "FBS" under the external storage
     * root.
     */
    private static File fbsFolder = new File(externalDir.getAbsolutePath(), "/FBS");
    /**
     * CurrentActivity ist die Aktivität in der der Export stattfindet
     */
    public static Activity currentActivity;
    /**
     * Externe Speicherzugriffe auf aktuellen Stand setzen
     */
    private static void updateStorageState() {
        // A MEDIA_MOUNTED state means both read and write access, so both flags become true.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            storageWritable = true;
            storageReadable = true;
        } else if(state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            // Any other state, such as unmounted or removed, clears both flags.
            storageWritable = false;
            storageReadable = false;
        }
    }
    /**
     * Abfrage der Speicherzugriffsberechtigung
     */
    public static void exportWithPermissionCheck() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale check is true when the user has already refused once, so the
            // explanation dialog is shown first and the request is made only after they choose
            // grant.
            if(ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(currentActivity).setTitle(App.getContext().getResources().getString(R.string.Speicher)).setMessage(App.getContext().getResources().getString(R.string.Allow))
                        .setPositiveButton(App.getContext().getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Read and write are requested together with code 100; the
                                // activity's onRequestPermissionsResult receives the answer and
                                // carries out the save.
                                ActivityCompat.requestPermissions(currentActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                            }
                        })
                        .setNegativeButton(App.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(currentActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // With permission already in place, the list is written, cleared and the app returns
            // to Hauptmenue, the same sequence Scannen runs after a grant. A failed write keeps
            // the records and says so.
            if(!saveRecordsToCsv()) {
                Toast.makeText(currentActivity, App.getContext().getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(currentActivity, App.getContext().getResources().getString(R.string.saved_success2), Toast.LENGTH_LONG).show();
            ScanRecord.records.clear();
            currentActivity.startActivity(new Intent(currentActivity, Hauptmenue.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Schreibt die aktuellen Datensätze als CSV-Datei (benannt nach dem Raum) in den FBS-Ordner;
     * true, wenn die Datei geschrieben wurde
     */
    public static boolean saveRecordsToCsv() {
        if(ScanRecord.records.isEmpty() || ScanRecord.records.get(0) == null) {
            return false;
        }
        // The file is named after the first record's room, trimmed, with commas turned into dots;
        // for example " 1,05 " becomes "1.05.csv".
        String recordsFileName = ScanRecord.records.get(0).getRoom().trim().replace(",",".") + ".csv";
        // The storage state is refreshed on every save, because the media can be mounted or
        // removed between calls.
        updateStorageState();
        if(storageWritable) {
            if (!fbsFolder.exists()) {
                // mkdir creates only the FBS folder itself and relies on the external storage root
                // already existing.
                fbsFolder.mkdir();
                fbsFolder.setReadable(true);
                fbsFolder.setWritable(true);
                fbsFolder.setExecutable(true);
                // Asks the media scanner to index the new folder so that other apps can see it.
                MediaScannerConnection.scanFile(currentActivity, new String[] {fbsFolder.toString()}, null, null);
            }
            File csvFile = new File(fbsFolder, recordsFileName);
            // The append flag is false, so saving the same room again replaces the earlier file for
            // that room.
            try (FileOutputStream fos = new FileOutputStream(csvFile,false)) {
                for(ScanRecord line : ScanRecord.records) {
                    // Each record adds its toCsvLine text, encoded with the platform default
                    // charset.
                    fos.write(line.toCsvLine().getBytes());
                }
                fos.flush();
                csvFile.setReadable(true);
                csvFile.setWritable(true);
                csvFile.setExecutable(true);
                MediaScannerConnection.scanFile(currentActivity, new String[] {csvFile.getPath()}, null, null);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inhalt des FBS-Ordners; listFiles gibt null, solange der Ordner fehlt, dann ist er leer
     */
    private static File[] listFolder() {
        File[] files = fbsFolder.listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * Lädt gespeicherte Datensätze, (CSV-Dateien)
     */
    public static ArrayList<ScanRecord> loadRecords(String name) {
        ArrayList<ScanRecord> records = new ArrayList<>();
        // Every entry in the folder is checked, and any whose name, once the last four characters
        // are cut off, equals the given name is read.
        for(File file : listFolder()) {
            // The last four characters are assumed to be ".csv", so for example "101.csv" matches
            // the name "101".
            if(file.getName().substring(0, file.getName().length()-4).equals(name)) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line;
                    while((line = br.readLine()) != null) {
                        // Each line is split on ";" and its first four parts become room, type,
                        // code and note, in the order of the ScanRecord constructor.
                        String[] lineSplit = line.split(";");
                        ScanRecord record = new ScanRecord(lineSplit[0], lineSplit[1], lineSplit[2], lineSplit[3]);
                        records.add(record);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If no file matches, the returned list is empty.
        return records;
    }

    /**
     * Liste von bereits gespeicherten Datensätzen
     */
    public static ArrayList<String> listSavedNames() {
        ArrayList<String> result = new ArrayList<>();
        // listFolder gives an empty listing when the folder does not exist or cannot be read, which
        // then yields an empty list.
        for(File file : listFolder()) {
            if(file.isFile() && file.getName().endsWith(".csv")) {
                // Only regular files ending in ".csv" count, and each is listed under its name
                // without the extension, for example "2B.csv" gives "2B".
                result.add(file.getName().substring(0, file.getName().length()-4));
            }
        }
        return sortNumerically(result);
    }

    /**
     * Löscht den Datensatz mit dem angegebenen Namen
     */
    public static void deleteRecords(String room, Activity activity) {
        boolean deleted = false;
        // Every file whose name without its last four characters equals the room is deleted, and a
        // toast is shown for each successful delete.
        for(File file : listFolder()) {
            if(file.getName().substring(0, file.getName().length()-4).equals(room)) {
                deleted = file.delete();
                if(deleted) {
                    String toastMsg = App.getContext().getResources().getString(R.string.deleted) + " " + room + " " + App.getContext().getResources().getString(R.string.deletion);
                    Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Löscht nach Bestätigung alle gespeicherten CSV-Dateien
     */
    public static void confirmDeleteAll(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(App.getContext().getResources().getString(R.string.delete_all_title))
                .setMessage(App.getContext().getResources().getString(R.string.delete_all))
                .setPositiveButton(App.getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boolean deleted = false;
                        // Only regular .csv files are removed; other files and subfolders in FBS
                        // are left alone.
                        for(File file : listFolder()) {
                            if(file.isFile() && file.getName().endsWith(".csv")) {
                                deleted = file.delete();
                            }
                        }
                        // deleted holds the result of the last delete the loop attempted, and the
                        // success toast and return to Hauptmenue happen only when it is true.
                        if(deleted) {
                            String success = App.getContext().getResources().getString(R.string.delete_all_success);
                            Toast.makeText(activity, success, Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, Hauptmenue.class));
                        }
                    }
                })
                .setNegativeButton(App.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Sortieren nach Datensatz Namen i.e. Raumnamen
     */
    private static ArrayList<String> sortNumerically(ArrayList<String> unsorted) {

        // The pattern matches the run of digits at the start of a name, if there is one.
        final Pattern p = Pattern.compile("^\\d+");
        // Collections.sort reorders the given list in place, using the numeric-prefix comparison
        // below.
        Collections.sort(unsorted, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareNumericPrefix(o1, o2);
            }

            private int compareNumericPrefix(String s1, String s2) {
                Matcher m1 = p.matcher(s1);
                // When the first name has no leading digits, the two names are compared as plain
                // strings; for example "Lab" against "2B" puts "2B" first, because '2' sorts
                // before 'L'.
                if(!m1.find())
                    return s1.compareTo(s2);
                Integer n1 = Integer.parseInt(m1.group());
                Matcher m2 = p.matcher(s2);
                // The second name is checked the same way; without leading digits it also falls
                // back to plain string comparison.
                if(!m2.find())
                    return s1.compareTo(s2);
                Integer n2 = Integer.parseInt(m2.group());
                // Prefixes are compared as numbers, so "2B" comes before "10A", since 2 is less
                // than 10, although "10A" would sort first as a string.
                int c = (n1.compareTo(n2));
                // Equal prefixes fall back to the full string, so "2A" comes before "2B".
                return (c != 0) ? c : s1.compareTo(s2);
            }
        });

        // The same list object that was passed in is returned, now sorted.
        return unsorted;
    }
}
