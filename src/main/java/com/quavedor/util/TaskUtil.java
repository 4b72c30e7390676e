/*
 * Lazily created shared executors. startTask runs a task at a fixed rate on a ten-thread
 * scheduler, and enqueTask runs one-off tasks on a bounded pool.
 */
package com.quavedor.util;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskUtil {

	private static ScheduledExecutorService executor = null;
	private static ThreadPoolExecutor poolExecutor = null;

	public static ScheduledFuture<?> startTask(Runnable task, long periodInsecconds){
		if (executor == null) {
			Log.d("Executors", "Init Scheduled Executor");
			executor = Executors.newScheduledThreadPool(10); //10 hilos para tareas periódicas
		}
		
		// The first run starts at once and the period is in seconds; a zero or negative period
		// throws IllegalArgumentException.
		return executor.scheduleAtFixedRate(task, 0L, periodInsecconds, TimeUnit.SECONDS);
	}

	public static void enqueTask(Runnable task) {
		if (poolExecutor == null) {
			poolExecutor = new ThreadPoolExecutor(  
					20, 50,  
					30L, TimeUnit.SECONDS,  
					new ArrayBlockingQueue<Runnable>(200));  
		}
		// Once 200 tasks are queued and 50 threads are busy, execute throws
		// RejectedExecutionException under the default policy.
		poolExecutor.execute(task);
	}	
}
