package com.oblalor.android.utils;

import com.oblalor.android.data.datamode.IData;

import java.util.HashMap;

/**
 * 客户端POST的用户输入数据类
 *
 */
public final class PostData implements IData {

    /**
     * Post的数据
     */
    private HashMap<CharSequence, CharSequence> mClientPostData = null;

    /**
     * 添加数据
     * 
     * @param key Key值
     * @param value 与Key值对应的value
     */
    public void put(CharSequence key, CharSequence value) {

        // 如果没有创建
        if (this.mClientPostData == null) {
            // 创建一个HashMap
            this.mClientPostData = new HashMap<CharSequence, CharSequence>();
        }
        // 把用户输入的数据添加保存添加
        this.mClientPostData.put(key, value);
    }

    /**
     * 按指定的Key值取出对应的value值
     * 
     * @param key Key值
     * @return 与Key值对应的value
     */
    public CharSequence get(CharSequence key) {
        // 返回指定Key值的value
        return this.mClientPostData != null ? this.mClientPostData.get(key) : null;
    }

    /**
     * 取得保存的数据
     * 
     * @return 保存的数据
     */
    public HashMap<CharSequence, CharSequence> getPostData() {
        // 没有创建
        if (this.mClientPostData == null) {
            // 创建一个HashMap
            this.mClientPostData = new HashMap<CharSequence, CharSequence>();
        }
        // 返回数据的引用值
        return this.mClientPostData;
    }

    /* (non-Javadoc)
     * @see com.oblalor.android.data.datamode.IData#release()
     */
    @Override
    public void release() {
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // 执行调用父类的同名方法
        super.finalize();
        // 如果已经创建了HashMap，那么要清除
        if (this.mClientPostData != null) {
            // 清空数据
            this.mClientPostData.clear();
            // 置空对象
            this.mClientPostData = null;
        }
    }

}
