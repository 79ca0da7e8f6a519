// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the one type the game names.
package javax.wireless.messaging;

public interface Message {
}
