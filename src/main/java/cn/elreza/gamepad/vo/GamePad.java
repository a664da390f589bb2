/*
 * Holds the state of one game controller as the app sees it: its identity (descriptor or name),
 * the Android input device id, the vendor and product ids, a player slot, key-map info and feature
 * flags. Instances are built from an InputDevice through the static from factory or the init
 * methods, or rebuilt from a Parcel through GamePadCreator. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names. Equality needs both the identifier and deviceId to match, while ordering uses only
 * playerId.
 */
package cn.elreza.gamepad.vo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.InputDevice;

import cn.elreza.gamepad.KeyMapInfo;
import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.utils.DeviceShellInfo;
import cn.elreza.gamepad.utils.InputDeviceUtils;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 手柄的状态
 */
public class GamePad implements Parcelable,Comparable<GamePad> {

    public static final String BLUETOOTH_GAME_PAD_NAME = "Broadcom Bluetooth HID";

    /**
     * Marks a pad not yet bound to an input device; deviceId keeps this value until from, init or
     * a Parcel sets it.
     */
    public static final int INVALID_DEVICE_ID = Integer.MIN_VALUE;

    public static final GamePadCreator CREATOR = new GamePadCreator();

    /**
     * 名字在此列表中的手柄视为具有标准按键
     */
    public static final String[] STANDARD_GAME_PAD_NAMES = new String[] {BLUETOOTH_GAME_PAD_NAME} ;

    //Xbox模式手柄名称关键字
    public static final String[] XBOX_MODE_NAME_LIST = new String[] { "X-BOX", "XBOX", "WINDOWS", "MICROSOFT" };
    /**
     * Identifiers matched exactly by isRemoteCtrlAsGamePad; a pad whose getIdentifier equals one
     * of these counts as a remote control acting as a game pad.
     */
    public static final String[] REMOTECTRL_AS_GP_DESCRIPTOR_LIST = new String[] {
			"8fc8f592930f33fcc1f11fb0203987361bb18b0c"
	};

    public String descriptor;
    public String name;
    /**
     * 友好名称，不为空时优先显示
     */
    public String label;

    public transient int deviceId = INVALID_DEVICE_ID;

    public transient int productId;
    public transient int vendorId;

    public int sources;

    /**
     * -1 means no player slot is assigned; compareTo orders pads by this value.
     */
    public transient int playerId = -1;
    
    public transient boolean hasFiredEvent = false; // 是否有动作事件

    public boolean isVirtual = false; // 是否为虚拟手柄

    /**
     * 是否可以接受模式按键
     */
    public boolean isModeSupported = true;

    /** 手柄名字 */
    public String brandName;

    public List<Integer> associatedDeviceIds = new ArrayList<Integer>();
    /**
     * Defaults to the length of the standard key definition; from lowers it to 8 for pads whose
     * name matches XBOX_MODE_NAME_LIST.
     */
    public int requiredMapKeysCount = IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length;
    public int lastKeys = 0;
    public Integer[] axisIds;

    public KeyMapInfo keyMapInfo;
    public KeyMapInfo keyMapInfoInDb;
    public boolean isDownloadingKeyMapInfo;

    public boolean haveStandardKeys = false; // 当前设备是否有标准按键

    public int fromPlatform = 1;

    public transient String version; // 固件版本号，可能为空

    public transient SocketAddress sAddress;

    public transient long least;

	/**
	 * 当前手柄占用的总线
	 */
	public transient String occupiedBus;

    public GamePad() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. keyMapInfo itself is never restored, so hasMatchedKeyMap is
     * false on the rebuilt copy.
     */
    public GamePad(Parcel pSource) {
        brandName = pSource.readString();
        descriptor = pSource.readString();
        deviceId = pSource.readInt();
        isVirtual = pSource.readByte() == 1;
        label = pSource.readString();
        name = pSource.readString();
        playerId = pSource.readInt();
        productId = pSource.readInt();
        vendorId = pSource.readInt();
        sources = pSource.readInt();
		// Consumes the keyMapInfo presence byte only to keep the read position aligned with the
		// writer.
		pSource.readByte(); // 是否有keyMapInfo，读取时忽略
        requiredMapKeysCount = pSource.readInt();
        haveStandardKeys = (pSource.readByte() == 1);
    }

    public GamePad(InputDevice pDevice) {
        init(pDevice);
    }

    public String getIdentifier() {
        // Falls back to name when descriptor is null or empty, so two pads without descriptors but
        // with the same name share an identifier.
        return TextUtils.isEmpty(descriptor) ? name : descriptor;
    }

    /***
     * 直接指定标识符
     * @param pDescriptor 标识符
     * */
    public void setIdentifier(String pDescriptor) {
        this.descriptor = pDescriptor;
    }

    public String getFriendlyName() {
        if (!TextUtils.isEmpty(label)) {
            return label;
        } else {
            return name;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeString(descriptor);
        dest.writeInt(deviceId);
        dest.writeByte(isVirtual ? (byte) 1 : (byte) 0);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeInt(playerId);
        dest.writeInt(productId);
        dest.writeInt(vendorId);
        dest.writeInt(sources);
		// Only whether keyMapInfo exists is written, not its content.
		dest.writeByte((byte) (keyMapInfo != null ? 1 : 0));
        dest.writeInt(requiredMapKeysCount);
        dest.writeByte((byte) (haveStandardKeys ? 1 : 0));
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("isVirtual = " + isVirtual + ",");
        builder.append("name = " + name + ",");
        builder.append("label = " + label + ",");
        builder.append("descriptor = " + descriptor + ",");
        builder.append("deviceId = " + deviceId + ",");
        builder.append("hasMatchedKeyMap = " + hasMatchedKeyMap() + ",");
        builder.append("isModeSupported = " + isModeSupported + ",");
        builder.append("playerId = " + playerId + ",");
        builder.append("vendorId = " + vendorId + ",");
        builder.append("productId = " + productId + ",");
        builder.append("brandName = " + brandName);
        builder.append('}');
        // Appends the default Object.toString, the class name and hash code, to tell apart
        // instances whose fields print the same.
        builder.append("@" + super.toString());
        return builder.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // added instanceof check for guard against null object, so it always
        // return false
        // even on comparing with null
        // 虽然当浇铸类型为null的时候，instanceof会返回false，但是需要先判空。
        if (o != null && o instanceof GamePad) {
            GamePad key = (GamePad) o;
            // Both identifiers must be non-empty, so a pad with neither descriptor nor name never
            // compares equal; the same identifier on a different deviceId is also unequal.
            result = (!TextUtils.isEmpty(this.getIdentifier())) && (!TextUtils.isEmpty(key.getIdentifier()))
                    && this.getIdentifier().equals(key.getIdentifier())
                    && deviceId == key.deviceId;
        }
        return result;
    }

    @Override
    public int compareTo(GamePad another) {
        // A null argument yields 1, placing null after this pad; otherwise, for example, playerId
        // 0 against 2 gives -1 and equal slots give 0.
        int result = 1;
        if (another != null) {
            if (playerId < another.playerId) {
                result = -1;
            } else if (playerId == another.playerId) {
                result = 0;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Unlike the constructors, it also collects joystick axes and applies the reduced key count
     * for matching names, but it leaves brandName, productId, vendorId and isKeyBoard unset.
     */
    @SuppressLint("NewApi")
	public static GamePad from(InputDevice pDevice) {
        GamePad gamePad  = new GamePad();
        gamePad.fromPlatform = 1;
        gamePad.deviceId = pDevice.getId();
        gamePad.setIdentifier(InputDeviceUtils.getDescriptor(pDevice));
        gamePad.name = pDevice.getName();
        gamePad.isVirtual = InputDeviceUtils.isVirtual(pDevice);
        gamePad.sources = pDevice.getSources();
        List<Integer> axisList = new ArrayList<Integer>();
        for (InputDevice.MotionRange motionRange : pDevice.getMotionRanges()) {
            // Keeps only motion ranges whose source has the joystick class bit, so other axes
            // reported by the same device are skipped.
            if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axisList.add(motionRange.getAxis());
            }
        }
        gamePad.axisIds = new Integer[axisList.size()];
        axisList.toArray(gamePad.axisIds);

        //Xbox模式手柄必须映射的按键数为8个
        if (isXboxMode(pDevice.getName())) {
            gamePad.requiredMapKeysCount = 8;
        }
        return gamePad;
    }


    public boolean hasMatchedKeyMap() {
        return (null != keyMapInfo);
    }

    public static boolean isXboxMode(String pName) {
        boolean result = false;
        if (null != pName) {
            for (String keyword : XBOX_MODE_NAME_LIST) {
                // Upper-casing with an English locale makes the match case-insensitive and
                // independent of the device locale; for example a name containing xbox matches the
                // XBOX keyword.
                if (pName.toUpperCase(Locale.ENGLISH).contains(keyword)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A stored true flag wins; otherwise the pad still counts as standard when its name exactly
     * equals an entry of STANDARD_GAME_PAD_NAMES, and the stored flag is not changed.
     */
    public boolean haveStandardKeys() {
        // 在初始当前标识为没有标准的8个按键的时候，我们去判断下当前的名字
        if (!this.haveStandardKeys) {
            // 名字在标准手柄列表中即视为有标准按键
            for (int i = 0; i < STANDARD_GAME_PAD_NAMES.length; i++) {
                if (!TextUtils.isEmpty(this.name) && this.name.equals(STANDARD_GAME_PAD_NAMES[i])) {
                    return true;
                }
            }
        }
        return this.haveStandardKeys;
    }
    
    public boolean isRemoteCtrlAsGamePad() {
    	return isRemoteCtrlAsGamePad(getIdentifier());
    }
    
    public static boolean isRemoteCtrlAsGamePad(String pDescriptor) {
    	boolean result = false;
    	if (pDescriptor != null) {
    		for (String descriptor : REMOTECTRL_AS_GP_DESCRIPTOR_LIST) {
    			// The comparison is exact and case-sensitive, with no trimming.
    			if (descriptor.equals(pDescriptor)) {
    				result = true;
    				break;
    			}
    		}
    	}
    	return result;
    }

	/**
	 * Sets brandName, descriptor, deviceId and sources from the device and builds keyMapInfo from
	 * the given mappings; name is left as it was, unlike in the single-argument init.
	 */
	public void init(ArrayList<Mapping> keymapList ,InputDevice pDevice){
		brandName = pDevice.getName();
		descriptor = InputDeviceUtils.getDescriptor(pDevice);
		deviceId = pDevice.getId();
		sources = pDevice.getSources();
		keyMapInfo = new KeyMapInfo(keymapList);
	}

    @SuppressLint("NewApi")
    public void init(InputDevice pDevice) {
		brandName = pDevice.getName();
		name = pDevice.getName();
        descriptor = InputDeviceUtils.getDescriptor(pDevice);
        deviceId = pDevice.getId();
        sources = pDevice.getSources();
        this.isKeyBoard = InputDeviceUtils.isKeyboard(pDevice);
        // Below API 19 InputDevice has no product and vendor id getters, so the ids come from a
        // shell-info lookup by device name; when nothing matches they keep their previous values,
        // 0 for a new pad.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            InputDeviceUtils.loadDeviceShellInfos();
            DeviceShellInfo shellInfo = InputDeviceUtils.getDeviceShellInfo(pDevice.getName());
            if (null != shellInfo) {
                productId = (shellInfo.productId);
                vendorId = (shellInfo.vendorId);
            }
        } else {
            productId = pDevice.getProductId();
            vendorId = pDevice.getVendorId();
        }
    }

    public boolean isKeyBoard;
    public boolean isActive;
}
