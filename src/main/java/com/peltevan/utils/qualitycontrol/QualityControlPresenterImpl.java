/*
 * Holds one lazily created, process-wide instance of a class with no other state or behavior,
 * built on the first getInstance call.
 */
package com.peltevan.utils.qualitycontrol;

public class QualityControlPresenterImpl{
    /**
     * Volatile so that a thread reading a non-null value in the double-checked lock also sees a
     * fully constructed object.
     */
    private static volatile QualityControlPresenterImpl mInstance;

    /**
     * 获取线程安全的单例中控类
     *
     * @return 全局中控类
     */
    public static QualityControlPresenterImpl getInstance() {
        if (mInstance == null) {
            synchronized (QualityControlPresenterImpl.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each constructing an instance.
                if (mInstance == null) {
                    mInstance = new QualityControlPresenterImpl();
                }
            }
        }
        return mInstance;
    }

    private QualityControlPresenterImpl() {
    }
}
