package cn.elreza.gamepad.net;

import cn.elreza.gamepad.bean.SupportedGamePadEntry;

import java.util.List;

/**
 * The answer of NetApiRequseter.getSupportGamePads.
 */
public interface NetResponseCallBack {

    void onSuccess(List<SupportedGamePadEntry> entries);

    void onFail(String errorMsg);
}
