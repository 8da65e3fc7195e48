/*
 * Uses a scanner view as the whole screen. The camera starts on resume and is released on pause.
 * On the first scan result the product list opens with "IsQr" set and the scanned text as "Qr",
 * and the scanner closes.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import ir.eltevan.app.chidane.custom.BaseActivity;
import ir.eltevan.app.chidane.library.G;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera barcode scanner: a scanned code opens the products whose Serial matches it.
 */
public class SimpleScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.currentActivity = this;
        // The handler is set again on each resume, before startCamera, so results after a pause
        // still reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the camera on pause frees it while the screen is hidden.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent(G.context, ListProductActivity.class);
        intent.putExtra("IsQr", true);
        intent.putExtra("Qr", rawResult.getText());
        startActivity(intent);
        // Finishing means Back from the product list skips the scanner.
        finish();
    }
}
