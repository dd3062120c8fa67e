import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the intro of HerbMenuCanvas: every tick refreshes the date, steps
 * the intro down and repaints; once the intro is over the timer stops.
 */
final class RefreshTask extends TimerTask {
    private HerbMenuCanvas canvas;

    RefreshTask(HerbMenuCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        HerbMenuCanvas.refreshDate(canvas);
        // paint stops drawing the intro at tick -10
        if (HerbMenuCanvas.decrementTick(canvas) <= -10) {
            Timer timer = HerbMenuCanvas.getTimer(canvas);
            if (timer != null) {
                timer.cancel();
            }
            HerbMenuCanvas.clearTimer(canvas, timer);
        }
        canvas.repaint();
    }
}
