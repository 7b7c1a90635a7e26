/*
 * Answers the camera's two keep-alive notifications by sending a cgi_pingpong request and passing
 * a matching command object to the callback carried in the message.
 */
package app.camera.settings;

import android.os.Message;

import java.io.IOException;

import app.ability.callback.ResponseCallback;
import app.ability.command.DataTransCommand;
import app.ability.command.PingCommand;
import app.ability.message.Notification;
import app.wifi.control.WifiXmlProcess;

public class KeepAliveHandler extends CameraOptionTable {

    public KeepAliveHandler(WifiXmlProcess client){
        super(client);
    }

    public boolean handleMessage(Message msg) throws IOException {

        Notification response;
        switch(msg.what){
            // keep-alive command notification
            case 0x42F00:
                log("start KEEP_ALIVE_COMMAND_NOTIFICATION", 4);
                CgiRequest requestObj = new CgiRequest("cgi_pingpong", "");
                // This case sends through sendRequest, while the data-transfer case below uses
                // sendCgiRequest.
                sender.sendRequest(requestObj);
                response = new PingCommand();
                break;

            // keep-alive data transfer notification
            case 0x42F01:
                log("start KEEP_ALIVE_DATATRANS_NOTIFICATION", 2);
                CgiRequest requestObjForRs = new CgiRequest("cgi_pingpong", "");
                sender.sendCgiRequest(requestObjForRs);
                response = new DataTransCommand();
                break;

            default:
                // An unknown code is logged and still reaches the callback, with a null response.
                log("ERROR!! message 0x" + Integer.toHexString(msg.what) + "does not be handled", 0);
                response = null;
                break;
        }

        // The callback comes from msg.obj; if obj is null or of another type, no callback runs,
        // and the method returns true in every case.
        Object resp = msg.obj;
        if(resp instanceof ResponseCallback){
            ((ResponseCallback) resp).onResponse(response);
        }
        return true;
    }

}
