package com.mibeza.screen;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Redraws the stored ECG of a FetchView while running. */
public class FetchPlotThread extends PlotThread {
    private final FetchView view;

    public FetchPlotThread(SurfaceHolder holder, FetchView view) {
        super(holder, view);
        this.view = view;
    }

    @Override
    void plot(Canvas canvas) {
        view.PlotPoints(canvas);
    }
}
