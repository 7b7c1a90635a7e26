/*
 * Shares WifiCapability's id 0x225A; the answer is only the result code.
 */
package ability.message.protocol;

import ability.message.RemoteMessages.Response;

/** Answer to WifiCapability (0x225A). */
public class InternetCapability extends Response {
    public InternetCapability(int result) { super(0x225A, result); }
}
