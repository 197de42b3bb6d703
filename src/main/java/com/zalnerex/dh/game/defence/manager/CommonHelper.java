package com.zalnerex.dh.game.defence.manager;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Platform bridge (network, game server, sign-in, billing, ads, notifications). The server reads throw
 * IOException, and getCurrentTime and getServerTime can also throw ParseException, so callers must handle both.
 */
public interface CommonHelper {
    public HashMap<String, String> getServercheckInfo();
    public void removeAlarm();
    /**
     * Callers must catch IOException from the user data load and save; the raid, occupy, reward
     * and coupon calls below declare no checked exception.
     */
    public String userDataLoad(String code) throws IOException;
    public String userDataSave(String code) throws IOException;
    /**
     * The server time is a long, but the result comes back as a String.
     */
    public String createUser(String nickname, long serverTime) throws IOException;
    public String getCurrentTime() throws IOException, ParseException;
    /**
     * Returns the server time in epoch milliseconds and can fail with ParseException as well as IOException.
     */
    public long getServerTime() throws IOException, ParseException;
    public void submitScoreLeaderBoard(String board, long score);
    public void openUrl(String url);
    public void loginGPGS();
    public void buy(String productId);
    public void loginOut();
    public void getLastSaveTime();
    public void showLeaderboardGPGS();
    public boolean isSignedInGPGS();
    public void exitAds();
    public boolean isNetwork();
    public void sendEmail();
    public void toast(String msg);
    public void showAds(boolean flag);
    public void showRewardAds();
    public void loadGameData(long serverTime);
    /**
     * Sending a chat message can throw IOException, unlike listChatMsg.
     */
    public String sendChatMsg(String msg, String lang, String lastMsgId) throws IOException;
    /**
     * Raid calls select their variant with a single char mode and take the reward date as a
     * String.
     */
    public String listRaidRank(char mode, String rewardDate, long serverTime);
    public String getRaidRank(char mode, String rewardDate, long serverTime);
    public String changeUserNm(String userId, String nickname, long serverTime) throws IOException;
    public String raidReward(char mode, String rewardDate, long serverTime);
    public String listChatMsg(String lang, String lastMsgId);
    public String submitRaid(char mode, long serverTime, long score, long totalPower, String heroIds, String evolves, String reinforces, String prestiges, String etc);
    /**
     * The score is an int here and in submitOccupy, but a long in submitRaid and
     * submitScoreLeaderBoard.
     */
    public void reSubmitOccupy(long serverTime, int score);
    public void saveGameData(long serverTime, long localTimeMillis);
    public String getGamePackageName();
    public String userReward(long serverTime, String type, String code);
    public String submitOccupy(long serverTime, String rewardDate, int level, int totalScore, long playTimeMs, long power, String heroIds, String evolves, String reinforces);
    public void setAlarm(long triggerAtMillis, int id);
    public String getOccupyScore(long serverTime);
    /**
     * CouponSendTask parses the reply as JSON with a "result" key, where "1" means success, and an
     * "error_msg" key.
     */
    public String mobiSend(String couponCode, String couponUserId);
    public String getUserInfo(String userId, String type);
    public String raidCheck(char mode, String userId);
}
