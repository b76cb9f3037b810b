package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's callback (com.tencent.tauth.IUiListener): the SDK can't be had here.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
