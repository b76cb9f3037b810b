package com.SafetyFile;

/**
 * 替代品：代替文件加密库 SafetyFile 的解密结果。fileInfo 为解密后的内容，fileLen 为其长度
 */
public class S_FileInfo {
    public byte[] fileInfo;
    public long fileLen;
}
