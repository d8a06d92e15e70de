/*
 * Callback with no arguments, for asking its owner to fetch more data.
 */
package com.galvatro.myguidecreator.feature.details.adapter;

public interface OnLoadMoreListener {
    void loadMoreData();
}
