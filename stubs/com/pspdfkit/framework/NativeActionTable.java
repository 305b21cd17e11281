/*
 * Stand-in for the PDF renderer SDK (not served): a native action: its type and the table of the
 * action of that type.
 */
package com.pspdfkit.framework;

public class NativeActionTable extends NativeTable {

    public <T extends NativeTable> T action(T table) {
        int o = offset(6);
        return o != 0 ? union(table, o) : null;
    }
}
