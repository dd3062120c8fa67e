/*
 * Keeps the application's state in a single record of an RMS record store. getData writes the
 * static fields of HerbMenuCanvas into bytes, and save stores those bytes as record 1.
 * readSavedData returns record 1, or null, and restoreSavedData assigns the fields again in the
 * same order. readFields collects system properties about the device, and puts "VM" in place of
 * any the device does not report.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved state of the application: one record in a RecordStore.
 */
final class AppStore {
    /**
     * Both opens pass true as the create flag, so the first run gets an empty store instead of an
     * exception.
     */
    private static final String STORE_NAME = "MonanBaithuoc";

    // properties that identify the phone; one the phone does not report reads "VM"
    private static final String[] FIELD_NAMES = {"microedition.platform", "microedition.configuration",
        "com.nokia.mid.imei", "microedition.profiles", "microedition.locale", "microedition.encoding",
        "microedition.hostname"};

    // the saved record, or null before anything was saved
    static byte[] readSavedData() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = null;
            if (store.getNumRecords() > 0) {
                // Record IDs start at 1 and save keeps at most one record, so record 1 holds the
                // whole state.
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            // Any failure, such as a store that cannot be opened or read, is answered like an
            // empty store.
            return null;
        }
    }

    static void restoreSavedData(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // The fields are read in exactly the order getData writes them, and changing one
            // method means changing the other the same way.
            HerbMenuCanvas.seed = in.readInt();
            HerbMenuCanvas.registered = in.readBoolean();
            HerbMenuCanvas.styleIndex = in.readInt();
            // The record stores no count, so the number of strings read is the current length of
            // savedData, and a record written with a different length is read out of step.
            for (int i = 0; i < HerbMenuCanvas.savedData.length; i++) {
                HerbMenuCanvas.savedData[i] = in.readUTF();
            }
            HerbMenuCanvas.colorScheme = in.readInt();
            HerbMenuCanvas.panelStyle = in.readInt();
            HerbMenuCanvas.panelX = in.readInt();
        } catch (IOException ex) {
            // A short record stops reading here, so the fields not yet reached keep the values
            // they already had.
            ex.printStackTrace();
        }
    }

    static byte[] getData() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(HerbMenuCanvas.seed);
            out.writeBoolean(HerbMenuCanvas.registered);
            out.writeInt(HerbMenuCanvas.styleIndex);
            for (int i = 0; i < HerbMenuCanvas.savedData.length; i++) {
                // writeUTF throws for a string whose modified UTF-8 form exceeds 65535 bytes, and
                // the bytes written up to that point are still returned.
                out.writeUTF(HerbMenuCanvas.savedData[i]);
            }
            out.writeInt(HerbMenuCanvas.colorScheme);
            out.writeInt(HerbMenuCanvas.panelStyle);
            out.writeInt(HerbMenuCanvas.panelX);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes.toByteArray();
    }

    static void save(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() > 0) {
                    // setRecord replaces the existing record instead of adding one, so the store
                    // keeps a single record.
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                // Closing in finally closes the store even when the write fails.
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static String[] readFields() {
        String[] fields = new String[FIELD_NAMES.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = System.getProperty(FIELD_NAMES[i]);
            if (fields[i] == null) {
                fields[i] = "VM";
            }
        }
        return fields;
    }
}
