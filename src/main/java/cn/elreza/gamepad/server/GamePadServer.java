/*
 * Implements the gamepad protocol on top of DatagramServer, answering discovery, connect, quit,
 * event, game-list and start-game messages by cmdtype. Messages arrive on the "gps" loop thread
 * through onMessage. Replies go through enqueue, which wakes the selector so the loop restores
 * write interest and sends them one per writable turn. Pad creation, pad removal and game start
 * are posted to an Android Handler, which also reruns checkTimeouts every 3 seconds. start must
 * run before connects can register pads, since handleClientRequest and notifyPadRemoved do nothing
 * while the handler is null. setServerInfo supplies the name, pid and game info that every
 * response builder reads.
 */
package cn.elreza.gamepad.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.utils.Logger;
import cn.elreza.gamepad.vo.GamePad;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GamePadServer implements DatagramServer.PacketHandler {

    public static final String TAG = GamePadServer.class.getSimpleName();

    private static GamePadServer instance;

    private Thread thread;
    private String serverName;
    private String serverPid;
    private GamePadEventListener eventListener;
    private GamePadListener padListener;
    private Handler handler;
    private MGameInfo gameInfo;
    /**
     * Stamped on each pad created from a connect request.
     */
    final String brandName = "KO-VGP";
    private int serviceType = 1;
    private GameListProvider gameListProvider;
    /**
     * Filled by enqueue from the loop thread or callers, drained by the loop thread through
     * dequeue; both lock on the list itself.
     */
    private final LinkedList<DatagramServer.OutgoingPacket> pendingQueue = new LinkedList<DatagramServer.OutgoingPacket>();

    public interface GamePadEventListener {
        void onGamePadEvent(GamePad pad, GamePadEvent event);
    }

    public interface GamePadListener {
        void onPadAdded(GamePad pad);

        void onPadRemoved(GamePad pad);
    }

    public interface GameListProvider {
        List<MGameSummary> getGameList();

        void startGame(int gameId);

        void onPadConnected();
    }


    public static synchronized GamePadServer getInstance() {
        if (instance == null) {
            instance = new GamePadServer();
        }
        return instance;
    }

    private GamePadServer() {
        // Registers itself as the datagram server's handler, so creating the instance is what
        // links the two singletons.
        DatagramServer.getInstance().setPacketHandler(this);
    }

    public void setServerInfo(String serverName, String serverPid, MGameInfo gameInfo) {
        this.serverName = serverName;
        this.serverPid = serverPid;
        this.gameInfo = gameInfo;
    }

    public void setEventListener(GamePadEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Sends a fresh connect response carrying the new game to every virtual pad, each with its own
     * playerId.
     */
    public void updateGame(MGameInfo info) {
        this.gameInfo = info;
        GamePadManager gpm = GamePadManager.getInstance();
        Map<String, GamePad> virtualGamePads = gpm.getVirtualGamePads();
        for (Map.Entry<String, GamePad> en : virtualGamePads.entrySet()) {
            GamePad pad = en.getValue();
            KOMsgProtos.KOMsg gResp = buildGameResponse(info, pad.playerId);
            Logger.log("updateGame: " + info.name);
            enqueue(new DatagramServer.OutgoingPacket(gResp, pad.sAddress));
        }
    }

    public void setPadListener(GamePadListener padListener) {
        this.padListener = padListener;
    }

    public boolean start() {
        System.out.println("GPServer start");
        boolean ok = true;
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so start has to be called from a
            // thread that has one.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case EVENT_CHECK_TIMEOUTS:
                            checkTimeouts();
                            break;
                    }
                    // Removing before rescheduling keeps at most one check message pending, and
                    // any message handled here reschedules the check.
                    removeMessages(EVENT_CHECK_TIMEOUTS);
                    sendEmptyMessageDelayed(EVENT_CHECK_TIMEOUTS, CHECK_TIMEOUT_DELAY);
                }
            };
        }

        // A null thread means not running; a second start while running returns true without
        // binding again.
        if (thread == null) {
            // Fixed UDP port for the protocol; on bind failure ok is false and no thread or
            // timeout check is started.
            ok = DatagramServer.getInstance().start(31121);
            if (ok) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // runLoop blocks until stopped and closes the channels before returning.
                        DatagramServer.getInstance().runLoop();
                        DatagramServer.getInstance().stop();
                    }
                }, "gps");
                thread.start();
                handler.sendEmptyMessageDelayed(EVENT_CHECK_TIMEOUTS, CHECK_TIMEOUT_DELAY);
            }
        }
        return ok;
    }

    /**
     * Raises the stop flag, drops the pending timeout check and any posted work, and clears thread
     * so the next start binds again.
     */
    public boolean stop() {
        DatagramServer.getInstance().stop();
        handler.removeCallbacksAndMessages(null);
        thread = null;
        return true;
    }

    @Override
    public void onMessage(KOMsgProtos.KOMsg msg, SocketAddress sAddress) {
        dispatch(msg, sAddress);
    }

    @Override
    public DatagramServer.OutgoingPacket pollOutgoing() {
        return dequeue();
    }

    @Override
    public boolean hasPending() {
        // Read by the loop on every pass to decide whether to keep write interest.
        return !pendingQueue.isEmpty();
    }

    /**
     * cmdtype 2 reply to a cmdtype 1 search, carrying this server's name and pid.
     */
    private KOMsgProtos.KOMsg buildNameResponse() {
        KOMsgProtos.KOMsg.Builder builder = KOMsgProtos.KOMsg.newBuilder();
        KOMsgProtos.SearchResp.Builder sbuilder = KOMsgProtos.SearchResp.newBuilder();
        sbuilder.setName(serverName);
        sbuilder.setPid(serverPid);
        builder.setCmdtype(2);
        builder.setSresp(sbuilder.build());
        return builder.build();
    }

    /**
     * cmdtype 4 connect reply; player overrides the player stored in game, and a null game throws
     * NullPointerException here.
     */
    private KOMsgProtos.KOMsg buildGameResponse(MGameInfo game, int player) {
        KOMsgProtos.KOMsg.Builder builder = KOMsgProtos.KOMsg.newBuilder();
        KOMsgProtos.ConnectResp.Builder rb = KOMsgProtos.ConnectResp.newBuilder();
        rb.setName(serverName);
        rb.setPid(serverPid);
        rb.setServiceType(serviceType);
        rb.setServiceVersion("1.2");
        rb.setGame(game.buidGameInfo(player));
        builder.setCmdtype(4);
        builder.setCresp(rb.build());
        return builder.build();
    }

    /**
     * cmdtype 6 reply; every caller in dispatch passes state 0.
     */
    private KOMsgProtos.KOMsg buildStateResponse(int state) {
        KOMsgProtos.KOMsg.Builder builder = KOMsgProtos.KOMsg.newBuilder();
        KOMsgProtos.QrespMessage.Builder sbuilder = KOMsgProtos.QrespMessage.newBuilder();
        sbuilder.setPid(serverPid);
        sbuilder.setState(state);
        builder.setCmdtype(6);
        builder.setQresp(sbuilder.build());
        return builder.build();
    }

    /**
     * cmdtype 9 reply; operation 1 marks the first chunk of a list and 2 each later one.
     */
    private KOMsgProtos.KOMsg buildGameListResponse(int operation, String returnString) {
        KOMsgProtos.GameListResponse.Builder builder = KOMsgProtos.GameListResponse.newBuilder();
        builder.setServerId(serverPid);
        Logger.log("buildResponseGameList() returnString = " + returnString);
        builder.setGameList(returnString);
        builder.setOperation(operation);
        KOMsgProtos.KOMsg.Builder komsgbuilder = KOMsgProtos.KOMsg.newBuilder();
        komsgbuilder.setCmdtype(9);
        komsgbuilder.setGameListResponse(builder.build());
        return komsgbuilder.build();
    }

    private void enqueue(DatagramServer.OutgoingPacket packet) {
        synchronized (pendingQueue) {
            pendingQueue.add(packet);
        }
        // Wakes the loop, which may be sitting in a select of up to 16 ms, so it re-checks
        // hasPending right away.
        DatagramServer.getInstance().wakeup();
    }

    private DatagramServer.OutgoingPacket dequeue() {
        synchronized (pendingQueue) {
            return pendingQueue.poll();
        }
    }

    /**
     * Runs on the loop thread; the handler posts below move listener calls onto the Handler's
     * thread.
     */
    private void dispatch(KOMsgProtos.KOMsg komsg, SocketAddress sAddress) {
        Logger.log(" komsg.Cmdtype:" + komsg.getCmdtype() + "socket address:" + sAddress.toString());
        switch (komsg.getCmdtype()) {
            case 1:
                KOMsgProtos.KOMsg nameResp = buildNameResponse();
                enqueue(new DatagramServer.OutgoingPacket(nameResp, sAddress));
                break;
            case 3:
                // Pads are keyed by the address string, so a repeated connect from a known address
                // just gets the reply again and a fresh timestamp.
                GamePad pad = GamePadManager.getInstance().getVirtualGamePad(sAddress.toString());
                //pad exists. reply
                if (pad != null) {
                    KOMsgProtos.KOMsg gResp = buildGameResponse(gameInfo, pad.playerId);
                    enqueue(new DatagramServer.OutgoingPacket(gResp, sAddress));
                    touchPad(pad);
                } else {
                    KOMsgProtos.ConnectReq creq = komsg.getCreq();
                    if (creq != null) {
                        ClientRequest request = new ClientRequest();
                        request.address = sAddress;
                        request.name = creq.getName();
                        request.pid = creq.getPid();
                        request.clientVersion = creq.getClientVersion();
                        // Pad creation and the first reply happen later on the Handler thread.
                        handleClientRequest(request, sAddress);
                    }
                }
                break;
            case 5:
                if (komsg.getQreq() != null) {
                    // cmdtype 5: acknowledge with state 0, then post removal of the pad at that
                    // address.
                    KOMsgProtos.KOMsg qResp = buildStateResponse(0);
                    enqueue(new DatagramServer.OutgoingPacket(qResp, sAddress));
                    notifyPadRemoved(sAddress.toString());
                }
                break;
            case 7:
                Log.i("GPLog", "Server: IGP.CMD_EVENT_REQ " + System.currentTimeMillis());
                // Events from an address with no pad are not delivered and get a state 0 reply
                // instead.
                GamePad gamePad = GamePadManager.getInstance().getVirtualGamePad(sAddress.toString());
                KOMsgProtos.PadEvent peq = komsg.getEreq();
                // Events do not call touchPad; in this class only the connect path refreshes
                // pad.least.
                if (gamePad != null && peq != null) {
                    final GamePadEvent event = GamePadEvent.fromProto(peq);
                    if (eventListener != null) {
                        eventListener.onGamePadEvent(gamePad, event);
                        // Logged only when a listener exists, after it has run.
                        Log.i("GPLog", String.format("event[eventtype:%d emutype:%d act:%d data:%x ax:%f ay:%f ]", event.eventType, event.emuType, event.action, event.data, event.axisX, event.axisY));
                    }
                } else {
                    KOMsgProtos.KOMsg qResp = buildStateResponse(0);
                    enqueue(new DatagramServer.OutgoingPacket(qResp, sAddress));
                }
            break;
            case 8:
                if(gameListProvider != null) {
                    List<MGameSummary> summaryList = gameListProvider.getGameList();
                    // send the list in chunks of four; the first chunk is marked with operation 1, later ones with 2
                    int maxCount = 4;
                    String returnString;
                    int resultId = 1;
                    int count = 0;
                    // Example with 10 games: at i=3 games 0-3 go out with operation 1, at i=7
                    // games 4-7 with operation 2, and after the loop count is 2.
                    for (int i = 0; i < summaryList.size(); i++) {
                        count++;
                        if (count == maxCount) {
                            // count just reached four, so the chunk covers i-3 through i.
                            int startIndex = i - maxCount + 1;
                            if (resultId == 1) {
                                returnString = GameListUtil.encode(summaryList, startIndex, maxCount);
                                KOMsgProtos.KOMsg masterResp = buildGameListResponse(1, returnString);
                                enqueue(new DatagramServer.OutgoingPacket(masterResp, sAddress));
                                resultId = 0;
                            } else {
                                returnString = GameListUtil.encode(summaryList, startIndex, maxCount);
                                KOMsgProtos.KOMsg masterResp = buildGameListResponse(2, returnString);
                                enqueue(new DatagramServer.OutgoingPacket(masterResp, sAddress));
                            }
                            count = 0;
                        }
                    }
                    // Always true after the loop, so a trailing chunk is always sent: with 10
                    // games it covers 8-9, with 8 games it holds zero entries, and an empty list
                    // sends one zero-entry chunk.
                    if (count < maxCount) {
                        returnString = GameListUtil.encode(summaryList, summaryList.size() - count, count);
                        // Fewer than four games means no full chunk went out, so this trailing
                        // chunk is the first and gets operation 1.
                        if (summaryList.size() < maxCount) {
                            KOMsgProtos.KOMsg masterResp = buildGameListResponse(1, returnString);
                            enqueue(new DatagramServer.OutgoingPacket(masterResp, sAddress));
                        } else {
                            KOMsgProtos.KOMsg masterResp = buildGameListResponse(2, returnString);
                            enqueue(new DatagramServer.OutgoingPacket(masterResp, sAddress));
                        }
                    }
                }
                break;
            case 10:
                if(gameListProvider != null) {
                    // startGame itself runs later on the Handler thread.
                    notifyStartGame(komsg.getStartGameReq().getGameId());
                }
                break;
            default:
                break;
        }
    }

    private void notifyStartGame(final int gameId) {
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gameListProvider.startGame(gameId);
                }
            });
        }
    }

    /**
     * Builds a virtual pad for a new address, announces it, then replies with the game.
     * pad.playerId is read after onPadAdded, so whatever the listener sets there is what the reply
     * carries.
     */
    private void handleClientRequest(final ClientRequest request, final SocketAddress sAddress) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final GamePad pad = new GamePad();
                    pad.isVirtual = true;
                    pad.name = request.name;
                    pad.label = request.name;
                    pad.sAddress = request.address;
                    pad.version = request.clientVersion;
                    pad.descriptor = describeClient(request);
                    pad.isActive = true;

                    try {
                        // A non-InetSocketAddress fails the cast inside computeDeviceId and falls
                        // back to -1.
                        pad.deviceId = computeDeviceId(request.address);
                    } catch (Exception e) {
                        pad.deviceId = -1;
                    }

                    pad.brandName = brandName;
                    if (padListener != null) {
                        padListener.onPadAdded(pad);
                    }

                    int playerId = pad.playerId;
                    Logger.log("playerId = " + playerId);
                    final KOMsgProtos.KOMsg gResp = buildGameResponse(gameInfo, playerId);
                    enqueue(new DatagramServer.OutgoingPacket(gResp, sAddress));
                    // Gives the new pad its first last-seen time for checkTimeouts.
                    touchPad(pad);

                    if(gameListProvider != null) {
                        gameListProvider.onPadConnected();
                    }
                }
            });
        }
    }

    /**
     * The pad is looked up again when the task runs, so one already gone by then is skipped.
     */
    private void notifyPadRemoved(final String sAddress) {
        if (handler != null && padListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GamePad pad = GamePadManager.getInstance().getVirtualGamePad(sAddress);
                    if (pad != null && padListener != null) {
                        padListener.onPadRemoved(pad);
                    }
                }
            });
        }
    }

    // negative value derived from the last byte of the client's IP address
    private int computeDeviceId(SocketAddress address) {
        final InetSocketAddress iaddress = (InetSocketAddress) address;
        byte[] ip = iaddress.getAddress().getAddress();
        return (ip[3] & 0xff) * -1;
    }

    private void touchPad(GamePad pad) {
        if (pad != null) {
            // least is the last-seen time compared against PAD_TIMEOUT.
            pad.least = System.currentTimeMillis();
        }
    }

    /**
     * Reports at most one expired pad per run because of the break; others wait for the next run 3
     * seconds later.
     */
    private void checkTimeouts() {
        GamePadManager gpm = GamePadManager.getInstance();
        Map<String, GamePad> allPads = gpm.getVirtualGamePads();
        for (Map.Entry<String, GamePad> en : allPads.entrySet()) {
            GamePad pad = en.getValue();
            long now = System.currentTimeMillis();
            // With 9000 ms timeout and a check every 3000 ms, a silent pad is reported roughly 9
            // to 12 seconds after it was last touched.
            if (pad != null && (now - pad.least > PAD_TIMEOUT)) {
                String address = pad.sAddress.toString();
                notifyPadRemoved(address);
                break;
            }
        }
    }

    public void setGameListProvider(GameListProvider gameListProvider) {
        this.gameListProvider = gameListProvider;
    }

    private static final int EVENT_CHECK_TIMEOUTS = 0x2;
    private static final long PAD_TIMEOUT = 9000;
    private static final long CHECK_TIMEOUT_DELAY = 3000;

    private String describeClient(ClientRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.address.toString());
        builder.append(request.name);
        builder.append(request.clientVersion);
        return builder.toString();
    }
}
