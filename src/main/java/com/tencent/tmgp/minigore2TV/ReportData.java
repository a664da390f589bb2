/*
 * Sends game analytics events for the current player, reading identity and session values from the
 * shared static Const fields, so callers must fill those first. The first group of methods
 * forwards Const values plus the caller's arguments straight to Report. The second group builds an
 * ordered field list headed by the time and player identity, joins it with Const.MosaicString and
 * prefixes an event name. It signs the unencoded text with MD5 plus a fixed key and sends
 * "t=<encoded>&c=<sign>" through Const.sendGet to Const.http on the caller's thread. Some methods
 * also write Const.Level or Const.vRoleName, which later reports read.
 */
package com.tencent.tmgp.minigore2TV;

import android.content.Context;
import android.util.Log;

import com.tencent.common.util.Report;
import com.tencent.tvaddin.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReportData {
	private static String TAG = "ReportData";
	private static ReportData reportData = null;
	
	 /**
	  * Created on the first call and reused afterwards; the object holds no per-instance state,
	  * since every value comes from Const or the arguments.
	  */
	 public static ReportData getInstance(){
		  if(reportData == null)
			  reportData = new ReportData();
		
		  return reportData;
	    }
	
	
	public void reportTVPlayerHDInfo(Context context){ 
	 	// Only the identity values are filled; the remaining Report parameters get null or zero.
	 	Report.reportPlayerHDInfo(context, Const.tvGameId, Const.GameName, Const.Source, Const.Maci, Const.user_id, 
	 			Const.vopenid, null, null, 0, 0, 0.0f, null, 0, null, null, null); 
	 } 
		

	 public void reportPlayerRegister(Context context, String GameSvrIp){ 
		     		 
	     Report.reportPlayerRegister(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id,  
	    		 GameSvrIp, Const.vGameAppid, Const.iZoneAreaID, Const.vopenid);
	 } 
	 

	 public void reportPlayerLogin(Context context, int nLevel, int nLoginType){ 

		// Copies Const.name into Const.vRoleName before reporting, so the role name sent is the
		// player's current name; reportPlayerLogout does the same.
		Const.vRoleName = Const.name;
		Report.reportPlayerLogin(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
		    		 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, nLevel, Const.PlayerFriendsNum, Const.vRoleID, Const.vRoleName, nLoginType,null);
	 } 


	 public void reportPlayerLogout(Context context, int Level, int onLineTime){ 

		 Const.vRoleName = Const.name;
    	 // Report receives onLineTime before Level, the reverse of this method's parameter order.
    	 Report.reportPlayerLogout(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
    			 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, onLineTime, Level, Const.PlayerFriendsNum);
	 }

	 public void reportMoneyFlow(Context context, int iMoney, int Reason, int SubReason, int AddOrReduce, int AfterMoney, int iMoneyType){ 

		 // Sequence is always sent as 0.
		 final int Sequence = 0;
    	 // Report receives Sequence, then Const.Level, then AfterMoney ahead of iMoney, so the
    	 // library's order differs from this method's parameters.
    	 Report.reportMoneyFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
    			 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, Sequence, Const.Level, AfterMoney, iMoney, Reason, SubReason, AddOrReduce, iMoneyType);
	 }

	 public void reportItemFlow(Context context, int iGoodsType, int iGoodsId, int Count, int AfterCount, int Reason, int SubReason, int iMoney, int iMoneyType, int AddOrReduce){ 

		 final int Sequence = 0;
    	 // Here Const.Level goes before Sequence, the opposite of reportMoneyFlow.
    	 Report.reportItemFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
    			 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, Const.Level, Sequence, iGoodsType, iGoodsId, Count, AfterCount, Reason, SubReason, iMoney, iMoneyType, AddOrReduce);
	 }

	 public void reportMissionFlow(Context context, int missionType, int missionID, int RewardResult, int missionTime){ 

		 Report.reportMissionFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
				 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, Const.Level, missionType, missionID, RewardResult, missionTime);
	 }

	 public void reportTVPlayerExpFlow(Context context, int ExpChange, int BeforeLevel, int AfterLevel, int Time, int Reason, int SubReason){ 

		 Report.reportPlayerExpFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
				 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, ExpChange, BeforeLevel, AfterLevel, Time, Reason, SubReason);
	 }
	 
	 public void reportRoundFlow(Context context, int BattleID, int BattleType, int RoundScore, int RoundTime, int Result, int Rank, int Gold, int Role, int Resurrection, int Control){ 

		 Report.reportRoundFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
				 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, BattleID, BattleType, RoundScore, RoundTime, Result, Rank, Gold, Role, Resurrection, Control);
	 }

	 public void reportTVGameEvent(Context context, int eventType, String extra){
		 // The game id is turned into a string here, unlike the other Report calls, which pass it
		 // as a number.
		 Report.reportTVGameEvent(context, String.valueOf(Const.tvGameId), eventType, extra);
	 }
	 
	 public void reportTVMinigore2Skin(Context context, int SkinId,int SkinPurchaseType,int SkinPriceType,int SkinPrice,int SkinUpgrade,
				int SkinUpgradePrice,int SkinLevel,int InitialWeapon){
		 List<String> fields = new ArrayList<String>();
		 // The time is added as returned, without the URL encoding the other custom reports apply
		 // to this field.
		 fields.add(Const.getCurrTime());
		 fields.add(""+Const.tvGameId);
		 fields.add(Const.GameName);
		 fields.add(Util.getAPKChannel(context));
		 fields.add(Const.VersionID);
		 fields.add(""+Const.Source);
		 fields.add(Const.Maci);
		 fields.add(""+Const.IDType);
		 fields.add(Const.user_id);
		 fields.add(""+SkinId);
		 fields.add(""+SkinPurchaseType);
		 fields.add(""+SkinPriceType);
		 fields.add(""+SkinPrice);
		 fields.add(""+SkinUpgrade);
		 fields.add(""+SkinUpgradePrice);
		 fields.add(""+SkinLevel);
		 fields.add(""+InitialWeapon);
		 // The signed text is the event name, a pipe, then the joined fields before URL encoding.
		 // The server has to decode the t value before checking it against c.
		 String parsStr = "TVMinigore2Skin|"+Const.MosaicString(fields);
		 String response="";
		 String urlEncode = "";
		 try {
			// Only the joined fields are encoded; the event name and its pipe are sent as they
			// are. If encoding throws, urlEncode stays empty and the request carries "t=" with a
			// valid sign.
			urlEncode = "TVMinigore2Skin|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
		 String message = "t="+urlEncode+"&c="+sign;
       	 // Runs on the caller's thread and only logs the response; nothing is returned or retried.
       	 response = Const.sendGet(Const.http, message);
		 Log.e(TAG, "return:"+response);
	 }
	 
	 
	 public void reportTVMinigore2Weapon(Context context, int WeaponID,int WeaponPurchaseType,int WeaponPriceType,int WeaponPrice,int WeaponUpgrade,
				int WeaponUpgradePrice,int WeaponLevel,int IDLevel,int ReleaseLevel,int Coin,int Diamond){
		 List<String> fields = new ArrayList<String>();
		try {
			// The time is URL-encoded while the list is built, and encoded again with the whole
			// list later. So both the signed text and the sent value hold the once-encoded time.
			fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		 fields.add(""+Const.tvGameId);
		 fields.add(Const.GameName);
		 fields.add(Util.getAPKChannel(context));
		 fields.add(Const.VersionID);
		 fields.add(""+Const.Source);
		 fields.add(Const.Maci);
		 fields.add(""+Const.IDType);
		 fields.add(Const.user_id);
		 fields.add(""+WeaponID);
		 fields.add(""+WeaponPurchaseType);
		 fields.add(""+WeaponPriceType);
		 fields.add(""+WeaponPrice);
		 fields.add(""+WeaponUpgrade);
		 fields.add(""+WeaponUpgradePrice);
		 fields.add(""+WeaponLevel);
		 fields.add(""+IDLevel);
		 fields.add(""+ReleaseLevel);
		 fields.add(""+Coin);
		 fields.add(""+Diamond);

		 // Field order must match what the server expects for this event: the nine shared header
		 // fields, then the weapon values in parameter order.
		 String parsStr = "TVMinigore2Weapon|"+Const.MosaicString(fields);
		 String response="";
		 String urlEncode = "";
		 try {
			urlEncode = "TVMinigore2Weapon|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 }
		 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
		 String message = "t="+urlEncode+"&c="+sign;
       	 response = Const.sendGet(Const.http, message);
		 Log.e(TAG, "return:"+response);
	 }
	 
	 public void reportTVMinigore2Monthcard(Context context){
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 // The month-card event carries only the nine shared header fields.
			 String parsStr = "TVMinigore2Monthcard|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2Monthcard|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }
	 
	 public void reportTVMinigore2MonthcardGet(Context context,int diamondCost){
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 // diamondCost is the only field added after the shared header.
			 fields.add(""+diamondCost);
			 String parsStr = "TVMinigore2MonthcardGet|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2MonthcardGet|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }
	 
	 public void reportTVMinigore2FirstChargeAct(Context context,int FirstChargeActAmount){
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 fields.add(""+FirstChargeActAmount);
			 String parsStr = "TVMinigore2FirstChargeAct|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2FirstChargeAct|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }
	 
	 public void reportTVMinigore2FirstCharge(Context context,int FirstChargeType){
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 fields.add(""+FirstChargeType);
			 String parsStr = "TVMinigore2FirstCharge|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2FirstCharge|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }

	 public void reportTVMinigore2BestWeaponAct(Context context,int level,int levels){
		 // Overwrites the shared Const.Level, which later Report calls such as reportMoneyFlow
		 // also send.
		 Const.Level = level;
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 fields.add(""+level);
			 fields.add(""+levels);
			 // Const.Addr is sent as the last field as it stands; no null check is made here.
			 fields.add(Const.Addr);
			 String parsStr = "TVMinigore2BestWeaponAct|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2BestWeaponAct|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }

	 // Maps the cdkey prefix to its source index, -1 if unknown
	 public int getCDKeyScrouce(String cdkey){
			// indexOf(...)==0 tests for a prefix, and the first match wins. For "kj123", "ls"
			// fails and "kj" matches at 0, giving 1. A cdkey under two characters or with an
			// unlisted prefix gives -1, and a null cdkey throws.
			return cdkey.indexOf("ls")==0?0:
				cdkey.indexOf("kj")==0?1:
				cdkey.indexOf("kk")==0?2:
				cdkey.indexOf("tc")==0?3:
				cdkey.indexOf("ch")==0?4:
				cdkey.indexOf("hx")==0?5:
				cdkey.indexOf("xm")==0?6:
				cdkey.indexOf("sn")==0?7:
				cdkey.indexOf("xp")==0?8:
				cdkey.indexOf("sp")==0?9:
				cdkey.indexOf("gw")==0?10:
				cdkey.indexOf("db")==0?11:
				cdkey.indexOf("sf")==0?12:
				cdkey.indexOf("qp")==0?13:
				cdkey.indexOf("cw")==0?14:
				-1;
		}
	 public void reportTVMinigore2CDKEYAct(Context context,int level,String cdkey){
		 // Like reportTVMinigore2BestWeaponAct, this updates the shared Const.Level before
		 // building the fields.
		 Const.Level = level;
		 List<String> fields = new ArrayList<String>();
			try {
				fields.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 fields.add(""+Const.tvGameId);
			 fields.add(Const.GameName);
			 fields.add(Util.getAPKChannel(context));
			 fields.add(Const.VersionID);
			 fields.add(""+Const.Source);
			 fields.add(Const.Maci);
			 fields.add(""+Const.IDType);
			 fields.add(Const.user_id);
			 fields.add(""+level);
			 // A fixed field, sent unchanged with every CD-key report.
			 fields.add("1-40000,2-60");
			 // The source index from getCDKeyScrouce is sent as text, so an unknown prefix arrives
			 // as "-1".
			 fields.add(""+this.getCDKeyScrouce(cdkey));
			 String parsStr = "TVMinigore2CDKEYAct|"+Const.MosaicString(fields);
			 String response="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2CDKEYAct|"+URLEncoder.encode(Const.MosaicString(fields), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 response = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+response);
	 }
	 
}
