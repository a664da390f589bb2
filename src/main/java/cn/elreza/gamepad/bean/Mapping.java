package cn.elreza.gamepad.bean;

/**
 * 一个按键映射: the pad's raw key code and the standard (KO) key code it stands for.
 */
public class Mapping {
	private int rawCode;
	private int koCode;

	public Mapping(int rawCode, int koCode) {
		this.rawCode = rawCode;
		this.koCode = koCode;
	}

	public int getRawCode() {
		return rawCode;
	}

	public int getKoCode() {
		return koCode;
	}
}
