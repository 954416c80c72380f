// Stand-in for Mosby 2's MvpPresenter (com.hannesdorfmann.mosby:mvp, served only as an aar): a presenter bound to a view.
package com.hannesdorfmann.mosby.mvp;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView(boolean retainInstance);
}
