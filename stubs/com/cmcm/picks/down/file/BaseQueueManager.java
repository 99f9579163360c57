/*
 * Stands in for the Cheetah download SDK's BaseQueueManager: a real FIFO queue worked off one item
 * at a time by one worker thread, which calls doAction for each item and doFinish when it runs dry.
 */
package com.cmcm.picks.down.file;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseQueueManager {

	/** Items still waiting; the one being worked on has already left the list. */
	protected final ArrayList<BaseQueue> queryObjects = new ArrayList<BaseQueue>();
	private Thread worker;
	private Context context;

	public abstract boolean doAction(Object obj, Context ctx);

	public abstract void doFinish();

	public void handelQueue(BaseQueue obj, Context ctx) {
		synchronized (queryObjects) {
			queryObjects.add(obj);
		}
		startWorker(ctx);
	}

	public void handelQueue(Collection<? extends BaseQueue> objs, Context ctx) {
		synchronized (queryObjects) {
			queryObjects.addAll(objs);
		}
		startWorker(ctx);
	}

	private void startWorker(Context ctx) {
		synchronized (queryObjects) {
			context = ctx;
			if (worker != null && worker.isAlive()) {
				return;
			}
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						BaseQueue next;
						synchronized (queryObjects) {
							if (queryObjects.isEmpty()) {
								worker = null;
								break;
							}
							next = queryObjects.remove(0);
						}
						try {
							doAction(next, context);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
					doFinish();
				}
			}, getClass().getSimpleName());
			worker.start();
		}
	}
}
