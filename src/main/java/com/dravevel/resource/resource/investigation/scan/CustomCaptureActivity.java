package com.dravevel.resource.resource.investigation.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/** 扫码页面，供 IntentIntegrator.setCaptureActivity 使用 */
public class CustomCaptureActivity extends CaptureActivity {
}
