/*
 * Stand-in for the phone's SMS device, which MicroEmulator lacks: MicroEmulator resolves
 * Connector.open("sms://...") to this class. Each sent text is delivered as one line,
 * "to <number>: <text>", appended to the file named by the system property linecam.sms.outbox,
 * or printed on standard output when that property is not set. Kept out of the suite jar.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    /**
     * Refuses a message whose address holds no number: "sms://" alone, or anything but digits
     * after an optional "+".
     */
    public void send(Message message) throws IOException {
        String number = message.getAddress() == null ? "" : message.getAddress();
        if (number.startsWith("sms://")) {
            number = number.substring("sms://".length());
        }
        if (number.indexOf(':') >= 0) {
            number = number.substring(0, number.indexOf(':'));
        }
        String digits = number.startsWith("+") ? number.substring(1) : number;
        if (digits.length() == 0) {
            throw new IOException("No number to send to: " + message.getAddress());
        }
        for (int i = 0; i < digits.length(); i++) {
            if (!Character.isDigit(digits.charAt(i))) {
                throw new IOException("Not a phone number: " + number);
            }
        }
        String line = "to " + number + ": " + ((TextMessage) message).getPayloadText();
        String outbox = System.getProperty("linecam.sms.outbox");
        if (outbox == null) {
            System.out.println(line);
            return;
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try {
            writer.write(line + "\n");
        } finally {
            writer.close();
        }
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
