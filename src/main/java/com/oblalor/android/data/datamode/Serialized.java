package com.oblalor.android.data.datamode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 用于对象的序列化和反序列化
 */
@Deprecated
public interface Serialized
{
    /**
     * 从给定输入流反序列化对象
     * 
     * @param in
     *            给定的输入流
     */
    public void readObject(DataInputStream in) throws IOException;
    
    /**
     * 将此对象序列化到给定的输出流
     * 
     * @param out
     *            给定的输出流
     */
    public void writeObject(DataOutputStream out) throws IOException;
}
