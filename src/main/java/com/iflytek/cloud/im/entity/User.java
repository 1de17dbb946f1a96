/*
 * Holds a user's uid, nickname, avatar URL and a props string carrying a JSON object of custom
 * attributes; nothing here parses or checks those values.
 */
package com.iflytek.cloud.im.entity;

public class User {
	private String uid;// 用户id
	private String name;// 昵称
	private String icon;// 头像地址，描述用户的头像url
	private String props;// json对象，用户自定义属性，ex:{"level":"12","hair":"2"}

	public User() {
	}

	/**
	 * The arguments come in the order uid, name, props, icon, which is not the order the fields
	 * are declared in.
	 */
	public User(String uid, String name, String props, String icon) {
		this.uid = uid;
		this.name = name;
		this.props = props;
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getProps() {
		return props;
	}

	public String getUid() {
		return uid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
