package cn.m4399.operate;

/**
 * A piece of data; ByteChunk ties one to its StringStore.
 */
public abstract class Chunk {
    /**
     * Set by the subclasses.
     */
    protected byte[] data;
}
