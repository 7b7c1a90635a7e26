package app.wifi.control;

import java.io.IOException;

import org.w3c.dom.Document;

import ability.events.ResponseCallbacks;
import app.camera.settings.CgiRequest;
import app.camera.settings.XmlUtil;

/**
 * Sends camera XML requests over the link and returns the parsed reply. The command and the data
 * channel share the link's socket; each is 1 when idle and 2 while a request waits for its reply.
 */
public class RequestSender {
    private static final RequestSender instance = new RequestSender();
    private volatile ResponseCallbacks link;
    private volatile int commandState = 1;
    private volatile int dataState = 1;

    public static RequestSender getInstance() {
        return instance;
    }

    public void setLink(ResponseCallbacks link) {
        this.link = link;
    }

    /** 0 while the camera socket is down. */
    public int getConnectState() {
        return link != null && link.isConnected() ? 1 : 0;
    }

    public int getCommandState() {
        return commandState;
    }

    public int getDataState() {
        return dataState;
    }

    public Document sendRequest(CgiRequest request) throws IOException {
        commandState = 2;
        try {
            return exchange(request);
        } finally {
            commandState = 1;
        }
    }

    public Document sendCgiRequest(CgiRequest request) throws IOException {
        dataState = 2;
        try {
            return exchange(request);
        } finally {
            dataState = 1;
        }
    }

    private Document exchange(CgiRequest request) throws IOException {
        if (link == null) {
            throw new IOException("no camera link");
        }
        String xml = XmlUtil.serialize(request);
        if (xml == null) {
            throw new IOException("request not serialisable " + request.name);
        }
        return XmlUtil.parseXml(link.request(xml));
    }
}
