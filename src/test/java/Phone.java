import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs MonanBaithuoc headless in MicroEmulator and uses it as a person does:
 * commands, keys, form fields and buttons; reads what it shows, and the SMS
 * stand-in's outbox on standard output.
 */
final class Phone {
    /**
     * Upper bound in milliseconds for every wait and for settle.
     */
    private static final long WAIT = 5000;
    /**
     * Text before the IDkey on the registration form; the key runs from here to the end of its
     * line.
     */
    private static final String ID_KEY = "Số IDkey của Bạn là: ";
    /**
     * Written by the MIDlet's threads and read by the tests, so every use locks it.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private static PrintStream outbox;

    private Phone() {
    }

    // keeps what standard output prints, read back in UTF-8 whatever the machine's locale
    private static void listen() throws Exception {
        // Wrapping only once: a second wrapper would write each byte into printed twice and double
        // every message.
        if (System.out == outbox) {
            return;
        }
        final PrintStream out = System.out;
        outbox = new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true, "UTF-8");
        System.setOut(outbox);
    }

    /** Starts the MIDlet; a fresh phone forgets what an earlier run saved. */
    static void start(boolean fresh) throws Exception {
        if (fresh) {
            // MicroEmulator keeps its files under this folder, the record store among them with
            // "--rms file".
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        listen();
        synchronized (printed) {
            // The outbox then holds only what this run prints.
            printed.reset();
        }
        Headless.main(new String[] {"--rms", "file", "MonanBaithuoc"});
        waitUntil("the main screen with Menu", () -> current() instanceof Canvas && hasCommand("Menu"));
    }

    /** Waits until the condition holds, or fails with what was awaited and what the screen shows. */
    static void waitUntil(String awaited, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // Polls every 20 ms; the condition runs on the test thread.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail(awaited + " not shown in:\n" + text());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Children go first, since File.delete does not remove a folder that still has entries.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // Null before a MIDlet runs, as in the first moments of start.
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    private static Command command(String label) {
        // No screen UI yet means no commands.
        if (display().getCurrentUI() == null) {
            return null;
        }
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            // Labels match exactly, diacritics included, so "Bệnh-Ăn" and "Benh-An" are different
            // commands.
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    static boolean hasCommand(String label) {
        return command(label) != null;
    }

    /** Presses the command with this label on the screen shown. */
    static void press(String label) throws Exception {
        waitUntil("the command " + label, () -> hasCommand(label));
        // Goes through the display as a soft key does, so the listener of the screen shown
        // receives it.
        display().commandAction(command(label), current());
        settle();
    }

    /** Presses a key on the canvas, once the canvas shows. */
    static void key(int keyCode) throws Exception {
        waitUntil("the canvas for key " + keyCode, () -> current() instanceof Canvas);
        display().keyPressed(keyCode);
        settle();
    }

    // waits until the events sent so far, keys and screen changes, are handled
    private static void settle() throws Exception {
        // callSerially runs only after the events queued before it, so the latch marks them all
        // handled.
        final CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        assertTrue("the phone does not answer", handled.await(WAIT, TimeUnit.MILLISECONDS));
    }

    static void gameKey(int gameAction) throws Exception {
        // The key code this canvas uses for the game action; the screen shown must be the canvas.
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** The title and every item's label and text on the screen shown. */
    static String text() {
        Displayable screen = current();
        StringBuffer text = new StringBuffer();
        if (screen != null && screen.getTitle() != null) {
            text.append(screen.getTitle()).append('\n');
        }
        if (screen instanceof Alert) {
            text.append(((Alert) screen).getString());
        }
        if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // Label and text join with no separator, one line per item, as in "Số lần được
                // nhập: 5."
                if (item.getLabel() != null) {
                    text.append(item.getLabel());
                }
                if (item instanceof StringItem) {
                    text.append(((StringItem) item).getText());
                } else if (item instanceof TextField) {
                    text.append(((TextField) item).getString());
                }
                text.append('\n');
            }
        }
        return text.toString();
    }

    /** Waits until the screen shown holds this text, and gives all its text. */
    static String waitFor(String part) throws Exception {
        waitUntil("\"" + part + "\"", () -> text().contains(part));
        return text();
    }

    static TextField field(int index) {
        return (TextField) ((Form) current()).get(index);
    }

    /** Types a new text into a field, as an edit that the form's listener hears. */
    static void type(int index, String text) {
        field(index).setString(text);
        field(index).notifyStateChanged();
    }

    /** Looks up a name on the lookup form: its result. */
    static String lookUp(String name) throws Exception {
        // "Tra" is part of the lookup form's title.
        waitFor("Tra");
        Form form = (Form) current();
        // Item 3 holds the result; the wait ends when its text changes or another item replaces
        // it, so an answer equal to the one before is not seen and the wait fails.
        String before = ((StringItem) form.get(3)).getText();
        field(0).setString(name);
        press("Tra");
        waitUntil("an answer for " + name,
            () -> !(form.get(3) instanceof StringItem) || !before.equals(((StringItem) form.get(3)).getText()));
        return ((StringItem) form.get(3)).getText();
    }

    /** Pushes the button whose label starts with this text: its default command goes to the MIDlet. */
    static void button(String label) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem && item.getLabel() != null && item.getLabel().startsWith(label)) {
                // Item has no getter for its default command, so it is read from the field; the
                // MIDlet is itself the ItemCommandListener.
                Field field = Item.class.getDeclaredField("defaultCommand");
                field.setAccessible(true);
                ((ItemCommandListener) MIDletBridge.getCurrentMIDlet()).commandAction((Command) field.get(item), item);
                return;
            }
        }
        fail("no button " + label + " on " + text());
    }

    /** The colour at a point of the screen, as the canvas paints it now. */
    static int pixel(int x, int y) {
        Canvas canvas = (Canvas) current();
        // Paints the whole screen into an image on every call.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        display().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits for this many messages in the SMS stand-in's outbox, and gives them. */
    static List<String> outbox(int count) throws Exception {
        waitUntil(count + " messages sent", () -> sent().size() >= count);
        List<String> sent = sent();
        // The wait ends at this count or more, so one extra message fails here.
        assertTrue("sent: " + sent, sent.size() == count);
        return sent;
    }

    private static List<String> sent() throws Exception {
        String all;
        synchronized (printed) {
            all = printed.toString("UTF-8");
        }
        List<String> sent = new ArrayList<String>();
        // Each message is one line starting "SMS "; a "\r" before the line end is removed.
        for (String line : all.split("\n")) {
            if (line.startsWith("SMS ")) {
                sent.add(line.replace("\r", ""));
            }
        }
        return sent;
    }

    /** Opens Đăng ký dùng from the menu, whose cursor a start leaves on Trợ giúp: the form's text. */
    static String openRegistration() throws Exception {
        press("Menu");
        gameKey(Canvas.UP);
        gameKey(Canvas.UP);
        press("Chọn");
        return waitFor("Đăng ký sử dụng");
    }

    /** The IDkey that the registration form shows. */
    static String idKey() throws Exception {
        String text = waitFor(ID_KEY);
        int at = text.indexOf(ID_KEY) + ID_KEY.length();
        // The IDkey is everything after the label up to the end of its line.
        return text.substring(at, text.indexOf('\n', at));
    }

    /** Leaves the registration form, picks Thoát from the menu, and starts the MIDlet again. */
    static void quitFromRegistrationAndStartAgain() throws Exception {
        press("Trở về");
        press("Menu");
        // from Đăng ký dùng down to Thoát
        gameKey(Canvas.DOWN);
        gameKey(Canvas.DOWN);
        gameKey(Canvas.DOWN);
        press("Chọn");
        // Not fresh, so the store saved by Thoát is read.
        start(false);
    }
}
