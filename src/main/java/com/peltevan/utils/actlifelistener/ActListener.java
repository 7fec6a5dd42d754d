package com.peltevan.utils.actlifelistener;

/**
 * desc: activity装饰接口
 */

public interface ActListener {
}
