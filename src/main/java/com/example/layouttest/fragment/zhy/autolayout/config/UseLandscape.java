package com.example.layouttest.fragment.zhy.autolayout.config;

/**
 * 标识用了横屏适配
 */
public interface UseLandscape {
}
