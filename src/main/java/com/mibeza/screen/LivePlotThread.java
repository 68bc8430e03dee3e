package com.mibeza.screen;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Redraws the live ECG while running: on the holder's canvas when there is a
 * holder, else by asking the view to draw itself again.
 */
public class LivePlotThread extends Thread {
    private static final long FRAME_MS = 40;
    private final SurfaceHolder holder;
    private final ECGView view;
    private volatile boolean running = false;

    public LivePlotThread(SurfaceHolder holder, ECGView view) {
        this.holder = holder;
        this.view = view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        while (running) {
            if (holder == null) {
                view.postInvalidate();
            } else {
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        synchronized (holder) {
                            view.PlotPoints(canvas);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
