/**
 * Registers by sending the confirmation code to the service number.
 */
final class RegisterTask implements Runnable {
    RegisterTask(MonanBaithuoc midlet) {
    }

    public void run() {
        // sendSms compares the code itself with ==
        MonanBaithuoc.sendSms(MonanBaithuoc.serviceNumber, MonanBaithuoc.confirmCode);
    }
}
