/*
 * Gives each repository one public slot holding its current request wrapper.
 */
package com.peltevan.domian.repository;

import com.peltevan.domian.iterator.impl.BaseIterator;

/**
 * Description: 用来持有网络请求 相关对象
 */

public abstract class BaseRepository {

    public BaseIterator mIteraotr;

}
