/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry here serves: only the
 * members that SmsSender and the SMS device stand-in use. Compiled beside the MIDlet, kept out of
 * the suite jar; the emulator's class path supplies it at run time.
 */
package javax.wireless.messaging;

/**
 * A message with the address it goes to, such as "sms://+15551234".
 */
public interface Message {

    String getAddress();

    void setAddress(String address);
}
