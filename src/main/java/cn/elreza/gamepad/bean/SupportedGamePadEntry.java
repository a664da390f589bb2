package cn.elreza.gamepad.bean;

/**
 * 支持的手柄: one entry of the maker's supported-pads list.
 */
public class SupportedGamePadEntry {
	public String name;
	// a path on the maker's image host until NetApiRequseter makes it a full URL
	public String imgUrl;
}
