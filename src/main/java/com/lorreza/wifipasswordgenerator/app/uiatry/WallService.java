/*
 * Live wallpaper that draws a random password in green, centred on a black screen, and redraws it
 * every 500 ms while visible. A Handler repeatedly posts a Runnable that calls drawPassword, and
 * drawPassword queues the next call only while the visible flag is true. Visibility, surface and
 * destroy callbacks start the loop or cancel it by changing that flag and removing pending
 * callbacks.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.wifi.PasswordGenerator;

import java.util.Random;

public class WallService extends WallpaperService {

    private static final Random random = new Random();

    @Override
    public Engine onCreateEngine() {
        return new WallEngine();
    }

    // Key length for each password mode
    private int getLengthForMode(int mode) {
        // Example: mode 5 gives 20, and getTypeForLength(20) gives type 1.
        switch (mode) {
            case 0: return 5;
            case 1: return 13;
            case 2: return 16;
            case 3: return 29;
            case 4: return 8;
            case 5: return 20;
            case 6: return 33;
            case 7: return 63;
            default: return 10;
        }
    }

    /**
     * Lengths 8, 20, 33 and 63 (modes 4 to 7) give type 1; every other length, such as 5, 13, 16
     * or 29, gives type 0.
     */
    private int getTypeForLength(int length) {
        switch (length) {
            case 8:
            case 20:
            case 33:
            case 63:
                return 1;
            default:
                return 0;
        }
    }

    private class WallEngine extends Engine {

        /**
         * The Handler is bound to the looper of the thread that creates the engine, so redraws run
         * on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            public void run() {
                drawPassword();
            }
        };
        private boolean visible = false;

        private void drawPassword() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                // lockCanvas can return null when the surface is not ready. Then nothing is drawn,
                // but the next redraw is still scheduled.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setTextSize(80);
                    paint.setAntiAlias(true);

                    // nextInt(8) picks modes 0 to 7 with equal chance.
                    int mode = random.nextInt(8);
                    int length = getLengthForMode(mode);
                    String password = PasswordGenerator.generateKey(length, getTypeForLength(length));

                    // Example: text 600 px wide on a 1080 px canvas gives halfWidth 300 and x 240.
                    // y is the text baseline, so the glyphs sit just above the vertical centre.
                    int halfWidth = (int) paint.measureText(password, 0, password.length()) / 2;
                    int x = canvas.getWidth() / 2 - halfWidth;
                    int y = canvas.getHeight() / 2;

                    paint.setColor(Color.BLACK);
                    // Filling the whole canvas with black erases the previous password before the
                    // new one is drawn.
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

                    paint.setColor(Color.GREEN);
                    canvas.drawText(password, x, y, paint);
                }
            } finally {
                if (canvas != null) {
                    // The canvas is posted in finally, so a throw while drawing still releases the
                    // locked surface.
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removing pending callbacks first keeps only one redraw queued, even when visibility
            // and surface changes call drawPassword directly.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, 500);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // drawPassword reads this flag to decide whether to schedule the next frame.
            this.visible = visible;
            if (visible) {
                drawPassword();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Redraws at once so the new surface size is filled and the text re-centred.
            drawPassword();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag and the queue stops the loop from drawing on a surface that is
            // gone.
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }
    }
}
