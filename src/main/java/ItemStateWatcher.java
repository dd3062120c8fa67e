import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Recounts the characters and message parts of the "Gửi tin nhắn" form
 * when its text is edited.
 */
final class ItemStateWatcher implements ItemStateListener {
    public void itemStateChanged(Item item) {
        // Parts are 1 + (n - 1) / limit: 70 characters with diacritics give 1 part and 71 give 2;
        // an empty text gives 1, since -1 / 70 is 0 in integer division.
        MonanBaithuoc.charCount = MonanBaithuoc.getContentField().getString().length();
        // 70 characters a message with diacritics, 160 without
        MonanBaithuoc.countText = "" + MonanBaithuoc.charCount + "/"
                + (1 + (MonanBaithuoc.charCount - 1) / (MonanBaithuoc.accented ? 70 : 160));
        MonanBaithuoc.countItem.setText(MonanBaithuoc.countText);
    }
}
