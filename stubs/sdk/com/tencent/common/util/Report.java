// Stand-in for the TV SDK's report service: each report becomes one record
// "name(field, field, ...)", printed and kept in Report.records for runs and tests to read.
package com.tencent.common.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Report {
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String name, Object... fields) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < fields.length; i++) {
			sb.append(i > 0 ? ", " : "").append(fields[i]);
		}
		String line = sb.append(')').toString();
		records.add(line);
		System.out.println("[Report] " + line);
	}

	public static void reportPlayerHDInfo(Context context, int gameId, String gameName, int source, String mac,
			String userId, String openId, String cpu, String gpu, int memory, int storage, float screenInch,
			String resolution, int netType, String deviceName, String osVersion, String extra) {
		record("reportPlayerHDInfo", gameId, gameName, source, mac, userId, openId, cpu, gpu, memory, storage,
				screenInch, resolution, netType, deviceName, osVersion, extra);
	}

	public static void reportPlayerRegister(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameSvrIp, String gameAppId, int zoneId, String openId) {
		record("reportPlayerRegister", gameId, gameName, version, source, mac, idType, userId, gameSvrIp, gameAppId,
				zoneId, openId);
	}

	public static void reportPlayerLogin(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int level,
			int friendsNum, String roleId, String roleName, int loginType, String extra) {
		record("reportPlayerLogin", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				level, friendsNum, roleId, roleName, loginType, extra);
	}

	public static void reportPlayerLogout(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int onlineTime,
			int level, int friendsNum) {
		record("reportPlayerLogout", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				onlineTime, level, friendsNum);
	}

	public static void reportMoneyFlow(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int sequence,
			int level, int afterMoney, int money, int reason, int subReason, int addOrReduce, int moneyType) {
		record("reportMoneyFlow", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				sequence, level, afterMoney, money, reason, subReason, addOrReduce, moneyType);
	}

	public static void reportItemFlow(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int level,
			int sequence, int goodsType, int goodsId, int count, int afterCount, int reason, int subReason,
			int money, int moneyType, int addOrReduce) {
		record("reportItemFlow", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				level, sequence, goodsType, goodsId, count, afterCount, reason, subReason, money, moneyType,
				addOrReduce);
	}

	public static void reportMissionFlow(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int level,
			int missionType, int missionId, int rewardResult, int missionTime) {
		record("reportMissionFlow", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				level, missionType, missionId, rewardResult, missionTime);
	}

	public static void reportPlayerExpFlow(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int expChange,
			int beforeLevel, int afterLevel, int time, int reason, int subReason) {
		record("reportPlayerExpFlow", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId,
				openId, expChange, beforeLevel, afterLevel, time, reason, subReason);
	}

	public static void reportRoundFlow(Context context, int gameId, String gameName, String version, int source,
			String mac, int idType, String userId, String gameAppId, int zoneId, String openId, int battleId,
			int battleType, int roundScore, int roundTime, int result, int rank, int gold, int role,
			int resurrection, int control) {
		record("reportRoundFlow", gameId, gameName, version, source, mac, idType, userId, gameAppId, zoneId, openId,
				battleId, battleType, roundScore, roundTime, result, rank, gold, role, resurrection, control);
	}

	public static void reportTVGameEvent(Context context, String gameId, int eventType, String extra) {
		record("reportTVGameEvent", gameId, eventType, extra);
	}
}
