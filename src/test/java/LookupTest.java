/*
 * Tests lookups on the lookup form. Key 1 opens the form, and Phone.lookUp types a name, presses
 * Tra and returns the answer text. Each answer starts with "+name:", and each match sits on its
 * own " - " line, with a note after a colon where there is one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Looking up with key 1: from a food to the illnesses it helps, and from an
 * illness to the foods, in an unregistered copy.
 */
public class LookupTest {
    @Test
    public void foodToIllnessesFromBothTables() throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM1);
        String result = Phone.lookUp("Bánh Gai");
        // After a lookup, the field holds the name in lower case.
        assertEquals("bánh gai", Phone.field(0).getString());
        assertTrue(result, result.startsWith("+bánh gai:\n - bí tiểu\n - chảy máu: đắp cầm máu.\n "));
        assertTrue(result, result.contains("- sỏi thận: kết hợp với mã đề và hành sắc nước uống.\n "));

        result = Phone.lookUp("lá dâu");
        assertTrue(result, result.startsWith("+lá dâu:\n - cảm mạo: nước sắc uống thay trà.\n - cảm nắng\n "));
    }

    @Test
    public void illnessToFoodsFromBothTables() throws Exception {
        Phone.start(true);
        // Pressing Bệnh-Ăn before key 1 turns the lookup around, from an illness to its foods.
        Phone.press("Bệnh-Ăn");
        Phone.key(Canvas.KEY_NUM1);
        String result = Phone.lookUp("béo phì");
        assertTrue(result, result.startsWith("+béo phì:\n - bắp cải\n - cà tím\n - con chem chép: nấu canh chua.\n "));

        result = Phone.lookUp("nghiện rượu");
        assertTrue(result, result.startsWith("+nghiện rượu:\n - bắp cải\n - bột sắn dây: uống nước bột sắn để cai rượu.\n "));
    }

    @Test
    public void emptyAndUnknownNamesAreAnswered() throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM1);
        // A name made only of spaces counts as empty.
        assertEquals("Bạn nên nhập nội dung cần tìm!", Phone.lookUp("  "));
        // An unknown name is echoed in lower case between angle brackets.
        assertEquals("Nội dung <xyz> không tìm thấy", Phone.lookUp("XYZ"));
    }

    @Test
    public void theLastThirdIsNotReadUnregistered() throws Exception {
        Phone.start(true);
        Phone.key(Canvas.KEY_NUM1);
        // An unregistered copy does not find this name, although the name is looked up the same
        // way as the others.
        assertEquals("Nội dung <ý dĩ> không tìm thấy", Phone.lookUp("ý dĩ"));
    }
}
