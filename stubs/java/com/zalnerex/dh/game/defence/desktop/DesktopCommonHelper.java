package com.zalnerex.dh.game.defence.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The desktop platform bridge. What this machine does itself is real: network availability, the time (machine clock,
 * epoch ms), toast (logged), openUrl, the package name.
 * Stand-ins for services a desktop lacks:
 * - billing (buy): there is no store, so every purchase is cancelled (unpaid); nothing is granted.
 * - rewarded/banner ads: no video is played; showRewardAds reports the ad as watched, banners show nothing.
 * - sign-in and leaderboards: signing in succeeds locally, submitted scores are kept for the run and logged.
 * - notifications and e-mail (setAlarm, removeAlarm, sendEmail): logged.
 * - the game's server: inherited from {@link GameServerStandIn}.
 */
public class DesktopCommonHelper extends GameServerStandIn {
    private boolean signedIn = false;
    private final ObjectMap<String, Long> leaderBoards = new ObjectMap<>();

    @Override
    public boolean isNetwork() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e != null && e.hasMoreElements()) {
                NetworkInterface ni = e.nextElement();
                if (ni.isUp() && !ni.isLoopback()) return true;
            }
        } catch (SocketException ex) {
            Gdx.app.error("network", "check failed", ex);
        }
        return false;
    }

    @Override
    public long getServerTime() {
        return System.currentTimeMillis();
    }

    @Override
    public String getCurrentTime() {
        return Long.toString(System.currentTimeMillis());
    }

    @Override
    public String getGamePackageName() {
        return gdxGame.packageName;
    }

    @Override
    public void toast(String msg) {
        Gdx.app.log("toast", msg);
    }

    @Override
    public void openUrl(String url) {
        Gdx.net.openURI(url);
    }

    // 결제: 스토어가 없으므로 구매는 취소(미결제)로 끝난다.
    @Override
    public void buy(String productId) {
        Gdx.app.log("billing", "no store on desktop, purchase cancelled: " + productId);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameUtils.getProgressBarDialog().endMsg(GameUtils.getLocaleStr("error.again"), 1.5f, false);
            }
        });
    }

    // 광고: 영상 없이 시청 완료로 알린다.
    @Override
    public void showRewardAds() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                gdxGame.rewardAdsListener.showReward();
            }
        });
    }

    @Override
    public void showAds(boolean flag) {
    }

    @Override
    public void exitAds() {
    }

    @Override
    public boolean isSignedInGPGS() {
        return signedIn;
    }

    @Override
    public void loginGPGS() {
        signedIn = true;
        Gdx.app.log("signIn", "signed in");
    }

    @Override
    public void loginOut() {
        signedIn = false;
        Gdx.app.log("signIn", "signed out");
    }

    @Override
    public void submitScoreLeaderBoard(String board, long score) {
        if (!leaderBoards.containsKey(board) || leaderBoards.get(board) < score) {
            leaderBoards.put(board, score);
        }
        Gdx.app.log("leaderboard", board + " <- " + score);
    }

    @Override
    public void showLeaderboardGPGS() {
        Gdx.app.log("leaderboard", "best scores " + leaderBoards);
    }

    @Override
    public void setAlarm(long triggerAtMillis, int id) {
        Gdx.app.log("alarm", "set " + id + " at " + GameUtils.convertDate(triggerAtMillis, "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void removeAlarm() {
        Gdx.app.log("alarm", "removed");
    }

    @Override
    public void sendEmail() {
        Gdx.app.log("email", "contact requested");
    }
}
