/*
 * Stand-in for the phone's SMS network: not the real one. MicroEmulator's
 * Connector loads this class for sms:// addresses; send prints each message
 * on standard output as one line, "SMS <address>: <text>", the outbox.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private static final String SCHEME = "sms://";

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, null);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        if (address == null) {
            throw new IllegalArgumentException("no address");
        }
        if (address.startsWith(SCHEME)) {
            address = address.substring(SCHEME.length());
        }
        String text = ((TextMessage) message).getPayloadText();
        System.out.println("SMS " + address + ": " + (text == null ? "" : text.replace("\n", "\\n")));
        System.out.flush();
    }

    public int numberOfSegments(Message message) {
        // Always 1 here, whatever the text length, whereas WMA counts the segments the message
        // needs.
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("the stand-in network receives nothing");
    }

    /**
     * The listener is ignored here and never notified, unlike WMA, which calls it when messages
     * arrive.
     */
    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
    }

    private static class Text implements TextMessage {
        private String address;
        private String payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
