package com.pelbetro.qiaojianghu;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理：记录未捕获的异常和堆栈，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String LOG_TAG = "CrashHandler";
	/**
	 * There is a single instance, so init can recognise itself as the installed handler and never
	 * chain to itself.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler()
	{
	}

	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context)
	{
		// 每次启动都会调用，只替换一次，避免把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
		// The handler in place before this one is kept so that each crash is handed on to it after
		// logging.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e(LOG_TAG, "uncaught exception in thread " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged.
		if (mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
