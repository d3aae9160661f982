/*
 * The text that the barcode scanner app returned for one scan.
 */
package com.obmeren.fbs_scanner.Standardklassen;

public class ScanResult {

    private final String value;

    public ScanResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
