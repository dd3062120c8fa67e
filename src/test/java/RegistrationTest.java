/*
 * Tests the registration form of an unregistered copy. Each wrong number shows an alert, and going
 * back shows one attempt fewer, counting down from 5. The fifth wrong number removes OK, and the
 * lock is still there after Thoát and a new start. The button sends the IDkey as a message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The registration form of an unregistered copy: wrong numbers, the lockout
 * after five of them, and sending the IDkey to the author. No test enters a
 * right number.
 */
public class RegistrationTest {
    private static final String WRONG = "Bạn nhập số đăng ký sai!";

    /**
     * Enters one wrong number, dismisses the alert and checks the count of attempts left.
     */
    private static void enterWrongNumber(String number, int left) throws Exception {
        Phone.field(0).setString(number);
        Phone.press("OK");
        Phone.waitFor(WRONG);
        Phone.press("Trở về");
        Phone.waitFor("Số lần được nhập: " + left);
    }

    @Test
    public void formShowsDateIdKeyFieldAttemptsAndButton() throws Exception {
        Phone.start(true);
        Calendar today = Calendar.getInstance();
        String text = Phone.openRegistration();
        // The date is shown as day/month/year without leading zeros, and Calendar counts months
        // from 0, hence the +1.
        assertTrue(text, text.startsWith("Đăng ký sử dụng\nNhập số đăng ký: \nSố lần được nhập: 5.\n"
                + "+Bạn xác định có đúng ngày hôm nay là: " + today.get(Calendar.DAY_OF_MONTH) + "/"
                + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR) + "?\n"));
        assertTrue(text, text.endsWith("\nGửi IDkey ... Tới Tác giả\n"));
        assertTrue(Phone.idKey().matches("[0-9]+"));
        assertTrue(Phone.hasCommand("OK"));
    }

    @Test
    public void wrongAndEmptyNumbersCountDown() throws Exception {
        Phone.start(true);
        Phone.openRegistration();
        enterWrongNumber("123456", 4);
        // An empty number also costs an attempt.
        enterWrongNumber("", 3);
        assertTrue(Phone.hasCommand("OK"));
    }

    @Test
    public void fifthWrongNumberLocksTheFormAlsoAfterARestart() throws Exception {
        Phone.start(true);
        Phone.openRegistration();
        // Four wrong numbers take the count from 4 down to 1, and the fifth, entered below, locks
        // the form.
        for (int left = 4; left >= 1; left--) {
            enterWrongNumber("1", left);
        }
        Phone.field(0).setString("1");
        Phone.press("OK");
        Phone.waitFor(WRONG);
        Phone.press("Trở về");
        Phone.waitFor("+Bạn nhập sai 5 lần.\n+Muốn dùng tiếp Bạn vui lòng cài lại ứng dụng!");
        assertFalse(Phone.hasCommand("OK"));

        Phone.quitFromRegistrationAndStartAgain();
        String text = Phone.openRegistration();
        // After the restart the lock message is worded differently from the one shown just after
        // the fifth wrong number, and the IDkey button is gone.
        assertTrue(text, text.endsWith("+Bạn đã nhập sai 5 lần.\n+Muốn dùng tiếp xin vui lòng cài lại ứng dụng!\n"));
        assertFalse(text.contains("Gửi IDkey"));
        assertFalse(Phone.hasCommand("OK"));
    }

    @Test
    public void buttonSendsTheIdKeyToTheAuthor() throws Exception {
        Phone.start(true);
        Phone.openRegistration();
        String idKey = Phone.idKey();
        Phone.button("Gửi IDkey");
        // The message goes to the author's number with its leading 0 replaced by the country code
        // +84, and the IDkey alone is its text.
        assertEquals("SMS +84900000000: " + idKey, Phone.outbox(1).get(0));
    }
}
