package com.mibeza.screen;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Redraws an ECG view while running: on the holder's canvas when there is a
 * holder, else by asking the view to draw itself again.
 */
abstract class PlotThread extends Thread {
    /**
     * At most 25 frames per second; fewer when drawing takes time.
     */
    private static final long FRAME_MS = 40;
    private final SurfaceHolder holder;
    private final View view;
    /**
     * volatile so setRunning(false) from another thread is seen. The loop ends after the current
     * frame.
     */
    private volatile boolean running = false;

    PlotThread(SurfaceHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    /** Draws the view's points on the holder's canvas. */
    abstract void plot(Canvas canvas);

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        while (running) {
            if (holder == null) {
                // Without a holder the view is redrawn on the UI thread instead.
                view.postInvalidate();
            } else {
                Canvas canvas = null;
                try {
                    // Null while the surface is not ready; that frame is skipped.
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        synchronized (holder) {
                            plot(canvas);
                        }
                    }
                } finally {
                    // Unlocked in finally, so the surface is released even if plot throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once.
                return;
            }
        }
    }
}
