package cn.elreza.gamepad;

/**
 * GamePadManager's configuration, handed to GamePadManager.config before getInstance.
 * Usage: GamePadManager.config(new ConfigBuilder().setSurroptVGP(true).setKeyKOAppKey(key));
 */
public class ConfigBuilder {
	// 调试模式, read by the virtual-pad classes
	public static boolean debug = false;

	// 是否支持虚拟手柄
	private boolean surroptVGP = false;

	// 游戏的 KO app key, checked against the app's signature
	private String keyKOAppKey = "";

	public ConfigBuilder setSurroptVGP(boolean surroptVGP) {
		this.surroptVGP = surroptVGP;
		return this;
	}

	public ConfigBuilder setKeyKOAppKey(String keyKOAppKey) {
		this.keyKOAppKey = keyKOAppKey;
		return this;
	}

	public boolean isSurroptVGP() {
		return surroptVGP;
	}

	public String getKeyKOAppKey() {
		return keyKOAppKey;
	}
}
