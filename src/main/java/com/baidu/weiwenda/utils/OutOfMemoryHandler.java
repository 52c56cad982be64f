package com.baidu.weiwenda.utils;

import android.os.Debug;

public class OutOfMemoryHandler {

	public static final long TRESHOLD_HEAP_SIZE = 20400 * 1000;

	/**
	 * Garbage collection if Heap's allocated size exceeds threshold
	 */
	public static void gcIfAllocateOutOfHeapSize() {
		// The size is compared in bytes; the threshold is 20400 * 1000
		// = 20,400,000.
		long heapAllocatedSize = Debug.getNativeHeapAllocatedSize();
		if (heapAllocatedSize >= OutOfMemoryHandler.TRESHOLD_HEAP_SIZE) {
			OutOfMemoryHandler.handle();
		}
	}

	public static void handle() {
		System.gc();
	}

}
