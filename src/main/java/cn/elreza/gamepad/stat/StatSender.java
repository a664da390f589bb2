package cn.elreza.gamepad.stat;

/**
 * Sends the recorded statistics to the statistics server.
 */
public interface StatSender {

    /** Uploads the cached events later, on a thread of its own. */
    void scheduleUpload();
}
