package com.cyrivik.general.config;

import com.cyrivik.general.core.FrameListener;

import javax.wireless.messaging.MessageConnection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
    public static void sendSms(final FrameListener listener, final String text, final String phone) {

        Thread thread = new Thread() {
            public void run() {

                MessageConnection messageConnection = null;
                try {
                    String addr = "sms://" + phone;

                    messageConnection = (MessageConnection) Connector.open(addr);
                    TextMessage textMessage = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                    textMessage.setAddress(addr);
                    Thread.sleep(200);
                    textMessage.setPayloadText(text);
                    messageConnection.send(textMessage);
                    messageConnection.close();
                    listener.onUpdate();
                } catch (Exception e) {

                    // On failure the connection is closed if it was opened; errors from that close
                    // are only printed.
                    e.printStackTrace();
                    try {
                        if (messageConnection != null)
                            messageConnection.close();
                    } catch (Exception err) {

                        err.printStackTrace();
                    }
                    listener.onRender();
                }
            }
        };
        thread.start();


    }
}
