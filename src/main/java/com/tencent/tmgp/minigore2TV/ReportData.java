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
	
	 public static ReportData getInstance(){
		  if(reportData == null)
			  reportData = new ReportData();
		
		  return reportData;
	    }
	
	
	public void reportTVPlayerHDInfo(Context context){ 
	 	Report.reportPlayerHDInfo(context, Const.tvGameId, Const.GameName, Const.Source, Const.Maci, Const.user_id, 
	 			Const.vopenid, null, null, 0, 0, 0.0f, null, 0, null, null, null); 
	 } 
		

	 public void reportPlayerRegister(Context context, String GameSvrIp){ 
		     		 
	     Report.reportPlayerRegister(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id,  
	    		 GameSvrIp, Const.vGameAppid, Const.iZoneAreaID, Const.vopenid);
	 } 
	 

	 public void reportPlayerLogin(Context context, int nLevel, int nLoginType){ 

		Const.vRoleName = Const.name;
		Report.reportPlayerLogin(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
		    		 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, nLevel, Const.PlayerFriendsNum, Const.vRoleID, Const.vRoleName, nLoginType,null);
	 } 


	 public void reportPlayerLogout(Context context, int Level, int onLineTime){ 

		 Const.vRoleName = Const.name;
    	 Report.reportPlayerLogout(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
    			 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, onLineTime, Level, Const.PlayerFriendsNum);
	 }

	 public void reportMoneyFlow(Context context, int iMoney, int Reason, int SubReason, int AddOrReduce, int AfterMoney, int iMoneyType){ 

		 final int Sequence = 0;
    	 Report.reportMoneyFlow(context, Const.tvGameId, Const.GameName, Const.VersionID, Const.Source, Const.Maci, Const.IDType, Const.user_id, 
    			 Const.vGameAppid, Const.iZoneAreaID, Const.vopenid, Sequence, Const.Level, AfterMoney, iMoney, Reason, SubReason, AddOrReduce, iMoneyType);
	 }

	 public void reportItemFlow(Context context, int iGoodsType, int iGoodsId, int Count, int AfterCount, int Reason, int SubReason, int iMoney, int iMoneyType, int AddOrReduce){ 

		 final int Sequence = 0;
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
		 Report.reportTVGameEvent(context, String.valueOf(Const.tvGameId), eventType, extra);
	 }
	 
	 public void reportTVMinigore2Skin(Context context, int SkinId,int SkinPurchaseType,int SkinPriceType,int SkinPrice,int SkinUpgrade,
				int SkinUpgradePrice,int SkinLevel,int InitialWeapon){
		 List<String> l = new ArrayList<String>();
		 l.add(Const.getCurrTime());
		 l.add(""+Const.tvGameId);
		 l.add(Const.GameName);
		 l.add(Util.getAPKChannel(context));
		 l.add(Const.VersionID);
		 l.add(""+Const.Source);
		 l.add(Const.Maci);
		 l.add(""+Const.IDType);
		 l.add(Const.user_id);
		 l.add(""+SkinId);
		 l.add(""+SkinPurchaseType);
		 l.add(""+SkinPriceType);
		 l.add(""+SkinPrice);
		 l.add(""+SkinUpgrade);
		 l.add(""+SkinUpgradePrice);
		 l.add(""+SkinLevel);
		 l.add(""+InitialWeapon);
		 String parsStr = "TVMinigore2Skin|"+Const.MosaicString(l);
		 String returnUrl="";
		 String urlEncode = "";
		 try {
			urlEncode = "TVMinigore2Skin|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
		 String message = "t="+urlEncode+"&c="+sign;
       	 returnUrl = Const.sendGet(Const.http, message);
		 Log.e(TAG, "return:"+returnUrl);
	 }
	 
	 
	 public void reportTVMinigore2Weapon(Context context, int WeaponID,int WeaponPurchaseType,int WeaponPriceType,int WeaponPrice,int WeaponUpgrade,
				int WeaponUpgradePrice,int WeaponLevel,int IDLevel,int ReleaseLevel,int Coin,int Diamond){
		 List<String> l = new ArrayList<String>();
		try {
			l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		 l.add(""+Const.tvGameId);
		 l.add(Const.GameName);
		 l.add(Util.getAPKChannel(context));
		 l.add(Const.VersionID);
		 l.add(""+Const.Source);
		 l.add(Const.Maci);
		 l.add(""+Const.IDType);
		 l.add(Const.user_id);
		 l.add(""+WeaponID);
		 l.add(""+WeaponPurchaseType);
		 l.add(""+WeaponPriceType);
		 l.add(""+WeaponPrice);
		 l.add(""+WeaponUpgrade);
		 l.add(""+WeaponUpgradePrice);
		 l.add(""+WeaponLevel);
		 l.add(""+IDLevel);
		 l.add(""+ReleaseLevel);
		 l.add(""+Coin);
		 l.add(""+Diamond);

		 String parsStr = "TVMinigore2Weapon|"+Const.MosaicString(l);
		 String returnUrl="";
		 String urlEncode = "";
		 try {
			urlEncode = "TVMinigore2Weapon|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 }
		 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
		 String message = "t="+urlEncode+"&c="+sign;
       	 returnUrl = Const.sendGet(Const.http, message);
		 Log.e(TAG, "return:"+returnUrl);
	 }
	 
	 public void reportTVMinigore2Monthcard(Context context){
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 String parsStr = "TVMinigore2Monthcard|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2Monthcard|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }
	 
	 public void reportTVMinigore2MonthcardGet(Context context,int diamondCost){
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 l.add(""+diamondCost);
			 String parsStr = "TVMinigore2MonthcardGet|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2MonthcardGet|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }
	 
	 public void reportTVMinigore2FirstChargeAct(Context context,int FirstChargeActAmount){
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 l.add(""+FirstChargeActAmount);
			 String parsStr = "TVMinigore2FirstChargeAct|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2FirstChargeAct|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }
	 
	 public void reportTVMinigore2FirstCharge(Context context,int FirstChargeType){
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 l.add(""+FirstChargeType);
			 String parsStr = "TVMinigore2FirstCharge|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2FirstCharge|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }

	 public void reportTVMinigore2BestWeaponAct(Context context,int level,int levels){
		 Const.Level = level;
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 l.add(""+level);
			 l.add(""+levels);
			 l.add(Const.Addr);
			 String parsStr = "TVMinigore2BestWeaponAct|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2BestWeaponAct|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }

	 // Maps the cdkey prefix to its source index, -1 if unknown
	 public int getCDKeyScrouce(String cdkey){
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
		 Const.Level = level;
		 List<String> l = new ArrayList<String>();
			try {
				l.add(URLEncoder.encode(Const.getCurrTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 l.add(""+Const.tvGameId);
			 l.add(Const.GameName);
			 l.add(Util.getAPKChannel(context));
			 l.add(Const.VersionID);
			 l.add(""+Const.Source);
			 l.add(Const.Maci);
			 l.add(""+Const.IDType);
			 l.add(Const.user_id);
			 l.add(""+level);
			 l.add("1-40000,2-60");
			 l.add(""+this.getCDKeyScrouce(cdkey));
			 String parsStr = "TVMinigore2CDKEYAct|"+Const.MosaicString(l);
			 String returnUrl="";
			 String urlEncode = "";
			 try {
				urlEncode = "TVMinigore2CDKEYAct|"+URLEncoder.encode(Const.MosaicString(l), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
			 String sign = Const.MD5(parsStr+"SIGN_KEY_PLACEHOLDER");
			 String message = "t="+urlEncode+"&c="+sign;
	       	 returnUrl = Const.sendGet(Const.http, message);
			 Log.e(TAG, "return:"+returnUrl);
	 }
	 
}
