package com.mibeza.screen;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Redraws the live ECG of a ECGView while running. */
public class LivePlotThread extends PlotThread {
    private final ECGView view;

    public LivePlotThread(SurfaceHolder holder, ECGView view) {
        super(holder, view);
        this.view = view;
    }

    @Override
    void plot(Canvas canvas) {
        // PlotThread calls this with a locked canvas, inside synchronized(holder), about every 40
        // ms.
        view.PlotPoints(canvas);
    }
}
