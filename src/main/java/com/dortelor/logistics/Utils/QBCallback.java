/*
 * Declares three hooks: an error hook with an exception and a map, a result hook with a map, and a
 * retry hook.
 */
package com.dortelor.logistics.Utils;

import java.util.Map;

/**
 * httpUtil回调类
 */
public abstract class QBCallback {

    public abstract void doError(Exception e, Map<?, ?> map);

    public abstract void doWork(Map<?, ?> map);

    public abstract void reDoWork();
}
