// Stand-in for the chat SDK's conversation (com.easemob.chat.EMConversation, 2.x API as this app calls it).
package com.easemob.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages with one peer, kept in the logged-in user's SQLite DB; getAllMessages holds the ones
 * loaded so far (at first the newest and the unread ones, which are the newest, so that reading
 * each loaded message reads them all; earlier ones as loadMoreMsgFromDB brings them).
 */
public class EMConversation {
    private static final String[] COLUMNS = {"unread", "json"};
    private final String username;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String username) {
        this.username = username;
        SQLiteDatabase db = db();
        if (db != null) unread = (int) DatabaseUtils.queryNumEntries(db, "msg", "peer=? AND unread=1", new String[]{username});
        messages.addAll(load(null, Math.max(1, unread)));
    }

    private static SQLiteDatabase db() {
        return EMChatManager.getInstance().db;
    }

    public String getUserName() {
        return username;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /** All messages with this peer on the device, loaded or not. */
    public int getAllMsgCount() {
        SQLiteDatabase db = db();
        return db == null ? messages.size() : (int) DatabaseUtils.queryNumEntries(db, "msg", "peer=?", new String[]{username});
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadMsgCount() {
        return unread;
    }

    public EMMessage getMessage(int position, boolean markAsRead) {
        EMMessage m = messages.get(position);
        if (markAsRead && m.unread) {
            m.unread = false;
            unread--;
            save(m);
            EMChatManager.getInstance().ack(m, "read");
        }
        return m;
    }

    /** Marks every message of this peer read, loaded or not, and sends the peer read acks. */
    public void markAllMessagesAsRead() {
        SQLiteDatabase db = db();
        if (db != null) {
            Cursor c = db.query("msg", COLUMNS, "peer=? AND unread=1", new String[]{username}, null, null, "_id");
            while (c.moveToNext()) EMChatManager.getInstance().ack(parse(c), "read");
            c.close();
            ContentValues v = new ContentValues();
            v.put("unread", 0);
            db.update("msg", v, "peer=?", new String[]{username});
        }
        for (EMMessage m : messages) m.unread = false;
        unread = 0;
    }

    /** Loads up to pageSize messages older than startMsgId (the newest ones if null) in front of the loaded ones. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> list = load(startMsgId, pageSize);
        messages.addAll(0, list);
        return list;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    public void removeMessage(String msgId) {
        for (EMMessage m : messages) {
            if (m.msgId.equals(msgId)) {
                messages.remove(m);
                if (m.unread) unread--;
                break;
            }
        }
        SQLiteDatabase db = db();
        if (db != null) db.delete("msg", "msgid=?", new String[]{msgId});
    }

    void add(EMMessage m) {
        messages.add(m);
        if (m.unread) unread++;
        save(m);
    }

    void clear() {
        messages.clear();
        unread = 0;
        SQLiteDatabase db = db();
        if (db != null) db.delete("msg", "peer=?", new String[]{username});
    }

    private List<EMMessage> load(String startMsgId, int count) {
        List<EMMessage> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return list;
        Cursor c = startMsgId == null
                ? db.query("msg", COLUMNS, "peer=?", new String[]{username}, null, null, "_id DESC", String.valueOf(count))
                : db.query("msg", COLUMNS, "peer=? AND _id<(SELECT _id FROM msg WHERE msgid=?)",
                new String[]{username, startMsgId}, null, null, "_id DESC", String.valueOf(count));
        while (c.moveToNext()) list.add(0, parse(c));
        c.close();
        return list;
    }

    static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT UNIQUE, peer TEXT, unread INTEGER, json TEXT)");
    }

    static List<String> peers() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return list;
        Cursor c = db.query(true, "msg", new String[]{"peer"}, null, null, null, null, null, null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    static EMMessage find(String msgId) {
        SQLiteDatabase db = db();
        if (db == null) return null;
        Cursor c = db.query("msg", COLUMNS, "msgid=?", new String[]{msgId}, null, null, null);
        EMMessage m = c.moveToNext() ? parse(c) : null;
        c.close();
        return m;
    }

    /** Inserts the message or updates its row (a resent message keeps its place). */
    static void save(EMMessage m) {
        SQLiteDatabase db = db();
        if (db == null) return;
        ContentValues v = new ContentValues();
        v.put("msgid", m.msgId);
        v.put("peer", m.peer());
        v.put("unread", m.unread ? 1 : 0);
        v.put("json", m.toJson().toString());
        if (db.update("msg", v, "msgid=?", new String[]{m.msgId}) == 0) db.insert("msg", null, v);
    }

    private static EMMessage parse(Cursor c) {
        try {
            EMMessage m = EMMessage.fromJson(new JSONObject(c.getString(1)));
            m.unread = c.getInt(0) == 1;
            return m;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
