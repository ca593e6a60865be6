/*
 * Creating an instance schedules performInAsync at once, because the constructor submits the
 * object itself to the given executor.
 */
package com.quickblox.module.chat.utils;

import android.os.Bundle;

import java.util.concurrent.Executor;

public abstract class ThreadTask implements Runnable {

    private Bundle params;

    public abstract void performInAsync();

    @Override
    public void run() {
        performInAsync();
    }

    public ThreadTask(Bundle params, Executor executor) {
        this.params = params;
        executor.execute(this);
    }
}
