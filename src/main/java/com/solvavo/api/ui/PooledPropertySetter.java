/*
 * Applies one key/value property to a LuaWidget as a Runnable. obtain fills an instance taken from
 * a static pool, or a new one when the pool returns null, and run puts it back after applying.
 */
package com.solvavo.api.ui;

import app.ui.ObjectPool;

public class PooledPropertySetter extends ObjectPool.PooledRunnable{
	private static final ObjectPool POOL = new ObjectPool(); 

	LuaWidget target;
	Object key, value;
	
	private PooledPropertySetter(){}
	
	public static PooledPropertySetter obtain(LuaWidget target, Object key, Object value){
		PooledPropertySetter ps = (PooledPropertySetter) POOL.acquire();
		if (ps==null) ps = new PooledPropertySetter();
		
		ps.target = target;
		ps.key = key;
		ps.value = value;
		return ps;
	}
	
	@Override
	public void run(){
		// key must be a String, or this cast fails before the instance goes back to the pool.
		target.applyProperty((String) key, value);
		POOL.release(this);
	}

	@Override
	public void reset() {
		key = value = null;
		target = null;
	}
}
