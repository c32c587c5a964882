/*
 * Callback interface whose single method receives a SwipeMenu to customize.
 */
package com.tellerio.yizhengtong.view.listview;

/**
 * 
 * 侧滑菜单创建器的回调接口，自定义侧滑菜单的样式
 * 
 */
public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);
}
