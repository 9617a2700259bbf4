/*
 * Stand-in for the Wireless Messaging API (JSR 120): see Message.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
