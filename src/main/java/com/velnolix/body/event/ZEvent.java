package com.velnolix.body.event;

/**
 * One request raised through ZEventCenter: type names the handler (a ZEventMgr key); what arg,
 * arg1 and args hold is up to that handler.
 */
public class ZEvent
{
	public String type;
	public Object arg;
	public Object arg1;
	public Object[] args;

	public ZEvent(String type, Object arg, Object arg1, Object... args)
	{
		this.type = type;
		this.arg = arg;
		this.arg1 = arg1;
		this.args = args;
	}
}
