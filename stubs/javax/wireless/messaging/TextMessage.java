// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the member the game calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
