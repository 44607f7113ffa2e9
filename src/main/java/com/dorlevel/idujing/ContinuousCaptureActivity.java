package com.dorlevel.idujing;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scan screen that cloud/CloudFragment starts through IntentIntegrator.setCaptureActivity. The
 * library's CaptureActivity scans with the camera and finishes with the result that
 * IntentIntegrator.parseActivityResult reads in CloudFragment.onActivityResult.
 */
public class ContinuousCaptureActivity extends CaptureActivity {
}
