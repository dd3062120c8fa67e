/**
 * Sends the text of the "Gửi tin nhắn" form to the number it holds.
 */
final class SendSmsTask implements Runnable {
    SendSmsTask(MonanBaithuoc midlet) {
    }

    public void run() {
        MonanBaithuoc.sendSms(MonanBaithuoc.inputField.getString(), MonanBaithuoc.getContentField().getString());
    }
}
