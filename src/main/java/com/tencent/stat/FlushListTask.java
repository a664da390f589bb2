/*
 * Hands the list to StatTaskRunner.flushList with the forced flag, then empties the list if
 * clearAfter is set.
 */
package com.tencent.stat;

import java.util.List;

class FlushListTask implements Runnable {
	final StatTaskRunner owner;
	final List list;
	final boolean forced;
	final boolean clearAfter;

	FlushListTask(StatTaskRunner owner, List list,
			boolean forced, boolean clearAfter) {
		this.owner = owner;
		this.list = list;
		this.forced = forced;
		this.clearAfter = clearAfter;
	}

	public void run() {
		StatTaskRunner.flushList(this.owner, this.list, this.forced);
		if (this.clearAfter)
			this.list.clear();
	}
}
