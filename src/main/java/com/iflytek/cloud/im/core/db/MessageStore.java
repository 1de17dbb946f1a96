/*
 * Stores chat messages in local_msg_tb, one row per MSG_ID, with CHAT_ID naming the conversation
 * each belongs to. saveMessage derives CHAT_ID from the receive type and the current user id in
 * Preferences, then inserts the row or falls through to updateMessage for an existing MSG_ID. All
 * list reads go through queryMessages, which parses CONTENT as JSON, picks TipMsg or
 * CommonMsgContent by its tipType field, and overlays the state, read flag and sequence id kept in
 * separate columns. Other methods update those columns in place for read marks, send state and
 * server sync.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.utils.ParseMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore
{
	private Context context;

	public MessageStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the whole conversation oldest first; the chat id is escaped into a quoted literal.
	 */
	public ArrayList<MessageContent> getMessagesByChat(String id) throws SQLiteException
	{
		String sql = "SELECT * FROM local_msg_tb WHERE CHAT_ID='" + StringUtil.escapeStringForSql(id) + "' ORDER BY SEND_TIME ASC, SEQ_ID ASC";
		return queryMessages(sql);
	}

	/**
	 * Pages backwards through a conversation. With no message, it returns the newest count rows;
	 * otherwise it returns up to count rows whose SEQ_ID is below the message's, newest first in
	 * both cases. For example, count 20 and a message with SEQ_ID 100 return the next 20 older
	 * rows, from SEQ_ID 99 downward where present.
	 */
	public ArrayList<MessageContent> loadMessagesBefore(String id, int count, MessageContent message)
			throws SQLiteException
	{
		// The literal's closing quote is left off here and supplied by each of the two query
		// variants below.
		String sql = "SELECT * FROM local_msg_tb WHERE CHAT_ID='" + StringUtil.escapeStringForSql(id);
		String firstSql = sql + "' ORDER BY SEND_TIME DESC, SEQ_ID DESC LIMIT " + count;
		if (message == null)
		{
			return queryMessages(firstSql);
		}
		else
		{
			String prevSql =
					sql + "' AND SEQ_ID<" + message.getSeqID() + " ORDER BY SEND_TIME DESC, SEQ_ID DESC LIMIT "
							+ count;
			return queryMessages(prevSql);
		}
	}

	public ArrayList<MessageContent> getUnreadByChat(String id) throws SQLiteException
	{
		String sql =
				"SELECT * FROM local_msg_tb WHERE STATUS=0 AND CHAT_ID='" + StringUtil.escapeStringForSql(id)
						+ "' ORDER BY SEND_TIME ASC, SEQ_ID ASC";
		return queryMessages(sql);
	}

	public List<String> getChatIds()
	{
		// GROUP BY returns each distinct CHAT_ID once.
		String sql = "SELECT CHAT_ID FROM local_msg_tb GROUP BY CHAT_ID";
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);
		List<String> list = new ArrayList<>();
		cursor.moveToFirst();

		while (!cursor.isAfterLast())
		{
			String id = cursor.getString(0);
			list.add(id);
			cursor.moveToNext();
		}
		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return list;
	}

	/**
	 * The cursor walks to the last row of the ascending order, so the result is the conversation's
	 * latest message by SEND_TIME, then SEQ_ID. A nonzero tipType gives a TipMsg, otherwise a
	 * CommonMsgContent; unlike queryMessages, no state or read columns are applied. An empty
	 * conversation or unparsable CONTENT yields null.
	 */
	public MessageContent getLastMessage(String chatId)
	{
		String sql = "SELECT CONTENT FROM local_msg_tb WHERE CHAT_ID='" + StringUtil.escapeStringForSql(chatId)
				+ "' ORDER BY SEND_TIME ASC, SEQ_ID ASC";
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);

		MessageContent message = null;

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				if (cursor.isLast())
				{
					try
					{
						JSONObject obj = new JSONObject(cursor.getString(0));
						int tipType = obj.optInt("tipType");
						if (tipType != 0)
						{
							message = ParseMsg.parse2TipMsg(cursor.getString(0));
						}
						else
						{
							message = ParseMsg.parse2CommonContent(cursor.getString(0));
						}

						if (!cursor.isClosed())
						{
							cursor.close();
						}

						break;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						if (!cursor.isClosed())
						{
							cursor.close();
						}
					}
				}
				cursor.moveToNext();
			}
			if (!cursor.isClosed())
			{
				cursor.close();
			}
		}

		return message;
	}

	/**
	 * Inserts a new MSG_ID; otherwise it rewrites the existing row through updateMessage, which
	 * leaves OTHER_SIDE_READED as stored. CONTENT is set only for CommonMsgContent and TipMsg.
	 */
	public boolean saveMessage(MessageContent message)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("MSG_ID", message.getCMsgID());
		contentValues.put("SEND_TIME", message.getSendTime());
		contentValues.put("REC_TYPE", message.getRecvType());
		// Receive type 1 uses the receiver as CHAT_ID. Otherwise both directions land in one
		// conversation: whether the current user A sends to B or B sends to A, CHAT_ID is B.
		// getSender must not be null here.
		if (message.getRecvType() == 1)
		{
			contentValues.put("CHAT_ID", message.getReceiver());
		}
		else
		{//单聊消息的chatId都表示聊天对象的id，与具体消息的发送方接收方无关
			if (message.getSender().equals(Preferences.getInstance().getString("CURRENT_USER_ID", null)))
			{
				contentValues.put("CHAT_ID", message.getReceiver());
			}
			else
			{
				contentValues.put("CHAT_ID", message.getSender());
			}
		}

		contentValues.put("SENDER", message.getSender());
		contentValues.put("STATUS", message.getHasRead());
		contentValues.put("STATE", message.getState());
		contentValues.put("SEQ_ID", message.getSeqID());
		contentValues.put("OTHER_SIDE_READED", message.getOtherSideRead());
		if (message instanceof CommonMsgContent)
		{
			contentValues.put("CONTENT", message.local2String());
			LogDebug.d("ContentValues", "insertLocalMsg: local2string:" + message.local2String());
		}
		else if (message instanceof TipMsg)
		{
			contentValues.put("CONTENT", message.local2String());
		}

		boolean exist = hasMessageId(message.getCMsgID());
		int rc = -1;
		if (!exist)
		{
			rc = (int) ImDatabaseHelper.getInstance().insert("local_msg_tb", null, contentValues);
			return rc > -1;
		}
		else
		{
			return updateMessage(message);
		}

	}

	/**
	 * Returns false without writing when the MSG_ID is not stored.
	 */
	public boolean updateMessageState(String msgId, int msgState)
	{
		boolean updateResult = false;
		if (hasMessageId(msgId))
		{
			ContentValues values = new ContentValues();
			values.put("STATE", msgState);
			int rc =
					ImDatabaseHelper.getInstance().update("local_msg_tb", values, "MSG_ID=?", new String[]{ msgId });
			if (rc > -1)
			{
				updateResult = true;
			}
		}
		return updateResult;
	}

	/**
	 * Sets STATUS 1 on every row of the chat with SEQ_ID up to and including seqId; e.g. seqId 50
	 * marks 50 and below and leaves 51 unread.
	 */
	public boolean markReadUpTo(String id, long seqId)
	{
		ContentValues values = new ContentValues();
		values.put("STATUS", 1);
		String seqIdStr = "" + seqId;
		int rc =
				ImDatabaseHelper.getInstance().update("local_msg_tb", values, "CHAT_ID=? AND SEQ_ID<=?",
						new String[]{ id, seqIdStr });
		if (rc > -1)
		{
			return true;
		}

		return false;
	}

	public boolean markAllChatRead(String id)
	{
		ContentValues values = new ContentValues();
		values.put("STATUS", 1);
		int rc = ImDatabaseHelper.getInstance().update("local_msg_tb", values, "CHAT_ID=?", new String[]{ id });
		if (rc > -1)
		{
			return true;
		}

		return false;
	}

	/**
	 * Replaces the sequence id, send time and state of one row, so later sorts by SEND_TIME and
	 * SEQ_ID place it by these new values.
	 */
	public boolean updateMessageSync(String msgId, long seqId, long sendTime, int newState)
	{
		ContentValues values = new ContentValues();
		values.put("SEQ_ID", seqId);
		values.put("SEND_TIME", sendTime);
		values.put("STATE", newState);
		int rc = ImDatabaseHelper.getInstance().update("local_msg_tb", values, "MSG_ID=?", new String[]{ msgId });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Turns every STATE 1 row in the table back to 0, across all conversations.
	 */
	public boolean resetSendingState()
	{
		ContentValues values = new ContentValues();
		values.put("STATE", 0);
		int rc = ImDatabaseHelper.getInstance().update("local_msg_tb", values, "STATE=?", new String[]{ "1" });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * The WHERE clause excludes rows already at 1, so only rows still at 0 are rewritten.
	 */
	public boolean markOtherSideRead(String id, long seqId)
	{
		ContentValues values = new ContentValues();
		values.put("OTHER_SIDE_READED", 1);
		String seqidStr = "" + seqId;
		int rc =
				ImDatabaseHelper.getInstance().update("local_msg_tb", values,
						"CHAT_ID=? AND SEQ_ID<=? AND OTHER_SIDE_READED=0", new String[]{ id, seqidStr });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	public MessageContent getMessageById(String msgId)
	{
		MessageContent message = null;
		// The existence check avoids running the literal query for unknown ids; null comes back
		// when the id is absent or its content fails to parse.
		if (hasMessageId(msgId))
		{
			String sql = "SELECT * FROM local_msg_tb WHERE MSG_ID='" + StringUtil.escapeStringForSql(msgId) + "'";

			ArrayList<MessageContent> contents = queryMessages(sql);
			if (contents.size() > 0)
			{
				message = contents.get(0);
			}
		}
		return message;
	}

	public boolean deleteChatMessages(String id)
	{
		int rc = ImDatabaseHelper.getInstance().delete("local_msg_tb", "CHAT_ID=?", new String[]{ id });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Columns are read by position: 4 holds the JSON content, 6 the read flag, 7 the state, 8 the
	 * sequence id and 9 the other-side flag, so the query must return the full row in table order.
	 */
	private ArrayList<MessageContent> queryMessages(String sql)
	{
		ArrayList<MessageContent> list = new ArrayList<>();
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();

		while (!cursor.isAfterLast())
		{
			try
			{
				JSONObject obj = new JSONObject(cursor.getString(4));
				int state = cursor.getInt(7);
				int hasRead = cursor.getInt(6);
				long seqId = cursor.getLong(8);
				int otherSideRead = cursor.getInt(9);
				// optInt yields 0 when tipType is absent, so content without it is treated as a
				// common message; the other-side flag is applied only to that type.
				int tipType = obj.optInt("tipType");
				if (tipType != 0)
				{
					TipMsg tipMsg = ParseMsg.parse2TipMsg(cursor.getString(4));
					tipMsg.setState(state);
					tipMsg.setHasRead(hasRead);
					tipMsg.setSeqID(seqId);
					list.add(tipMsg);
				}
				else
				{
					CommonMsgContent message = ParseMsg.parse2CommonContent(cursor.getString(4));
					message.setState(state);
					message.setHasRead(hasRead);
					message.setSeqID(seqId);
					message.setOtherSideRead(otherSideRead);
					list.add(message);
				}

			}
			catch (JSONException e)
			{
				// A row whose content is not valid JSON is skipped, and the loop goes on with the
				// next row.
				e.printStackTrace();
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return list;
	}

	public boolean hasMessageId(String msgId)
	{
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.query("local_msg_tb", null, "MSG_ID=?", new String[]{ msgId }, null, null, null);
		int count = cursor.getCount();

		boolean result = false;

		if (count > 0)
		{
			result = true;
		}
		if (!cursor.isClosed())
		{
			cursor.close();
		}
		return result;
	}

	/**
	 * Rewrites every column saveMessage writes except MSG_ID and OTHER_SIDE_READED, recomputing
	 * CHAT_ID the same way.
	 */
	private boolean updateMessage(MessageContent message)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("SEND_TIME", message.getSendTime());
		contentValues.put("REC_TYPE", message.getRecvType());
		if (message.getRecvType() == 1)
		{
			contentValues.put("CHAT_ID", message.getReceiver());
		}
		else
		{//单聊消息的chatId都表示聊天对象的id，与具体消息的发送方接收方无关
			if (message.getSender().equals(Preferences.getInstance().getString("CURRENT_USER_ID", null)))
			{
				contentValues.put("CHAT_ID", message.getReceiver());
			}
			else
			{
				contentValues.put("CHAT_ID", message.getSender());
			}
		}

		if (message instanceof CommonMsgContent)
		{
			contentValues.put("CONTENT", message.local2String());
		}
		else if (message instanceof TipMsg)
		{
			contentValues.put("CONTENT", message.local2String());
		}
		contentValues.put("SENDER", message.getSender());
		contentValues.put("STATUS", message.getHasRead());
		contentValues.put("STATE", message.getState());
		contentValues.put("SEQ_ID", message.getSeqID());

		int rc =
				ImDatabaseHelper.getInstance().update("local_msg_tb", contentValues, "MSG_ID=?",
						new String[]{ message.getCMsgID() });
		if (rc > -1)
		{
			return true;
		}
		return false;

	}
}
