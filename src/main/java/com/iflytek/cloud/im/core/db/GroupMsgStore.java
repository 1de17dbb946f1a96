/*
 * Persists group notification messages in local_group_msg_tb through the shared ImDatabaseHelper
 * singleton, one row per MSG_ID. Saving flattens a message into columns plus a CONTENT string from
 * local2String. Reads rebuild each object by parsing CONTENT with its MSG_TYPE and then overlaying
 * the read and handle columns. Status changes are plain in-place updates: STATUS moves from 0 to 1
 * in bulk, and HANDLE_STATUS is set per message.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.utils.ParseMsg;

import java.util.ArrayList;

public class GroupMsgStore
{
	private Context context;

	public GroupMsgStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns every stored group message newest first; rows with the same SEND_TIME are ordered by
	 * SEQ_ID, highest first.
	 */
	public ArrayList<GroupMsgContent> getAllMessages() throws SQLiteException
	{
		String sql = "SELECT * FROM local_group_msg_tb ORDER BY SEND_TIME DESC, SEQ_ID DESC";
		return queryMessages(sql);
	}

	/**
	 * Inserts msg only when no row with its MSG_ID exists; a duplicate returns false and leaves
	 * the stored row, including its STATUS and HANDLE_STATUS, unchanged.
	 */
	public boolean saveMessage(GroupMsgContent msg)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("MSG_ID", msg.getCMsgID());
		contentValues.put("SEND_TIME", msg.getSendTime());
		contentValues.put("RECV_TYPE", msg.getRecvType());
		contentValues.put("SENDER", msg.getSender());
		contentValues.put("STATUS", msg.getHasRead());
		contentValues.put("SEQ_ID", msg.getSeqID());
		contentValues.put("RECEIVER", msg.getReceiver());
		contentValues.put("MSG_TYPE", msg.getgMsgType());
		contentValues.put("HANDLE_STATUS", msg.getHandleStatus());
		contentValues.put("CONTENT", msg.local2String());
		if (!hasMessage(msg.getCMsgID()))
		{
			int rc = (int) ImDatabaseHelper.getInstance().insert("local_group_msg_tb", null, contentValues);
			return rc > -1;
		}
		else
		{
			return false;
		}

	}

	public boolean deleteAllMessages()
	{
		// The clause '1'=? bound to "1" matches every row, so this clears the whole table; any
		// result from 0 up counts as success.
		int rc = ImDatabaseHelper.getInstance().delete("local_group_msg_tb", "'1'=?", new String[]{ "1" });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	public ArrayList<GroupMsgContent> getUnreadMessages() throws SQLiteException
	{
		// Unread rows (STATUS 0) come back oldest first, the reverse of getAllMessages.
		String sql = "SELECT * FROM local_group_msg_tb WHERE STATUS=0 ORDER BY SEND_TIME ASC, SEQ_ID ASC";
		return queryMessages(sql);
	}

	public boolean markAllRead()
	{
		ContentValues values = new ContentValues();
		values.put("STATUS", 1);
		// Only rows still at 0 are touched; the result is true even when zero rows matched.
		int rc = ImDatabaseHelper.getInstance().update("local_group_msg_tb", values, "STATUS=?", new String[]{ "0" });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Writes HANDLE_STATUS 1, where markIgnored writes 2 and markExpired writes 3; an unknown
	 * msgId updates nothing, yet a result of 0 still returns true.
	 */
	public boolean markHandled(String msgId)
	{
		ContentValues values = new ContentValues();
		values.put("HANDLE_STATUS", 1);
		int rc = ImDatabaseHelper.getInstance().update("local_group_msg_tb", values, "MSG_ID=?", new String[]{ msgId });
		if (rc > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean markIgnored(String MsgId)
	{
		ContentValues values = new ContentValues();
		values.put("HANDLE_STATUS", 2);
		int rc = ImDatabaseHelper.getInstance().update("local_group_msg_tb", values, "MSG_ID=?", new String[]{ MsgId });
		if (rc > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean markExpired(String MsgId)
	{
		ContentValues values = new ContentValues();
		values.put("HANDLE_STATUS", 3);
		int rc = ImDatabaseHelper.getInstance().update("local_group_msg_tb", values, "MSG_ID=?", new String[]{ MsgId });
		if (rc > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public GroupMsgContent getLatestMessage()
	{
		// Rows are sorted ascending and the cursor jumps to the last one, so the result is the row
		// with the greatest SEND_TIME, ties broken by the greatest SEQ_ID. Only CONTENT and
		// MSG_TYPE are selected, and an empty table yields null.
		String sql = "SELECT CONTENT,MSG_TYPE FROM local_group_msg_tb ORDER BY SEND_TIME ASC, SEQ_ID ASC";
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);

		GroupMsgContent message = null;

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToLast();
			message = ParseMsg.parse2GroupMsgContent(cursor.getString(0), cursor.getInt(1));
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return message;
	}

	/**
	 * Columns are read by position: 4 and 5 go to the parser as content and type, 6 becomes the
	 * read flag and 9 the handle status, so a change to the table's column order breaks these
	 * reads.
	 */
	private ArrayList<GroupMsgContent> queryMessages(String sql)
	{
		ArrayList<GroupMsgContent> list = new ArrayList<>();
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();

		while (!cursor.isAfterLast())
		{
			GroupMsgContent message = ParseMsg.parse2GroupMsgContent(cursor.getString(4), cursor.getInt(5));

			// The row's columns override the parsed fields because STATUS and HANDLE_STATUS are
			// updated in place later, while CONTENT keeps the values from when the message was
			// saved.
			message.setgMsgType(cursor.getInt(5));
			message.setHasRead(cursor.getInt(6));
			message.setHandleStatus(cursor.getInt(9));
			list.add(message);
			cursor.moveToNext();
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return list;
	}

	public boolean hasMessage(String MsgId)
	{
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.query("local_group_msg_tb", null, "MSG_ID=?", new String[]{ MsgId }, null, null, null);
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
}
