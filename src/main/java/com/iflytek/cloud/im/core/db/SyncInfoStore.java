/*
 * Keeps one sequence id per ID in local_syncinfo_tb and lets it move only forward.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.cloud.im.core.util.StringUtil;

public class SyncInfoStore
{
	private Context context;

	public SyncInfoStore(Context context)
	{
		this.context = context;
	}

	/**
	 * A stored value of 0 means no row yet, so a row is inserted. A larger seqId replaces the
	 * stored one. A smaller or equal one returns true with no write, e.g. stored 10 and incoming 7
	 * stays 10.
	 */
	public boolean saveSeqId(long seqId, String id)
	{
		long oldSeqId = getMaxSeqId(id);
		if (oldSeqId == 0)
		{
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("SEQ_ID", seqId);
			int rc = (int) ImDatabaseHelper.getInstance().insert("local_syncinfo_tb", null, values);
			if (rc > -1)
			{
				return true;
			}
			else
			{
				return false;
			}

		}
		if (oldSeqId < seqId)
		{
			return updateSeqId(seqId, id);

		}

		if (oldSeqId < seqId)
		{
			return false;
		}
		return true;
	}

	private boolean updateSeqId(long seqId, String id)
	{
		ContentValues values = new ContentValues();
		values.put("SEQ_ID", seqId);
		int rc = ImDatabaseHelper.getInstance().update("local_syncinfo_tb", values, "ID=?", new String[]{ id });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	public long getMaxSeqId(String id)
	{
		long seqId = 0;
		// MAX over no matching rows yields NULL, which getLong reads as 0.
		String sql = "SELECT MAX(SEQ_ID) FROM local_syncinfo_tb WHERE ID='" + StringUtil.escapeStringForSql(id) + "'";
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);
		if (cursor != null && cursor.moveToFirst())
		{
			seqId = cursor.getLong(0);
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return seqId;
	}

}
