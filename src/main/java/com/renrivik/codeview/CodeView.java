/*
 * Callbacks the code presenter uses to render code, share it, or report that sharing isn't ready.
 */
package com.renrivik.codeview;

public interface CodeView {
    void renderCode(String cachedPlaceholder);

    void shareCode(String code);

    void showSharingNotReadyError();
}
