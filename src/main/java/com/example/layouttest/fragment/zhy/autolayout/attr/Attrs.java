/*
 * Constants for layout attributes, each a different power of two, so several can be combined with
 * | and tested with &. For example, WIDTH | HEIGHT is 3; MARGIN_TOP uses bit 6 and MARGIN_RIGHT
 * uses bit 7.
 */
package com.example.layouttest.fragment.zhy.autolayout.attr;

public interface Attrs {  
    public int WIDTH = 1;  
    public int HEIGHT = 1 << 1;  
    public int TEXTSIZE = 1 << 2;  
  
    public int PADDING = 1 << 3;  
    public int MARGIN = 1 << 4;  
    public int MARGIN_LEFT = 1 << 5;  
    public int MARGIN_RIGHT = 1 << 7;  
    public int MARGIN_TOP = 1 << 6;  
    public int MARGIN_BOTTOM = 1 << 8;  
  
    public int PADDING_LEFT = 1 << 9;  
    public int PADDING_TOP = 1 << 10;  
    public int PADDING_RIGHT = 1 << 11;  
    public int PADDING_BOTTOM = 1 << 12;  
  
}
