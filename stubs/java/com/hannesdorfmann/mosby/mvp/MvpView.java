// Stand-in for Mosby 2's MvpView (com.hannesdorfmann.mosby:mvp, served only as an aar): the marker of a view.
package com.hannesdorfmann.mosby.mvp;

public interface MvpView {
}
