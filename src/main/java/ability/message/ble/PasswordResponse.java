/*
 * Answer to PasswordRequest; it reuses the request id 0x1201, and a result of 0 marks success.
 */
package ability.message.ble;

import ability.message.RemoteMessages.Response;

public class PasswordResponse extends Response {
    private final String password;

    public PasswordResponse(int result, String password) {
        super(0x1201, result);
        this.password = password;
    }

    public String getPassword() { return password; }
}
