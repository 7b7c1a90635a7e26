/*
 * Sends periodic keep-alive commands on the command and data-transfer channels of the camera link.
 * init creates the single instance and starts a background thread that wakes every 3000 ms. While
 * RequestSender reports a connection, each channel whose state reads 1 and whose timestamp is more
 * than 5000 ms old gets a keep-alive through the MessageSender from setMessageSender, and the
 * channel stays marked busy until the reply callback clears it. Five counted ticks with an
 * unanswered command keep-alive trigger a NetworkStatusRequest. destroy stops the thread and waits
 * for it before clearing the instance.
 */
package app.wifi.control;

import android.os.Message;
import android.support.annotation.NonNull;

import java.util.concurrent.Semaphore;

import app.ability.MessageConverter;
import ability.message.NetworkStatusMessages.NetworkStatusRequest;
import ability.message.RemoteMessages;
import app.log.Logger;
import ability.events.ResponseCallbacks.Callback;
import app.remote.message.MessageGroups;

/**
 * [功能说明] 
 * 如果在指定时间没有发送过command message去camera，就会发keep alive命令
 * data transfer通道同理
 * 
 * @Module WifiXmlKeepAlive
 * 
 */

public class WifiXmlKeepAlive {

    /*--------------------------------------------------------------------------------
     * 
     *                                内部类定义
     *
     *--------------------------------------------------------------------------------*/
    public interface MessageSender {
        void send(Message msg);
    }

    /**
     * Supplies the keep-alive command for a channel and receives its reply; setCommandSource swaps
     * in a custom one for the command channel.
     */
    public interface KeepAliveMessageSource {

        /**
         * 创建keep alive命令
         */
        RemoteMessages.CommandMessage createMessage();

        /**
         * keep alive命令回应处理，处理不是特别需要的
         * @param response 服务器回应
         */
        void onResponse(RemoteMessages.Response response);

    }

    /*--------------------------------------------------------------------------------
     * 
     *                                私有成员变量
     *
     *--------------------------------------------------------------------------------*/
    private static WifiXmlKeepAlive instance;

    /**
     * Per-channel flags that reuse the thread state values: stateDestroying while a keep-alive
     * awaits its reply, stateRunning otherwise.
     */
    private int commandState;
    private int dataState;
    /**
     * Time of the last keep-alive or timer refresh on each channel; a new keep-alive goes out only
     * after more than 5000 ms have passed since this value.
     */
    private long lastCommandTime = 0;
    private long lastDataTime = 0;

    /**message**/
    private MessageSender messageSender;

    /*--------------------------------------------------------------------------------
     * 
     *                                方法定义
     *
     *--------------------------------------------------------------------------------*/
    private static void log(String msg, int level) {
        Logger.log(msg, level);
    }

    /*--------------------------------------------------------------------------------
     * 
     *                        Wifi private-socket初始化管理函数
     *
     *--------------------------------------------------------------------------------*/

    /**keep alive thread info**/
    private volatile int keepAliveState;
    /**
     * The thread state is 0 before start, 2 once the thread runs, 3 when destroy asks it to stop,
     * and 0 again after it exits; the loop itself tests only for 3.
     */
    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateDestroying = 2;
    private final int stateStopped = 3;

    private Thread keepAliveThread;
    private Semaphore stopSemaphore;

    private WifiXmlKeepAlive() {
        commandState = stateRunning;
        dataState = stateRunning;
        keepAliveState = stateIdle;
        stopSemaphore = null;

        keepAliveThread = new Thread() {
            @Override
            public void run() {

                log("******************************************************", 2);
                log("keepAliveThread start!!", 2);
                log("******************************************************", 2);
                // Done under the instance lock so that a stateStopped already set by destroy() is
                // not overwritten.
                synchronized (WifiXmlKeepAlive.this) {
                    if (keepAliveState != stateStopped) {
                        keepAliveState = stateDestroying;
                    }
                }
                boolean forceExit = false;
                while (forceExit == false) {
                    if (keepAliveState == stateStopped) {
                        //need to exit
                        log("******************************************************", 2);
                        log("get keep alive destroy notification, break while loop ", 2);
                        log("******************************************************", 2);
                        break;
                    }

                    try {
                        // The stop flag is checked again after the sleep, so a destroy during the
                        // 3 s wait ends the loop without one more round of checks; destroy
                        // therefore blocks for up to about one sleep period.
                        Thread.sleep(3000);
                        if (keepAliveState == stateStopped) {
                            //need to exit
                            log("******************************************************", 2);
                            log("get keep alive destroy notification, break while loop 2", 2);
                            log("******************************************************", 2);
                            forceExit = true;
                            break;
                        }

                        if (isConnected() == true) {
                            checkCommandKeepAlive();
                            checkDataKeepAlive();
                        }

                    } catch (InterruptedException e) {
                        log("WARNING InterruptedException", 4);
                        e.printStackTrace();
                    }
                }
                // Releasing this permit is what lets destroy() return.
                stopSemaphore.release();
                keepAliveState = stateIdle;
            }
        };
        // The thread is only started later by init, so the semaphore already exists when the loop
        // releases it.
        stopSemaphore = new Semaphore(0);
    }

    public static WifiXmlKeepAlive getInstance() {
        // Returns null before init() and after destroy(), so callers must check the result.
        if (instance == null) {
            log("WANRING!!! the wifiXMLKeepAlive is null", 1);
        }
        return instance;
    }

    /**
     * 需手动调用
     */
    public static void init() {
        // Double-checked creation: only the first call builds the instance and starts its thread;
        // later calls only log.
        if (instance == null) {
            synchronized (WifiXmlKeepAlive.class) {
                if (instance == null) {
                    instance = new WifiXmlKeepAlive();
                    instance.keepAliveThread.start();
                }
            }
        }else{
            log("WANRING!!! the wifiXMLKeepAlive is initialized", 1);            
        }   
    }

    public void destroy() {
        //terminal keep alive thread        
        synchronized (this) {
            keepAliveState = stateStopped;
        }
        // Blocks until the thread leaves its loop and releases the permit. If interrupted
        // meanwhile, it still waits, uninterruptibly, and then restores the interrupt flag so the
        // caller can see it.
        try {
            stopSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            stopSemaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        stopSemaphore = null;
        // From here on getInstance() returns null until init() is called again, which builds a new
        // thread.
        instance = null;
        log("destroy done ", 2);
    }

    /**
     * 设置消息发送器
     */
    public void setMessageSender(@NonNull MessageSender sender) {
        this.messageSender = sender;
    }

    /**
     * 设置keep alive组件
     */
    public void setCommandSource(@NonNull KeepAliveMessageSource source) {
        // Only the command channel can be given a custom source; the data channel always uses
        // dataKeepAliveSource.
        this.commandSource = source;
    }

    /*--------------------------------------------------------------------------------
     * 
     *                           Wifi connection free!!
     *
     *--------------------------------------------------------------------------------*/
    private int disconnectedCount = 0;
    private boolean isConnected() {
        boolean state = true;
        // Connect state 0 counts as disconnected: both channels are marked not busy and both
        // timers refreshed, so the first keep-alive after a reconnect waits more than 5000 ms. The
        // counter only throttles a log line; it wraps after 21 disconnected ticks, about 63 s at 3
        // s per tick.
        if (RequestSender.getInstance().getConnectState() == 0) {
            state = false;
            disconnectedCount++;
            if (disconnectedCount > 20) {
                log("Note: keep alive it works for " + disconnectedCount + " times " + 3000 + "(s)->reset)", 2);
                disconnectedCount = 0;
            }
            commandState = stateRunning;
            dataState = stateRunning;
            updateDataTime();
            updateCommandTime();
        }
        return state;
    }

    /*--------------------------------------------------------------------------------
     * 
     *                           command can you hear me?
     *
     *--------------------------------------------------------------------------------*/
    private int commandTimeoutCount = 0;

    /**
     * nested
     */
    private KeepAliveMessageSource commandKeepAliveSource = new KeepAliveMessageSource() {
        @Override
        public RemoteMessages.CommandMessage createMessage() {
            return new MessageGroups.KeepAliveCommandMessage();
        }

        @Override
        public void onResponse(RemoteMessages.Response response) {

        }
    };

    private KeepAliveMessageSource commandSource = commandKeepAliveSource;

    /**
     * command keep alive
     */
    private void checkCommandKeepAlive() {

        // While a command keep-alive is unanswered, each tick adds one to the timeout count.
        // Otherwise, when RequestSender reports command state 1, a keep-alive is sent once more
        // than 5000 ms have passed, and any other state just refreshes the timer. With 3 s ticks
        // this gives a send about every 6 s, since 3000 ms is not over 5000 but 6000 is.
        if (commandState == stateDestroying) {
            commandTimeoutCount++;
            log("WARNING command keep alive message has been send but not finishied", 1);
        } else if (RequestSender.getInstance().getCommandState() == 1) {
            if ((System.currentTimeMillis() - lastCommandTime) > 5000) {
                sendCommandKeepAlive();
                updateCommandTime();
                commandTimeoutCount = 0;
            }
        } else {
            updateCommandTime();
        }

        // At five counted ticks, about 15 s of waiting, a NetworkStatusRequest is sent without a
        // callback and the count starts again.
        if ((commandTimeoutCount == 5) ) {
            commandTimeoutCount = 0;

            NetworkStatusRequest request = new NetworkStatusRequest();
            MessageConverter converter = new MessageConverter(request.getWhat());
            converter.setCommand(request);
            if (messageSender != null) {
                messageSender.send(converter.build());
            } else {
                log("Error! the keepAliveSendMessage is null please check", 0);
            }
        }
    }

    private void sendCommandKeepAlive() {
        // The busy mark is set before sending, and only the reply callback clears it; while no
        // reply comes, the timeout count keeps rising.
        commandState = stateDestroying;
        sendMessage(commandSource.createMessage(), new Callback() {
            @Override
            public void onResponse(RemoteMessages.Response response) {
                commandSource.onResponse(response);
                commandState = stateRunning;
            }
        });

    }

    /*--------------------------------------------------------------------------------
     * 
     *                             data transfer keep alive
     *
     *--------------------------------------------------------------------------------*/
    private void checkDataKeepAlive() {
        // Same scheme as the command channel but with no timeout count, so an unanswered data
        // keep-alive only logs a warning each tick until a reply or a disconnect clears it.
        if (dataState == stateDestroying) {
            log("WARNING data transfer keep alive message has been send but not finishied", 1);
        } else if (RequestSender.getInstance().getDataState() == 1) {
            if ((System.currentTimeMillis() - lastDataTime) > 5000) {
                sendDataKeepAlive();
                updateDataTime();
            }
        } else {
            updateDataTime();
        }
    }

    /**
     * nested
     */
    private KeepAliveMessageSource dataKeepAliveSource = new KeepAliveMessageSource() {
        @Override
        public RemoteMessages.CommandMessage createMessage() {
            return new MessageGroups.DataTransferCommandMessage();
        }

        @Override
        public void onResponse(RemoteMessages.Response response) {

        }
    };

    private KeepAliveMessageSource dataSource = dataKeepAliveSource;

    private void sendDataKeepAlive() {
        dataState = stateDestroying;
        sendMessage(dataSource.createMessage(), new Callback() {
            @Override
            public void onResponse(RemoteMessages.Response response) {
                dataSource.onResponse(response);
                dataState = stateRunning;
            }
        });
    }

    /*--------------------------------------------------------------------------------
     * 
     *                                Common functions
     *
     *--------------------------------------------------------------------------------*/
    private void sendMessage(RemoteMessages.CommandMessage commandMessage, Callback callback) {
        // The command and its callback are packed into one Message for the sender. Without a
        // sender the message is dropped, its callback never runs, and the channel stays marked
        // busy until isConnected resets it.
        final MessageConverter converter = new MessageConverter(commandMessage.getWhat());
        converter.setCommand(commandMessage);
        converter.setCallback(callback);
        if (messageSender != null) {
            messageSender.send(converter.build());
        } else {
            log("Error! the keepAliveSendMessage is null please check", 0);
        }
    }

    private void updateCommandTime() {
        this.lastCommandTime = System.currentTimeMillis();
    }

    private void updateDataTime() {
        this.lastDataTime = System.currentTimeMillis();
    }

}
