package cn.elreza.gamepad.bean;

import cn.elreza.gamepad.filter.IKeyEventFilter;

import java.util.ArrayList;

/**
 * A pad's mapping as config.dat, the maker's server and the saved string hold it (JSON through Gson).
 */
public class MappingBean {
	private String descriptor;
	private String name;
	private String nickName;
	private String os;
	private String uid;
	private String clientInfo;
	private ArrayList<Mapping> mapping = new ArrayList<Mapping>();

	public MappingBean() {
	}

	/**
	 * @param values values[i] is the raw key for IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[i]; 0 maps nothing
	 */
	public MappingBean(String descriptor, String name, String os, int[] values, String clientInfo) {
		this.descriptor = descriptor;
		this.name = name;
		this.os = os;
		this.clientInfo = clientInfo;
		for (int i = 0; i < values.length && i < IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length; i++) {
			if (values[i] > 0) {
				mapping.add(new Mapping(values[i], IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[i]));
			}
		}
	}

	public MappingBean(String descriptor, String name, ArrayList<Mapping> mapping) {
		this.descriptor = descriptor;
		this.name = name;
		this.mapping = mapping;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOs() {
		return os;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public ArrayList<Mapping> getMapping() {
		return mapping;
	}
}
