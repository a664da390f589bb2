package cn.elreza.gamepad;

import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;

import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.bean.MappingBean;
import cn.elreza.gamepad.filter.EnterBackKeyInputFilter;
import cn.elreza.gamepad.filter.IKeyEventFilter;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 一个手柄的按键映射: raw key code -> standard key code. As a filter it gives the mapped key,
 * the key itself when it is not in the map, and null (consumed) when it maps to KEYCODE_UNKNOWN.
 * toString is the saved form (MappingBean's JSON), read back by KeyMapInfo(String).
 */
public class KeyMapInfo implements IKeyEventFilter {

	public SparseIntArray keyMapping = new SparseIntArray();

	private String descriptor;

	private String name;

	/**
	 * @param values values[i] is the raw key for STAND_MAPPING_KEY_DEFINE[i]; 0 maps nothing
	 */
	public KeyMapInfo(String descriptor, int[] values) {
		this(new MappingBean(descriptor, null, null, values, null).getMapping());
		this.descriptor = descriptor;
	}

	public KeyMapInfo(ArrayList<Mapping> mappings) {
		if (mappings != null) {
			for (Mapping mapping : mappings) {
				keyMapping.put(mapping.getRawCode(), mapping.getKoCode());
			}
		}
	}

	/** From the saved form that toString gives. */
	public KeyMapInfo(String saved) {
		MappingBean bean = new Gson().fromJson(saved, MappingBean.class);
		for (Mapping mapping : bean.getMapping()) {
			keyMapping.put(mapping.getRawCode(), mapping.getKoCode());
		}
		descriptor = bean.getDescriptor();
		name = bean.getName();
	}

	@Override
	public InputEvent filter(InputEvent event) {
		if (event instanceof KeyEvent) {
			KeyEvent key = (KeyEvent) event;
			int index = keyMapping.indexOfKey(key.getKeyCode());
			if (index >= 0) {
				int mapped = keyMapping.valueAt(index);
				return mapped == KeyEvent.KEYCODE_UNKNOWN ? null : EnterBackKeyInputFilter.withCode(key, mapped);
			}
		}
		return event;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		if (keyMapping.size() == 0) {
			return "";
		}
		ArrayList<Mapping> mappings = new ArrayList<Mapping>();
		for (int i = 0; i < keyMapping.size(); i++) {
			mappings.add(new Mapping(keyMapping.keyAt(i), keyMapping.valueAt(i)));
		}
		return new Gson().toJson(new MappingBean(descriptor, name, mappings));
	}
}
