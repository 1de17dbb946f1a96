/*
 * Models a chat group that can be built from separate values or from a server JSON object. The
 * JSON constructor accepts two shapes: a detailed one nested under "info" that carries member and
 * manager uid arrays, and a flat summary that carries a size but no lists. The public string
 * constants give the JSON keys the constructors read, plus further keys for invitation and
 * application payloads.
 */
package com.iflytek.cloud.im.entity.group;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {
	public static final String GNAME = "gname";
	public static final String GID = "gid";
	public static final String TYPE = "type";
	public static final String OWNER = "owner";
	public static final String MANAGERS = "managers";
	public static final String MEMBERS = "members";
	public static final String MAXUSERS = "maxUsers";
	public static final String ANNOUNCEMENT = "announcement";
	public static final String DESCRIBE = "describe";
	public static final String SIZE = "size";

	private String gname;
	private String gid;
	private int type;
	private String owner;
	private int maxUsers;
	private List<String> members;// uid
	private List<String> managers;// uid
	private String announcement;// 群组公告
	private String describe;// 群描述
	private int size;// 群人数

	public static final String INVITER = "inviter"; // 邀请人
	public static final String INVITEE = "invitee"; // 被邀请人
	public static final String APPLICANT = "applicant"; // 申请人
	public static final String MSG = "msg";// 回复信息
	public static final String OPER = "oper";

	public Group() {

	}

	/**
	 * Announcement and describe are set only when non-empty, and size only when non-zero, so an
	 * empty string or 0 leaves the default null or 0; the two lists are stored as the same
	 * references that were passed in.
	 */
	public Group(String gname, String gid, int type, String owner,
			List<String> members, List<String> managers, int maxUsers,
			String announcement, String describe, int size) {
		super();
		this.gname = gname;
		this.gid = gid;
		this.type = type;
		this.owner = owner;
		this.members = members;
		this.managers = managers;
		this.maxUsers = maxUsers;
		if (!TextUtils.isEmpty(announcement))
			this.announcement = announcement;
		if (!TextUtils.isEmpty(describe))
			this.describe = describe;
		if (size != 0)
			this.size = size;
	}

	public Group(JSONObject group) {
		// The presence of "info" picks the shape; the detailed branch never sets size, so size
		// stays 0 there.
		if (group.has("info")) {
			// A JSONException, such as one from an "info" value that is not an object, is only
			// printed, which leaves the fields assigned before it in place and the lists possibly
			// null.
			List<String> memberList = new ArrayList<String>();
			List<String> managerList = new ArrayList<String>();
			try {
				JSONObject json = group.getJSONObject("info");
				this.gname = json.optString(GNAME);
				this.gid = json.optString(GID);
				this.type = json.optInt(Group.TYPE);
				this.owner = json.optString(Group.OWNER);
				// Reads the lowercase key "maxusers", not the MAXUSERS constant; optInt gives 0
				// when the key is absent.
				this.maxUsers = json.optInt("maxusers");
				String announcement = json.optString(ANNOUNCEMENT);
				if (!TextUtils.isEmpty(announcement)) {
					this.announcement = announcement;
				}
				String describe = json.optString(DESCRIBE);
				if (!TextUtils.isEmpty(describe)) {
					this.describe = describe;
				}

				// A missing or non-array members or managers entry leaves that list null, while
				// the flat branch below always assigns empty lists.
				JSONArray memb = json.optJSONArray(Group.MEMBERS);
				JSONArray mana = json.optJSONArray(Group.MANAGERS);

				if (null != memb) {
					int length = memb.length();
					for (int i = 0; i < length; i++) {
						memberList.add(memb.getString(i));
					}
					this.members = memberList;
				}
				if (null != mana) {
					int length = mana.length();
					for (int i = 0; i < length; i++) {
						managerList.add(mana.getString(i));
					}
					this.managers = managerList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Flat shape: the keys are read from the top level, including size, and both lists
			// start empty, so getMemeber and getManagers do not return null for this shape.
			this.gid = group.optString(GID);
			this.gname = group.optString(GNAME);
			this.owner = group.optString(OWNER);
			this.maxUsers = group.optInt("maxusers");
			this.size = group.optInt(SIZE);
			this.type = group.optInt(TYPE);
			this.members = new ArrayList<String>();
			this.managers = new ArrayList<String>();
		}
	}

	public String getAnnouncement() {
		return announcement;
	}

	public String getDescribe() {
		return describe;
	}

	public String getGid() {
		return gid;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this group.
	 */
	public List<String> getManagers() {
		return managers;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public List<String> getMemeber() {
		return members;
	}

	public String getOwner() {
		return owner;
	}

	public int getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	public String getgName() {
		return gname;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setManagers(List<String> managers) {
		this.managers = managers;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public void setMemeber(List<String> members) {
		this.members = members;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setgName(String gname) {
		this.gname = gname;
	}

}
