package ability.message.protocol;

import ability.message.RemoteMessages.Response;

/** The camera joined an access point, or not (0x21A4). */
public class StationConnectResult extends Response {
    private final int connectDoneStatus;

    public StationConnectResult(int result, int connectDoneStatus) {
        super(0x21A4, result);
        this.connectDoneStatus = connectDoneStatus;
    }

    public int getConnectDoneStatus() { return connectDoneStatus; }
}
