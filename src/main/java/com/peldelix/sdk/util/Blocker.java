/*
 * Runs a piece of work on a Handler's thread and makes the calling thread wait until that work
 * reports success or failure, turning an asynchronous step into a blocking call. run posts the
 * BlockerRunnable and then waits on the block flag. The runnable's success or failure stores the
 * outcome and notifies the waiter. run then either logs the message or rethrows the stored
 * exception. A BlockerRunnable can start a nested step on a fresh Blocker that has its own
 * HandlerThread.
 */
package com.peldelix.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class Blocker
{
	private final AtomicBoolean block = new AtomicBoolean();
	private final AtomicBoolean success = new AtomicBoolean();
	
	private volatile RuntimeException exception;
	private volatile String message;

	private Handler handler;
	
	private HandlerThread handlerThread;
	
	private static Blocker mainBlocker;
	
	private String logTag;
	
	/**
	 * Builds the shared main-looper instance on first use. Calling run on it from the main thread
	 * waits forever, because the posted work can only execute on that same thread.
	 */
	public static Blocker getMainBlocker()
	{
		if (mainBlocker == null)
		{
			mainBlocker = new Blocker(new Handler(Looper.getMainLooper()), "QuickBlox main blocker");
		}
		return mainBlocker;
	}
	
	// Uses the given handler; no thread of its own is created.
	private Blocker(Handler handler, String logTag)
	{
		this.handler = handler;
		this.logTag = logTag;
	}

	public Blocker(final String logTag)
	{
		this.logTag = logTag;
		this.handlerThread = new HandlerThread(logTag);
		this.handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Only one step per Blocker can be in flight at a time. The work must end by calling success
	 * or failure, because returning without either leaves block true and the wait below never
	 * ends.
	 */
	public synchronized void run(final BlockerRunnable blockerRunnable)
	{
		block.set(true);
		
		blockerRunnable.blocker = this;
		blockerRunnable.logTag = this.logTag;

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try 
				{
					blockerRunnable.run();
				}
				catch (Exception e)
				{
					failure(e);
				}
			}
		});

		synchronized(block)
		{
			while (block.get())
			{
				try
				{
					block.wait();
				}
				catch (InterruptedException e)
				{
					throw new RuntimeException(e);
				}
			}
		}

		if (!success.get())
		{
			throw exception;
		}
		
		Log.i(logTag, message);
	}

	private void success(String message)
	{
		success.set(true);
		this.message = message;
		unblock();
	}
	
	private void failure(Exception exception)
	{
		success.set(false);
		
		if (exception instanceof RuntimeException)
		{
			this.exception = (RuntimeException) exception;
		}
		
		else
		{
			this.exception = new RuntimeException(exception);
		}
		
		unblock();
	}
	
	private void unblock()
	{
		synchronized(block)
		{
			block.set(false);
			block.notify();
		}
	}
	
	public static abstract class BlockerRunnable
	{
		private Blocker blocker;
		protected String logTag;

		protected abstract void run() throws Exception;
		
		/**
		 * Runs blockerRunnable to completion on a newly started thread. Any exception is forwarded
		 * to this runnable's own failure, which reports to the outer Blocker. The extra thread is
		 * quit afterwards.
		 */
		protected void run(BlockerRunnable blockerRunnable)
		{
			Blocker b = new Blocker(logTag+" Nested");
			blockerRunnable.logTag = logTag+" Nested";
			
			try
			{
				b.run(blockerRunnable);
			}
			catch (Exception e)
			{
				failure(e);
			}
			
			b.handlerThread.quit();
		}
		
		protected void success(String message)
		{
			if (blocker != null)
			{
				blocker.success(message);
			}
			
			else
			{
				Log.i(logTag, message);
			}
		}
		
		protected void failure(String message)
		{
			failure(new RuntimeException(message));
		}
		
		protected void failure(Exception exception)
		{
			if (blocker != null)
			{
				blocker.failure(exception);
			}
			
			else 
			{
				if (exception instanceof RuntimeException)
				{
					throw (RuntimeException)exception;
				}
				
				else
				{
					throw new RuntimeException(exception);
				}
			}
		}
	}
}
