/*
 * Runs callbacks later on the main thread or on one shared background HandlerThread by pairing
 * each queued callback with a Message. Each job method appends the callback to that thread's
 * Vector and sends one message carrying what, arg1, arg2 and obj; handling a message removes the
 * oldest callback and calls it with those fields. Callbacks and messages are matched only by
 * order, never by what, so each add must be followed by exactly one send, and every job method
 * does both under the class lock. Handlers, lists and the worker thread are created lazily on
 * first use.
 */
package com.solvavan.firescreen.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;


public class AsynchronousHandler {
	/**
	 * Gets the message's what, arg1, arg2 and obj, and runs on the looper of the handler the job
	 * was sent to.
	 */
	public interface AsynchroCallback
	{
		public void run(int what,int nID,int nIndex,Object obj);
	}

	/**
	 * Worker thread and its looper; both are set together on the first handlerUserThread call and
	 * are not replaced after that.
	 */
	private static HandlerThread yHandlerThread = null;
	private static Looper yUserLooper = null;
	/**
	 * FIFO queues of pending callbacks, one per target thread; Vector keeps the handler thread's
	 * remove(0) and the callers' add each synchronized, since handleMessage does not take the
	 * class lock.
	 */
	private static Vector<AsynchroCallback> yMainLooperCallerList = null;
	private static Vector<AsynchroCallback> yUserLooperCallerList = null;
	
	private static Handler yGHandlerUserThread = null;
	private static Handler yGHandlerMainThread = null;
	
	/**
	 * Created lazily on first call, under the class lock like every job, so worker threads share one.
	 */
	public static final synchronized Handler handlerMainThread()
	{
		if(null == yGHandlerMainThread)
		{
			yGHandlerMainThread = new Handler(Looper.getMainLooper())
			{
	            @Override public void handleMessage(Message msg)
	            {
	            	if(yMainLooperCallerList != null && yMainLooperCallerList.size() > 0)
	            	{
	            		// The oldest callback belongs to the oldest message, because every job
	            		// adds one entry and sends one message in the same order.
	            		AsynchroCallback callback = yMainLooperCallerList.remove(0);
	            		if(callback != null)
	            		{
	            			callback.run(msg.what,msg.arg1,msg.arg2,msg.obj);
	            		}
	            	}
	            };
			};	
		}
		
		return yGHandlerMainThread;
	}
	
	public static final synchronized Handler handlerUserThread()
	{
		if(null == yGHandlerUserThread)
		{
			// getLooper returns null unless the thread has been started, so start must come first;
			// getLooper then waits until the looper is ready.
			yHandlerThread = new HandlerThread("yiGlobalThreadHandler");
			yHandlerThread.start();
			yUserLooper = yHandlerThread.getLooper();
			
			yGHandlerUserThread = new Handler(yUserLooper)
			{
	            @Override public void handleMessage(Message msg)
	            {
	            	if(yUserLooperCallerList != null && yUserLooperCallerList.size() > 0)
	            	{
	            		AsynchroCallback callback = yUserLooperCallerList.remove(0);
	            		if(callback != null)
	            		{
	            			callback.run(msg.what,msg.arg1,msg.arg2,msg.obj);
	            		}
	            	}
	            };
			};
		}
		
		return yGHandlerUserThread;
	}
	
	public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat)
	{
		if(yMainLooperCallerList == null)
		{
			yMainLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		// Adding before sending matters: otherwise the main thread could handle the message while
		// the list is still empty, drop it, and later run this callback for the next job's
		// message.
		yMainLooperCallerList.add(callback);
		handlerMainThread().sendEmptyMessage(nMessageWhat);
	}

	public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat,int nID)
	{
		if(yMainLooperCallerList == null)
		{
			yMainLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yMainLooperCallerList.add(callback);
		// nID travels as arg1 and arg2 is 0, so the callback receives nIndex = 0 and obj = null.
		Message msg = Message.obtain(handlerMainThread(), nMessageWhat, nID, 0);
		msg.sendToTarget();
	}

	public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat,int nID,int nIndex)
	{
		if(yMainLooperCallerList == null)
		{
			yMainLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yMainLooperCallerList.add(callback);
		Message msg = Message.obtain(handlerMainThread(), nMessageWhat, nID, nIndex);
		msg.sendToTarget();
	}

	public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat, Object obj)
	{
		if(yMainLooperCallerList == null)
		{
			yMainLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yMainLooperCallerList.add(callback);
		// Without int arguments, arg1 and arg2 are 0 when the callback runs.
		Message msg = Message.obtain(handlerMainThread(), nMessageWhat,obj);
		msg.sendToTarget();
	}

	public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat,int nID,int nIndex, Object obj)
	{
		if(yMainLooperCallerList == null)
		{
			yMainLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yMainLooperCallerList.add(callback);
		Message msg = Message.obtain(handlerMainThread(), nMessageWhat,nID, nIndex, obj);
		msg.sendToTarget();
	}

	public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat)
	{
		if(yUserLooperCallerList == null)
		{
			yUserLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yUserLooperCallerList.add(callback);
		handlerUserThread().sendEmptyMessage(nMessageWhat);
	}

	public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat, Object obj)
	{
		if(yUserLooperCallerList == null)
		{
			yUserLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yUserLooperCallerList.add(callback);
		Message msg = Message.obtain(handlerUserThread(), nMessageWhat,obj);
		msg.sendToTarget();
	}

	public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback,int nMessageWhat,int nID,int nIndex, Object obj)
	{
		if(yUserLooperCallerList == null)
		{
			yUserLooperCallerList = new Vector<AsynchronousHandler.AsynchroCallback>();
		}
		
		yUserLooperCallerList.add(callback);
		Message msg = Message.obtain(handlerUserThread(), nMessageWhat,nID, nIndex, obj);
		msg.sendToTarget();
	}
	
	/**
	 * yUserLooper stays null until handlerUserThread has run, so quit would throw then; the empty
	 * catch absorbs that together with anything super.finalize throws.
	 */
	@Override
	protected void finalize() {
		
		try 
		{
			super.finalize();
			yUserLooper.quit();
		} 
		catch (Throwable e) 
		{
		}
	}
	
}
