package com.soldano.common.luban;

/**
 * 压缩条件：返回 false 的图片不压缩，原样交出
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
