/*
 * One scanned record: room, type (the record's source), code and note. The static list records
 * holds the records of the room being scanned; Scannen fills it and RecordStorage exports it.
 */
package com.obmeren.fbs_scanner.Standardklassen;

import java.util.ArrayList;

public class ScanRecord {

    /**
     * Datensätze des aktuellen Raums, bis sie exportiert oder verworfen werden
     */
    public static ArrayList<ScanRecord> records = new ArrayList<>();

    private final String room;
    private final String type;
    private final String code;
    private final String note;

    public ScanRecord(String room, String type, String code, String note) {
        this.room = room;
        this.type = type;
        this.code = code;
        this.note = note;
    }

    public String getRoom() {
        return room;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    /**
     * Eine CSV-Zeile, in der Reihenfolge, in der RecordStorage.loadRecords sie wieder liest
     */
    public String toCsvLine() {
        return room + ";" + type + ";" + code + ";" + note + "\n";
    }
}
