/*
 * Tests sending a lookup result by SMS. The "Gửi tin " button on the lookup form opens the send
 * form, with the number in field 0 and the text in field 2. Editing the text updates the count of
 * characters and message parts. Messages sent are read back from standard output as lines starting
 * with "SMS ".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Sending a lookup result by SMS from the lookup form's "Gửi tin SMS"
 * button, through the stand-in for the phone network.
 */
public class SendSmsTest {
    private static String openSendForm(String name) throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM1);
        String result = Phone.lookUp(name);
        Phone.button("Gửi tin ");
        Phone.waitFor("Gửi tin nhắn");
        return result;
    }

    @Test
    public void resultIsSentToTheNumberWithTheCountryCode() throws Exception {
        String result = openSendForm("lá mơ");
        // 70 characters a part with diacritics
        Phone.waitFor("Số ĐT đến: 0900000001\nNội dung gửi: "
                + result.length() + "/" + (1 + (result.length() - 1) / 70) + "\n" + result + "\n");

        Phone.type(2, "Món ăn bài thuốc");
        // With 16 characters, 1 + (16 - 1) / 70 = 1 part.
        Phone.waitFor("Nội dung gửi: 16/1\n");
        Phone.type(2, new String(new char[70]).replace('\0', 'a'));
        // With exactly 70 characters, 1 + 69 / 70 is still 1 part, while 71 characters would give
        // 2.
        Phone.waitFor("Nội dung gửi: 70/1\n");

        Phone.type(2, "Món ăn bài thuốc");
        Phone.press("Gửi");
        // The number entered without a country code goes out with its leading 0 replaced by +84.
        assertEquals("SMS +84900000001: Món ăn bài thuốc", Phone.outbox(1).get(0));
    }

    @Test
    public void longTextArrivesInPartsInOrder() throws Exception {
        String result = openSendForm("bánh gai");
        // The result must be longer than 195 characters but no longer than 390, so it splits into
        // exactly two parts.
        assertTrue(result.length() > 195 && result.length() <= 390);
        Phone.press("Gửi");
        List<String> sent = Phone.outbox(2);
        // The text is split at 195 characters and each part is printed on one line, with its
        // newlines written as \n.
        assertEquals("SMS +84900000001: " + result.substring(0, 195).replace("\n", "\\n"), sent.get(0));
        assertEquals("SMS +84900000001: " + result.substring(195).replace("\n", "\\n"), sent.get(1));
    }

    @Test
    public void badNumberGivesAnAlertAndTroVeGoesBack() throws Exception {
        openSendForm("lá mơ");
        // A number without a leading + is refused, and an empty number is refused too.
        for (String number : new String[] {"12a", ""}) {
            Phone.field(0).setString(number);
            Phone.press("Gửi");
            Phone.waitFor("Bạn nhập số điện thoại phải có mã quốc gia bắt đầu bằng dấu + (ví dụ +84)");
            // Trở về on the alert returns to the lookup form, so the send form has to be opened
            // again.
            Phone.press("Trở về");
            Phone.waitFor("Tra cứu Thức ăn -> Trị bệnh");
            Phone.button("Gửi tin ");
            Phone.waitFor("Gửi tin nhắn");
        }
        Phone.press("Trở về");
        Phone.waitFor("Tra cứu Thức ăn -> Trị bệnh");
        // The count of 0 checks that no refused number sent a message.
        assertEquals(0, Phone.outbox(0).size());
    }
}
