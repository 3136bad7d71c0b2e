package com.oblalor.android.lib.camera;

/**
 * 通知接口
 * 
 */
public interface INotify {

    //公共函数，主动判断是否要使用
    public void userBeSure(boolean save);
    

}
