/*
 * Tests the main canvas through Phone. Colours are checked by painting the canvas into an image
 * and reading single pixels. A fresh start shows a blue intro, then the main screen with a grey
 * header. The keys, commands and menu are then checked for what they change on screen, and the
 * last test checks that Thoát keeps the state for the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The main screen of MonanBaithuoc: the intro, the direction, the keys 0
 * and 2, the menu and its forms, and Thoát with the saved state.
 */
public class MainScreenTest {
    /**
     * The colours are 24-bit RGB values, because Phone.pixel drops the alpha byte.
     */
    private static final int BLUE = 0x0000FF;
    private static final int HEADER_GREY = 0xDADADA;
    private static final int CYAN = 0x00FFFF;

    private static void waitForMainScreen() throws Exception {
        // The grey at the top-left corner shows only once the intro is over, since the intro
        // paints that pixel blue.
        Phone.waitUntil("the main screen's grey header", () -> Phone.pixel(0, 0) == HEADER_GREY);
    }

    private static int bottomRight() {
        Canvas canvas = (Canvas) Phone.current();
        // The bottom-right corner stands for the background colour of the main screen.
        return Phone.pixel(canvas.getWidth() - 1, canvas.getHeight() - 1);
    }

    @Test
    public void startShowsTheIntroThenTheMainScreen() throws Exception {
        // The clock starts before Phone.start, so the measured time includes starting the MIDlet.
        long start = System.currentTimeMillis();
        Phone.start(true);
        assertEquals("the intro fills the screen", BLUE, Phone.pixel(0, 0));
        waitForMainScreen();
        long intro = System.currentTimeMillis() - start;
        // The intro must last at least 1 second and less than 4 seconds.
        assertTrue("intro took " + intro + " ms", intro >= 1000 && intro < 4000);
        assertTrue(Phone.hasCommand("Menu"));
        assertTrue(Phone.hasCommand("Bệnh-Ăn"));
    }

    @Test
    public void directionCommandSwitchesTheLookup() throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM1);
        Phone.waitFor("Tra cứu Thức ăn -> Trị bệnh\nNhập tên thức ăn");
        Phone.press("Trở về");
        // The direction command is labelled with the direction it switches to, so pressing it
        // swaps Bệnh-Ăn and Ăn-Bệnh.
        Phone.press("Bệnh-Ăn");
        assertTrue(Phone.hasCommand("Ăn-Bệnh"));
        assertFalse(Phone.hasCommand("Bệnh-Ăn"));
        Phone.key(Canvas.KEY_NUM1);
        Phone.waitFor("Tra cứu Trị bệnh -> Thức ăn\nNhập tên bệnh");
        Phone.press("Trở về");
        Phone.press("Ăn-Bệnh");
        assertTrue(Phone.hasCommand("Bệnh-Ăn"));
    }

    @Test
    public void keyTwoTurnsDiacriticsOffAndOn() throws Exception {
        Phone.start(true);
        // Key 2 takes the diacritics off command labels and form text, and a second press puts
        // them back.
        Phone.key(Canvas.KEY_NUM2);
        assertTrue(Phone.hasCommand("Benh-An"));
        Phone.key(Canvas.KEY_NUM1);
        Phone.waitFor("Tra cuu Thuc an -> Tri benh\nNhap ten thuc an");
        Phone.press("Tro ve");
        Phone.key(Canvas.KEY_NUM2);
        assertTrue(Phone.hasCommand("Bệnh-Ăn"));
        assertFalse(Phone.hasCommand("Benh-An"));
    }

    @Test
    public void keyZeroChangesTheBackgroundOrTheOpenMenu() throws Exception {
        Phone.start(true);
        waitForMainScreen();
        assertEquals(BLUE, bottomRight());
        // With no menu open, key 0 changes the background colour.
        Phone.key(Canvas.KEY_NUM0);
        int next = bottomRight();
        assertTrue(next != BLUE);

        Phone.press("Menu");
        Phone.key(Canvas.KEY_NUM7);
        assertFalse(columnHas(1, CYAN));
        // With the menu open, key 0 changes the menu's look, here a cyan row at the left edge, and
        // leaves the background as it was.
        Phone.key(Canvas.KEY_NUM0);
        assertTrue("the menu at the left edge has a cyan row", columnHas(1, CYAN));
        assertEquals(next, bottomRight());
    }

    private static boolean columnHas(int x, int colour) {
        // Each check paints the whole canvas again, once for every row of the column.
        for (int y = 0; y < ((Canvas) Phone.current()).getHeight(); y++) {
            if (Phone.pixel(x, y) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuOpensItsFormsAndTroVeComesBack() throws Exception {
        Phone.start(true);
        Phone.press("Menu");
        assertFalse(Phone.hasCommand("Menu"));
        Phone.press("Chọn");
        Phone.waitFor("Hướng dẫn sử dụng");
        Phone.waitFor("chỉ dùng được khoảng 30% nội dung");
        Phone.press("Trở về");
        assertTrue(Phone.current() instanceof Canvas);

        Phone.press("Menu");
        // The menu cursor starts on its first item, so one UP reaches Giới thiệu and two reach the
        // form for new data.
        Phone.gameKey(Canvas.UP);
        Phone.press("Chọn");
        Phone.waitFor("Giới thiệu\n Đây là ứng dụng MÓN ĂN BÀI THUỐC");
        Phone.press("Trở về");

        Phone.press("Menu");
        Phone.gameKey(Canvas.UP);
        Phone.gameKey(Canvas.UP);
        // FIRE selects the item just as the Chọn command does.
        Phone.gameKey(Canvas.FIRE);
        Phone.waitFor("Nhập dữ liệu mới Trị bệnh => Thức ăn");
        // In an unregistered copy, Ghi only answers that the author will upgrade the application.
        Phone.press("Ghi");
        Phone.waitFor("sẽ được tác giả nâng cấp");
        Phone.press("Trở về");
        assertTrue(Phone.current() instanceof Canvas);
        assertTrue(Phone.hasCommand("Menu"));
    }

    @Test
    public void thoatSavesAndTheNextStartRestores() throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM0);
        waitForMainScreen();
        int colour = bottomRight();
        Phone.openRegistration();
        String idKey = Phone.idKey();
        // Thoát saves the state, and start(false) keeps the saved files, so the background colour
        // and the IDkey must come back unchanged.
        Phone.quitFromRegistrationAndStartAgain();
        waitForMainScreen();
        assertEquals(colour, bottomRight());
        Phone.openRegistration();
        assertEquals(idKey, Phone.idKey());
    }
}
