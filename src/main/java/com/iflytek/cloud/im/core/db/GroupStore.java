/*
 * Caches group records in local_group_list, one row per GID, with member and manager lists stored
 * as JSON array strings. saveGroup acts as an upsert: it looks the GID up through getGroupById and
 * either inserts a full row or delegates to updateGroup, which overwrites list and text columns
 * only when the new value is non-empty. Every read goes through queryGroups, which maps columns by
 * position and decodes the JSON lists with jsonToList.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.entity.group.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupStore
{
	private Context context;

	public GroupStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns TYPE 0 rows, getTemporaryGroups returns TYPE 1 rows, and getAllGroups applies no
	 * filter.
	 */
	public List<Group> getPermanentGroups()
	{
		String sql = "SELECT * FROM local_group_list WHERE TYPE=0";
		return queryGroups(sql);
	}

	public List<Group> getTemporaryGroups()
	{
		String sql = "SELECT * FROM local_group_list WHERE TYPE=1";
		return queryGroups(sql);
	}

	public List<Group> getAllGroups()
	{
		String sql = "SELECT * FROM local_group_list";
		return queryGroups(sql);
	}

	public boolean deleteGroup(String gid)
	{
		// A result of 0, when no row has this GID, still counts as success.
		int rc = ImDatabaseHelper.getInstance().delete("local_group_list", "GID=?", new String[]{ gid });
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	public Group getGroupById(String gid)
	{
		// The GID is escaped and placed inside a quoted literal; if several rows shared a GID,
		// only the first is returned.
		String sql = "SELECT * FROM local_group_list WHERE GID='" + StringUtil.escapeStringForSql(gid) + "'";
		List<Group> list = queryGroups(sql);

		if (list.size() == 0)
		{
			return null;
		}
		return list.get(0);
	}

	public boolean saveGroup(Group group)
	{
		Group local = getGroupById(group.getGid());
		if (local != null)
		{
			return updateGroup(group);
		}

		ContentValues cv = new ContentValues();

		cv.put("GID", group.getGid());
		cv.put("GNAME", group.getgName());
		cv.put("TYPE", group.getType());
		cv.put("OWNER", group.getOwner());
		// Lists are stored as JSON array text, e.g. members a and b become ["a","b"], which
		// jsonToList turns back into a list on read.
		cv.put("MEMBERS", new JSONArray(group.getMemeber()).toString());
		cv.put("MANAGERS", new JSONArray(group.getManagers()).toString());
		cv.put("MAXUSERS", group.getMaxUsers());
		cv.put("ANNOUNCEMENT", group.getAnnouncement());
		cv.put("DESCRIBE", group.getDescribe());

		int rc = (int) ImDatabaseHelper.getInstance().insert("local_group_list", null, cv);
		if (rc > -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Empty or null members, managers, announcement or description are left out of the update, so
	 * the stored values survive; name, owner, type and max users are always written.
	 */
	public boolean updateGroup(Group group)
	{
		ContentValues cv = new ContentValues();
		cv.put("GNAME", group.getgName());
		cv.put("OWNER", group.getOwner());
		cv.put("TYPE", group.getType());
		cv.put("MAXUSERS", group.getMaxUsers());

		List<String> memeber = group.getMemeber();
		List<String> managers = group.getManagers();
		if (memeber != null && memeber.size() != 0)
		{
			cv.put("MEMBERS", new JSONArray(memeber).toString());
		}

		if (managers != null && managers.size() != 0)
		{
			cv.put("MANAGERS", new JSONArray(managers).toString());
		}

		if (!TextUtils.isEmpty(group.getAnnouncement()))
		{
			cv.put("ANNOUNCEMENT", group.getAnnouncement());
		}

		if (!TextUtils.isEmpty(group.getDescribe()))
		{
			cv.put("DESCRIBE", group.getDescribe());
		}

		int rc = ImDatabaseHelper.getInstance().update("local_group_list", cv, "GID=?", new String[]{ group.getGid() });
		if (rc <= -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Reads columns by position 0 to 8 (GID, name, type, owner, members, managers, max users,
	 * announcement, description), so the query must return all nine columns in that order.
	 */
	public List<Group> queryGroups(String sql)
	{
		List<Group> list = new ArrayList<>();
		ImDatabaseHelper db = ImDatabaseHelper.getInstance();
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Group group = new Group();
			group.setGid(cursor.getString(0));
			group.setgName(cursor.getString(1));
			group.setType(cursor.getInt(2));
			group.setOwner(cursor.getString(3));
			List<String> members = jsonToList(cursor.getString(4));
			// If either JSON list of any row fails to parse, the whole query returns an empty list
			// rather than the rows read so far.
			if (members == null)
			{
				list = new ArrayList<>();

				return list;
			}
			group.setMemeber(members);

			List<String> managers = jsonToList(cursor.getString(5));
			if (managers == null)
			{
				list = new ArrayList<>();

				return list;
			}
			group.setManagers(managers);
			group.setMaxUsers(cursor.getInt(6));
			group.setAnnouncement(cursor.getString(7));
			group.setDescribe(cursor.getString(8));
			list.add(group);
			cursor.moveToNext();
		}
		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return list;
	}

	public String getOwnerById(String gid)
	{
		Group group = getGroupById(gid);
		if (group != null)
		{
			return group.getOwner();
		}
		return null;
	}

	public String getGroupName(String gid)
	{
		Group group = getGroupById(gid);
		if (group != null)
		{
			return group.getgName();
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the text is not a JSON array; each element is cast to
	 * String.
	 */
	private List<String> jsonToList(String json)
	{
		try
		{
			JSONArray array = new JSONArray(json);
			List<String> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				String value = (String) array.get(i);
				list.add(value);
			}
			return list;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
