/*
 * Callbacks for a login conversion, reporting plain success or a failure code.
 */
package com.galbevel.gamesdk.mvpView;

public interface LoginConvertView {
    void loginConvertSuccess();

    void loginConvertFailure(int errno);
}
