/*
 * Reuses the barcode scanner library's CaptureActivity unchanged under its own class name.
 */
package ca.fenvomex.atlys.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity { }
