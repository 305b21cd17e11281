/*
 * Stand-in for the PDF renderer SDK (not served): the base of the native data tables (FlatBuffers
 * layout) the engine hands over.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class NativeTable {

    public int position;
    public ByteBuffer buffer;

    public NativeTable init(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
        return this;
    }

    /** Offset of the field at vtableOffset from the table start, or 0 when the field is absent. */
    public int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** The string whose reference is stored at offset. */
    public String readString(int offset) {
        offset += buffer.getInt(offset);
        int length = buffer.getInt(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(offset + 4 + i);
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /** Points table at the table referenced at offset. */
    protected <T extends NativeTable> T union(T table, int offset) {
        offset += position;
        table.init(offset + buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(offset), buffer);
        return table;
    }
}
