package cn.elreza.gamepad.server;

import android.os.SystemClock;
import android.view.KeyEvent;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.vo.GamePad;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone's pad event (KOMsg cmdtype 7, PadEvent): buttons (type 1), each set bit of data one
 * button of BUTTON_KEYS, pressed or released by action; or the stick (type 2), x and y from -1 to 1.
 */
public class GamePadEvent {

    private static final int TYPE_KEY = 1;
    private static final int TYPE_STICK = 2;

    /** The phone's buttons by bit: bit 0 is A, bit 1 B, and so on. */
    public static final int[] BUTTON_KEYS = {
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
            KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};

    // as sent
    public int eventType;
    public int emuType;
    public int action;
    public int data;
    public float axisX;
    public float axisY;

    // as handled: the kind, the stick position and the pressed or released keys
    public int type;
    public float x;
    public float y;
    public List<Integer> keyCodes = new ArrayList<Integer>();

    public static GamePadEvent fromProto(KOMsgProtos.PadEvent pe) {
        GamePadEvent event = new GamePadEvent();
        event.eventType = pe.getEventType();
        event.emuType = pe.getEmuType();
        event.action = pe.getAction();
        event.data = pe.getData();
        event.axisX = pe.getAxisX();
        event.axisY = pe.getAxisY();
        event.type = event.eventType == TYPE_KEY ? TYPE_KEY : TYPE_STICK;
        event.x = Math.max(-1f, Math.min(1f, event.axisX));
        event.y = Math.max(-1f, Math.min(1f, event.axisY));
        for (int bit = 0; bit < BUTTON_KEYS.length; bit++) {
            if ((event.data & (1 << bit)) != 0) {
                event.keyCodes.add(BUTTON_KEYS[bit]);
            }
        }
        return event;
    }

    /**
     * One KeyEvent per key, from the pad's device, with source GamePadManager.SOURCE_VIRTUAL and
     * the button's number as scan code (dispatch treats scan code 0 as an unknown key). The first
     * key is at the tail, where the caller drains the deque from.
     */
    public ArrayDeque<KeyEvent> toKeyEvents(GamePadEvent event, GamePad pad) {
        ArrayDeque<KeyEvent> events = new ArrayDeque<KeyEvent>();
        long now = SystemClock.uptimeMillis();
        for (int keyCode : event.keyCodes) {
            int scanCode = 1;
            while (BUTTON_KEYS[scanCode - 1] != keyCode) {
                scanCode++;
            }
            events.push(new KeyEvent(now, now, event.action, keyCode, 0, 0, pad.deviceId, scanCode, 0,
                    GamePadManager.SOURCE_VIRTUAL));
        }
        return events;
    }
}
