package game.audio;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Key-value store contract. Single reads throw IOException, and readAll and readTotal can also
 * throw ParseException, so callers must handle both.
 */
public interface PrefsStore {
    public HashMap<String, String> getAllEntries();
    public void clearAll();
    public String readText(String key) throws IOException;
    public String readString(String key) throws IOException;
    /**
     * The default is a long, but the result comes back as a String.
     */
    public String readWithDefault(String key, long defaultValue) throws IOException;
    public String readAll() throws IOException, ParseException;
    /**
     * Returns a numeric total and can fail with ParseException as well as IOException.
     */
    public long readTotal() throws IOException, ParseException;
    public void putLong(String key, long value);
    public void delete2(String key);
    public void commit();
    public void remove(String key);
    public void reset();
    public void open();
    public void close();
    public boolean isActive();
    public void flush();
    public boolean hasPending();
    public void init();
    public void setName(String name);
    public void setFlag(boolean enabled);
    public void sync();
    public void setLastSeen(long timestamp);
    public boolean isReady();
    /**
     * Path building can throw IOException, unlike joinPath.
     */
    public String buildPath(String base, String extra1, String extra2) throws IOException;
    public String formatKey(char prefix, String nickname, long timestamp);
    public String formatKeyLong(char prefix, String nickname, long timestamp);
    public String formatKeyWithSuffix(String version, String nickname, long timestamp) throws IOException;
    public String formatKeyRaw(char prefix, String nickname, long timestamp);
    public String formatPair(String accountId, String nickname);
    public String writeFull(char category, long timestamp, long duration, long size, String base, String path, String tier, String tag, String extra1);
    public String formatSpan(long orderId, int index);
    public void setRange(long since, long until);
    public String getName2();
    public String makeId(long timestamp, String nickname, String version);
    public String writeRecord(long timestamp, String address, int amount, int gas, long nonce, long priority, String published, String accountId, String nickname);
    public void recordTimestamp(long local, int gap);
    public String formatTime(long timestamp);
    public String joinPath(String parent, String child);
}
