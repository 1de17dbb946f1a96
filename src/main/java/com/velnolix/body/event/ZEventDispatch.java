package com.velnolix.body.event;

/**
 * A handler registered on ZEventCenter for one event type.
 */
public interface ZEventDispatch
{
	void Changed(ZEvent zEvent);
}
