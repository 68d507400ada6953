/*
 * Shows a full-screen ZXing camera view and finishes with a result for the caller. onCreate ends
 * at once with RESULT_ERROR when the device reports no camera. onResume and onPause start and stop
 * the camera. handleResult returns the decoded text through finishWith.
 */
package com.tellanix.myday.qr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The camera scanner. It answers RESULT_SCANNED with the scanned text, or RESULT_ERROR with an
 * error text when it cannot scan, in EXTRA_RESULT_DATA.
 */
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final int RESULT_ERROR = 1;
    public static final int RESULT_SCANNED = 3;
    public static final String EXTRA_RESULT_DATA = "extra.scan.result.data";

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // The view is already set when this check runs; finishing inside onCreate skips onResume,
        // so startCamera never runs here.
        if (Camera.getNumberOfCameras() == 0) {
            finishWith(RESULT_ERROR, "לא נמצאה מצלמה לסריקה");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only between resume and pause, so it is released whenever this screen
        // leaves the foreground.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        finishWith(RESULT_SCANNED, result.getText());
    }

    private void finishWith(int resultCode, String data) {
        // Both result codes carry their text in the same extra, so the caller always reads
        // EXTRA_RESULT_DATA and tells the cases apart by the code.
        setResult(resultCode, new Intent().putExtra(EXTRA_RESULT_DATA, data));
        finish();
    }
}
