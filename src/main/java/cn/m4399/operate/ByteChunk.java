package cn.m4399.operate;

/**
 * A chunk of bytes that belongs to a {@link StringStore}.
 */
public final class ByteChunk extends Chunk {
    private StringStore owner;

    /**
     * maxBufferSize and tag are not stored.
     */
    public ByteChunk(StringStore owner, int maxBufferSize, String tag, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    public final StringStore getOwner() {
        return owner;
    }

    /**
     * These setters have no effect.
     */
    public final void setLimit(long limit) {
    }

    public final void setOffset(long offset) {
    }

    public final void setTag(String tag) {
    }
}
