/**
 * Sends the IDkey to the author's mobile, to receive the registration number.
 */
final class SendIdKeyTask implements Runnable {
    private static final String AUTHOR_NUMBER = "0900000000";

    SendIdKeyTask(MonanBaithuoc midlet) {
    }

    public void run() {
        MonanBaithuoc.sendSms(AUTHOR_NUMBER, "" + MonanBaithuoc.idKey);
    }
}
