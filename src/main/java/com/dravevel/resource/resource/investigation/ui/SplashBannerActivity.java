/*
 * Shows a logo centered on white, unscaled, and finishes after DELAY ms or on a tap, whichever
 * comes first.
 */
package com.dravevel.resource.resource.investigation.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravevel.resource.resource.investigation.R;

/** The splash picture shown over the main screen; closes after DELAY ms or on a tap. */
public class SplashBannerActivity extends AppCompatActivity {
    private static final long DELAY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so onDestroy can remove this exact Runnable from the handler.
     */
    private final Runnable close = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.WHITE);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageResource(R.mipmap.denglv_logo);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        handler.postDelayed(close, DELAY);
    }

    @Override
    protected void onDestroy() {
        // Without this, after an early tap the pending finish would still run and keep the
        // activity referenced for up to two seconds.
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
